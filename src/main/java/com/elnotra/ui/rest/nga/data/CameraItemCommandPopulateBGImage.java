/*
 * A command asking for the background image to be populated; its parameters choose an image size.
 */
package com.elnotra.ui.rest.nga.data;

public class CameraItemCommandPopulateBGImage extends Command {
	
	protected CameraItemCommandPopulateBGImageParams params;

	public CameraItemCommandPopulateBGImageParams getParams() {
		return params;
	}

	public void setParams(CameraItemCommandPopulateBGImageParams params) {
		this.params = params;
	}
}
