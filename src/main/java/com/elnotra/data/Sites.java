/*
 * Holds one batch of Site objects with a count and links to neighbouring Sites objects through
 * next and prev; the site list is created on first read and returned live.
 */
package com.elnotra.data;

import java.util.ArrayList;

/**
 * List of kit summaries.
 * 
 */

public class Sites
    extends Endpoint
{
    protected java.util.List<Site> site;
    /**
     * Set separately and not derived from the list, so count and getSite().size() can differ.
     */
    protected int count;
    protected Sites next;
    protected Sites prev;
    
    public Sites()
    {
    }
    
    /**
     * Gets the value of the count property.
     * 
     */
    public int getCount()
    {
        return count;
    }
    
    public Sites getNext()
    {
        return next;
    }
    
    public Sites getPrev()
    {
        return prev;
    }
    
    /**
     * Gets the value of the site property.
     * 
     */
    public java.util.List<Site> getSite()
    {
        if(site == null)
        {
            site = new ArrayList<Site>();
        }
        return site;
    }
    
    public void setCount(int theCount)
    {
        this.count = theCount;
    }
    
    /**
     * Does not set the other object's prev, so the caller must set both links to walk in both
     * directions.
     */
    public void setNext(Sites value)
    {
        next = value;
    }
    
    public void setPrev(Sites value)
    {
        prev = value;
    }
}
