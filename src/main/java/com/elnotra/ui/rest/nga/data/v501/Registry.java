/*
 * Wraps one Servers reference, serverList, in an Endpoint subtype; it is null until set.
 */
package com.elnotra.ui.rest.nga.data.v501;

public class Registry
    extends Endpoint
{

    protected Servers serverList;

    public Servers getServerList() {
        return serverList;
    }

    public void setServerList(Servers value) {
        this.serverList = value;
    }

}
