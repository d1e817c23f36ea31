/*
 * Holds the device a push destination targets: its id, its name, a per-device channel id and a
 * type string. All four are plain text with no checks, so any of them may be null. DataBinder
 * reads each one from an attribute or from a child element of the same name, and writes only the
 * non-null ones.
 */
package com.elnotra.data;

/**
 * The device a push destination sends to.
 */
public class PushChannel {

    protected String deviceChannelId;
    protected String deviceId;
    protected String deviceName;
    protected String type;

    public String getDeviceChannelId() {
        return deviceChannelId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getType() {
        return type;
    }

    public void setDeviceChannelId(String value) {
        this.deviceChannelId = value;
    }

    public void setDeviceId(String value) {
        this.deviceId = value;
    }

    public void setDeviceName(String value) {
        this.deviceName = value;
    }

    public void setType(String value) {
        this.type = value;
    }

}
