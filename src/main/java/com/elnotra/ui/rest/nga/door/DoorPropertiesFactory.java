package com.elnotra.ui.rest.nga.door;

import com.elnotra.ui.rest.nga.data.ItemList;
import com.elnotra.ui.rest.nga.resources.UIResource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory for creating the wrapper objects for door.
 */
public class DoorPropertiesFactory {

	private static final Logger log = LoggerFactory.getLogger(DoorPropertiesFactory.class);
	private static final String GARAGE_DOOR_HW_TYPE = "BarrierOperator";
	private static final String CHIME_HW_TYPE = "SmartChime";
	private static final String DOOR_LOCK_HW_TYPE = "DoorLock";

	/**
	 * Static methods only; never instantiated.
	 */
	private DoorPropertiesFactory() {

	}

	/**
	 * Gets the door instance wrapper based on the type of hardware device.
	 *
	 * @param session
	 *            session attribute
	 * @param item
	 *            item to build instance wrapper
	 *
	 * @return the door instance wrapper
	 */
	public static DoorProperties getInstance(UIResource.UIState session, ItemList.Item item) {
		String hwType = item.getHwType();
		// A null hwType throws NullPointerException here. Matching is exact and case-sensitive.
		switch (hwType) {

		case DOOR_LOCK_HW_TYPE:
			return new DoorLockProperties(session, item);

		case GARAGE_DOOR_HW_TYPE:
			return new GarageDoorProperties(session, item);

		case CHIME_HW_TYPE:
			return new ChimeProperties(session, item);

		default:
			// Unknown types get an empty wrapper instead of null; its type and instance are still
			// null.
			log.debug("Unknown door ItemList.Item hardware type: " + hwType);
			return new EmptyDoorProperties();
		}
	}
}
