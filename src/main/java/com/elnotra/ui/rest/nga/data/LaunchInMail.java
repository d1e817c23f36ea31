package com.elnotra.ui.rest.nga.data;

/**
 * Command whose params hold an address, a subject and a message. params is null until setParams is
 * called.
 */
public class LaunchInMail
    extends Command
{

    protected LaunchInMailParams params;

    /**
     * Gets the value of the params property.
     * 
     * @return
     *     possible object is
     *     {@link LaunchInMailParams }
     *     
     */
    public LaunchInMailParams getParams() {
        return params;
    }

    /**
     * Sets the value of the params property.
     * 
     * @param value
     *     allowed object is
     *     {@link LaunchInMailParams }
     *     
     */
    public void setParams(LaunchInMailParams value) {
        this.params = value;
    }

}
