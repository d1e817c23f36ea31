package com.elnotra.ui.rest.nga.data.v501;

import java.util.ArrayList;

/**
 * Holds a list of Rules and a count; count is set on its own and is not recomputed from the list.
 */
@SuppressWarnings("compile")
public class Complexity
    extends Endpoint
{

    protected int count;
    protected java.util.List<Rules> rules;

    /**
     * Gets the value of the count property.
     */
    public int getCount()
    {
        return count;
    }

    /**
     * Gets the value of the rules property.
     * <p/>
     * <p/>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the rules property.
     * <p/>
     * <p/>
     * For example, to add a new item, do as follows:
     * <p/>
     * <pre>
     *    getRules().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link Rules }
     */
    public java.util.List<Rules> getRules()
    {
        // The first call creates the list, so callers add to it directly and never get null.
        if (rules == null) {
            rules = new ArrayList<Rules>();
        }
        return rules;
    }

    /**
     * Sets the value of the count property.
     */
    public void setCount(int value)
    {
        this.count = value;
    }

}
