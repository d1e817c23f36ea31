/*
 * Holds the sensors for the current item lists, keyed by item index, and derives summary counts
 * from them. updateItemList rebuilds the map from the first list of type "sensors", pairing each
 * item with its instance through the factory and applying the stored preferences. The open,
 * motion, tripped and bypassed counts skip AWOL or unknown sensors. The problem and trouble counts
 * instead wrap each sensor in a SensorDecorator so that the panel's alarm view applies.
 */
package com.elnotra.ui.rest.nga.sensor;

import com.elnotra.data.Devices;
import com.elnotra.data.Entries;
import com.elnotra.ui.rest.nga.data.ItemList;
import com.elnotra.ui.rest.nga.data.v501.Instances;
import com.elnotra.ui.rest.nga.prefs.Preferences;
import com.elnotra.ui.rest.nga.resources.UIResource;
import com.elnotra.ui.rest.nga.securitypanel.SecurityPanel;
import com.elnotra.ui.rest.nga.util.Utilities;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SensorList {

	/**
	 * Replaced as a whole on each update, never modified in place here.
	 */
	private Map<String, Sensor> sensorsMap = new HashMap<String, Sensor>();

	private Instances instances;
	private Devices devices;
	/**
	 * Applied only to sensors built by updateItemList, so setUserPreferences affects only the next
	 * rebuild, not sensors already in the map.
	 */
	private Preferences uPrefs;
	
	public SensorList(	final Instances instances,
						final Devices devices) {
		this.instances = instances;
		this.devices = devices;
	}

	public int getNumberBypassed() {
		int numBypassed = 0;
		for (Sensor sensor : getSensorsMap().values()) {
			// If unknown or AWOL, it is not counted anywhere.
			if (!sensor.isAwol() && !sensor.isUnknown() && sensor.isBypassed()) {

				numBypassed++;
			}
		}
		return numBypassed;
	}
	
	public int getNumberMotion() {
		int numMotion = 0;
		for (Sensor sensor : getSensorsMap().values()) {
			// If unknown or AWOL, it is not counted anywhere.
			if (!sensor.isAwol() && !sensor.isUnknown() && sensor.isMotion()) {
				numMotion++;
			}
		}
		return numMotion;
	}
	
	public int getNumberOpen() {
		int numOpen = 0;
		for (Sensor sensor : getSensorsMap().values()) {
			// If unknown or AWOL, it is not counted anywhere.
			if (!sensor.isAwol() && !sensor.isUnknown() && sensor.isOpen()) {
				numOpen++;
			}
		}
		return numOpen;
	}
	
	/**
	 * Unlike the counts above, this one does not exclude unknown sensors, and AWOL sensors are
	 * counted as problems.
	 */
	public int getNumberProblems(SecurityPanel panel) {
		int numProblems = 0;
		for (Sensor sensor : getSensorsMap().values()) {
			//If a panel is passed in, check to make sure that it is valid from a security panel sort of way.
			SensorDecorator decorator = new SensorDecorator (null, panel, sensor);

			if ( decorator.isInteresting()){
				// This tests the same six flags as getNumberTrouble, so for the same panel and map
				// both methods return the same count.
				if (decorator.isAwol() || decorator.isTrouble() || decorator.isLowBattery() || decorator.isTamper() || decorator.isAlarm() || decorator.isTripped() ) {
					numProblems++;
				}
			}
		}
		return numProblems;
	}
	
	public int getNumberTripped() {
		int numTripped = 0;
		for (Sensor sensor : getSensorsMap().values()) {
			// If unknown or AWOL, it is not counted anywhere.
			if (!sensor.isAwol() && !sensor.isUnknown() && sensor.isTripped()) {

				numTripped++;
			}
		}
		return numTripped;
	}
	
	public int getNumberTrouble(SecurityPanel panel) {
		int numTroubled = 0;
		for (Sensor sensor : getSensorsMap().values()) {
			SensorDecorator decorator = new SensorDecorator (null, panel, sensor);

				if ( decorator.isInteresting()){
					// A sensor counts once even if several flags are set; for example, an
					// interesting sensor that is both tampered and low on battery adds 1.
					if (decorator.isAwol() || decorator.isAlarm() || decorator.isTamper() || decorator.isTrouble() || decorator.isLowBattery() || decorator.isTripped()) {
						numTroubled++;
					}
				}
			}
		return numTroubled;
	}
	
	public Sensor getSensorById(String sensorId) {
		return getSensorsMap().get(sensorId);
	}
	
	public Map<String, Sensor> getSensorsMap() {
		return sensorsMap;
	}

	public void setUserPreferences(Preferences uPrefs){this.uPrefs = uPrefs;}
	
	public void updateItemList(UIResource.UIState uiState, List<ItemList> itemLists, Entries entries) {
		// The new map is filled completely before it replaces the old one; if there are no lists,
		// or none has the type "sensors", the result is an empty map.
		Map<String, Sensor> tempSensorsMap = new HashMap<String, Sensor>();
		if (itemLists != null) {
			for (ItemList itemList : itemLists) {
				// Only the first "sensors" list is used.
				if (itemList.getType().equals("sensors")) {
					for (ItemList.Item item : itemList.getItem()) {
						Sensor sensor = SensorFactory.getInstance(
								item, 
								Utilities.getInstanceById(instances, item.getDevId()),
								entries);
						sensor.setUserPreference(uPrefs);
						// Items with the same index overwrite each other, so the last one is kept.
						tempSensorsMap.put(item.getIndex(), sensor);
					}
					break;
				}				
			}
		}	
		sensorsMap = tempSensorsMap;
	}
}
