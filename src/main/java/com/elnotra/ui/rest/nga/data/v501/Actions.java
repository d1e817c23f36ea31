package com.elnotra.ui.rest.nga.data.v501;

import java.util.ArrayList;

/**
 * Holds a list of Action entries and a count; count is stored as set and is not derived from the
 * list size, so the two can differ.
 */
@SuppressWarnings("compile")
public class Actions
    extends Endpoint
{

    protected java.util.List<Action> action;
    protected int count;

    /**
     * Gets the value of the action property.
     * <p/>
     * <p/>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the action property.
     * <p/>
     * <p/>
     * For example, to add a new item, do as follows:
     * <p/>
     * <pre>
     *    getAction().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link Action }
     */
    public java.util.List<Action> getAction()
    {
        // Created on first access, so this getter never returns null and an absent list reads as
        // empty.
        if (action == null) {
            action = new ArrayList<Action>();
        }
        return action;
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
