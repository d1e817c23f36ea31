/*
 * Describes an opening contact whose state is read through isOpen, not isTripped. isTripped is
 * fixed at false, and the labels are localized open and closed text. It is shown by default,
 * counts as interesting for any flags and supports rules.
 */
package com.elnotra.ui.rest.nga.sensor;

import com.elnotra.i18n.ICGlobal;
import com.elnotra.ui.rest.nga.data.ItemList;
import com.elnotra.ui.rest.nga.data.v501.Instance;
import com.elnotra.ui.rest.nga.util.Utilities;

public class DoorWindowSensor extends SensorBasedOnItemAndInstance{

	public DoorWindowSensor(ItemList.Item item, Instance instance) {
		super(item, instance);
	}

	@Override
	public boolean isTripped() {
		return false;
	}

	@Override
	public String getStatusMediaType() {
		return "sensor/doorWindow";
	}

	@Override
	public String getTriggeredValue(ICGlobal global) {
		return global.string("STR.SENSOR.STATE.OPEN");
	}

	@Override
	public String getNotTriggeredValue(ICGlobal global) {
		return global.string("STR.SENSOR.STATE.CLOSED");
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
	public boolean isOpen() {
		return isStateValueInArray(new String[]{"1", "open"},
				Utilities.getPointValue(getInstance(), getStatusMediaType()));
	}
	
}
