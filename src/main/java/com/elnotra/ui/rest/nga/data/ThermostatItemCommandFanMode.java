package com.elnotra.ui.rest.nga.data;

/**
 * Command carrying only a fan mode selection; it has no prefixTxt.
 */
public class ThermostatItemCommandFanMode extends Command {
    
    protected ThermostatItemCommandFanModeParams params;

    /**
     * @return the params
     */
    public ThermostatItemCommandFanModeParams getParams() {
        return params;
    }

    /**
     * @param params the params to set
     */
    public void setParams(ThermostatItemCommandFanModeParams params) {
        this.params = params;
    }

}
