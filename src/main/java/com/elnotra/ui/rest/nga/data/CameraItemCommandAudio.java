/*
 * A command whose parameters carry an audio stream id; CameraItemCommands uses it for audio
 * keepalive and audio release.
 */
package com.elnotra.ui.rest.nga.data;

public class CameraItemCommandAudio extends Command {

	protected CameraItemCommandAudioParams params;

	public CameraItemCommandAudioParams getParams() {
		return params;
	}

	public void setParams(CameraItemCommandAudioParams params) {
		this.params = params;
	}
}
