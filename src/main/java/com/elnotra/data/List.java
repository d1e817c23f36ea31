package com.elnotra.data;

import java.util.ArrayList;

/**
 * A list of items.
 */
public class List {

    protected int count;
    protected java.util.List<Item> item;

    public int getCount() {
        return count;
    }

    /**
     * Returns the list itself, created on first access.
     */
    public java.util.List<Item> getItem() {
        if (item == null) {
            item = new ArrayList<Item>();
        }
        return this.item;
    }

    public void setCount(int value) {
        this.count = value;
    }

}
