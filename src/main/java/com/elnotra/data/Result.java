package com.elnotra.data;

import java.util.ArrayList;

/**
 * List of kits matching a search/query operation.
 * 
 */
public class Result
{
    /**
     * Set apart from the kit list, so it need not equal getKit().size(); defaults to 0.
     */
    protected int count;
    protected java.util.List<Kit> kit;
    protected RegistryEntry registryEntry;
    
    public Result()
    {
        // empty constructor
    }
    
    /**
     * Gets the value of the count property.
     * 
     */
    public int getCount()
    {
        return count;
    }
    
    /**
     * Gets the value of the kit property.
     * 
     */
    public java.util.List<Kit> getKit()
    {
        // Creating the list here means getKit never returns null and additions stay on this
        // object.
        if (kit == null)
        {
            kit = new ArrayList<Kit>();
        }
        return kit;
    }
    
    public RegistryEntry getRegistryEntry()
    {
        // Null when no registry entry was set.
        return registryEntry;
    }
    
    public void setCount(int theValue)
    {
        count = theValue;
    }
    
    public void setRegistryEntry(RegistryEntry value)
    {
        registryEntry = value;
    }
}
