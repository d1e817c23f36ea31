package com.elnotra.data;

/**
 * One contact entry. The email and phone wrappers start null and must be set before their lists
 * can be reached.
 */
public class Contact extends Endpoint {
	/**
	 * The primitive flags and index default to false and 0, so an unset value cannot be told apart
	 * from an explicit one.
	 */
	protected boolean active;
	protected ContactEmails contactEmails;
	protected ContactPhones contactPhones;
	protected String firstName;
	protected int index;
	protected String lastName;
	/**
	 * Nothing here keeps only one contact primary; each instance holds its own flag.
	 */
	protected boolean primary;

	/**
	 * Default no-arg constructor
	 * 
	 */
	public Contact() {
		// Only delegates to Endpoint, whose fields all start unset.
		super();
	}

	/**
	 * Gets the value of the active property.
	 * 
	 */
	public boolean isActive() {
		return active;
	}

	/**
	 * Gets the value of the contactEmails property.
	 * 
	 * @return possible object is {@link ContactEmails }
	 * 
	 */
	public ContactEmails getContactEmails() {
		// Null until setContactEmails is called, so callers must check before calling
		// getContactEmail().
		return contactEmails;
	}

	/**
	 * Gets the value of the contactPhones property.
	 * 
	 * @return possible object is {@link ContactPhones }
	 * 
	 */
	public ContactPhones getContactPhones() {
		return contactPhones;
	}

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
	 * Gets the value of the primary property.
	 * 
	 */
	public boolean isPrimary() {
		return primary;
	}

	/**
	 * Sets the value of the active property.
	 * 
	 */
	public void setActive(boolean value) {
		this.active = value;
	}

	/**
	 * Sets the value of the contactEmails property.
	 * 
	 * @param value
	 *            allowed object is {@link ContactEmails }
	 * 
	 */
	public void setContactEmails(ContactEmails value) {
		this.contactEmails = value;
	}

	/**
	 * Sets the value of the contactPhones property.
	 * 
	 * @param value
	 *            allowed object is {@link ContactPhones }
	 * 
	 */
	public void setContactPhones(ContactPhones value) {
		this.contactPhones = value;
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
	 * Sets the value of the primary property.
	 * 
	 */
	public void setPrimary(boolean value) {
		this.primary = value;
	}

}
