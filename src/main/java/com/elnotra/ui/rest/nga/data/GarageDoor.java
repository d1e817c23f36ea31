/*
 * Groups garage door items under a GroupObject, with the item list created empty on the first call
 * to getItems.
 */
package com.elnotra.ui.rest.nga.data;

import java.util.ArrayList;
import java.util.List;

public class GarageDoor extends GroupObject {
    protected List<GarageDoorItem> items;

    public GarageDoor() {
    }

    public List<GarageDoorItem> getItems() {
        if (this.items == null) {
            this.items = new ArrayList();
        }
        return this.items;
    }
}
