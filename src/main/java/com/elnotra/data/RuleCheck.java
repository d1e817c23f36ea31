/*
 * Same shape as Rule plus a status string, but as an Endpoint subtype: description, default and
 * status are plain stored strings, and getArg creates the argument list on first call and returns
 * it live for callers to fill.
 */
package com.elnotra.data;

import java.util.ArrayList;

public class RuleCheck
    extends Endpoint
{
    protected java.util.List<Arg> arg;
    protected String description;
    protected String status;
    /**
     * Named with an underscore because default is a Java keyword.
     */
    protected String _default;
    
    public RuleCheck()
    {
    }
    
    public java.util.List<Arg> getArg()
    {
        if(this.arg == null)
        {
            this.arg = new ArrayList<Arg>();
        }
        return this.arg;
    }
    
    public String getDefault()
    {
        return this._default;
    }
    
    public String getDescription()
    {
        return this.description;
    }
    
    public String getStatus()
    {
        return this.status;
    }
    
    public void setDefault(String id)
    {
        this._default = id;
    }
    
    public void setDescription(String desc)
    {
        this.description = desc;
    }
    
    public void setStatus(String s)
    {
        this.status = s;
    }
}
