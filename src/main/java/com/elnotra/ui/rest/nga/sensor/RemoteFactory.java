/*
 * Chooses which Sensor to build for an item. An instance with a non-empty zone number yields one
 * of the three button sensors, decided by hardware type or the "sensor/group" point. Otherwise the
 * result is a SensorBasedOnItem built from the item and entries.
 */
package com.elnotra.ui.rest.nga.sensor;

import com.elnotra.data.Entries;
import com.elnotra.ui.rest.nga.data.ItemList;
import com.elnotra.ui.rest.nga.data.v501.Instance;
import com.elnotra.ui.rest.nga.util.Utilities;

public class RemoteFactory {

	public static Sensor getInstance(ItemList.Item item,Instance instance, Entries entries) {
		Sensor sensor;
		// A null instance, or one whose zone number is empty, falls back to the item-only sensor,
		// so the instance-based classes are built only when a zone exists.
		if( instance != null && !Utilities.isEmpty(Utilities.getZoneNumber(instance))) {
			String type = item.getHwType();
			// The silent test runs first. So an item whose hardware type is audible but whose
			// group point is "sma:66" becomes a ButtonSilentSensor.
			if(SensorBasedOnItem.SILENT_24H_ZONE.equalsIgnoreCase(type) || SensorBasedOnItem.BUTTON_SILENT_ZONE.equalsIgnoreCase(type)
					|| "sma:66".equalsIgnoreCase(Utilities.getPointValue(instance, "sensor/group"))) {
				sensor = new ButtonSilentSensor(item,instance);
			}else if(SensorBasedOnItem.AUDIBLE_24H_ZONE.equalsIgnoreCase(type) || SensorBasedOnItem.BUTTON_AUDIBLE_ZONE.equalsIgnoreCase(type)
					|| "sma:34".equalsIgnoreCase(Utilities.getPointValue(instance, "sensor/group"))) {
				sensor = new ButtonAudibleSensor(item,instance);
			}else {
				// Any other type and group ends here, and this sensor's alarm delay then depends
				// on the group.
				sensor = new ButtonRemoteSensor(item,instance);
			}
		}else {
			sensor = new SensorBasedOnItem(item,entries);
		}
		return sensor;
	}
	
}
