package com.elnotra.data;

/**
 * Result of an endpoint that sets the HTTP status (code) and, when given, the Location header.
 */
public class Response {

    protected int code;
    protected String detail;
    protected String location;

    public int getCode() {
        return code;
    }

    public String getDetail() {
        return detail;
    }

    public String getLocation() {
        return location;
    }

    public void setCode(int value) {
        this.code = value;
    }

    public void setDetail(String value) {
        this.detail = value;
    }

    public void setLocation(String value) {
        this.location = value;
    }

}
