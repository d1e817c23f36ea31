/*
 * Pairs a Devices object with an Instances object under one Endpoint subtype; both start null and
 * are set independently without checks.
 */
package com.elnotra.ui.rest.nga.data.v501;

public class Network
    extends Endpoint
{

    protected Devices devices;
    protected Instances instances;

    public Devices getDevices() {
        return devices;
    }

    public Instances getInstances() {
        return instances;
    }

    public void setDevices(Devices value) {
        this.devices = value;
    }

    public void setInstances(Instances value) {
        this.instances = value;
    }

}
