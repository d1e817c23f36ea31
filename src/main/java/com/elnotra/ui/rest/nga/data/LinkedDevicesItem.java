package com.elnotra.ui.rest.nga.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A refreshable entry that lists linked ids.
 */
public class LinkedDevicesItem
    extends RefreshableObject
{

    protected List<String> linkedIds;

    /**
     * Gets the value of the linkedIds property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the object.
     * This is why there is not a <CODE>set</CODE> method for the linkedIds property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getLinkedIds().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getLinkedIds() {
        // Lazy creation keeps getLinkedIds from returning null. The ids are plain strings, and
        // nothing here prevents duplicate or null entries.
        if (linkedIds == null) {
            linkedIds = new ArrayList<String>();
        }
        return this.linkedIds;
    }

}
