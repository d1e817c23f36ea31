/*
 * Reports motion through isMotion rather than isTripped, which is fixed at false. It labels its
 * state with localized motion and no-motion text. It is shown by default, counts as interesting
 * for any flags and supports rules.
 */
package com.elnotra.ui.rest.nga.sensor;

import com.elnotra.i18n.ICGlobal;
import com.elnotra.ui.rest.nga.data.ItemList;
import com.elnotra.ui.rest.nga.data.v501.Instance;
import com.elnotra.ui.rest.nga.util.Utilities;

public class MotionSensor extends SensorBasedOnItemAndInstance{

	public MotionSensor(ItemList.Item item, Instance instance) {
		super(item, instance);
	}

	@Override
	public boolean isTripped() {
		return false;
	}

	@Override
	public String getStatusMediaType() {
		return "sensor/motion";
	}

	@Override
	public String getTriggeredValue(ICGlobal global) {
		return global.string("STR.SENSOR.STATE.MOTION");
	}

	@Override
	public String getNotTriggeredValue(ICGlobal global) {
		return global.string("STR.SENSOR.STATE.NO_MOTION");
	}
	
	@Override
	public boolean isShownByDefault() {
		return true;
	}
	
	@Override
	public boolean isInteresting(boolean isReady, boolean isErrorOnReading, boolean isTampered, boolean isLowBattery, boolean isFailure, boolean isServerTamper,
			boolean isDeactivated, boolean isMissing, boolean isOutOfIdle, boolean isReadingFailure) {
		return true;
	}
	
	@Override
	public boolean isRuleSupported() {
		return true;
	}
	
	@Override
	public boolean isMotion() {
		return isStateValueInArray(new String[]{"1", "motion"},
				Utilities.getPointValue(getInstance(), getStatusMediaType()));
	}

}
