/*
 * Parameters of the audio initialize command: one upstream audio codec parameter, whose options
 * list is never null when read.
 */
package com.elnotra.ui.rest.nga.data;

public class CameraItemCommandAudioInitializeParams {

	protected CameraItemCommandLiveVideoUpstreamAudioCodec upstreamAudioCodec;

	public CameraItemCommandLiveVideoUpstreamAudioCodec getUpstreamAudioCodec() {
		return upstreamAudioCodec;
	}

	public void setUpstreamAudioCodec(CameraItemCommandLiveVideoUpstreamAudioCodec upstreamAudioCodec) {
		this.upstreamAudioCodec = upstreamAudioCodec;
	}
}
