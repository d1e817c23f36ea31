package com.elnotra.ui.rest.nga.door;

import com.elnotra.ui.rest.nga.data.v501.Instance;

/**
 * Interface for properties that apply to all door devices.
 */
public interface DoorProperties {

	/**
	 * May be null, as EmptyDoorProperties returns.
	 */
	DoorType getType();

	String getTags();

	Instance getInstance();
}
