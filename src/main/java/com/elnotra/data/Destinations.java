package com.elnotra.data;

import java.util.ArrayList;

public class Destinations {

	protected java.util.List<Destination> destination;

	/**
	 * Gets the value of the destination property.
	 */
	public java.util.List<Destination> getDestination() {
		// Never null on return, even after setDestination(null), because a new empty list is
		// created then.
		if (destination == null) {
			destination = new ArrayList<Destination>();
		}
		return this.destination;
	}

	/**
	 * Sets the value of the destination property.
	 * 
	 */
	public void setDestination(java.util.List<Destination> value) {
		this.destination = value;
	}

}
