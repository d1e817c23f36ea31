package com.elnotra.ui.rest.nga.data;

/**
 * Command for the cooling setpoint alone. Its params hold one CommandRange, and prefixTxt is a
 * plain String stored as given, null included.
 */
public class ThermostatItemCommandSetpointCooling extends Command {
    
    protected ThermostatItemCommandSetpointCoolingParams params;
    protected String  prefixTxt;
    
    
    /**
     * @return the params
     */
    public ThermostatItemCommandSetpointCoolingParams getParams() {
        return params;
    }
    
    
    /**
     * @return the prefixTxt
     */
    public String getPrefixTxt() {
        return prefixTxt;
    }
    /**
     * @param params the params to set
     */
    public void setParams(ThermostatItemCommandSetpointCoolingParams params) {
        this.params = params;
    }
    /**
     * @param prefixTxt the prefixTxt to set
     */
    public void setPrefixTxt(String prefixTxt) {
        this.prefixTxt = prefixTxt;
    }
    
    

}
