/*
 * The command that asks for a live video URL; its parameters select which video stream channel to
 * use.
 */
package com.elnotra.ui.rest.nga.data;

public class CameraItemCommandLiveVideo extends Command {

    protected CameraItemCommandLiveVideoParams params;

	public CameraItemCommandLiveVideoParams getParams() {
		return params;
	}

	public void setParams(CameraItemCommandLiveVideoParams params) {
		this.params = params;
	}
}
