package com.elnotra.ui.rest.nga.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Collection of similar SensorItems from the Sensors card.
 *
 */
public class Sensor extends GroupObject {

	protected List<SensorItem> items;

	/**
	 * Never returns null. The list is created on first call and there is no setter, so callers
	 * fill the returned live list.
	 */
	public List<SensorItem> getItems() {
		if (items == null) {
			items = new ArrayList<SensorItem>();
		}
		return this.items;
	}

}
