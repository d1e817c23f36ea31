package com.elnotra.ui.rest.nga.data;

/**
 * Group object describing a panel: identifiers, version strings, a commands block and a state
 * block.
 */
public class Panel
    extends GroupObject
{

    /**
     * commands and state start null, and each setter replaces the whole block. Readers must check
     * both before use.
     */
    protected PanelCommands commands;
    /**
     * deviceId, gatewayVer and panelFirmwareVer are plain strings. Version strings compare as
     * text, so "10.0" sorts before "9.0", and any version ordering must parse them first.
     */
    protected String deviceId;
    protected String gatewayVer;
    protected String panelFirmwareVer;
    protected String panelName;
    protected PanelState state;

    /**
     * Gets the value of the commands property.
     * 
     * @return
     *     possible object is
     *     {@link PanelCommands }
     *     
     */
    public PanelCommands getCommands() {
        return commands;
    }

    /**
     * Gets the value of the deviceId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Gets the value of the gatewayVer property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGatewayVer() {
        return gatewayVer;
    }

    /**
     * Gets the value of the panelFirmwareVer property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPanelFirmwareVer() {
        return panelFirmwareVer;
    }

    /**
     * Gets the value of the panelName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPanelName() {
        return panelName;
    }

    /**
     * Gets the value of the state property.
     * 
     * @return
     *     possible object is
     *     {@link PanelState }
     *     
     */
    public PanelState getState() {
        return state;
    }

    /**
     * Sets the value of the commands property.
     * 
     * @param value
     *     allowed object is
     *     {@link PanelCommands }
     *     
     */
    public void setCommands(PanelCommands value) {
        this.commands = value;
    }

    /**
     * Sets the value of the deviceId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDeviceId(String value) {
        this.deviceId = value;
    }

    /**
     * Sets the value of the gatewayVer property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGatewayVer(String value) {
        this.gatewayVer = value;
    }

    /**
     * Sets the value of the panelFirmwareVer property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPanelFirmwareVer(String value) {
        this.panelFirmwareVer = value;
    }

    /**
     * Sets the value of the panelName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPanelName(String value) {
        this.panelName = value;
    }

    /**
     * Sets the value of the state property.
     * 
     * @param value
     *     allowed object is
     *     {@link PanelState }
     *     
     */
    public void setState(PanelState value) {
        this.state = value;
    }

}
