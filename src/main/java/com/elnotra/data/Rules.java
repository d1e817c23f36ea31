/*
 * Wraps a lazily created list of Rule objects; getRule never returns null and returns the live
 * list for callers to add to.
 */
package com.elnotra.data;

import java.util.ArrayList;

public class Rules
    extends Endpoint
{
    protected java.util.List<Rule> rule;
    
    public Rules()
    {
    }
    
    public java.util.List<Rule> getRule()
    {
        if(this.rule == null)
        {
            this.rule = new ArrayList<Rule>();
        }
        return this.rule;
    }
}
