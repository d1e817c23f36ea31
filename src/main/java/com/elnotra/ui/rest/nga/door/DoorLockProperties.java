/*
 * Finds the door lock's session instance once, at construction, and reports the DOOR_LOCK type and
 * its view-model tags.
 */
package com.elnotra.ui.rest.nga.door;

import com.elnotra.ui.rest.nga.data.ItemList;
import com.elnotra.ui.rest.nga.data.v501.Instance;
import com.elnotra.ui.rest.nga.resources.UIResource;
import com.elnotra.ui.rest.nga.util.Utilities;

public class DoorLockProperties implements DoorProperties {

	private static final String TAG_LOWERCASE = "doorlock";
	/**
	 * Resolves to "doorlock,zw".
	 */
	private static final String VIEW_MODEL_TAGS = TAG_LOWERCASE + ",zw";

	private Instance instance;

	/**
	 * Constructor.
	 *
	 * @param session
	 *            session
	 * @param item
	 *            the door object that needs to be formatted
	 */
	public DoorLockProperties(UIResource.UIState session, ItemList.Item item) {
		// Matches the item's index against the session instances under the "doorlock" tag, and
		// getInstance returns whatever this lookup gave.
		instance = Utilities.getInstanceByIndex(session.getInstances(), item.getIndex(), TAG_LOWERCASE);
	}

	@Override
	public DoorType getType() {
		return DoorType.DOOR_LOCK;
	}

	@Override
	public String getTags() {
		return VIEW_MODEL_TAGS;
	}

	@Override
	public Instance getInstance() {
		return instance;
	}
}
