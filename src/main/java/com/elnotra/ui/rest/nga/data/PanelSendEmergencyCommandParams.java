/*
 * Wraps the single emergency option choice for PanelSendEmergencyCommand. It is null until
 * setEmergency is called.
 */
package com.elnotra.ui.rest.nga.data;

public class PanelSendEmergencyCommandParams {
    protected CommandSelectOptionsSendEmergency emergency;

    public CommandSelectOptionsSendEmergency getEmergency() {
        return emergency;
    }

    public void setEmergency(
            CommandSelectOptionsSendEmergency emergency) {
        this.emergency = emergency;
    }
}
