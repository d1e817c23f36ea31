package com.elnotra.ui.rest.nga.data;

/**
 * Command whose params describe a webview launch. params starts null, and setParams replaces the
 * whole object.
 */
public class LaunchInWebview
    extends Command
{

    protected LaunchInWebviewParams params;

    /**
     * Gets the value of the params property.
     * 
     * @return
     *     possible object is
     *     {@link LaunchInWebviewParams }
     *     
     */
    public LaunchInWebviewParams getParams() {
        return params;
    }

    /**
     * Sets the value of the params property.
     * 
     * @param value
     *     allowed object is
     *     {@link LaunchInWebviewParams }
     *     
     */
    public void setParams(LaunchInWebviewParams value) {
        this.params = value;
    }

}
