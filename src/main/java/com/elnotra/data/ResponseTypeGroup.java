/*
 * Describes a named group with three optional flags; each flag is a boxed Boolean, so its
 * is-getter returns null until set, and callers that unbox it into boolean hit
 * NullPointerException.
 */
package com.elnotra.data;

public class ResponseTypeGroup
{
    protected String name;
    /**
     * The underscore keeps the field name from clashing with the Java keyword default.
     */
    protected Boolean _default;
    protected Boolean display;
    protected Boolean enabled;
    
    public String getName()
    {
        return this.name;
    }
    
    public Boolean isDefault()
    {
        return this._default;
    }
    
    public Boolean isDisplay()
    {
        return this.display;
    }
    
    public Boolean isEnabled()
    {
        return this.enabled;
    }
    
    
    public void setDefault(Boolean isDefault)
    {
        this._default = isDefault;
    }
    
    public void setDisplay(Boolean isDisplay)
    {
        this.display = isDisplay;
    }
    
    public void setEnabled(Boolean isEnabled)
    {
        this.enabled = isEnabled;
    }
    
    public void setName(String groupName)
    {
        this.name = groupName;
    }
}
