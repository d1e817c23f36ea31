package com.elnotra.ui.rest.nga.data;

/**
 * Parameters for opening a webview. url is a CommandUrl, orientation is picked from
 * CommandSelectOptions, and closeOnMatch and cookie are text inputs. All four start null and are
 * set independently, so any combination may be missing.
 */
public class LaunchInWebviewParams {

	protected CommandTextInput closeOnMatch;
	protected CommandTextInput cookie;
	protected CommandSelectOptions orientation;
	protected CommandUrl url;

	/**
	 * Gets the value of the closeOnMatch property.
	 * 
	 * @return possible object is {@link CommandTextInput }
	 * 
	 */
	public CommandTextInput getCloseOnMatch() {
		return closeOnMatch;
	}

	/**
	 * Gets the value of the cookie property.
	 * 
	 * @return possible object is {@link CommandTextInput }
	 * 
	 */
	public CommandTextInput getCookie() {
		return cookie;
	}

	/**
	 * Gets the value of the orientation property.
	 * 
	 * @return possible object is {@link CommandSelectOptions }
	 * 
	 */
	public CommandSelectOptions getOrientation() {
		return orientation;
	}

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
	 * Sets the value of the closeOnMatch property.
	 * 
	 * @param value allowed object is {@link CommandTextInput }
	 * 
	 */
	public void setCloseOnMatch(CommandTextInput value) {
		this.closeOnMatch = value;
	}

	/**
	 * Sets the value of the cookie property.
	 * 
	 * @param value allowed object is {@link CommandTextInput }
	 * 
	 */
	public void setCookie(CommandTextInput value) {
		this.cookie = value;
	}

	/**
	 * Sets the value of the orientation property.
	 * 
	 * @param value allowed object is {@link CommandSelectOptions }
	 * 
	 */
	public void setOrientation(CommandSelectOptions value) {
		this.orientation = value;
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
