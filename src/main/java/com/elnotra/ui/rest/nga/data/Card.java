/*
 * A group object whose card items list is created empty on first read, so getItems never returns
 * null.
 */
package com.elnotra.ui.rest.nga.data;

import java.util.ArrayList;
import java.util.List;

public class Card extends GroupObject {
	
	protected List<CardItem> items;

	public List<CardItem> getItems() {
		if (items == null) {
			items = new ArrayList<>();
		}
		return items;
	}
}
