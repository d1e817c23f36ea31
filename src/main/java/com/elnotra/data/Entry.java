/*
 * Holds one row of an entry table as plain mutable state, with every field read and written
 * through paired accessors that do no validation; the nested LastValue carries the preceding value
 * and its duration. Only getMetaData has logic: it creates its list on first call, and with no
 * setter for that list, callers add metadata by mutating the returned list.
 */
package com.elnotra.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry table object
 * 
 */
public class Entry {

	protected Channel channel;	
	protected String deviceIndex;
	protected String id;
	protected String instance;
	/**
	 * A primitive long, so an entry whose timestamp was never set reads as 0 rather than null.
	 */
	protected long ts;
	protected LastValue lastValue;
	/**
	 * Boxed Integer, so null tells "no error given" apart from an error code of 0.
	 */
	protected Integer error;
	protected Cause cause;
	protected String value;
	protected String name;
	protected String mediaType;
	protected String href;
	protected String function;	
	protected Mode mode;
	protected List<MetaData> metaData;	

	public Cause getCause() {
		return cause;
	}

	public Channel getChannel() {
		return channel;
	}

	public String getDeviceIndex() {
		return deviceIndex;
	}

	public Integer getError() {
		return error;
	}

	public String getFunction() {
		return function;
	}

	public String getHref() {
		return href;
	}

	public String getId() {
		return id;
	}

	public String getInstance() {
		return instance;
	}

	public LastValue getLastValue() {
		return lastValue;
	}

	public String getMediaType() {
		return mediaType;
	}

	public List<MetaData> getMetaData() {
		// Created lazily, so after the first call this getter never returns null and hands back
		// the same list instance every time.
		if (metaData == null) {
			metaData = new ArrayList<MetaData>();
		}
		return this.metaData;
	}

	public Mode getMode() {
		return mode;
	}

	public String getName() {
		return name;
	}

	public long getTs() {
		return ts;
	}

	public String getValue() {
		return value;
	}

	public void setCause(Cause value) {
		this.cause = value;
	}

	public void setChannel(Channel value) {
		this.channel = value;
	}

	public void setDeviceIndex(String value) {
		this.deviceIndex = value;
	}

	public void setError(Integer value) {
		this.error = value;
	}

	public void setFunction(String value) {
		this.function = value;
	}

	public void setHref(String value) {
		this.href = value;
	}

	public void setId(String value) {
		this.id = value;
	}

	public void setInstance(String value) {
		this.instance = value;
	}

	public void setLastValue(LastValue value) {
		this.lastValue = value;
	}

	public void setMediaType(String value) {
		this.mediaType = value;
	}

	public void setMode(Mode value) {
		this.mode = value;
	}

	public void setName(String value) {
		this.name = value;
	}

	public void setTs(long value) {
		this.ts = value;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
	/**
	 * Prior value object output from a device
	 * 
	 */
	public static class LastValue {

		/**
		 * Boxed Long, so an unset duration stays null, and unboxing it into a long without a null
		 * check throws NullPointerException.
		 */
		protected Long lastDuration;
		protected String value;		
		
		public Long getLastDuration() {
			return lastDuration;
		}
	
		public String getValue() {
			return value;
		}
		
		public void setLastDuration(Long value) {
			this.lastDuration = value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}
}
