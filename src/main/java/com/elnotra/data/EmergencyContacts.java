package com.elnotra.data;

import java.util.ArrayList;

public class EmergencyContacts extends Endpoint {

	protected int count;
	protected java.util.List<EmergencyContact> emergencyContact;

	/**
	 * Gets the value of the count property.
	 * 
	 */
	public int getCount() {
		return count;
	}

	/**
	 * Gets the value of the emergencyContact property.
	 */
	public java.util.List<EmergencyContact> getEmergencyContact() {
		// Never null on return. The stored count is separate and may not match the list size.
		if (emergencyContact == null) {
			emergencyContact = new ArrayList<EmergencyContact>();
		}
		return this.emergencyContact;
	}

	/**
	 * Sets the value of the count property.
	 * 
	 */
	public void setCount(int value) {
		this.count = value;
	}

}
