/*
 * Temperature sensor whose main reading is pinned to the sensor/temperature point, so state text
 * and isTripped both use it. It overrides interest and visibility to always be true, regardless of
 * the flags passed in.
 */
package com.elnotra.ui.rest.nga.sensor;

import com.elnotra.i18n.ICGlobal;
import com.elnotra.ui.rest.nga.data.ItemList;
import com.elnotra.ui.rest.nga.data.v501.Instance;
import com.elnotra.ui.rest.nga.util.Utilities;

public class TemperatureSensor extends SensorBasedOnItemAndInstance {

	public TemperatureSensor(ItemList.Item item, Instance instance) {
		super(item, instance);
	}

	@Override
	public String getNotTriggeredValue(ICGlobal i18n) {
		return i18n.string("STR.SENSOR.STATE.OKAY");
	}

	@Override
	public String getStatusMediaType(){ return "sensor/temperature"; }


	@Override
	public String getTriggeredValue(ICGlobal i18n) {
		return i18n.string("STR.SENSOR.STATE.TRIPPED");
	}

	/**
	 * The flags are ignored, so getNumberProblems only needs one of its six flags to be true to
	 * count this sensor.
	 */
	@Override
	public boolean isInteresting(boolean isAlarm, boolean isTamper, boolean isLowBattery, boolean isTrouble, boolean isInstalling, boolean isAwol, boolean isBypassed, boolean isTripped, boolean isOpen, boolean isMotion) {
	   /// Temp sensors ARE all interesting
			return true;
	}

	@Override
	public boolean isShownByDefault() {
		return true;
	}

	@Override
	public boolean isTripped(){
		// A value of "1" or "alarm" on the temperature point counts as tripped, while an inherited
		// triggered value such as "open" does not.
		return (this.isStateValueInArray(new String[]{"1", "alarm"}, Utilities.getPointValue(this.getInstance(), getStatusMediaType())) );
	}

}
