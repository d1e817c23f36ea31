/*
 * A user command with untyped Object params and a boxed count of required questions.
 */
package com.elnotra.ui.rest.nga.data;

public class UserChangeSecurityQsCommand extends UserCommandDefaultFields {
	protected Object                params;
	/**
	 * Integer rather than int, so an absent count reads as null, not zero.
	 */
	protected Integer               numberQsRequired;
	
	public Integer getNumberQsRequired() {
		return numberQsRequired;
	}
	
	public Object getParams() {
		return params;
	}
	
	public void setNumberQsRequired(Integer value) {
		this.numberQsRequired = value;
	}
	
	public void setParams(Object value) {
		this.params = value;
	}
	
}
