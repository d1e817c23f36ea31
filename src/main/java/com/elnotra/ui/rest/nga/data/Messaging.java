package com.elnotra.ui.rest.nga.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton object holding the messaging items.
 */
public class Messaging
    extends SingletonObject
{

    protected List<MessagingItem> items;

    /**
     * Gets the value of the items property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the object.
     * This is why there is not a <CODE>set</CODE> method for the items property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getItems().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link MessagingItem }
     * 
     * 
     */
    public List<MessagingItem> getItems() {
        // Created on first access, so getItems never returns null. Items are added or removed
        // through the returned list, and those changes are stored in this object.
        if (items == null) {
            items = new ArrayList<MessagingItem>();
        }
        return this.items;
    }

}
