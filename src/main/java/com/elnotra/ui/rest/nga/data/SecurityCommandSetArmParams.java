/*
 * Carries the arm selection for SecurityCommandSetArm as a CommandSelectOptions, null until set.
 */
package com.elnotra.ui.rest.nga.data;

public class SecurityCommandSetArmParams {
    protected CommandSelectOptions arm;

    public CommandSelectOptions getArm() {
        return arm;
    }

    public void setArm(CommandSelectOptions arm) {
        this.arm = arm;
    }
}
