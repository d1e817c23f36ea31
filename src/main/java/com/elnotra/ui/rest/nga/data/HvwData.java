/*
 * Holds HvwDataItem entries under a SingletonObject, with the list created empty on the first call
 * to getItems.
 */
package com.elnotra.ui.rest.nga.data;

import java.util.ArrayList;
import java.util.List;

public class HvwData extends SingletonObject {
    protected List<HvwDataItem> items;

    public HvwData() {
    }

    public List<HvwDataItem> getItems() {
        if (this.items == null) {
            this.items = new ArrayList();
        }
        return this.items;
    }
}
