/*
 * Group object holding door items; getItems builds an empty list on its first call and never
 * returns null.
 */
package com.elnotra.ui.rest.nga.data;

import java.util.ArrayList;
import java.util.List;

public class Door
    extends GroupObject
{

    protected List<DoorItem> items;

    public List<DoorItem> getItems() {
        if (items == null) {
            items = new ArrayList<DoorItem>();
        }
        return items;
    }

}
