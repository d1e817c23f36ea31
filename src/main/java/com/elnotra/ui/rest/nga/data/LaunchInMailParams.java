package com.elnotra.ui.rest.nga.data;

/**
 * Each of the three parts has its own command parameter type and may be null on its own. Nothing
 * here requires an address to be present or ties the subject to the message.
 */
public class LaunchInMailParams {

	protected CommandEmailAddress emailAddress;
	protected CommandEmailMessage emailMessage;
	protected CommandEmailSubject emailSubject;

	/**
	 * Gets the value of the emailAddress property.
	 * 
	 * @return possible object is {@link CommandEmailAddress }
	 * 
	 */
	public CommandEmailAddress getEmailAddress() {
		return emailAddress;
	}

	/**
	 * Gets the value of the emailMessage property.
	 * 
	 * @return possible object is {@link CommandEmailMessage }
	 * 
	 */
	public CommandEmailMessage getEmailMessage() {
		return emailMessage;
	}

	/**
	 * Gets the value of the emailSubject property.
	 * 
	 * @return possible object is {@link CommandEmailSubject }
	 * 
	 */
	public CommandEmailSubject getEmailSubject() {
		return emailSubject;
	}

	/**
	 * Sets the value of the emailAddress property.
	 * 
	 * @param value allowed object is {@link CommandEmailAddress }
	 * 
	 */
	public void setEmailAddress(CommandEmailAddress value) {
		this.emailAddress = value;
	}

	/**
	 * Sets the value of the emailMessage property.
	 * 
	 * @param value allowed object is {@link CommandEmailMessage }
	 * 
	 */
	public void setEmailMessage(CommandEmailMessage value) {
		this.emailMessage = value;
	}

	/**
	 * Sets the value of the emailSubject property.
	 * 
	 * @param value allowed object is {@link CommandEmailSubject }
	 * 
	 */
	public void setEmailSubject(CommandEmailSubject value) {
		this.emailSubject = value;
	}

}
