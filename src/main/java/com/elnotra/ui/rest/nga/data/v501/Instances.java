/*
 * Holds a count and a list of Instance objects as an Endpoint subtype; getInstance creates the
 * list empty on its first call.
 */
package com.elnotra.ui.rest.nga.data.v501;

import java.util.ArrayList;

public class Instances
    extends Endpoint
{

    /**
     * count is set on its own and is not derived from the list, so it can differ from
     * getInstance().size().
     */
    protected int count;
    protected java.util.List<Instance> instance;

    public int getCount() {
        return count;
    }

    public java.util.List<Instance> getInstance() {
        if (instance == null) {
            instance = new ArrayList<Instance>();
        }
        return this.instance;
    }

    public void setCount(int value) {
        this.count = value;
    }

}
