package com.elnotra.data;

/**
 * A named value, e.g. one feature of a site or one meta data entry of an instance.
 */
public class Item {

    protected String mediaType;
    protected String name;
    protected String value;

    public String getMediaType() {
        return mediaType;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setMediaType(String value) {
        this.mediaType = value;
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
