/*
 * Wraps a list of Group objects with a separately stored count; getGroup creates the list on first
 * call, and callers add groups by mutating it.
 */
package com.elnotra.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains a list of device groups objects
 * 
 */
public class Groups extends Endpoint {

	protected int count;
	protected List<Group> group;
	
	public int getCount() {
		return count;
	}

	public List<Group> getGroup() {
		if (group == null) {
			group = new ArrayList<Group>();
		}
		return this.group;
	}

	public void setCount(int value) {
		this.count = value;
	}


}
