package com.elnotra.ui.rest.nga.data;

/**
 * A single lighting entry that pairs a commands block with a state block. Both references start
 * null and each setter replaces the whole block, so readers must handle either one being absent.
 */
public class LightingItem
    extends GroupObjectItem
{

    protected LightingItemCommands commands;
    protected LightingItemState state;

    /**
     * Gets the value of the commands property.
     * 
     * @return
     *     possible object is
     *     {@link LightingItemCommands }
     *     
     */
    public LightingItemCommands getCommands() {
        return commands;
    }

    /**
     * Gets the value of the state property.
     * 
     * @return
     *     possible object is
     *     {@link LightingItemState }
     *     
     */
    public LightingItemState getState() {
        return state;
    }

    /**
     * Sets the value of the commands property.
     * 
     * @param value
     *     allowed object is
     *     {@link LightingItemCommands }
     *     
     */
    public void setCommands(LightingItemCommands value) {
        this.commands = value;
    }

    /**
     * Sets the value of the state property.
     * 
     * @param value
     *     allowed object is
     *     {@link LightingItemState }
     *     
     */
    public void setState(LightingItemState value) {
        this.state = value;
    }

}
