/*
 * Registration command for push notifications. Its channel and device inputs sit in params, which
 * is null until setParams runs.
 */
package com.elnotra.ui.rest.nga.data;

public class RegisterPushNotificationCommand extends Command {
    protected RegisterPushNotificationCommandParams params;

    public RegisterPushNotificationCommandParams getParams() {
        return params;
    }

    public void setParams(RegisterPushNotificationCommandParams params) {
        this.params = params;
    }
}
