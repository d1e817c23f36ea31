package com.elnotra.ui.rest.nga.data;

/**
 * Offers only clearWarning, a plain Command that stays null until set.
 */
public class MessagingItemCommands {

	protected Command clearWarning;

	/**
	 * Gets the value of the clearWarning property.
	 * 
	 * @return possible object is {@link Command }
	 * 
	 */
	public Command getClearWarning() {
		return clearWarning;
	}

	/**
	 * Sets the value of the clearWarning property.
	 * 
	 * @param value allowed object is {@link Command }
	 * 
	 */
	public void setClearWarning(Command value) {
		this.clearWarning = value;
	}

}
