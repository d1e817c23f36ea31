package com.elnotra.plugin.videoplayer.model;

/**
 * A camera device known to the local database, identified by its id.
 */
public class Device {

    private final String deviceId;

    public Device(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
