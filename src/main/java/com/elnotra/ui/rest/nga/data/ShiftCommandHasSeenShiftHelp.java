package com.elnotra.ui.rest.nga.data;

/**
 * Command to indicate that the user has viewed the Shift help.
 *
 */
public class ShiftCommandHasSeenShiftHelp extends Command {

	/**
	 * Null until set; no default status text is supplied.
	 */
	protected String statusTxt;

	public String getStatusTxt() {
		return statusTxt;
	}

	public void setStatusTxt(String statusTxt) {
		this.statusTxt = statusTxt;
	}
}
