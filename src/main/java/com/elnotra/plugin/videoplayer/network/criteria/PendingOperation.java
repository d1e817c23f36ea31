/*
 * Base for operations that wait for a matching response. It stores the operation, device id,
 * lifetime in milliseconds and type, and it records the wall-clock creation time in the
 * constructor. Subclasses supply the criteria map and the completion test. isExpired measures
 * elapsed time against the lifetime.
 */
package com.elnotra.plugin.videoplayer.network.criteria;

import android.os.Bundle;

import com.elnotra.plugin.videoplayer.network.model.Operation;

import java.util.Map;

abstract public class PendingOperation {
    protected final String deviceId;
    private final long creationTs;
    private final long duration;
    private final Operation operation;
    private final TYPE type;

    public PendingOperation(Operation operation, String deviceId, long duration, TYPE type) {
        this.deviceId = deviceId;
        this.duration = duration;
        this.operation = operation;
        creationTs = System.currentTimeMillis();
        this.type = type;
    }

    abstract public Map<String, String> getCriteriaParams() throws IllegalAccessException;

    public String getDeviceId() {
        return deviceId;
    }

    public long getDuration() {
        return duration;
    }

    public Operation getOperation() {
        return operation;
    }

    public TYPE getType() {
        return type;
    }

    abstract public boolean isCompleted(Bundle tags) throws IllegalAccessException;

    public boolean isExpired() {
        long now = System.currentTimeMillis();
        // The comparison is strict, so at exactly duration ms after creation it is not yet
        // expired. Because it uses the wall clock, changing the device time moves the result.
        return now - creationTs > duration;
    }

    public enum TYPE {
        HISTORY_EVENT
    }
}
