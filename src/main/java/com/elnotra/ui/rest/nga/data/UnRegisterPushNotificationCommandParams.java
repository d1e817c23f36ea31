/*
 * Wraps a single device parameter for the unregister command; it is null until setDevice is
 * called.
 */
package com.elnotra.ui.rest.nga.data;

public class UnRegisterPushNotificationCommandParams {
	protected DeviceParam device;
	
	public DeviceParam getDevice() {
		return device;
	}
	
	public void setDevice(DeviceParam value) {
		this.device = value;
	}
}
