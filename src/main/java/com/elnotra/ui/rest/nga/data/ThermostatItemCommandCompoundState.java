package com.elnotra.ui.rest.nga.data;

/**
 * Command whose params combine mode, fan mode and both setpoints. Like the two setpoint commands
 * it has prefixTxt; the fan and mode commands do not.
 */
public class ThermostatItemCommandCompoundState extends Command {
    
    protected ThermostatItemCommandCompoundStateParams  params;
    protected String prefixTxt;
    
    
    
    /**
     * @return the params
     */
    public ThermostatItemCommandCompoundStateParams getParams() {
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
    public void setParams(ThermostatItemCommandCompoundStateParams params) {
        this.params = params;
    }
    /**
     * @param prefixTxt the prefixTxt to set
     */
    public void setPrefixTxt(String prefixTxt) {
        this.prefixTxt = prefixTxt;
    }
    

}
