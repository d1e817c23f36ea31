/*
 * Parameters of the audio keepalive and release commands, holding the audio stream id as a text
 * input.
 */
package com.elnotra.ui.rest.nga.data;

public class CameraItemCommandAudioParams {
	
	protected CommandTextInput audioStreamId;

	public CommandTextInput getAudioStreamId() {
		return audioStreamId;
	}
	public void setAudioStreamId(CommandTextInput audioStreamId) {
		this.audioStreamId = audioStreamId;
	}
}
