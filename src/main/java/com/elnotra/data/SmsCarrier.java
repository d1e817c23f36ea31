/*
 * Describes a carrier by key, code, name, email gateway and prefix, and two optional flags, all
 * set through plain setters.
 */
package com.elnotra.data;

public class SmsCarrier
{
    protected String key;
    protected String code;
    protected String name;
    protected String emailGateway;
    protected String emailPrefix;
    /**
     * Kept boxed so null can mean unset, but the two is-getters collapse null to false, so callers
     * cannot tell an unset flag from an explicit false.
     */
    protected Boolean useAggregator;
    protected Boolean doubleOptIn;
    
    public SmsCarrier()
    {
    }
    
    public String getCode()
    {
        return this.code;
    }
    
    public String getEmailGateway()
    {
        return this.emailGateway;
    }
    
    public String getEmailPrefix()
    {
        return this.emailPrefix;
    }
    
    public String getKey()
    {
        return this.key;
    }
    
    public String getName()
    {
        return this.name;
    }
    
    public boolean isDoubleOptIn()
    {
        // Null-safe read: setDoubleOptIn(null) followed by isDoubleOptIn() returns false rather
        // than throwing, and any other value is returned as stored.
        return doubleOptIn == null ? false : doubleOptIn.booleanValue();
    }
    
    public boolean isUseAggregator()
    {
        // Same null-to-false rule as isDoubleOptIn.
        return useAggregator == null ? false : useAggregator.booleanValue();
    }
    
    public void setCode(String code)
    {
        this.code = code;
    }
    
    public void setDoubleOptIn(Boolean isDoubleOptIn)
    {
        this.doubleOptIn = isDoubleOptIn;
    }
    
    public void setEmailGateway(String theGateway)
    {
        this.emailGateway = theGateway;
    }
    
    public void setEmailPrefix(String prefix)
    {
        this.emailPrefix = prefix;
    }
    
    public void setKey(String carrierKey)
    {
        this.key = carrierKey;
    }
    
    public void setName(String carrierName)
    {
        this.name = carrierName;
    }
    
    public void setUseAggregator(Boolean isUseAggregator)
    {
        this.useAggregator = isUseAggregator;
    }
}
