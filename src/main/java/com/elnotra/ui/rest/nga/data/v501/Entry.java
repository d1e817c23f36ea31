/*
 * Describes one entry by its value, timestamp, cause, channel, mode, error code and optional
 * metadata list, with a nested LastValue holding a value and a duration. Unlike the Endpoint
 * subclasses, it carries its own href field and no functions. Entries keeps a list of these.
 */
package com.elnotra.ui.rest.nga.data.v501;

import java.util.ArrayList;
import java.util.List;

public class Entry {

    protected Cause cause;
    protected Channel channel;
    protected String deviceIndex;
    /**
     * Boxed Integer, so an unset error code reads as null and stays distinct from an error code of
     * 0.
     */
    protected Integer error;
    protected String function;
    protected String href;
    protected String id;
    protected String instance;
    protected LastValue lastValue;
    protected String mediaType;
    /**
     * Has no setter; getMetaData creates the list lazily, so callers fill it through the list that
     * the getter returns.
     */
    protected List<MetaData> metaData;
    protected Mode mode;
    protected String name;
    /**
     * Primitive long that defaults to 0 when unset; no unit is fixed here.
     */
    protected long ts;
    /**
     * Kept as text whatever kind of value it carries, and separate from lastValue, which holds its
     * own value string.
     */
    protected String value;

    public Cause getCause() {
        return cause;
    }

    public Channel getChannel() {
        return channel;
    }

    public String getDeviceIndex() {
        return deviceIndex;
    }

    public Integer getError() {
        return error;
    }

    public String getFunction() {
        return function;
    }

    public String getHref() {
        return href;
    }

    public String getId() {
        return id;
    }

    public String getInstance() {
        return instance;
    }

    public LastValue getLastValue() {
        return lastValue;
    }

    public String getMediaType() {
        return mediaType;
    }

    public List<MetaData> getMetaData() {
        if (metaData == null) {
            metaData = new ArrayList<MetaData>();
        }
        return this.metaData;
    }

    public Mode getMode() {
        return mode;
    }

    public String getName() {
        return name;
    }

    public long getTs() {
        return ts;
    }

    public String getValue() {
        return value;
    }

    public void setCause(Cause value) {
        this.cause = value;
    }

    public void setChannel(Channel value) {
        this.channel = value;
    }

    public void setDeviceIndex(String value) {
        this.deviceIndex = value;
    }

    public void setError(Integer value) {
        this.error = value;
    }

    public void setFunction(String value) {
        this.function = value;
    }

    public void setHref(String value) {
        this.href = value;
    }

    public void setId(String value) {
        this.id = value;
    }

    public void setInstance(String value) {
        this.instance = value;
    }

    public void setLastValue(LastValue value) {
        this.lastValue = value;
    }

    public void setMediaType(String value) {
        this.mediaType = value;
    }

    public void setMode(Mode value) {
        this.mode = value;
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setTs(long value) {
        this.ts = value;
    }

    public void setValue(String value) {
        this.value = value;
    }


    /**
     * Nested holder for a previous value string and its lastDuration; both are reference types, so
     * each reads as null until set.
     */
    public static class LastValue {

        protected Long lastDuration;
        protected String value;

        public Long getLastDuration() {
            return lastDuration;
        }

        public String getValue() {
            return value;
        }

        public void setLastDuration(Long value) {
            this.lastDuration = value;
        }

        public void setValue(String value) {
            this.value = value;
        }

    }

}
