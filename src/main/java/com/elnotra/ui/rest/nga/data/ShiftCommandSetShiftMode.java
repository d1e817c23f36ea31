/*
 * Command that changes the shift mode; the chosen mode travels in a params object that is null
 * until set.
 */
package com.elnotra.ui.rest.nga.data;

/**
 * Command to change Shift mode.
 *
 */
public class ShiftCommandSetShiftMode extends Command {

	protected ShiftCommandSetShiftModeParams params;

	public ShiftCommandSetShiftModeParams getParams() {
		return this.params;
	}

	public void setParams(ShiftCommandSetShiftModeParams value) {
		this.params = value;
	}

}
