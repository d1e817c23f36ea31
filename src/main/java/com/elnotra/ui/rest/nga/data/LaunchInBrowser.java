package com.elnotra.ui.rest.nga.data;

/**
 * Command carrying a single params object. params stays null until set, so a bare instance has no
 * URL.
 */
public class LaunchInBrowser
    extends Command
{

    protected LaunchInBrowserParams params;

    /**
     * Gets the value of the params property.
     * 
     * @return
     *     possible object is
     *     {@link LaunchInBrowserParams }
     *     
     */
    public LaunchInBrowserParams getParams() {
        return params;
    }

    /**
     * Sets the value of the params property.
     * 
     * @param value
     *     allowed object is
     *     {@link LaunchInBrowserParams }
     *     
     */
    public void setParams(LaunchInBrowserParams value) {
        this.params = value;
    }

}
