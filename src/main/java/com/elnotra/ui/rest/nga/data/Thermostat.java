/*
 * Holds a group's thermostat items, creating an empty list on first read so callers never get
 * null.
 */
package com.elnotra.ui.rest.nga.data;

import java.util.ArrayList;
import java.util.List;

public class Thermostat extends GroupObject {
    
    protected List<ThermostatItem>  items;
    
    /**
     * @return the items
     */
    public List<ThermostatItem> getItems() {
        if(null == items) {
            items = new ArrayList<>();
        }
        // Callers get the stored list itself, so items they add stay on this object.
        return items;
    }
    
    

}
