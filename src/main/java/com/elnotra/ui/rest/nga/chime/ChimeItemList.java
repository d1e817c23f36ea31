/*
 * Collects the SmartChime items from the door device list of the session's older client and
 * answers position and id lookups on them. The list is filled once in the constructor in list
 * order, and stays empty when no door list exists.
 */
package com.elnotra.ui.rest.nga.chime;

import com.elnotra.ui.rest.nga.data.ItemList;
import com.elnotra.ui.rest.nga.resources.UIResource;
import com.elnotra.ui.rest.nga.util.DeviceId;
import com.elnotra.ui.rest.nga.util.DeviceType;
import com.elnotra.ui.rest.nga.util.Utilities;

import java.util.ArrayList;
import java.util.List;

public class ChimeItemList {
	
	private List<ItemList.Item> chimeItems = new ArrayList<ItemList.Item>();

	public ChimeItemList(UIResource.UIState cs) {
		ItemList doorChimes = UIResource.UIState.getItemListByType(cs.getOldClient(), 
				DeviceType.DOOR.getListType());
		if (doorChimes != null) {
			for (ItemList.Item item : doorChimes.getItem()) {
				if ("SmartChime".equals(item.getHwType())) {
					chimeItems.add(item);
				}
			}
		}
	}
	
	/**
	 * @return the chimeItems
	 */
	public List<ItemList.Item> getChimeItems() {
		return chimeItems;
	}
	
	/**
	 * Expects a non-negative index and joins type and index with a dash, e.g. an item of type T
	 * with index 3 gives T-3; positions at or past the end return null.
	 */
	public String getChimeRRAFormat(int index) {
		String rraChimeId = null;
		if (index < chimeItems.size()) {
			ItemList.Item chimeItem = chimeItems.get(index);
			rraChimeId = chimeItem.getType() + "-" + chimeItem.getIndex();
		}
		return rraChimeId;
	}
	
	public boolean isEmpty() {
		return chimeItems.isEmpty();
	}

	/**
	 * Ids that fail validation return false before parsing; otherwise the parsed id is compared by
	 * string equality with each chime's index.
	 */
	public boolean verifyIfChimeIsValid(String deviceIndexId) {
		if (!Utilities.isDeviceIdValid(deviceIndexId)) return false;
		DeviceId deviceId = new DeviceId(deviceIndexId);
		for (ItemList.Item chimeItem : this.getChimeItems()) {
			if (chimeItem.getIndex().equals(deviceId.getId())) {
				return true;
			}
		}
		return false;
	}
}
