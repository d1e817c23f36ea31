package com.elnotra.ui.rest.nga.data;

/**
 * Pairs a ThermostatItemCommands with a ThermostatItemState; both are null until set and stored by
 * reference.
 */
public class ThermostatItem extends GroupObjectItem {
    
    protected ThermostatItemCommands commands;
    protected ThermostatItemState  state;
    
    /**
     * @return the commands
     */
    public ThermostatItemCommands getCommands() {
        return commands;
    }
    /**
     * @return the state
     */
    public ThermostatItemState getState() {
        return state;
    }
    /**
     * @param commands the commands to set
     */
    public void setCommands(ThermostatItemCommands commands) {
        this.commands = commands;
    }
    /**
     * @param state the state to set
     */
    public void setState(ThermostatItemState state) {
        this.state = state;
    }
    
    

}
