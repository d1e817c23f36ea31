package com.elnotra.data;

/**
 * Wraps one Cvitems, which stays null until setCvitems is called. The list is inside it.
 */
public class Cvlights extends Endpoint {

	protected Cvitems cvitems;

	/**
	 * Gets the value of the cvitems property.
	 * 
	 * @return possible object is {@link Cvitems }
	 * 
	 */
	public Cvitems getCvitems() {
		return cvitems;
	}

	/**
	 * Sets the value of the cvitems property.
	 * 
	 * @param value
	 *            allowed object is {@link Cvitems }
	 * 
	 */
	public void setCvitems(Cvitems value) {
		this.cvitems = value;
	}

}
