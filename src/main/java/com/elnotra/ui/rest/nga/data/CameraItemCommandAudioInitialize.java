/*
 * A command for starting camera audio; its parameters name the upstream audio codec, which is
 * picked from listed options.
 */
package com.elnotra.ui.rest.nga.data;

public class CameraItemCommandAudioInitialize extends Command{
	
	protected CameraItemCommandAudioInitializeParams params;

	public CameraItemCommandAudioInitializeParams getParams() {
		return params;
	}

	public void setParams(CameraItemCommandAudioInitializeParams params) {
		this.params = params;
	}
}
