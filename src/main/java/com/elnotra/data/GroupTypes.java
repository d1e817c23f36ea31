/*
 * Wraps a list of GroupType objects with a count stored apart from the list; getGroupType creates
 * the list on first call, so it never returns null.
 */
package com.elnotra.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Defines categories of groups of devices
 * 
 */
public class GroupTypes extends Endpoint {

	protected int count;
	protected List<GroupType> groupType;
	
	public int getCount() {
		return count;
	}

	public List<GroupType> getGroupType() {
		if (groupType == null) {
			groupType = new ArrayList<GroupType>();
		}
		return this.groupType;
	}

	public void setCount(int value) {
		this.count = value;
	}

}
