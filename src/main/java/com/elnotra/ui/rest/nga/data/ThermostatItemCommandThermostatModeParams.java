package com.elnotra.ui.rest.nga.data;

/**
 * Field named mode, matching mode in the compound params.
 */
public class ThermostatItemCommandThermostatModeParams {

    protected CommandSelectOptions  mode;

    /**
     * @return the mode
     */
    public CommandSelectOptions getMode() {
        return mode;
    }

    /**
     * @param mode the mode to set
     */
    public void setMode(CommandSelectOptions mode) {
        this.mode = mode;
    }

}
