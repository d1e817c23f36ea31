package com.elnotra.data;

/**
 * Holds one Cvitems wrapper, null until set. The item list lives inside that wrapper.
 */
public class Cvcameras extends Endpoint {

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
