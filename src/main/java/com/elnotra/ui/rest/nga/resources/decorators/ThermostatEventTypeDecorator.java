/*
 * Lowercases a thermostat status value, then cuts any value starting with "cool" or "heat" to that
 * word, so "HEATING" becomes "heat".
 */
package com.elnotra.ui.rest.nga.resources.decorators;

public class ThermostatEventTypeDecorator extends EventTypeDecorator {

	@Override
	public String getMediaType() {
		return "thermostat/systemStatus";
	}

	@Override
	public String transform(String value) {

		String ret = String.valueOf(value).toLowerCase();

		if (ret.indexOf("cool")==0) {
			ret = "cool";
		} else if (ret.indexOf("heat")==0) {
			ret = "heat";
		}

		return ret;
	}
}
