/*
 * Holds a count, a Kit list created on first access and a single RegistryEntry. count is set
 * separately and does not follow the kit list's size, and registryEntry stays null until it is
 * set.
 */
package com.elnotra.ui.rest.nga.data.v501;

import java.util.ArrayList;

public class Result {

    protected int count;
    protected java.util.List<Kit> kit;
    protected RegistryEntry registryEntry;

    public int getCount() {
        return count;
    }

    public java.util.List<Kit> getKit() {
        if (kit == null) {
            kit = new ArrayList<Kit>();
        }
        return this.kit;
    }

    public RegistryEntry getRegistryEntry() {
        return registryEntry;
    }

    public void setCount(int value) {
        this.count = value;
    }

    public void setRegistryEntry(RegistryEntry value) {
        this.registryEntry = value;
    }

}
