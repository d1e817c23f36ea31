/*
 * Builds a button sensor that never reports tripped and is hidden by default, like the silent and
 * audible ones, but chooses its alarm delay point from the sensor's group number.
 */
package com.elnotra.ui.rest.nga.sensor;

import com.elnotra.i18n.ICGlobal;
import com.elnotra.ui.rest.nga.data.ItemList;
import com.elnotra.ui.rest.nga.data.v501.Instance;

public class ButtonRemoteSensor extends SensorBasedOnItemAndInstance{

	public ButtonRemoteSensor(ItemList.Item item, Instance instance) {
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
		// Group "sma:34" maps to the panic delay and "sma:66" to the holdup delay. Any other
		// group, including null, returns 0 without reading a point.
		String sensorGroup = this.getGroupNumber();
		String point;
		if("sma:34".equalsIgnoreCase(sensorGroup)) {
			point = "service/alert/delay/panic";
		}else if("sma:66".equalsIgnoreCase(sensorGroup)) {
			point = "service/alert/delay/holdup";
		}else {
			return 0;
		}
		return this.getAlarmDelayTS(point);

	}

}
