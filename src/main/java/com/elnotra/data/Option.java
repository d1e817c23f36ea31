/*
 * Pairs one allowed input value with its label; DataBinder writes each of the two fields only when
 * it is not null, as an XML attribute or a JSON string.
 */
package com.elnotra.data;

/**
 * One allowed value of a function input.
 */
public class Option {

    protected String label;
    protected String value;

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public void setLabel(String value) {
        this.label = value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
