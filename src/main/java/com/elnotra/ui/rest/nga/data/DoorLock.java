/*
 * Group object holding door-lock items; getItems creates the list on first call, so it is never
 * null.
 */
package com.elnotra.ui.rest.nga.data;

import java.util.ArrayList;
import java.util.List;

public class DoorLock
    extends GroupObject
{

    protected List<DoorLockItem> items;

    public List<DoorLockItem> getItems() {
        if (items == null) {
            items = new ArrayList<DoorLockItem>();
        }
        return items;
    }

}
