/*
 * Pairs a status value with an error code string; both are plain fields that stay null until set.
 */
package com.elnotra.data;

public class Status {

    protected String value;
    protected String xIcErrorCode;

    public String getValue() {
        return value;
    }

    public String getXIcErrorCode() {
        return xIcErrorCode;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setXIcErrorCode(String value) {
        this.xIcErrorCode = value;
    }

}
