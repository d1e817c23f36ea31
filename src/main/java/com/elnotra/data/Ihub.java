package com.elnotra.data;

/**
 * One network of the gateway, {@code <ihub>NW</ihub>} in the reply of GET icontrol/nw: the value
 * is the network id.
 */
public class Ihub {

    protected String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
