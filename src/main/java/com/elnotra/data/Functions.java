package com.elnotra.data;

import java.util.ArrayList;
import java.util.List;

/**
 * List of possible function objects available to the requester
 * 
 */
public class Functions {

	/**
	 * Stored as given and not derived from the size of the function list.
	 */
	protected int count;
	protected List<Function> function;

	public int getCount() {
		return count;
	}

	/**
	 * Never null. Returns the same live list on each call.
	 */
	public List<Function> getFunction() {
		if (function == null) {
			function = new ArrayList<Function>();
		}
		return this.function;
	}

	public void setCount(int value) {
		this.count = value;
	}
}
