/*
 * Wraps a list of Device objects that is created empty on first access and filled through the
 * returned reference.
 */
package com.elnotra.ui.rest.nga.data.v501;

import java.util.ArrayList;
import java.util.List;

public class Devices
extends Endpoint
{

    /**
     * Set on its own; nothing here derives it from the list size.
     */
    protected int count;
    protected List<Device> device;

    public int getCount() {
        return count;
    }

    public List<Device> getDevice() {
        if (device == null) {
            device = new ArrayList<Device>();
        }
        return this.device;
    }

    public void setCount(int value) {
        this.count = value;
    }

}
