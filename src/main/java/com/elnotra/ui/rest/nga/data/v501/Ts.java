/*
 * Extends Instance with one Apps reference, null until setApps is called.
 */
package com.elnotra.ui.rest.nga.data.v501;

public class Ts
    extends Instance
{

    protected Apps apps;

    public Apps getApps() {
        return apps;
    }

    public void setApps(Apps value) {
        this.apps = value;
    }

}
