package com.elnotra.ui.rest.nga.data;

/**
 * One CommandRange, with the same name and type as setpointCooling in the compound params.
 */
public class ThermostatItemCommandSetpointCoolingParams {
    
    protected CommandRange  setpointCooling;
    
    /**
     * @return the setpointCooling
     */
    public CommandRange getSetpointCooling() {
        return setpointCooling;
    }
    /**
     * @param setpointCooling the setpointCooling to set
     */
    public void setSetpointCooling(CommandRange setpointCooling) {
        this.setpointCooling = setpointCooling;
    }

}
