/*
 * Holds an immutable site record of an id, a locale and a time-zone offset in milliseconds. The
 * nested Builder takes the id up front, lets locale and offset be set by chained calls, and
 * build() copies them into a new Site.
 */
package com.elnotra.plugin.videoplayer.model;

public class Site {

    private final String id;
    private final long timeZoneOffsetMs;
    private final String locale;

    /**
     * Values are copied once here, so changing the Builder after build() does not alter a Site
     * already built.
     */
    private Site(Builder builder) {
        this.id = builder.id;
        this.timeZoneOffsetMs = builder.timeZoneOffsetMs;
        this.locale = builder.locale;
    }

    public String getId() {
        return id;
    }

    public String getLocale() {
        return locale;
    }

    public long getTimeZoneOffsetMs() {
        return timeZoneOffsetMs;
    }

    public static class Builder {
        private final String id;
        /**
         * Stays 0 if timeZoneOffsetMs() is never called, just as locale stays null.
         */
        private long timeZoneOffsetMs;
        private String locale;

        public Builder(String id) {
            this.id = id;
        }

        public Site build() {
            return new Site(this);
        }

        public Builder locale(String locale) {
            this.locale = locale;
            return this;
        }

        public Builder timeZoneOffsetMs(long timeZoneOffsetMs) {
            this.timeZoneOffsetMs = timeZoneOffsetMs;
            return this;
        }
    }

}
