package com.elnotra.data;

import java.util.ArrayList;

/**
 * Holds a description, a default string and a lazily created list of Arg entries; getArg never
 * returns null and returns the live list, so arguments are added through it since there is no
 * setter.
 */
public class Rule
{
    protected java.util.List<Arg> arg;
    protected String description;
    protected String _default;
    
    public Rule()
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
    
    public void setDefault(String id)
    {
        this._default = id;
    }
    
    public void setDescription(String desc)
    {
        this.description = desc;
    }
}
