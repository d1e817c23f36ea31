package com.elnotra.ui.rest.nga.data;

/**
 * Dimmer command whose only parameter is a level given as a CommandRange. params is null until
 * set.
 */
public class LightingItemCommandLightDimmer
    extends Command
{

    protected LightingItemCommandLightDimmerParams params;

    /**
     * Gets the value of the params property.
     * 
     * @return
     *     possible object is
     *     {@link LightingItemCommandLightDimmerParams }
     *     
     */
    public LightingItemCommandLightDimmerParams getParams() {
        return params;
    }

    /**
     * Sets the value of the params property.
     * 
     * @param value
     *     allowed object is
     *     {@link LightingItemCommandLightDimmerParams }
     *     
     */
    public void setParams(LightingItemCommandLightDimmerParams value) {
        this.params = value;
    }

}
