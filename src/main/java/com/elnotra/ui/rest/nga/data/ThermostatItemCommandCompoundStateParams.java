package com.elnotra.ui.rest.nga.data;

/**
 * Combines the four single-value params classes with the same field names and types: fanMode and
 * mode as CommandSelectOptions, both setpoints as CommandRange.
 */
public class ThermostatItemCommandCompoundStateParams {
    
    /**
     * Any field may be null; nothing here requires all four to be set together.
     */
    protected CommandSelectOptions  fanMode;
    protected CommandSelectOptions  mode;    
    protected CommandRange setpointCooling;
    protected CommandRange setpointHeating;
    
    /**
     * @return the fanMode
     */
    public CommandSelectOptions getFanMode() {
        return fanMode;
    }
    /**
     * @return the mode
     */
    public CommandSelectOptions getMode() {
        return mode;
    }
    /**
     * @return the setpointCooling
     */
    public CommandRange getSetpointCooling() {
        return setpointCooling;
    }
    /**
     * @return the setpointHeating
     */
    public CommandRange getSetpointHeating() {
        return setpointHeating;
    }
    /**
     * @param fanMode the fanMode to set
     */
    public void setFanMode(CommandSelectOptions fanMode) {
        this.fanMode = fanMode;
    }
    /**
     * @param mode the mode to set
     */
    public void setMode(CommandSelectOptions mode) {
        this.mode = mode;
    }
    /**
     * @param setpointCooling the setpointCooling to set
     */
    public void setSetpointCooling(CommandRange setpointCooling) {
        this.setpointCooling = setpointCooling;
    }
    /**
     * @param setpointHeating the setpointHeating to set
     */
    public void setSetpointHeating(CommandRange setpointHeating) {
        this.setpointHeating = setpointHeating;
    }
    

}
