package com.elnotra.ui.rest.nga.data;

import com.elnotra.data.Endpoint;

/**
 * Endpoint with three string fields, each of which may be null. deviceIndex and siteId are kept as
 * text, so comparing or sorting them is textual, not numeric.
 */
public class Oldsummary extends Endpoint {

	protected String deviceIndex;
	protected String name;
	protected String siteId;

	/**
	 * Gets the value of the deviceIndex property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDeviceIndex() {
		return deviceIndex;
	}

	/**
	 * Gets the value of the name property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getName() {
		return name;
	}

	/**
	 * Gets the value of the siteId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getSiteId() {
		return siteId;
	}

	/**
	 * Sets the value of the deviceIndex property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setDeviceIndex(String value) {
		this.deviceIndex = value;
	}

	/**
	 * Sets the value of the name property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setName(String value) {
		this.name = value;
	}

	/**
	 * Sets the value of the siteId property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setSiteId(String value) {
		this.siteId = value;
	}

}
