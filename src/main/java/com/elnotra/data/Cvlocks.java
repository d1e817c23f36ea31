package com.elnotra.data;

/**
 * Same shape as the other Cv classes: getCvitems() returns null until set.
 */
public class Cvlocks extends Endpoint {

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
