package com.elnotra.ui.rest.nga.data;

/**
 * One message entry. All fields are object types and start null.
 */
public class MessagingItem {

	protected MessagingItemCommands commands;
	/**
	 * dismissAfterSeconds is a boxed Integer counted in seconds. null means no value was set, and
	 * unboxing it without a check throws NullPointerException.
	 */
	protected Integer dismissAfterSeconds;
	protected String icon;
	/**
	 * The field itself is named isDismissable, so its getter is isIsDismissable. That getter
	 * returns a Boolean that may be null rather than false.
	 */
	protected Boolean isDismissable;
	protected String statusTxt;
	/**
	 * timeTxt is a string, not a numeric time, and nothing here parses or orders it.
	 */
	protected String timeTxt;
	protected String type;

	/**
	 * Gets the value of the commands property.
	 * 
	 * @return possible object is {@link MessagingItemCommands }
	 * 
	 */
	public MessagingItemCommands getCommands() {
		return commands;
	}

	/**
	 * Gets the value of the dismissAfterSeconds property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getDismissAfterSeconds() {
		return dismissAfterSeconds;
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
	 * Gets the value of the timeTxt property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getTimeTxt() {
		return timeTxt;
	}

	/**
	 * Gets the value of the type property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getType() {
		return type;
	}

	/**
	 * Gets the value of the isDismissable property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isIsDismissable() {
		return isDismissable;
	}

	/**
	 * Sets the value of the commands property.
	 * 
	 * @param value allowed object is {@link MessagingItemCommands }
	 * 
	 */
	public void setCommands(MessagingItemCommands value) {
		this.commands = value;
	}

	/**
	 * Sets the value of the dismissAfterSeconds property.
	 * 
	 * @param value allowed object is {@link Integer }
	 * 
	 */
	public void setDismissAfterSeconds(Integer value) {
		this.dismissAfterSeconds = value;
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
	 * Sets the value of the isDismissable property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setIsDismissable(Boolean value) {
		this.isDismissable = value;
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

	/**
	 * Sets the value of the timeTxt property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setTimeTxt(String value) {
		this.timeTxt = value;
	}

	/**
	 * Sets the value of the type property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setType(String value) {
		this.type = value;
	}

}
