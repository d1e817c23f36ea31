/*
 * Holds one name and value pair together with hidden and input flags.
 */
package com.elnotra.data;

public class IcMetaData {
	
	protected Boolean hidden;
	protected Boolean input;
	protected String name;
	protected String value;

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Both flags are boxed Booleans returned as stored, so they are null when unset, and unboxing
	 * one in a condition throws NullPointerException.
	 */
	public Boolean isHidden() {
		return hidden;
	}

	public Boolean isInput() {
		return input;
	}

	public void setHidden(Boolean value) {
		this.hidden = value;
	}

	public void setInput(Boolean value) {
		this.input = value;
	}

	public void setName(String value) {
		this.name = value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
