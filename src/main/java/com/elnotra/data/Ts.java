/*
 * Extends Instance with one Apps reference, which stays null until setApps is called.
 */
package com.elnotra.data;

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
