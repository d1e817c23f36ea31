/*
 * Describes one callable function: its name, action, description, tags, media type, admin
 * permission, gates and output type as strings, a Method value, and a list of Input descriptors.
 * The setters do no checks. The input list has no setter and is created empty by getInput on first
 * call, so inputs are added by mutating the returned list.
 */
package com.elnotra.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Function object
 * 
 */
public class Function {

	
	protected String name;
	protected String action;
	protected String description;
	protected String tags;
	protected String mediaType;
	protected String adminPermission;
	protected List<Input> input;
	protected Method method;
	protected String gates;
	protected String outputType;
	

	public String getAction() {
		return action;
	}

	public String getAdminPermission() {
		return adminPermission;
	}

	public String getDescription() {
		return description;
	}

	public String getGates() {
		return gates;
	}

	/**
	 * Every call after the first returns the same list instance, so additions made through it
	 * persist in this Function.
	 */
	public List<Input> getInput() {
		if (input == null) {
			input = new ArrayList<Input>();
		}
		return this.input;
	}

	public String getMediaType() {
		return mediaType;
	}

	public Method getMethod() {
		return method;
	}

	public String getName() {
		return name;
	}

	public String getOutputType() {
		return outputType;
	}

	public String getTags() {
		return tags;
	}

	public void setAction(String value) {
		this.action = value;
	}

	public void setAdminPermission(String value) {
		this.adminPermission = value;
	}

	public void setDescription(String value) {
		this.description = value;
	}

	public void setGates(String value) {
		this.gates = value;
	}

	public void setMediaType(String value) {
		this.mediaType = value;
	}

	public void setMethod(Method value) {
		this.method = value;
	}

	public void setName(String value) {
		this.name = value;
	}

	public void setOutputType(String value) {
		this.outputType = value;
	}

	public void setTags(String value) {
		this.tags = value;
	}
}
