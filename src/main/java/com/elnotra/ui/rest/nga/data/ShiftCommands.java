/*
 * Bundles the Shift card's two commands: one that marks the shift help as seen and also carries
 * status text, and one that sets the shift mode through its params. Either may be null.
 */
package com.elnotra.ui.rest.nga.data;

/**
 * Shift Mode card commands
 *
 */
public class ShiftCommands {

	protected ShiftCommandHasSeenShiftHelp hasSeenShiftHelp;
	protected ShiftCommandSetShiftMode setShiftMode;

	public ShiftCommandHasSeenShiftHelp getHasSeenShiftHelp() {
		return this.hasSeenShiftHelp;
	}

	public ShiftCommandSetShiftMode getSetShiftMode() {
		return this.setShiftMode;
	}

	public void setHasSeenShiftHelp(ShiftCommandHasSeenShiftHelp value) {
		this.hasSeenShiftHelp = value;
	}

	public void setSetShiftMode(ShiftCommandSetShiftMode value) {
		this.setShiftMode = value;
	}

}
