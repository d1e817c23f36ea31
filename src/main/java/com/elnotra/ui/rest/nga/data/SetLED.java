package com.elnotra.ui.rest.nga.data;

/**
 * Command used to set the LED on NGA devices.
 *
 */
public class SetLED extends Command {

	/**
	 * This is a Boolean here, while ShellServicesState reports led as a String.
	 */
	protected Boolean led;

	public Boolean isLed() {
		return this.led;
	}

	public void setLed(Boolean value) {
		this.led = value;
	}

}
