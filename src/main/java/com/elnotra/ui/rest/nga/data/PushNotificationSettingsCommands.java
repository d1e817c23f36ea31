/*
 * Adds the register and unregister push notification commands to the inherited
 * GroupObjectItemCommands. The register command carries channel and device text inputs in
 * RegisterPushNotificationCommandParams.
 */
package com.elnotra.ui.rest.nga.data;

public class PushNotificationSettingsCommands extends GroupObjectItemCommands {
    /**
     * Both references start null and are set independently, so one may be present without the
     * other.
     */
    protected RegisterPushNotificationCommand registerPushNotification;
    protected UnRegisterPushNotificationCommand unRegisterPushNotification;

    public RegisterPushNotificationCommand getRegisterPushNotification() {
        return registerPushNotification;
    }

    public UnRegisterPushNotificationCommand getUnRegisterPushNotification() {
        return unRegisterPushNotification;
    }

    public void setRegisterPushNotification(
            RegisterPushNotificationCommand registerPushNotification) {
        this.registerPushNotification = registerPushNotification;
    }

    public void setUnRegisterPushNotification(
            UnRegisterPushNotificationCommand unRegisterPushNotification) {
        this.unRegisterPushNotification = unRegisterPushNotification;
    }
}
