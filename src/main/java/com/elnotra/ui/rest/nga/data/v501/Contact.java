package com.elnotra.ui.rest.nga.data.v501;

/**
 * Contact entry. The booleans read false and index reads 0 until set, so an unset value and an
 * explicit false or 0 look the same.
 */
@SuppressWarnings("compile")
public class Contact
    extends Endpoint
{

    protected boolean active;
    protected ContactEmails contactEmails;
    protected ContactPhones contactPhones;
    protected String firstName;
    /**
     * Stored as given; nothing here checks it for range or for uniqueness among contacts.
     */
    protected int index;
    protected String lastName;
    /**
     * Set independently of active; nothing here prevents a contact from being primary and
     * inactive, or several contacts from being primary.
     */
    protected boolean primary;

    /**
     * Gets the value of the contactEmails property.
     *
     * @return possible object is
     * {@link ContactEmails }
     */
    public ContactEmails getContactEmails()
    {
        return contactEmails;
    }

    /**
     * Gets the value of the contactPhones property.
     *
     * @return possible object is
     * {@link ContactPhones }
     */
    public ContactPhones getContactPhones()
    {
        // May be null; unlike the list wrappers, this wrapper is not created on demand.
        return contactPhones;
    }

    /**
     * Gets the value of the firstName property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getFirstName()
    {
        return firstName;
    }

    /**
     * Gets the value of the index property.
     */
    public int getIndex()
    {
        return index;
    }

    /**
     * Gets the value of the lastName property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getLastName()
    {
        return lastName;
    }

    /**
     * Gets the value of the active property; false when never set.
     */
    public boolean isActive()
    {
        return active;
    }

    /**
     * Gets the value of the primary property.
     */
    public boolean isPrimary()
    {
        return primary;
    }

    /**
     * Sets the value of the active property.
     */
    public void setActive(boolean value)
    {
        this.active = value;
    }

    /**
     * Sets the value of the contactEmails property.
     *
     * @param value allowed object is
     * {@link ContactEmails }
     */
    public void setContactEmails(ContactEmails value)
    {
        this.contactEmails = value;
    }

    /**
     * Sets the value of the contactPhones property.
     *
     * @param value allowed object is
     * {@link ContactPhones }
     */
    public void setContactPhones(ContactPhones value)
    {
        this.contactPhones = value;
    }

    /**
     * Sets the value of the firstName property.
     *
     * @param value allowed object is
     * {@link String }
     */
    public void setFirstName(String value)
    {
        this.firstName = value;
    }

    /**
     * Sets the value of the index property.
     */
    public void setIndex(int value)
    {
        this.index = value;
    }

    /**
     * Sets the value of the lastName property.
     *
     * @param value allowed object is
     * {@link String }
     */
    public void setLastName(String value)
    {
        this.lastName = value;
    }

    /**
     * Sets the value of the primary property.
     */
    public void setPrimary(boolean value)
    {
        this.primary = value;
    }

}
