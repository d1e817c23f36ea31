/*
 * Holds Server entries in a lazily created list alongside a separately set count.
 */
package com.elnotra.ui.rest.nga.data.v501;

import java.util.ArrayList;
import java.util.List;

public class Servers
    extends Endpoint
{

    /**
     * Not tied to the list: adding servers through getServer leaves count unchanged.
     */
    protected int count;
    protected List<Server> server;

    public int getCount() {
        return count;
    }

    public List<Server> getServer() {
        if (server == null) {
            server = new ArrayList<Server>();
        }
        return this.server;
    }

    public void setCount(int value) {
        this.count = value;
    }

}
