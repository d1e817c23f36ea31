/*
 * Singleton holding security items and a SecurityState.
 */
package com.elnotra.ui.rest.nga.data;

import java.util.ArrayList;
import java.util.List;

public class Security extends SingletonObject {
    protected List<SecurityItem> items;
    protected SecurityState state;

    public List<SecurityItem> getItems() {
        // The list is created on first access, so the getter never returns null. It has no setter
        // and is filled in place.
        if (items == null) {
            items = new ArrayList<SecurityItem>();
        }
        return items;
    }

    public SecurityState getState() {
        return state;
    }

    public void setState(SecurityState state) {
        this.state = state;
    }
}
