/*
 * Describes one point as a bean: its value and variable name, function type, link fields href and
 * media type, a timestamp, and nested alarms, protests and status objects. Each property has a
 * direct getter and setter with no checks, and the object fields stay null until set.
 */
package com.elnotra.data;

/**
 * <p>Point entity that contains operations of devices within a system
 */
public class Point {

	protected Alarms alarms;

	protected String functionType;

	protected String href;

	protected String mediaType;

	/**
	 * Protests creates its list on first read, but its count is a boxed Integer that can still be
	 * null.
	 */
	protected Protests protests;

	protected Status status;

	/**
	 * Primitive long, so an unset timestamp reads as 0, unlike the object fields, which read as
	 * null.
	 */
	protected long ts;

	/**
	 * Kept as a String whatever the function type; callers convert it themselves.
	 */
	protected String value;

	protected String varname;

    public Alarms getAlarms() {
        return alarms;
    }

    public String getFunctionType() {
        return functionType;
    }

    public String getHref() {
        return href;
    }

    public String getMediaType() {
        return mediaType;
    }

    public Protests getProtests() {
        return protests;
    }

    public Status getStatus() {
        return status;
    }

    public long getTs() {
        return ts;
    }

    public String getValue() {
        return value;
    }

    public String getVarname() {
        return varname;
    }

    public void setAlarms(Alarms alarms) {
        this.alarms = alarms;
    }

    public void setFunctionType(String functionType) {
        this.functionType = functionType;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public void setProtests(Protests protests) {
        this.protests = protests;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setVarname(String varname) {
        this.varname = varname;
    }
}
