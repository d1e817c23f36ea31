/*
 * Builds a sensor over an item and its instance that never reports tripped. It has no status media
 * path (it returns "unknown") and no triggered text, and is hidden by default. It reads its alarm
 * delay from the panic delay point.
 */
package com.elnotra.ui.rest.nga.sensor;

import com.elnotra.i18n.ICGlobal;
import com.elnotra.ui.rest.nga.data.ItemList;
import com.elnotra.ui.rest.nga.data.v501.Instance;

public class ButtonAudibleSensor extends SensorBasedOnItemAndInstance{

	public ButtonAudibleSensor(ItemList.Item item, Instance instance) {
		super(item, instance);
	}

	@Override
	public boolean isTripped() {
		return false;
	}

	@Override
	public String getStatusMediaType() {
		return "unknown";
	}

	@Override
	public String getTriggeredValue(ICGlobal global) {
		return "";
	}
	
	@Override
	public boolean isShownByDefault() {
		return false;
	}
	
	@Override
	public long getAlarmDelayTS() {
		return this.getAlarmDelayTS("service/alert/delay/panic");
	}

}
