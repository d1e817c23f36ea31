package com.elnotra.ui.rest.nga.data;

/**
 * Heating counterpart of the cooling setpoint command, with the same shape: one CommandRange in
 * params plus prefixTxt.
 */
public class ThermostatItemCommandSetpointHeating extends Command {
    
    protected ThermostatItemCommandSetpointHeatingParams params;
    protected String  prefixTxt;
    /**
     * @return the params
     */
    public ThermostatItemCommandSetpointHeatingParams getParams() {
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
    public void setParams(ThermostatItemCommandSetpointHeatingParams params) {
        this.params = params;
    }
    /**
     * @param prefixTxt the prefixTxt to set
     */
    public void setPrefixTxt(String prefixTxt) {
        this.prefixTxt = prefixTxt;
    }
    
    

}
