/*
 * Reports a tripped state read from the instance's "sensor/freeze" point and shows it as localized
 * tripped or okay text. It is shown by default and counts as interesting regardless of any status
 * flags passed in.
 */
package com.elnotra.ui.rest.nga.sensor;

import com.elnotra.i18n.ICGlobal;
import com.elnotra.ui.rest.nga.data.ItemList;
import com.elnotra.ui.rest.nga.data.v501.Instance;
import com.elnotra.ui.rest.nga.util.Utilities;

public class FreezeSensor extends SensorBasedOnItemAndInstance{

	public FreezeSensor(ItemList.Item item, Instance instance) {
		super(item, instance);
	}

	@Override
	public boolean isTripped() {
		return isStateValueInArray(new String[]{"1", "alarm"},
				Utilities.getPointValue(getInstance(), getStatusMediaType()));
	}

	@Override
	public String getStatusMediaType() {
		return "sensor/freeze";
	}

	@Override
	public String getTriggeredValue(ICGlobal global) {
		return global.string("STR.SENSOR.STATE.TRIPPED");
	}

	@Override
	public String getNotTriggeredValue(ICGlobal global) {
		return global.string("STR.SENSOR.STATE.OKAY");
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

}
