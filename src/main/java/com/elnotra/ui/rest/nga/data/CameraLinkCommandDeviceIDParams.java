/*
 * Parameters of the link and unlink commands: the device id as a text input.
 */
package com.elnotra.ui.rest.nga.data;

public class CameraLinkCommandDeviceIDParams {
	
	protected CommandTextInput deviceID;

	public CommandTextInput getDeviceID() {
		return deviceID;
	}
	public void setDeviceID(CommandTextInput deviceID) {
		this.deviceID = deviceID;
	}
}
