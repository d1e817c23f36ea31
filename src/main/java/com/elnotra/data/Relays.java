/*
 * Wraps a lazily created list of Relay objects; getRelay never returns null and hands back the
 * live list, so callers add entries to it directly.
 */
package com.elnotra.data;

import java.util.ArrayList;

public class Relays
    extends Endpoint
{
    protected java.util.List<Relay> relay;
    
    public Relays()
    {
    }
    
    public java.util.List<Relay> getRelay()
    {
        if(this.relay == null)
        {
            this.relay = new ArrayList<Relay>();
        }
        return this.relay;
    }
}
