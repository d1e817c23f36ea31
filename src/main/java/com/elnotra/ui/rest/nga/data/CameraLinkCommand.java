/*
 * A command whose parameters hold a device id; CameraItemCommands uses it for both linking and
 * unlinking.
 */
package com.elnotra.ui.rest.nga.data;

public class CameraLinkCommand extends Command {
	
	protected CameraLinkCommandDeviceIDParams params;

	public CameraLinkCommandDeviceIDParams getParams() {
		return params;
	}

	public void setParams(CameraLinkCommandDeviceIDParams params) {
		this.params = params;
	}

}
