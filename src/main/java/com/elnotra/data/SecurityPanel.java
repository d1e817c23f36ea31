/*
 * Carries a panel's status as an Endpoint subtype: strings for home id, connection, mode, cellular
 * and version, plus three boxed fault flags. Every accessor stores and returns values unchanged,
 * so nothing is parsed or validated here.
 */
package com.elnotra.data;

public class SecurityPanel
    extends Endpoint
{
    protected String panelHomeId;
    protected String panelConnection;
    protected String panelMode;
    /**
     * The three fault flags are boxed Booleans; null means never set, so callers should compare
     * with Boolean.TRUE rather than unbox, which throws NullPointerException on null.
     */
    protected Boolean systemTampered;
    protected Boolean lowBattery;
    /**
     * Cellular is kept as a string, not a flag, so its contents pass through exactly as given.
     */
    protected String cellular;
    protected Boolean acFailure;
    protected String version;
    
    public SecurityPanel()
    {
    }
    
    public String getCellular()
    {
        return this.cellular;
    }
    
    public String getPanelConnection()
    {
        return this.panelConnection;
    }
    
    public String getPanelHomeId()
    {
        return this.panelHomeId;
    }
    
    public String getPanelMode()
    {
        return this.panelMode;
    }
    
    public String getVersion()
    {
        return this.version;
    }
    
    public Boolean isAcFailure()
    {
        return this.acFailure;
    }
    
    public Boolean isLowBattery()
    {
        return this.lowBattery;
    }
    
    public Boolean isSystemTampered()
    {
        return this.systemTampered;
    }
    
    public void setAcFailure(Boolean isAcFailure)
    {
        this.acFailure = isAcFailure;
    }
    
    public void setCellular(String cellular)
    {
        this.cellular = cellular;
    }
    
    public void setLowBattery(Boolean isLowBattery)
    {
        this.lowBattery = isLowBattery;
    }
    
    public void setPanelConnection(String panelConnection)
    {
        this.panelConnection = panelConnection;
    }
    
    public void setPanelHomeId(String panelHomeId)
    {
        this.panelHomeId = panelHomeId;
    }
    
    public void setPanelMode(String panelMode)
    {
        this.panelMode = panelMode;
    }
    
    public void setSystemTampered(Boolean isSystemTampered)
    {
        this.systemTampered = isSystemTampered;
    }
    
    public void setVersion(String version)
    {
        this.version = version;
    }
}
