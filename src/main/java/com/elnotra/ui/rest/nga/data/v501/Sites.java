/*
 * One page of Site results with a count and links to neighbouring pages, forming a doubly linked
 * chain through next and prev.
 */
package com.elnotra.ui.rest.nga.data.v501;

import java.util.ArrayList;
import java.util.List;

public class Sites
    extends Endpoint
{

    protected int count;
    /**
     * Null at the chain ends; setNext does not set the other page's prev, so callers keep both
     * directions consistent.
     */
    protected Sites next;
    protected Sites prev;
    protected List<Site> site;

    public int getCount() {
        return count;
    }

    public Sites getNext() {
        return next;
    }

    public Sites getPrev() {
        return prev;
    }

    public List<Site> getSite() {
        if (site == null) {
            site = new ArrayList<Site>();
        }
        return this.site;
    }

    public void setCount(int value) {
        this.count = value;
    }

    public void setNext(Sites value) {
        this.next = value;
    }

    public void setPrev(Sites value) {
        this.prev = value;
    }

}
