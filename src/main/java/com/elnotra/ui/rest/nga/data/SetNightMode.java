package com.elnotra.ui.rest.nga.data;

/**
 * Command used to put the NGA device in Night Mode.
 *
 */
public class SetNightMode extends Command {

	/**
	 * The value is held directly on the command, and null is distinct from false.
	 */
	protected Boolean nightMode;

	public Boolean isNightMode() {
		return this.nightMode;
	}

	public void setNightMode(Boolean value) {
		this.nightMode = value;
	}

}
