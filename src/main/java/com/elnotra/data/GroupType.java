/*
 * Describes one category of device group by name, scope, priority, and the minimum and maximum
 * number allowed, all stored as given.
 */
package com.elnotra.data;

/**
 * Group Types sub-object
 * 
 */
public class GroupType extends Endpoint {

	/**
	 * Both bounds are nullable Integers, and the setters do not check that minAllowed is at most
	 * maxAllowed.
	 */
	protected Integer maxAllowed;
	protected Integer minAllowed;
	protected String name;
	protected Integer priority;
	protected String scope;

	public Integer getMaxAllowed() {
		return maxAllowed;
	}

	public Integer getMinAllowed() {
		return minAllowed;
	}

	public String getName() {
		return name;
	}

	public Integer getPriority() {
		return priority;
	}

	public String getScope() {
		return scope;
	}

	public void setMaxAllowed(Integer value) {
		this.maxAllowed = value;
	}

	public void setMinAllowed(Integer value) {
		this.minAllowed = value;
	}

	public void setName(String value) {
		this.name = value;
	}

	public void setPriority(Integer value) {
		this.priority = value;
	}

	public void setScope(String value) {
		this.scope = value;
	}

}
