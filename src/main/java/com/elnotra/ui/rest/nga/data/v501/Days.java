package com.elnotra.ui.rest.nga.data.v501;

import java.util.ArrayList;

/**
 * Wrapper around a list of Day values; nothing here prevents duplicates or enforces an order.
 */
@SuppressWarnings("compile")
public class Days {

    protected java.util.List<Day> day;

    /**
     * Gets the value of the day property.
     * <p/>
     * <p/>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the day property.
     * <p/>
     * <p/>
     * For example, to add a new item, do as follows:
     * <p/>
     * <pre>
     *    getDay().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link Day }
     */
    public java.util.List<Day> getDay() {
        // Never returns null; the list is created empty on the first call.
        if (day == null) {
            day = new ArrayList<Day>();
        }
        return day;
    }

}
