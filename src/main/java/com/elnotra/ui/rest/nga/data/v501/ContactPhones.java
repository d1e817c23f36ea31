package com.elnotra.ui.rest.nga.data.v501;

import java.util.ArrayList;

/**
 * Phone list plus a separately set count; setCount neither changes nor checks the list.
 */
@SuppressWarnings("compile")
public class ContactPhones
    extends Endpoint
{

    protected java.util.List<ContactPhone> contactPhone;
    protected int count;

    /**
     * Gets the value of the contactPhone property.
     * <p/>
     * <p/>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the contactPhone property.
     * <p/>
     * <p/>
     * For example, to add a new item, do as follows:
     * <p/>
     * <pre>
     *    getContactPhone().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link ContactPhone }
     */
    public java.util.List<ContactPhone> getContactPhone()
    {
        // Created empty on first access; later calls return the same instance, so additions
        // persist.
        if (contactPhone == null) {
            contactPhone = new ArrayList<ContactPhone>();
        }
        return contactPhone;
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
