/*
 * Wraps the brightness value for a SetBrightness command as a CommandRange, null until set.
 */
package com.elnotra.ui.rest.nga.data;

/**
 * Brightness value to set to.
 *
 */
public class SetBrightnessParams {

	protected CommandRange brightness;

	public CommandRange getBrightness() {
		return this.brightness;
	}

	public void setBrightness(CommandRange value) {
		this.brightness = value;
	}

}
