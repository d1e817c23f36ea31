package com.elnotra.data;

import java.util.ArrayList;

public class ContactEmails extends Endpoint {

	protected java.util.List<ContactEmail> contactEmail;
	protected int count;

	/**
	 * Gets the value of the contactEmail property.
	 */
	public java.util.List<ContactEmail> getContactEmail() {
		// Created lazily, so the list is never null. count is not tied to its size, and setCount
		// never changes the list.
		if (contactEmail == null) {
			contactEmail = new ArrayList<ContactEmail>();
		}
		return this.contactEmail;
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
