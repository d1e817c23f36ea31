package com.elnotra.data;

/**
 * One emergency contact with a single phone. Several contacts are grouped by EmergencyContacts.
 */
public class EmergencyContact extends Endpoint {

	protected String firstName;
	/**
	 * Primitive, so it defaults to 0 when unset. No uniqueness across contacts is enforced.
	 */
	protected int index;
	protected String lastName;
	/**
	 * Free text with no format check. phoneType is stored separately and may be null.
	 */
	protected String phoneNumber;
	protected PhoneType phoneType;
	/**
	 * Stored per contact and independent of CmsInfo.secretWord; nothing keeps the two equal.
	 */
	protected String secretWord;
	/**
	 * Null until set. From text it must be "Verify" or "Notify", passed through
	 * EmergencyContactType.fromValue.
	 */
	protected EmergencyContactType type;

	/**
	 * Gets the value of the firstName property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getFirstName() {
		return firstName;
	}

	/**
	 * Gets the value of the index property.
	 * 
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * Gets the value of the lastName property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getLastName() {
		return lastName;
	}

	/**
	 * Gets the value of the phoneNumber property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getPhoneNumber() {
		return phoneNumber;
	}

	/**
	 * Gets the value of the phoneType property.
	 * 
	 * @return possible object is {@link PhoneType }
	 * 
	 */
	public PhoneType getPhoneType() {
		return phoneType;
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
	 * Gets the value of the type property.
	 * 
	 * @return possible object is {@link EmergencyContactType }
	 * 
	 */
	public EmergencyContactType getType() {
		return type;
	}

	/**
	 * Sets the value of the firstName property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setFirstName(String value) {
		this.firstName = value;
	}

	/**
	 * Sets the value of the index property.
	 * 
	 */
	public void setIndex(int value) {
		this.index = value;
	}

	/**
	 * Sets the value of the lastName property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setLastName(String value) {
		this.lastName = value;
	}

	/**
	 * Sets the value of the phoneNumber property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setPhoneNumber(String value) {
		// Accepts null and empty text without complaint.
		this.phoneNumber = value;
	}

	/**
	 * Sets the value of the phoneType property.
	 * 
	 * @param value
	 *            allowed object is {@link PhoneType }
	 * 
	 */
	public void setPhoneType(PhoneType value) {
		this.phoneType = value;
	}

	/**
	 * Sets the value of the secretWord property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setSecretWord(String value) {
		this.secretWord = value;
	}

	/**
	 * Sets the value of the type property.
	 * 
	 * @param value
	 *            allowed object is {@link EmergencyContactType }
	 * 
	 */
	public void setType(EmergencyContactType value) {
		this.type = value;
	}

}
