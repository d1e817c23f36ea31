/*
 * Extends List with a single bundles string, stored and returned unchanged and null until set.
 */
package com.elnotra.data;

/**
 * Container for resource tokens.
 */
public class ResourceTokenList
    extends List
{
    protected String bundles;
    
    public ResourceTokenList()
    {
    }
    
    public String getBundles()
    {
        return bundles;
    }
    
    public void setBundles(String bundles)
    {
        this.bundles = bundles;
    }
}
