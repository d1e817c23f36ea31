/*
 * Wraps the volume for a SetVolume command as a CommandRange, null until set.
 */
package com.elnotra.ui.rest.nga.data;

/**
 * Volume to set to.
 *
 */
public class SetVolumeParams {

	protected CommandRange volume;

	public CommandRange getVolume() {
		return this.volume;
	}

	public void setVolume(CommandRange value) {
		this.volume = value;
	}

}
