/*
 * Carries the commands a panel exposes beyond those inherited from GroupObjectItemCommands. Each
 * one is a plain reference that stays null until its setter runs.
 */
package com.elnotra.ui.rest.nga.data;

public class PanelCommands extends GroupObjectItemCommands {
    /**
     * The arm and disarm rule commands share one type and differ only by field. PanelState holds
     * rule items under the same two names.
     */
    protected ChangeEnabledRuleStateCommand changeRuleAlertOnArm;
    protected ChangeEnabledRuleStateCommand changeRuleAlertOnDisarm;
    protected PanelSendEmergencyCommand sendEmergency;

    public ChangeEnabledRuleStateCommand getChangeRuleAlertOnArm() {
        return changeRuleAlertOnArm;
    }

    public ChangeEnabledRuleStateCommand getChangeRuleAlertOnDisarm() {
        return changeRuleAlertOnDisarm;
    }

    public PanelSendEmergencyCommand getSendEmergency() {
        return sendEmergency;
    }

    public void setChangeRuleAlertOnArm(ChangeEnabledRuleStateCommand changeRuleAlertOnArm) {
        this.changeRuleAlertOnArm = changeRuleAlertOnArm;
    }

    public void setChangeRuleAlertOnDisarm(ChangeEnabledRuleStateCommand changeRuleAlertOnDisarm) {
        this.changeRuleAlertOnDisarm = changeRuleAlertOnDisarm;
    }

    public void setSendEmergency(PanelSendEmergencyCommand sendEmergency) {
        this.sendEmergency = sendEmergency;
    }
}
