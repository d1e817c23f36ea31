/*
 * Holds a Relay list that getRelay creates empty on its first call; with no setter, callers change
 * it in place.
 */
package com.elnotra.ui.rest.nga.data.v501;

import java.util.ArrayList;

public class Relays
    extends Endpoint
{

    protected java.util.List<Relay> relay;

    public java.util.List<Relay> getRelay() {
        if (relay == null) {
            relay = new ArrayList<Relay>();
        }
        return this.relay;
    }

}
