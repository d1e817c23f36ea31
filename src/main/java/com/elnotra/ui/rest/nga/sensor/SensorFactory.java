/*
 * Chooses the Sensor implementation for a list item. When the item has a matching device instance
 * with a zone number, the first sensor-type point found on that instance decides the subclass.
 * Otherwise the sensor is built from the item and the entries alone.
 */
package com.elnotra.ui.rest.nga.sensor;

import com.elnotra.data.Entries;
import com.elnotra.ui.rest.nga.data.ItemList;
import com.elnotra.ui.rest.nga.data.v501.Instance;
import com.elnotra.ui.rest.nga.util.Utilities;

public class SensorFactory {

	public static Sensor getInstance(
			final ItemList.Item item, 
			final Instance instance,
			final Entries entries) {

		final Sensor sensor;

		// The instance-backed classes are used only when an instance exists and its zone number is
		// non-empty; otherwise the code falls through to the item-based sensor.
		if ((instance != null) &&
				!Utilities.isEmpty(Utilities.getZoneNumber(instance))) {

			// The checks run in a fixed order and the first point found wins, so an instance with
			// both sensor/motion and sensor/glass points becomes a MotionSensor.
			if (null != Utilities.getPoint(instance, "sensor/doorWindow")) {

				sensor = new DoorWindowSensor(item, instance);

			} else if (null != Utilities.getPoint(instance, "sensor/motion")) {

				sensor = new MotionSensor(item, instance);

			} else if (null != Utilities.getPoint(instance, "sensor/glass")) {

				sensor = new GlassBreakSensor(item, instance);

			} else if (null != Utilities.getPoint(instance, "sensor/flood")) {

				sensor = new WaterFloodSensor(item, instance);

			} else if (null != Utilities.getPoint(instance, "sensor/waterflow")) {

				sensor = new WaterflowSensor(item, instance);

			} else if (null != Utilities.getPoint(instance, "sensor/temperature")) {

				sensor = new TemperatureSensor(item, instance);

			} else if (null != Utilities.getPoint(instance, "sensor/pressure")) {

				sensor = new PressureMatSensor(item, instance);

			} else if (null != Utilities.getPoint(instance, "sensor/shock")) {

				sensor = new ShockSensor(item, instance);

			} else if (null != Utilities.getPoint(instance, "sensor/freeze")) {

				sensor = new FreezeSensor(item, instance);

			} else if (null != Utilities.getPoint(instance, "sensor/irBeam")) {

				sensor = new InfraredBeamSensor(item, instance);

			} else if (null != Utilities.getPoint(instance, "sensor/control")) {

				sensor = new ControlSensor(item, instance);

			} else if (null != Utilities.getPoint(instance, "sensor/fire")) {

				sensor = new FireSensor(item, instance);

			} else if (null != Utilities.getPoint(instance, "sensor/heat")) {

				sensor = new HeatSensor(item, instance);

			} else if (null != Utilities.getPoint(instance, "sensor/environmental")) {

				sensor = new EnvironmentalSensor(item, instance);

			} else if (null != Utilities.getPoint(instance, "sensor/co")) {

				sensor = new CarbonSensor(item, instance);

			} else if (null != Utilities.getPoint(instance, "sensor/gas")) {

				sensor = new GasSensor(item, instance);

			} else if (null != Utilities.getPoint(instance, "sensor/misc")) {

				sensor = new MiscSensor(item, instance);
			} else {
				// With none of the listed points present, the generic class finds its media type
				// by scanning the points at runtime.
				sensor = new SensorBasedOnItemAndInstance(item, instance);
			}
		} else {
			sensor = new SensorBasedOnItem(item, entries);
		}
		
		return sensor;
	}
} // end of class SensorFactory
