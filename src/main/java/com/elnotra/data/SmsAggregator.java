/*
 * Describes an aggregator with a clazz string, a short code and a lazily created list of Property
 * entries; getProperty returns the live list, which is the only way to add properties since there
 * is no setter.
 */
package com.elnotra.data;

import java.util.ArrayList;

public class SmsAggregator
{
    protected java.util.List<Property> property;
    protected String clazz;
    protected String shortCode;
    
    public SmsAggregator()
    {
    }
    
    public String getClazz()
    {
        return this.clazz;
    }
    
    public java.util.List<Property> getProperty()
    {
        if(this.property == null)
        {
            this.property = new ArrayList<Property>();
        }
        return this.property;
    }
    
    public String getShortCode()
    {
        return this.shortCode;
    }
    
    public void setClazz(String theClazz)
    {
        this.clazz = theClazz;
    }
    
    public void setShortCode(String shortCode)
    {
        this.shortCode = shortCode;
    }
}
