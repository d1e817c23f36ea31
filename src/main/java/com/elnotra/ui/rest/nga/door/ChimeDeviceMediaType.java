package com.elnotra.ui.rest.nga.door;

/**
 * Media types used to control the sound of a chime device.
 */
public class ChimeDeviceMediaType {

	/**
	 * Media type used to play a sound.
	 */
	public static final String SOUND_PLAY = "sound/play";

	/**
	 * Media type used for default tone.
	 */
	public static final String SOUND_DEFAULT_TONE = "sound/defaultTone";

	/**
	 * Media type used to mute sound.
	 */
	public static final String SOUND_MUTE = "sound/mute";

	/**
	 * Media type used for the volume of the chime.
	 */
	public static final String SOUND_VOLUME = "sound/volume";

}
