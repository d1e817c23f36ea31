/*
 * Groups a network's devices, info, instances and time zone on top of Endpoint, each a plain
 * property with a getter and setter. The time zone is kept as unparsed text.
 */
package com.elnotra.data;

/**
 * <p>Operations for managing network endpoints
 */
public class Network extends Endpoint {

	protected Devices devices;

	/**
	 * This is not the Info nested in Nw, which sits inside Nw.Config.Status and is reachable only
	 * by its qualified name.
	 */
	protected Info info;

	protected Instances instances;

	protected String timeZone;

    public Devices getDevices() {
        return devices;
    }

    public Info getInfo() {
        return info;
    }

    public Instances getInstances() {
        return instances;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setDevices(Devices devices) {
        this.devices = devices;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    public void setInstances(Instances instances) {
        this.instances = instances;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

}
