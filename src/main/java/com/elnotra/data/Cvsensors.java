package com.elnotra.data;

/**
 * Its only field is a Cvitems wrapper, null until setCvitems is called.
 */
public class Cvsensors extends Endpoint {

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
