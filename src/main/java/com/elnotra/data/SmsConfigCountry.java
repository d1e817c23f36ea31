/*
 * Groups a country's SMS setup: a code string, a DialPlan, an SmsAggregator and a lazily created
 * carrier list.
 */
package com.elnotra.data;

import java.util.ArrayList;

public class SmsConfigCountry
{
    protected DialPlan dialPlan;
    protected SmsAggregator aggregator;
    protected java.util.List<SmsCarrier> carrier;
    /**
     * Stored as given; nothing checks it against the carriers' own codes.
     */
    protected String code;
    
    public SmsConfigCountry()
    {
    }
    
    public SmsAggregator getAggregator()
    {
        return this.aggregator;
    }
    
    /**
     * Creates the list on first call and returns it live; it never returns null, and carriers are
     * added through this list since no setter exists.
     */
    public java.util.List<SmsCarrier> getCarrier()
    {
        if(this.carrier == null)
        {
            carrier = new ArrayList<SmsCarrier>();
        }
        return this.carrier;
    }
    
    public String getCode()
    {
        return this.code;
    }
    
    public DialPlan getDialPlan()
    {
        return dialPlan;
    }
    
    public void setAggregator(SmsAggregator aggregator)
    {
        this.aggregator = aggregator;
    }
    
    public void setCode(String countryCode)
    {
        this.code = countryCode;
    }
    
    public void setDialPlan(DialPlan dialPlan)
    {
        this.dialPlan = dialPlan;
    }
}
