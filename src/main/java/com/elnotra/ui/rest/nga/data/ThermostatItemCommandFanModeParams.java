package com.elnotra.ui.rest.nga.data;

/**
 * Same field name and type as fanMode in the compound params.
 */
public class ThermostatItemCommandFanModeParams {
    
    protected CommandSelectOptions  fanMode;

    /**
     * @return the fanMode
     */
    public CommandSelectOptions getFanMode() {
        return fanMode;
    }

    /**
     * @param fanMode the fanMode to set
     */
    public void setFanMode(CommandSelectOptions fanMode) {
        this.fanMode = fanMode;
    }

}
