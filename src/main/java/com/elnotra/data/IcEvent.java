/*
 * Holds one event record with device, instance and site identifiers, a timestamp, the current and
 * previous value, an error code and cause, and a channel. The context and metaData lists have no
 * setters and are created empty by their getters on first call, so callers fill them through the
 * returned lists.
 */
package com.elnotra.data;

import java.util.ArrayList;
import java.util.List;

public class IcEvent {

	protected Cause cause;
	protected Channel channel;
	protected List<IcContext> context;
	protected String deviceId;
	/**
	 * The error code is a String here, whereas Entry keeps its error as a nullable Integer.
	 */
	protected String errorCode;
	protected String href;
	protected String id;
	protected String instanceId;
	protected String instanceName;
	/**
	 * Unlike Entry.LastValue, which keeps the previous duration as a Long, both the previous
	 * duration and the previous value are plain strings here, so any numeric use needs parsing by
	 * the caller.
	 */
	protected String lastDuration;
	protected String lastValue;
	protected String mediaType;
	protected List<IcMetaData> metaData;
	protected String siteId;
	/**
	 * Primitive long, so an event with no timestamp reads as 0.
	 */
	protected long ts;
	protected String value;
	
	public Cause getCause() {
		return cause;
	}
	
	public Channel getChannel() {
		return channel;
	}
	
	public List<IcContext> getContext() {
		if (context == null) {
			context = new ArrayList<IcContext>();
		}
		return this.context;
	}
	
	public String getDeviceId() {
		return deviceId;
	}
	
	public String getErrorCode() {
		return errorCode;
	}
	
	public String getHref() {
		return href;
	}
	
	public String getId() {
		return id;
	}
	
	public String getInstanceId() {
		return instanceId;
	}
	
	public String getInstanceName() {
		return instanceName;
	}
	
	public String getLastDuration() {
		return lastDuration;
	}
	
	public String getLastValue() {
		return lastValue;
	}
	
	public String getMediaType() {
		return mediaType;
	}
	
	public List<IcMetaData> getMetaData() {
		if (metaData == null) {
			metaData = new ArrayList<IcMetaData>();
		}
		return this.metaData;
	}
	
	public String getSiteId() {
		return siteId;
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
	
	public void setDeviceId(String value) {
		this.deviceId = value;
	}
	
	public void setErrorCode(String value) {
		this.errorCode = value;
	}
	
	public void setHref(String value) {
		this.href = value;
	}
	
	public void setId(String value) {
		this.id = value;
	}
	
	public void setInstanceId(String value) {
		this.instanceId = value;
	}
	
	public void setInstanceName(String value) {
		this.instanceName = value;
	}
	
	public void setLastDuration(String value) {
		this.lastDuration = value;
	}
	
	public void setLastValue(String value) {
		this.lastValue = value;
	}
	
	public void setMediaType(String value) {
		this.mediaType = value;
	}
	
	public void setSiteId(String value) {
		this.siteId = value;
	}
	
	public void setTs(long value) {
		this.ts = value;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	
	
}
