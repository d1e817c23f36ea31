package com.elnotra.ui.rest.nga.data;

/**
 * A warning with an icon and status text. command is a plain String, not a Command object like the
 * command fields elsewhere in this package, so it carries no parameters.
 */
public class MessagingWarning {

	protected String command;
	protected String icon;
	protected String statusTxt;

	/**
	 * Gets the value of the command property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCommand() {
		return command;
	}

	/**
	 * Gets the value of the icon property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getIcon() {
		return icon;
	}

	/**
	 * Gets the value of the statusTxt property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getStatusTxt() {
		return statusTxt;
	}

	/**
	 * Sets the value of the command property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setCommand(String value) {
		this.command = value;
	}

	/**
	 * Sets the value of the icon property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setIcon(String value) {
		this.icon = value;
	}

	/**
	 * Sets the value of the statusTxt property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setStatusTxt(String value) {
		this.statusTxt = value;
	}

}
