/*
 * Parameters of the live video command: one channel, chosen from video stream options.
 */
package com.elnotra.ui.rest.nga.data;

public class CameraItemCommandLiveVideoParams {

	protected CommandSelectOptionsVideoStream channel;

	public CommandSelectOptionsVideoStream getChannel() {
		return channel;
	}

	public void setChannel(CommandSelectOptionsVideoStream channel) {
		this.channel = channel;
	}

}
