/*
 * Kinds of door device that DoorProperties can report.
 */
package com.elnotra.ui.rest.nga.door;

public enum DoorType {
	DOOR_LOCK, GARAGE_DOOR, CHIME;
}
