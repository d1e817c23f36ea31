package com.elnotra.ui.rest.nga.data;

/**
 * One CommandRange, with the same name and type as setpointHeating in the compound params.
 */
public class ThermostatItemCommandSetpointHeatingParams {

    protected CommandRange  setpointHeating;

    /**
     * @return the setpointHeating
     */
    public CommandRange getSetpointHeating() {
        return setpointHeating;
    }

    /**
     * @param setpointHeating the setpointHeating to set
     */
    public void setSetpointHeating(CommandRange setpointHeating) {
        this.setpointHeating = setpointHeating;
    }

}
