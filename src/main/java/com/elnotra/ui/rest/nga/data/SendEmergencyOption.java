package com.elnotra.ui.rest.nga.data;

/**
 * An option for the Send Emergency card.
 *
 */
public class SendEmergencyOption extends Option {

	/**
	 * Stays null until set, so callers must allow for a missing busy text.
	 */
	protected String busyStatusTxt = null;

	public String getBusyStatusTxt() {
		return busyStatusTxt;
	}

	public void setBusyStatusTxt(String busyStatusTxt) {
		this.busyStatusTxt = busyStatusTxt;
	}

}
