/*
 * Input set for push notification registration: one channel identifier and four device
 * descriptors, each a CommandTextInput.
 */
package com.elnotra.ui.rest.nga.data;

public class RegisterPushNotificationCommandParams {
    /**
     * Every field is an independent reference that stays null until its setter runs. Nothing here
     * checks that all five are filled before the command is used.
     */
    protected CommandTextInput channelID;
    protected CommandTextInput deviceID;
    protected CommandTextInput deviceModel;
    protected CommandTextInput deviceName;
    protected CommandTextInput deviceType;

    /**
     * Bean accessor for channelID; the capital ID is kept as written in the field name.
     */
    public CommandTextInput getChannelID() {
        return channelID;
    }

    public CommandTextInput getDeviceID() {
        return deviceID;
    }

    public CommandTextInput getDeviceModel() {
        return deviceModel;
    }

    public CommandTextInput getDeviceName() {
        return deviceName;
    }

    public CommandTextInput getDeviceType() {
        return deviceType;
    }

    public void setChannelID(CommandTextInput channelID) {
        this.channelID = channelID;
    }

    public void setDeviceID(CommandTextInput deviceID) {
        this.deviceID = deviceID;
    }

    public void setDeviceModel(CommandTextInput deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setDeviceName(CommandTextInput deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceType(CommandTextInput deviceType) {
        this.deviceType = deviceType;
    }
}
