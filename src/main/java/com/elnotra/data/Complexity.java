package com.elnotra.data;

import java.util.ArrayList;

public class Complexity extends Endpoint {

	protected int count;
	protected java.util.List<Rules> rules;

	/**
	 * Gets the value of the count property.
	 * 
	 */
	public int getCount() {
		return count;
	}

	/**
	 * Gets the value of the rules property.
	 */
	public java.util.List<Rules> getRules() {
		// Created on first read and never null afterwards. There is no setter, so callers add
		// rules through this live list.
		if (rules == null) {
			rules = new ArrayList<Rules>();
		}
		return this.rules;
	}

	/**
	 * Sets the value of the count property.
	 * 
	 */
	public void setCount(int value) {
		this.count = value;
	}

}
