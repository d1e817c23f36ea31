/*
 * Holds four strings describing a live video stream: format, instance, relay and url, each with a
 * getter and a setter and no validation.
 */
package com.elnotra.ui.rest.nga.data.v501;

public class LiveVideo
    extends Endpoint
{

    protected String format;
    /**
     * instance and relay are plain String values, not Instance or Relay objects.
     */
    protected String instance;
    protected String relay;
    protected String url;

    public String getFormat() {
        return format;
    }

    public String getInstance() {
        return instance;
    }

    public String getRelay() {
        return relay;
    }

    public String getUrl() {
        return url;
    }

    public void setFormat(String value) {
        this.format = value;
    }

    public void setInstance(String value) {
        this.instance = value;
    }

    public void setRelay(String value) {
        this.relay = value;
    }

    public void setUrl(String value) {
        this.url = value;
    }

}
