package com.elnotra.data;

/**
 * Holds only a Cvitems wrapper. It is not created on read and may be null.
 */
public class Cvsecurity extends Endpoint {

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
