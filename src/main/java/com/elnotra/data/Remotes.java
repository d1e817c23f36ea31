/*
 * Holds a lazily created list of Remote objects and an optional learning flag; getRemote returns
 * the live list for callers to fill, while isLearning returns null until setLearning is called.
 */
package com.elnotra.data;

import java.util.ArrayList;

public class Remotes
    extends Endpoint
{
    protected java.util.List<Remote> remote;
    protected Boolean learning;
    
    public Remotes()
    {
    }
    
    public java.util.List<Remote> getRemote()
    {
        if(this.remote == null)
        {
            this.remote = new ArrayList<Remote>();
        }
        return this.remote;
    }
    
    public Boolean isLearning()
    {
        return this.learning;
    }
    
    public void setLearning(Boolean isLearning)
    {
        this.learning = isLearning;
    }
}
