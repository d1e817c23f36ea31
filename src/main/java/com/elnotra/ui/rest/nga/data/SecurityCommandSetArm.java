/*
 * Arm command whose params hold one arm option choice; params is null until setParams runs.
 */
package com.elnotra.ui.rest.nga.data;

public class SecurityCommandSetArm extends Command {
    protected SecurityCommandSetArmParams params;

    public SecurityCommandSetArmParams getParams() {
        return params;
    }

    public void setParams(SecurityCommandSetArmParams params) {
        this.params = params;
    }
}
