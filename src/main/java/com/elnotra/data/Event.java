/*
 * Holds one alerts event as plain mutable state: its alarms, protests and status objects, a
 * timestamp, a textual value with its media type, and a who string, none of them checked by the
 * setters.
 */
package com.elnotra.data;

public class Event {
	
	protected Alarms alarms;
	protected String href;
	protected Protests protests;
	protected Status status;
	/**
	 * Primitive long, so an unset timestamp reads as 0, whereas the Events wrapper keeps a boxed
	 * Long ts that stays null when unset.
	 */
	protected long ts;
	protected String value;
	protected String mediaType;
	protected String who;
	
	public Alarms getAlarms() {
		return alarms;
	}

	public String getHref() {
		return href;
	}

	public Protests getProtests() {
		return protests;
	}

	public Status getStatus() {
		return status;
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

	public String getWho() {
		return who;
	}

	public void setAlarms(Alarms value) {
		this.alarms = value;
	}

	public void setHref(String value) {
		this.href = value;
	}

	public void setProtests(Protests value) {
		this.protests = value;
	}

	public void setStatus(Status value) {
		this.status = value;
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

	public void setWho(String value) {
		this.who = value;
	}
}
