package com.elnotra.ui.rest.nga.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the linked-device entries. getItems creates the list on first access, so it never returns
 * null, and additions go through the returned reference.
 */
public class LinkedDevices {

	protected List<LinkedDevicesItem> items;

	/**
	 * Gets the value of the items property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the
	 * object. This is why there is not a <CODE>set</CODE> method for the items property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getItems().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link LinkedDevicesItem }
	 * 
	 * 
	 */
	public List<LinkedDevicesItem> getItems() {
		if (items == null) {
			items = new ArrayList<LinkedDevicesItem>();
		}
		return this.items;
	}

}
