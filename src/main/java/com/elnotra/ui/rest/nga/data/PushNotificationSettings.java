/*
 * Group object whose only addition is the register and unregister push notification commands, held
 * in one PushNotificationSettingsCommands reference.
 */
package com.elnotra.ui.rest.nga.data;

public class PushNotificationSettings extends GroupObject {
    protected PushNotificationSettingsCommands commands;

    public PushNotificationSettingsCommands getCommands() {
        return commands;
    }

    public void setCommands(PushNotificationSettingsCommands commands) {
        this.commands = commands;
    }
}
