/*
 * Holds per-country SMS settings as a lazily created list of SmsConfigCountry entries, returned
 * live so callers add countries through getCountry.
 */
package com.elnotra.data;

import java.util.ArrayList;

public class SmsConfig
{
    protected java.util.List<SmsConfigCountry> country;
    
    public SmsConfig()
    {
    }
    
    public java.util.List<SmsConfigCountry> getCountry()
    {
        if(this.country == null)
        {
            this.country = new ArrayList<SmsConfigCountry>();
        }
        return this.country;
    }
}
