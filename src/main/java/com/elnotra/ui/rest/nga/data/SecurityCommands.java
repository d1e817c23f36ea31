/*
 * Security-level commands: set arm with its own params type, plus cancel protest and force arm as
 * plain Command values with no params.
 */
package com.elnotra.ui.rest.nga.data;

/**
 * Unlike PanelCommands, this class declares no superclass, so it gains no inherited command
 * fields.
 */
public class SecurityCommands {
    protected SecurityCommandSetArm setArm;
    protected Command setCancelProtest;
    protected Command setForceArm;

    public SecurityCommandSetArm getSetArm() {
        return setArm;
    }

    public Command getSetCancelProtest() {
        return setCancelProtest;
    }

    public Command getSetForceArm() {
        return setForceArm;
    }

    public void setSetArm(SecurityCommandSetArm setArm) {
        this.setArm = setArm;
    }

    public void setSetCancelProtest(Command setCancelProtest) {
        this.setCancelProtest = setCancelProtest;
    }

    public void setSetForceArm(Command setForceArm) {
        this.setForceArm = setForceArm;
    }
}
