package com.elnotra.ui.rest.nga.data;

/**
 * Adds only floatTxt to the inherited item state. It is a plain string that nothing here parses,
 * and it may be null.
 */
public class HvwDataItemState
    extends GroupObjectItemState
{

    protected String floatTxt;

    /**
     * Gets the value of the floatTxt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFloatTxt() {
        return floatTxt;
    }

    /**
     * Sets the value of the floatTxt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFloatTxt(String value) {
        this.floatTxt = value;
    }

}
