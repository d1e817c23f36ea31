/*
 * Lowercases a device-state value and turns any value starting with "offline" into "off" and any
 * starting with "online" into "on".
 */
package com.elnotra.ui.rest.nga.resources.decorators;

public class DeviceStateEventTypeDecorator extends EventTypeDecorator {

	@Override
	public String getMediaType() {
		return "device/state";
	}

	@Override
	public String transform(String value) {

		// A null value becomes "null".
		String ret = String.valueOf(value).toLowerCase();

		if (ret.indexOf("offline")==0) {
			ret = "off";
		} else if (ret.indexOf("online")==0) {
			ret = "on";
		}

		return ret;
	}

}
