package com.elnotra.data;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Record of a consent: who gave it, when, and which version. It does not extend Endpoint, so it
 * has no href or audit fields.
 */
public class Consent {

	protected String by;
	protected XMLGregorianCalendar timestamp;
	protected String version;

	/**
	 * Gets the value of the by property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getBy() {
		return by;
	}

	/**
	 * Gets the value of the timestamp property.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getTimestamp() {
		return timestamp;
	}

	/**
	 * Gets the value of the version property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * Sets the value of the by property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setBy(String value) {
		this.by = value;
	}

	/**
	 * Sets the value of the timestamp property.
	 * 
	 * @param value
	 *            allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setTimestamp(XMLGregorianCalendar value) {
		// Keeps the given mutable calendar instance rather than a copy.
		this.timestamp = value;
	}

	/**
	 * Sets the value of the version property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setVersion(String value) {
		this.version = value;
	}

}
