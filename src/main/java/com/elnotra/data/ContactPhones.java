package com.elnotra.data;

import java.util.ArrayList;

public class ContactPhones extends Endpoint {

	protected java.util.List<ContactPhone> contactPhone;
	protected int count;

	/**
	 * Gets the value of the contactPhone property.
	 */
	public java.util.List<ContactPhone> getContactPhone() {
		// Never null after this check. count is stored separately and can disagree with the list
		// size.
		if (contactPhone == null) {
			contactPhone = new ArrayList<ContactPhone>();
		}
		return this.contactPhone;
	}

	/**
	 * Gets the value of the count property.
	 * 
	 */
	public int getCount() {
		return count;
	}

	/**
	 * Sets the value of the count property.
	 * 
	 */
	public void setCount(int value) {
		this.count = value;
	}

}
