/*
 * Describes one instance as an Endpoint subclass: its identifiers id, index and hwId, a hardware
 * type, name, tags, media type, a substate string, an InstanceStatus value and its Points. The
 * metaData list has no setter and is created empty by getMetaData on first call; every other field
 * is stored and returned as given.
 */
package com.elnotra.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Instance info
 * 
 */
public class Instance extends Endpoint {

	protected String hwId;
	protected String hwtype;
	protected String id;
	protected String index;
	protected String mediaType;
	protected String name;
	protected String substate;
	protected String tags;
	/**
	 * Typed as the InstanceStatus enum, so text must be converted through
	 * InstanceStatus.fromValue. It matches the lowercase values such as "ok" or
	 * "configuration_failure" exactly and throws IllegalArgumentException for any other string,
	 * including null.
	 */
	protected InstanceStatus status;	
	protected Points points;
	protected List<MetaData> metaData;
	
	public String getHwId() {
		return hwId;
	}

	public String getHwtype() {
		return hwtype;
	}

	public String getId() {
		return id;
	}

	public String getIndex() {
		return index;
	}

	public String getMediaType() {
		return mediaType;
	}

	public List<MetaData> getMetaData() {
		if (metaData == null) {
			metaData = new ArrayList<MetaData>();
		}
		return this.metaData;
	}

	public String getName() {
		return name;
	}

	public Points getPoints() {

		return points;
	}

	public InstanceStatus getStatus() {
		return status;
	}

	public String getSubstate() {
		return substate;
	}

	public String getTags() {
		return tags;
	}

	public void setHwId(String value) {
		this.hwId = value;
	}

	public void setHwtype(String value) {
		this.hwtype = value;
	}

	public void setId(String value) {
		this.id = value;
	}

	public void setIndex(String value) {
		this.index = value;
	}

	public void setMediaType(String value) {
		this.mediaType = value;
	}

	public void setName(String value) {
		this.name = value;
	}

	public void setPoints(Points value) {
		this.points = value;
	}

	public void setStatus(InstanceStatus value) {
		this.status = value;
	}

	public void setSubstate(String value) {
		this.substate = value;
	}

	public void setTags(String value) {
		this.tags = value;
	}
	
}
