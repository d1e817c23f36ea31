/*
 * Carries the selectable shift modes for ShiftCommandSetShiftMode as CommandSelectOptions, whereas
 * ShiftState stores pendingShiftMode as a plain String.
 */
package com.elnotra.ui.rest.nga.data;

/**
 * Parameters for updating Shift mode.
 *
 */
public class ShiftCommandSetShiftModeParams {

	protected CommandSelectOptions pendingShiftMode;

	public CommandSelectOptions getPendingShiftMode() {
		return this.pendingShiftMode;
	}

	public void setPendingShiftMode(CommandSelectOptions value) {
		this.pendingShiftMode = value;
	}

}
