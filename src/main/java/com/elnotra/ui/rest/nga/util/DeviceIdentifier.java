/*
 * Orders devices by sort index, highest first, then by name ignoring case. Equality and the hash
 * code use only the exact name.
 */
package com.elnotra.ui.rest.nga.util;

public class DeviceIdentifier implements Comparable<DeviceIdentifier> {

    private String deviceName;
    private int sortIndex;

    public DeviceIdentifier(String nodeName, Integer sortIndex) {
        this.deviceName = nodeName;
        // A null index becomes -1, so that device sorts after any device with a non-negative
        // index.
        this.sortIndex = (sortIndex == null)? -1 : sortIndex;
    }

    @Override
    public int compareTo(DeviceIdentifier o) {
        if (getSortIndex() == o.getSortIndex()) {
            return (getDeviceName().compareToIgnoreCase(o.getDeviceName()));
        } else {
            // Subtracting puts the larger index first. With indexes 20 and 70, 70 - 20 = 50, so
            // the device with 70 sorts ahead.
            return (o.getSortIndex() - getSortIndex());
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        DeviceIdentifier di = (DeviceIdentifier)obj;
        return getDeviceName().equals(di.getDeviceName());
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    @Override
    public int hashCode() {
        return getDeviceName().hashCode();
    }

}
