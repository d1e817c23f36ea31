package com.elnotra.data;

/**
 * Links one DNIS and account number to a site, a SIM and a CMS name, all held as text.
 */
public class DnisAccountSite extends Endpoint {

	/**
	 * accountNumber and dnis are Strings here, while DnisAccountRange uses long bounds. A long
	 * cannot keep leading zeros; a String can.
	 */
	protected String accountNumber;
	/**
	 * Plain text; nothing here ties it to a CmsAccount instance.
	 */
	protected String cmsName;
	protected String dnis;
	/**
	 * Boxed, so null means no id has been set.
	 */
	protected Long id;
	protected String sim;
	protected String siteId;

	/**
	 * Default no-arg constructor
	 * 
	 */
	public DnisAccountSite() {
		// Only delegates to Endpoint; every field starts null.
		super();
	}

	/**
	 * Gets the value of the accountNumber property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getAccountNumber() {
		return accountNumber;
	}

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
	 * Gets the value of the dnis property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDnis() {
		return dnis;
	}

	/**
	 * Gets the value of the id property.
	 * 
	 * @return possible object is {@link Long }
	 * 
	 */
	public Long getId() {
		return id;
	}

	/**
	 * Gets the value of the sim property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getSim() {
		return sim;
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
	 * Sets the value of the accountNumber property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setAccountNumber(String value) {
		this.accountNumber = value;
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
	 * Sets the value of the dnis property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setDnis(String value) {
		this.dnis = value;
	}

	/**
	 * Sets the value of the id property.
	 * 
	 * @param value
	 *            allowed object is {@link Long }
	 * 
	 */
	public void setId(Long value) {
		this.id = value;
	}

	/**
	 * Sets the value of the sim property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setSim(String value) {
		this.sim = value;
	}

	/**
	 * Sets the value of the siteId property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setSiteId(String value) {
		this.siteId = value;
	}

}
