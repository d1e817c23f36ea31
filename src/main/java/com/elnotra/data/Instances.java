/*
 * Wraps a list of Instance objects with a count that is stored separately and not derived from the
 * list; getInstance creates the list on first call.
 */
package com.elnotra.data;

import java.util.ArrayList;
import java.util.List;

/**
 * List of instances for this gateway
 * 
 */
public class Instances extends Endpoint {

	protected int count;
	protected List<Instance> instance;

	public int getCount() {
		return count;
	}

	public List<Instance> getInstance() {
		if (instance == null) {
			instance = new ArrayList<Instance>();
		}
		return this.instance;
	}

	public void setCount(int value) {
		this.count = value;
	}

}
