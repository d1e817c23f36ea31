/*
 * Emergency command that adds a button hold time and a parameter holder to the base Command.
 */
package com.elnotra.ui.rest.nga.data;

public class PanelSendEmergencyCommand extends Command {
    /**
     * This is a primitive int, so it reads 0 when never set rather than null.
     */
    protected int emergencyBtnHoldSecs;
    protected PanelSendEmergencyCommandParams params;

    public int getEmergencyBtnHoldSecs() {
        return emergencyBtnHoldSecs;
    }

    public PanelSendEmergencyCommandParams getParams() {
        return params;
    }

    public void setEmergencyBtnHoldSecs(int emergencyBtnHoldSecs) {
        this.emergencyBtnHoldSecs = emergencyBtnHoldSecs;
    }

    public void setParams(PanelSendEmergencyCommandParams params) {
        this.params = params;
    }
}
