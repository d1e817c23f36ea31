/*
 * Wraps a lazily created SmsCarrier list; getSmsCarrier never returns null and returns the live
 * list, so carriers are added through it.
 */
package com.elnotra.data;

import java.util.ArrayList;

public class SmsCarriers
{
    protected java.util.List<SmsCarrier> smsCarrier;
    
    public SmsCarriers()
    {
    }
    
    public java.util.List<SmsCarrier> getSmsCarrier()
    {
        if(this.smsCarrier == null)
        {
            this.smsCarrier = new ArrayList<SmsCarrier>();
        }
        return this.smsCarrier;
    }
}
