package com.elnotra.ui.rest.nga.data.v501;

import java.util.ArrayList;

/**
 * Email list plus a count; the count is stored as set and can differ from the list size.
 */
@SuppressWarnings("compile")
public class ContactEmails
    extends Endpoint
{

    protected java.util.List<ContactEmail> contactEmail;
    protected int count;

    /**
     * Gets the value of the contactEmail property.
     * <p/>
     * <p/>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the contactEmail property.
     * <p/>
     * <p/>
     * For example, to add a new item, do as follows:
     * <p/>
     * <pre>
     *    getContactEmail().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link ContactEmail }
     */
    public java.util.List<ContactEmail> getContactEmail()
    {
        // Created on the first call, so it is never null and an unset list reads as empty.
        if (contactEmail == null) {
            contactEmail = new ArrayList<ContactEmail>();
        }
        return contactEmail;
    }

    /**
     * Gets the value of the count property.
     */
    public int getCount()
    {
        return count;
    }

    /**
     * Sets the value of the count property.
     */
    public void setCount(int value)
    {
        this.count = value;
    }

}
