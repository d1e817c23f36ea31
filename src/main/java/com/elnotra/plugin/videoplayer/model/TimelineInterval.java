/*
 * Models a time span given by start and end timestamps, with a pending flag, a device id, a site
 * id and a creation time that decides when the entry counts as stale. Instances come only from the
 * nested Builder. The Builder takes start, end, pending flag and device id as required values, and
 * it stamps the creation time from the clock unless creationTs() overrides it. Ordering uses the
 * start time alone, through compareTo and through IntervalComparator, so sorting gives ascending
 * starts.
 */
package com.elnotra.plugin.videoplayer.model;

import java.util.Comparator;

public class TimelineInterval implements Comparable<TimelineInterval> {

    /**
     * 1000 * 60 = 60 000 ms, which is one minute after creation.
     */
    public static final long EXPIRE_TS = 1000 * 60;
    public static final int NOT_PENDING = 0;
    public static final int PENDING = 1;

    private long startTs = -1;
    private long endTs = -1;
    private boolean pending = false;
    private int id;
    private String deviceId;
    private final long creationTs;
    private final String siteId;

    private TimelineInterval(Builder builder) {
        startTs = builder.startTs;
        endTs = builder.endTs;
        deviceId = builder.deviceId;
        pending = builder.isPending;
        creationTs = builder.creationTs;
        id = builder.id;
        siteId = builder.siteId;
    }

    @Override
    public int compareTo(TimelineInterval o) {

        // A null argument returns 1, which places this interval after null, so nulls sort first.
        if (o == null) {
            return 1;
        }

        // Only startTs is compared, and endTs, device, site and id are ignored. For example, a
        // start of 100 against a start of 200 gives -1, and two intervals that both start at 100
        // compare as equal even if everything else differs.
        if (startTs < o.getStartTs()) {
            return -1;
        }

        if (startTs > o.getStartTs()) {
            return 1;
        }

        if (startTs == o.getStartTs()) {
            return 0;
        }

        return 0;
    }

    public long getCreationTs() {
        return creationTs;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public long getEndTs() {
        return endTs;
    }

    public int getId() {
        return id;
    }

    public String getSiteId() {
        return siteId;
    }

    public long getStartTs() {
        return startTs;
    }

    /**
     * The interval expires only once strictly more than 60 000 ms have passed. For example, with
     * creationTs 10 000, a clock of 70 000 is not expired, while 70 001 is.
     */
    public boolean isExpired() {
        return (System.currentTimeMillis() - creationTs) > EXPIRE_TS;
    }

    public boolean isPending() {
        return pending;
    }

    /**
     * The pending flag is the only value that has a setter after build().
     */
    public void setPending(boolean pending) {
        this.pending = pending;
    }

    @Override
    public String toString() {
        return "startTs=" + startTs + ", endTs=" + endTs + ", pending=" + pending + ", deviceId=" + deviceId + ", creationTs=" + creationTs + ", siteId=" + siteId + ", id=" + id;
    }

    public static class Builder {

        private final long startTs;
        private final long endTs;
        private final boolean isPending;
        private final String deviceId;
        private long creationTs;
        private String siteId;
        /**
         * Defaults to 0 when id() is not called.
         */
        public int id;

        public Builder(long startTs, long endTs, boolean isPending, String deviceId) {
            this.startTs = startTs;
            this.endTs = endTs;
            this.isPending = isPending;
            this.deviceId = deviceId;
            // The creation time is taken when the Builder is constructed, not when build() runs.
            creationTs = System.currentTimeMillis();
        }

        public TimelineInterval build() {
            return new TimelineInterval(this);
        }

        public Builder creationTs(long creationTs) {
            this.creationTs = creationTs;
            return this;
        }

        public Builder id(int id) {
            this.id = id;
            return this;
        }

        public Builder siteId(String siteId) {
            this.siteId = siteId;
            return this;
        }

    }

    /**
     * Delegates to compareTo, so left must be non-null, while a null right sorts before left.
     */
    public static class IntervalComparator implements Comparator<TimelineInterval> {
        public int compare(TimelineInterval left, TimelineInterval right) {
            return left.compareTo(right);
        }
    }

}
