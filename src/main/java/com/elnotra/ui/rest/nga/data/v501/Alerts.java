package com.elnotra.ui.rest.nga.data.v501;

import java.util.ArrayList;

/**
 * Holds the alert list and a count that is set separately and not computed from the list.
 */
@SuppressWarnings("compile")
public class Alerts
    extends Endpoint
{

    protected java.util.List<Alert> alert;
    protected int count;

    /**
     * Gets the value of the alert property.
     * <p/>
     * <p/>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the alert property.
     * <p/>
     * <p/>
     * For example, to add a new item, do as follows:
     * <p/>
     * <pre>
     *    getAlert().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link Alert }
     */
    public java.util.List<Alert> getAlert()
    {
        // Created on first call, so this never returns null and callers add to it directly.
        if (alert == null) {
            alert = new ArrayList<Alert>();
        }
        return alert;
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
