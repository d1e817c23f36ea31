package com.elnotra.ui.rest.nga.data;

/**
 * Command carrying only a mode selection; like the fan mode command, it has no prefixTxt.
 */
public class ThermostatItemCommandThermostatMode extends Command {
    
    protected ThermostatItemCommandThermostatModeParams params;

    /**
     * @return the params
     */
    public ThermostatItemCommandThermostatModeParams getParams() {
        return params;
    }
    /**
     * @param params the params to set
     */
    public void setParams(ThermostatItemCommandThermostatModeParams params) {
        this.params = params;
    }

}
