/*
 * Name and value of one device variable, both plain strings; DataBinder reads either one from an
 * attribute or from a child element of the same name.
 */
package com.elnotra.data;

/**
 * A named variable of a device.
 */
public class Var {

    protected String name;
    protected String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
