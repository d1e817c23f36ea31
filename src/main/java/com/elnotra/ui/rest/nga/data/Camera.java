/*
 * A group object whose camera items list is created empty on first read, so getItems never returns
 * null.
 */
package com.elnotra.ui.rest.nga.data;

import java.util.ArrayList;
import java.util.List;

public class Camera extends GroupObject {

	protected List<CameraItem> items;

	public List<CameraItem> getItems() {
		if (items == null) {
			items = new ArrayList<>();
		}
		return items;
	}
}
