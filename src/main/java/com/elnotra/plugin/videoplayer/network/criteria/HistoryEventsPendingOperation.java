/*
 * Tracks a pending request for history events from one device, from a start timestamp up to an end
 * timestamp. It expires one minute after it is created. The Builder takes the required values in
 * its constructor and the optional minEvents and stopIfPicOrClip through chained setters. build()
 * hands the builder to the private constructor. getCriteriaParams turns the start timestamp and
 * device id into strings. isCompleted checks a result Bundle against the stored limits, range and
 * device.
 */
package com.elnotra.plugin.videoplayer.network.criteria;

import android.os.Bundle;

import com.elnotra.plugin.videoplayer.network.model.Operation;

import java.util.HashMap;
import java.util.Map;

public class HistoryEventsPendingOperation extends PendingOperation {
    public static final String KEY_DEVICE_ID = "deviceId";
    public static final String KEY_MAX_EVENTS = "maxEvents";
    public static final String KEY_END_TS = "endTs";
    public static final String KEY_START_TS = "startTs";
    /**
     * 60 * 1000 = 60000 ms, passed to the base class as the lifetime, so isExpired turns true once
     * more than one minute has passed since construction.
     */
    private static final long EXPIRE_TIME = 60 * 1000;
    private final long startTs;
    private long endTs;
    private int maxEvents;
    private final int minEvents;
    private final boolean stopIfPicOrClip;

    private HistoryEventsPendingOperation(Builder builder) {
        super(builder.op, builder.deviceId, EXPIRE_TIME, TYPE.HISTORY_EVENT);
        startTs = builder.startTs;
        endTs = builder.endTs;
        maxEvents = builder.maxEvents;
        minEvents = builder.minEvents;
        stopIfPicOrClip = builder.stopIfPicOrClip;
    }

    public long getEndTs() {
        return endTs;
    }

    public long getMaxEvents() {
        return maxEvents;
    }

    public int getMinEvents() {
        return minEvents;
    }

    @Override
    public Map<String, String> getCriteriaParams() throws IllegalAccessException {
        // Only the start timestamp and the device id go into the criteria, as decimal and plain
        // strings; endTs and maxEvents are checked only in isCompleted.
        Map<String, String> map = new HashMap<>();
        map.put(KEY_START_TS, Long.toString(startTs));
        map.put(KEY_DEVICE_ID, deviceId);
        return map;
    }

    public long getStartTs() {
        return startTs;
    }

    @Override
    public boolean isCompleted(Bundle bundle) throws IllegalAccessException {
        // A null bundle never completes the operation. Any key missing from a non-null bundle
        // reads as 0 from getInt or getLong, or as null from getString.
        if (bundle == null) {
            return false;
        }

        // check max event
        if (maxEvents < bundle.getInt(KEY_MAX_EVENTS) || (maxEvents == bundle.getInt(KEY_MAX_EVENTS) && maxEvents < 1000)) {
            // Reached when the bundle's max exceeds ours, or equals ours while ours is below 1000.
            // For example, ours 50 and the bundle's 50 returns true, but ours 1000 and the
            // bundle's 1000 falls through to the range and device check. With maxEvents 0, a
            // bundle without the key also returns true here.
            return true;
        }

        // time range, end timestamp and device must all match
        return startTs >= bundle.getLong(KEY_START_TS) && bundle.getLong(KEY_START_TS) > 0 &&
                endTs == bundle.getLong(KEY_END_TS) && deviceId.equals(bundle.getString(KEY_DEVICE_ID)) && startTs <= endTs;
    }

    public boolean stopIfPicOrClip() {
        return stopIfPicOrClip;
    }

    /**
     * minEvents starts at 0 and stopIfPicOrClip starts at false unless their setters are called
     * before build().
     */
    public static class Builder {
        private final String deviceId;
        public int minEvents;
        private final long endTs;
        private final int maxEvents;

        private final Operation op;
        private final long startTs;
        private boolean stopIfPicOrClip;

        public Builder(Operation op, long startTs, long endTs, String deviceId, int maxEvents) {
            this.op = op;
            this.startTs = startTs;
            this.endTs = endTs;
            this.deviceId = deviceId;
            this.maxEvents = maxEvents;
        }

        /**
         * Each call makes a new operation whose creation time, and so its expiry, starts at that
         * call.
         */
        public HistoryEventsPendingOperation build() {
            return new HistoryEventsPendingOperation(this);
        }

        public Builder minEvents(int minEvents) {
            this.minEvents = minEvents;
            return this;
        }

        public Builder stopIfPicOrClip(boolean stopIfPicOrClip) {
            this.stopIfPicOrClip = stopIfPicOrClip;
            return this;
        }
    }
}
