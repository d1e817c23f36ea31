package com.elnotra.ui.rest.nga.data.v501;

import java.util.ArrayList;

/**
 * Meta data of an instance or entry: a list of items.
 */
public class MetaData {

    protected java.util.List<Item> item;

    /**
     * Returns the list itself, created on first access.
     */
    public java.util.List<Item> getItem() {
        if (item == null) {
            item = new ArrayList<Item>();
        }
        return this.item;
    }

}
