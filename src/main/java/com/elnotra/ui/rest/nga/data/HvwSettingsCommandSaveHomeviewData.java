package com.elnotra.ui.rest.nga.data;

/**
 * Command whose only addition is its params. params starts null, so a command built without
 * setParams carries no devices, floors or labels.
 */
public class HvwSettingsCommandSaveHomeviewData
    extends Command
{

    protected HvwSettingsCommandSaveHomeviewDataParams params;

    /**
     * Gets the value of the params property.
     * 
     * @return
     *     possible object is
     *     {@link HvwSettingsCommandSaveHomeviewDataParams }
     *     
     */
    public HvwSettingsCommandSaveHomeviewDataParams getParams() {
        return params;
    }

    /**
     * Sets the value of the params property.
     * 
     * @param value
     *     allowed object is
     *     {@link HvwSettingsCommandSaveHomeviewDataParams }
     *     
     */
    public void setParams(HvwSettingsCommandSaveHomeviewDataParams value) {
        this.params = value;
    }

}
