package com.elnotra.ui.rest.nga.data;

/**
 * Holds only the target url, as a CommandUrl that may be null.
 */
public class LaunchInBrowserParams {

	protected CommandUrl url;

	/**
	 * Gets the value of the url property.
	 * 
	 * @return possible object is {@link CommandUrl }
	 * 
	 */
	public CommandUrl getUrl() {
		return url;
	}

	/**
	 * Sets the value of the url property.
	 * 
	 * @param value allowed object is {@link CommandUrl }
	 * 
	 */
	public void setUrl(CommandUrl value) {
		this.url = value;
	}

}
