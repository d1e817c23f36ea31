/*
 * Parameters of the background image command: a size chosen from select options.
 */
package com.elnotra.ui.rest.nga.data;

public class CameraItemCommandPopulateBGImageParams {

	protected CommandSelectOptions size;

	public CommandSelectOptions getSize() {
		return size;
	}

	public void setSize(CommandSelectOptions size) {
		this.size = size;
	}
}
