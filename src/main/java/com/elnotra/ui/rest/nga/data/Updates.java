/*
 * Holds a batch of Update entries with a count and a timestamp. The list starts empty on the first
 * getUpdate call, and count is set separately, so nothing keeps count equal to the list's size.
 */
package com.elnotra.ui.rest.nga.data;

import java.util.ArrayList;
import java.util.List;

public class Updates {
	
	protected int                       count;
	protected List<Update>              update;
	protected long                      ts;
	
	public int getCount() {
		return count;
	}
	
	/**
	 * Gets the value of the update property.
	 * 
	 */
	public List<Update> getUpdate() {
		if (update == null) {
			update = new ArrayList<Update>();
		}
		return this.update;
	}
	
	public long getTs() {
		return ts;
	}
	
	public void setCount(int value) {
		this.count = value;
	}
	
	public void setTs(long value) {
		this.ts = value;
	}
	
}
