package com.elnotra.ui.rest.nga.data;

/**
 * Holds each command a thermostat item may offer, and any of them may be null. Getters return the
 * stored commands, not copies.
 */
public class ThermostatItemCommands {
    
    protected ChangeRuleThermoSchedule changeRuleThermoSchedule;
    /**
     * setCompoundState covers mode, fan mode and both setpoints at once; the four fields below
     * cover one value each.
     */
    protected ThermostatItemCommandCompoundState   setCompoundState;
    /**
     * The setpoint names repeat inside their params classes, so
     * getSetpointCooling().getParams().getSetpointCooling() is the path to the CommandRange.
     */
    protected ThermostatItemCommandSetpointCooling  setpointCooling;
    protected ThermostatItemCommandSetpointHeating  setpointHeating;
    /**
     * Here the fan and mode commands are named thermostatFanMode and thermostatMode, but their
     * params fields are fanMode and mode.
     */
    protected ThermostatItemCommandFanMode thermostatFanMode;
    protected ThermostatItemCommandThermostatMode thermostatMode;
    
    
    
    /**
     * @return the changeRuleThermoSchedule
     */
    public ChangeRuleThermoSchedule getChangeRuleThermoSchedule() {
        return changeRuleThermoSchedule;
    }
    /**
     * @return the setCompoundState
     */
    public ThermostatItemCommandCompoundState getSetCompoundState() {
        return setCompoundState;
    }
    /**
     * @return the setpointCooling
     */
    public ThermostatItemCommandSetpointCooling getSetpointCooling() {
        return setpointCooling;
    }
    /**
     * @return the setpointHeating
     */
    public ThermostatItemCommandSetpointHeating getSetpointHeating() {
        return setpointHeating;
    }
    /**
     * @return the thermostatFanMode
     */
    public ThermostatItemCommandFanMode getThermostatFanMode() {
        return thermostatFanMode;
    }
    /**
     * @return the thermostatMode
     */
    public ThermostatItemCommandThermostatMode getThermostatMode() {
        return thermostatMode;
    }
    /**
     * @param changeRuleThermoSchedule the changeRuleThermoSchedule to set
     */
    public void setChangeRuleThermoSchedule(
            ChangeRuleThermoSchedule changeRuleThermoSchedule) {
        this.changeRuleThermoSchedule = changeRuleThermoSchedule;
    }
    /**
     * @param setCompoundState the setCompoundState to set
     */
    public void setSetCompoundState(ThermostatItemCommandCompoundState setCompoundState) {
        this.setCompoundState = setCompoundState;
    }
    /**
     * @param setpointCooling the setpointCooling to set
     */
    public void setSetpointCooling(ThermostatItemCommandSetpointCooling setpointCooling) {
        this.setpointCooling = setpointCooling;
    }
    /**
     * @param setpointHeating the setpointHeating to set
     */
    public void setSetpointHeating(ThermostatItemCommandSetpointHeating setpointHeating) {
        this.setpointHeating = setpointHeating;
    }
    /**
     * @param thermostatFanMode the thermostatFanMode to set
     */
    public void setThermostatFanMode(ThermostatItemCommandFanMode thermostatFanMode) {
        this.thermostatFanMode = thermostatFanMode;
    }
    /**
     * @param thermostatMode the thermostatMode to set
     */
    public void setThermostatMode(ThermostatItemCommandThermostatMode thermostatMode) {
        this.thermostatMode = thermostatMode;
    }
    
    

}
