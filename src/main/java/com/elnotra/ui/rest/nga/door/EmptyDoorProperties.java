package com.elnotra.ui.rest.nga.door;

import com.elnotra.ui.rest.nga.data.v501.Instance;

/**
 * Implementation that represents an empty door instance. The purpose is to
 * prevent null checks when calling methods.
 *
 *
 */
public class EmptyDoorProperties implements DoorProperties {

	public EmptyDoorProperties() {
	}

	@Override
	public DoorType getType() {
		// Callers still need a null check on the type and the instance.
		return null;
	}

	@Override
	public Instance getInstance() {
		return null;
	}

	@Override
	public String getTags() {
		// No tags, as an empty string rather than null.
		return "";
	}
}
