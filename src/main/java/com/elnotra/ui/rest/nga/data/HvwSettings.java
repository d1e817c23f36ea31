package com.elnotra.ui.rest.nga.data;

/**
 * Settings object holding a commands block and a state block. Both start null and each setter
 * replaces the whole block, so callers must check for null before reading either one.
 */
public class HvwSettings
    extends SingletonObject
{

    protected HvwSettingsCommands commands;
    protected HvwSettingsState state;

    /**
     * Gets the value of the commands property.
     * 
     * @return
     *     possible object is
     *     {@link HvwSettingsCommands }
     *     
     */
    public HvwSettingsCommands getCommands() {
        return commands;
    }

    /**
     * Gets the value of the state property.
     * 
     * @return
     *     possible object is
     *     {@link HvwSettingsState }
     *     
     */
    public HvwSettingsState getState() {
        return state;
    }

    /**
     * Sets the value of the commands property.
     * 
     * @param value
     *     allowed object is
     *     {@link HvwSettingsCommands }
     *     
     */
    public void setCommands(HvwSettingsCommands value) {
        this.commands = value;
    }

    /**
     * Sets the value of the state property.
     * 
     * @param value
     *     allowed object is
     *     {@link HvwSettingsState }
     *     
     */
    public void setState(HvwSettingsState value) {
        this.state = value;
    }

}
