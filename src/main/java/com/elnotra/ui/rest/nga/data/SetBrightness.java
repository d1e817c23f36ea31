package com.elnotra.ui.rest.nga.data;

/**
 * Command to set the NGA shell backlight brightness.
 *
 */
public class SetBrightness extends Command {

	/**
	 * Null until set. The level travels in the params object as a CommandRange.
	 */
	protected SetBrightnessParams params;

	public SetBrightnessParams getParams() {
		return this.params;
	}

	public void setParams(SetBrightnessParams value) {
		this.params = value;
	}

}
