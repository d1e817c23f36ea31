/*
 * Command that asks for a sensor to be bypassed; what it needs travels in a params object, which
 * stays null until setParams is called.
 */
package com.elnotra.ui.rest.nga.data;

/**
 * Bypass a sensor.
 *
 */
public class SensorItemCommandBypassedBoolean extends Command {

	protected SensorItemCommandBypassedBooleanParams params;

	public SensorItemCommandBypassedBooleanParams getParams() {
		return this.params;
	}

	public void setParams(SensorItemCommandBypassedBooleanParams value) {
		this.params = value;
	}

}
