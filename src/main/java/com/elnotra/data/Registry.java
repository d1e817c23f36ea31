/*
 * Wraps a Servers list on top of Endpoint, unlike the href-only Registry nested in Nw.
 */
package com.elnotra.data;

/**
 * <p>Entity for managing registries
 */
public class Registry extends Endpoint {

	protected Servers serverList;

    public Servers getServerList() {
        return serverList;
    }

    public void setServerList(Servers serverList) {
        this.serverList = serverList;
    }

}
