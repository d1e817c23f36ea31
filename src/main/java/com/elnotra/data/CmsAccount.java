package com.elnotra.data;

/**
 * Plain holder for the credentials and provider of one CMS account. No setter checks its input, so
 * every field except providerId may be null.
 */
public class CmsAccount {

	protected String cmsName;
	protected String cmsPassword;
	protected String cmsUserName;
	/**
	 * Primitive, so an unset provider reads as 0 rather than null.
	 */
	protected long providerId;

	/**
	 * Gets the value of the cmsName property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCmsName() {
		return cmsName;
	}

	/**
	 * Gets the value of the cmsPassword property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCmsPassword() {
		return cmsPassword;
	}

	/**
	 * Gets the value of the cmsUserName property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCmsUserName() {
		return cmsUserName;
	}

	/**
	 * Gets the value of the providerId property.
	 * 
	 */
	public long getProviderId() {
		return providerId;
	}

	/**
	 * Sets the value of the cmsName property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setCmsName(String value) {
		this.cmsName = value;
	}

	/**
	 * Sets the value of the cmsPassword property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setCmsPassword(String value) {
		// Stored exactly as given, with no trimming or encoding.
		this.cmsPassword = value;
	}

	/**
	 * Sets the value of the cmsUserName property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setCmsUserName(String value) {
		this.cmsUserName = value;
	}

	/**
	 * Sets the value of the providerId property.
	 * 
	 */
	public void setProviderId(long value) {
		this.providerId = value;
	}

}
