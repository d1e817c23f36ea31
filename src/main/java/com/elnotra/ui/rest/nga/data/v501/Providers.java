/*
 * Holds a count and a list of Provider objects, and links to other Providers objects through next
 * and prev, which can chain instances in both directions.
 */
package com.elnotra.ui.rest.nga.data.v501;

import java.util.ArrayList;

public class Providers
    extends Endpoint
{

    protected int count;
    /**
     * next and prev are set independently, so setting a's next to b does not set b's prev to a;
     * both links must be set to keep the chain consistent.
     */
    protected Providers next;
    protected Providers prev;
    protected java.util.List<Provider> provider;

    public int getCount() {
        return count;
    }

    public Providers getNext() {
        return next;
    }

    public Providers getPrev() {
        return prev;
    }

    /**
     * Created empty on the first call; count is not derived from its size.
     */
    public java.util.List<Provider> getProvider() {
        if (provider == null) {
            provider = new ArrayList<Provider>();
        }
        return this.provider;
    }

    public void setCount(int value) {
        this.count = value;
    }

    public void setNext(Providers value) {
        this.next = value;
    }

    public void setPrev(Providers value) {
        this.prev = value;
    }

}
