package com.elnotra.ui.rest.nga.data;

/**
 * Holds three text-input command parameters for devices, floors and labels. Each is an independent
 * reference that starts null, and setting one leaves the others untouched.
 */
public class HvwSettingsCommandSaveHomeviewDataParams {

	/**
	 * These are CommandTextInput objects, while HvwSettingsState keeps the same three names as
	 * plain strings.
	 */
	protected CommandTextInput devices;
	protected CommandTextInput floors;
	protected CommandTextInput labels;

	/**
	 * Gets the value of the devices property.
	 * 
	 * @return possible object is {@link CommandTextInput }
	 * 
	 */
	public CommandTextInput getDevices() {
		return devices;
	}

	/**
	 * Gets the value of the floors property.
	 * 
	 * @return possible object is {@link CommandTextInput }
	 * 
	 */
	public CommandTextInput getFloors() {
		return floors;
	}

	/**
	 * Gets the value of the labels property.
	 * 
	 * @return possible object is {@link CommandTextInput }
	 * 
	 */
	public CommandTextInput getLabels() {
		return labels;
	}

	/**
	 * Sets the value of the devices property.
	 * 
	 * @param value allowed object is {@link CommandTextInput }
	 * 
	 */
	public void setDevices(CommandTextInput value) {
		this.devices = value;
	}

	/**
	 * Sets the value of the floors property.
	 * 
	 * @param value allowed object is {@link CommandTextInput }
	 * 
	 */
	public void setFloors(CommandTextInput value) {
		this.floors = value;
	}

	/**
	 * Sets the value of the labels property.
	 * 
	 * @param value allowed object is {@link CommandTextInput }
	 * 
	 */
	public void setLabels(CommandTextInput value) {
		this.labels = value;
	}

}
