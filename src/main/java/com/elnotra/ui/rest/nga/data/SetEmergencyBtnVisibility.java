package com.elnotra.ui.rest.nga.data;

/**
 * Command used to show/hide the emergency button on the NGA shell UI.
 *
 */
public class SetEmergencyBtnVisibility extends Command {

	/**
	 * The value sits on the command itself, with no params object. Null means unset, not false.
	 */
	protected Boolean emergencyBtnVisible;

	public Boolean isEmergencyBtnVisible() {
		return this.emergencyBtnVisible;
	}

	public void setEmergencyBtnVisible(Boolean value) {
		this.emergencyBtnVisible = value;
	}

}
