/*
 * Holds the PIN input that goes with a sensor bypass command, as a CommandTextInput that is null
 * until set.
 */
package com.elnotra.ui.rest.nga.data;

/**
 * Sensor bypass information.
 *
 */
public class SensorItemCommandBypassedBooleanParams {

	protected CommandTextInput pin;

	public CommandTextInput getPin() {
		return this.pin;
	}

	public void setPin(CommandTextInput value) {
		this.pin = value;
	}

}
