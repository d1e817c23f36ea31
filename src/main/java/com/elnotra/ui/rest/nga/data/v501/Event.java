/*
 * Holds one event as a value string, media type, href and long timestamp; it does not extend
 * Endpoint, and Events keeps a list of these.
 */
package com.elnotra.ui.rest.nga.data.v501;

public class Event {

    protected String href;
    protected String mediaType;
    /**
     * Primitive, so an unset timestamp reads as 0.
     */
    protected long ts;
    protected String value;

    public String getHref() {
        return href;
    }

    public String getMediaType() {
        return mediaType;
    }

    public long getTs() {
        return ts;
    }

    public String getValue() {
        return value;
    }

    public void setHref(String value) {
        this.href = value;
    }

    public void setMediaType(String value) {
        this.mediaType = value;
    }

    public void setTs(long value) {
        this.ts = value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
