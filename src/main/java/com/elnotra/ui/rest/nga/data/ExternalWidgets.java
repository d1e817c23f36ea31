/*
 * Groups external widget entries under a GroupObject and exposes them as a list that is created
 * empty on first read.
 */
package com.elnotra.ui.rest.nga.data;

import java.util.ArrayList;
import java.util.List;

public class ExternalWidgets extends GroupObject {
    protected List<ExternalWidgetsItem> items;

    public ExternalWidgets() {
    }

    public List<ExternalWidgetsItem> getItems() {
        if (this.items == null) {
            this.items = new ArrayList();
        }
        return this.items;
    }
}
