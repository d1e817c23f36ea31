package com.elnotra.ui.rest.nga.data;

/**
 * Command used to set the desired NGA shell volume.
 *
 */
public class SetVolume extends Command {

	/**
	 * As with SetBrightness, the level travels in a params object as a CommandRange.
	 */
	protected SetVolumeParams params;

	public SetVolumeParams getParams() {
		return this.params;
	}

	public void setParams(SetVolumeParams value) {
		this.params = value;
	}

}
