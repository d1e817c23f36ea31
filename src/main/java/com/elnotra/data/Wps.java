/*
 * Holds a key, a mac string and a WpsDeviceStatus on top of Endpoint.
 */
package com.elnotra.data;

public class Wps
    extends Endpoint
{

    protected String key;
    protected String mac;
    /**
     * Stays null until set; text from outside maps to it through WpsDeviceStatus.fromValue, which
     * throws on unmatched values.
     */
    protected WpsDeviceStatus status;

    public String getKey() {
        return key;
    }

    public String getMac() {
        return mac;
    }

    public WpsDeviceStatus getStatus() {
        return status;
    }

    public void setKey(String value) {
        this.key = value;
    }

    public void setMac(String value) {
        this.mac = value;
    }

    public void setStatus(WpsDeviceStatus value) {
        this.status = value;
    }

}
