package com.elnotra.data;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Monitoring details for a site, carried alongside the common Endpoint fields. Every field can be
 * null, including the two flags, because they are boxed.
 */
public class CmsInfo extends Endpoint {

	protected String cmsBillingId;
	protected String cmsId;
	protected EmergencyContacts emergencyContacts;
	/**
	 * Boxed so that a null "not sent" stays distinct from false. Unboxing the result of
	 * isMonitored() without a null check throws NullPointerException.
	 */
	protected Boolean monitored;
	/**
	 * The setter keeps the caller's calendar instance itself. XMLGregorianCalendar is mutable, so
	 * later changes made by the caller show up here.
	 */
	protected XMLGregorianCalendar permitExpirationDate;
	protected String permitNumber;
	/**
	 * The same null-versus-false rule as monitored applies to isPermitRequired().
	 */
	protected Boolean permitRequired;
	protected String primaryLanguage;
	protected String secretWord;
	protected String specialInstruction;

	/**
	 * Gets the value of the cmsBillingId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCmsBillingId() {
		return cmsBillingId;
	}

	/**
	 * Gets the value of the cmsId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCmsId() {
		return cmsId;
	}

	/**
	 * Gets the value of the emergencyContacts property.
	 * 
	 * @return possible object is {@link EmergencyContacts }
	 * 
	 */
	public EmergencyContacts getEmergencyContacts() {
		// Returns the stored wrapper, which is null until set. Unlike the wrapper's own list
		// getter, nothing is created here.
		return emergencyContacts;
	}

	/**
	 * Gets the value of the permitExpirationDate property.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 * 
	 */
	public XMLGregorianCalendar getPermitExpirationDate() {
		return permitExpirationDate;
	}

	/**
	 * Gets the value of the permitNumber property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getPermitNumber() {
		return permitNumber;
	}

	/**
	 * Gets the value of the primaryLanguage property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getPrimaryLanguage() {
		return primaryLanguage;
	}

	/**
	 * Gets the value of the secretWord property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getSecretWord() {
		return secretWord;
	}

	/**
	 * Gets the value of the specialInstruction property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getSpecialInstruction() {
		return specialInstruction;
	}

	/**
	 * Gets the value of the monitored property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isMonitored() {
		return monitored;
	}

	/**
	 * Gets the value of the permitRequired property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isPermitRequired() {
		return permitRequired;
	}

	/**
	 * Sets the value of the cmsBillingId property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setCmsBillingId(String value) {
		this.cmsBillingId = value;
	}

	/**
	 * Sets the value of the cmsId property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setCmsId(String value) {
		// cmsId and cmsBillingId are separate fields; setting one never changes the other.
		this.cmsId = value;
	}

	/**
	 * Sets the value of the emergencyContacts property.
	 * 
	 * @param value
	 *            allowed object is {@link EmergencyContacts }
	 * 
	 */
	public void setEmergencyContacts(EmergencyContacts value) {
		this.emergencyContacts = value;
	}

	/**
	 * Sets the value of the monitored property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setMonitored(Boolean value) {
		this.monitored = value;
	}

	/**
	 * Sets the value of the permitExpirationDate property.
	 * 
	 * @param value
	 *            allowed object is {@link XMLGregorianCalendar }
	 * 
	 */
	public void setPermitExpirationDate(XMLGregorianCalendar value) {
		this.permitExpirationDate = value;
	}

	/**
	 * Sets the value of the permitNumber property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setPermitNumber(String value) {
		this.permitNumber = value;
	}

	/**
	 * Sets the value of the permitRequired property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setPermitRequired(Boolean value) {
		this.permitRequired = value;
	}

	/**
	 * Sets the value of the primaryLanguage property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setPrimaryLanguage(String value) {
		this.primaryLanguage = value;
	}

	/**
	 * Sets the value of the secretWord property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setSecretWord(String value) {
		// Stored as given, with no trimming, case change or check.
		this.secretWord = value;
	}

	/**
	 * Sets the value of the specialInstruction property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setSpecialInstruction(String value) {
		this.specialInstruction = value;
	}

}
