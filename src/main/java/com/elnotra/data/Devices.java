package com.elnotra.data;

import java.util.ArrayList;

public class Devices extends Endpoint {

	protected int count;
	protected java.util.List<Device> device;

	/**
	 * Gets the value of the count property.
	 * 
	 */
	public int getCount() {
		return count;
	}

	/**
	 * Gets the value of the device property.
	 */
	public java.util.List<Device> getDevice() {
		// Created on first read and never null. count is stored separately, and setCount does not
		// resize the list.
		if (device == null) {
			device = new ArrayList<Device>();
		}
		return this.device;
	}

	/**
	 * Sets the value of the count property.
	 * 
	 */
	public void setCount(int value) {
		this.count = value;
	}

}
