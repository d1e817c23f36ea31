package com.elnotra.ui.rest.nga.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Group object whose entries are LightingItem instances.
 */
public class Lighting
    extends GroupObject
{

    protected List<LightingItem> items;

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
     * {@link LightingItem }
     * 
     * 
     */
    public List<LightingItem> getItems() {
        // Created on first access, so getItems never returns null. There is no setter, so items
        // are added by changing the returned list.
        if (items == null) {
            items = new ArrayList<LightingItem>();
        }
        return this.items;
    }

}
