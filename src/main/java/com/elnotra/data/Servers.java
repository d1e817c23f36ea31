/*
 * Keeps a lazily created Server list plus a separate count; setCount does not touch the list and
 * adding servers does not update count, so the two can differ.
 */
package com.elnotra.data;

import java.util.ArrayList;

public class Servers
    extends Endpoint
{
    protected java.util.List<Server> server;
    protected int count;
    
    public Servers()
    {
    }
    
    public int getCount()
    {
        return this.count;
    }
    
    public java.util.List<Server> getServer()
    {
        if(this.server == null)
        {
            this.server = new ArrayList<Server>();
        }
        return this.server;
    }
    
    public void setCount(int theCount)
    {
        this.count = theCount;
    }
}
