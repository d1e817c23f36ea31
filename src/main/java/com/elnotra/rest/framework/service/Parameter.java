/*
 * Names one request parameter and validates it against a RestfulRequest. presentAndValid is the
 * entry point: an optional parameter that is absent passes, and otherwise the value must be
 * present and check must succeed. check always returns true here, so real validation comes from
 * subclasses overriding it.
 */
package com.elnotra.rest.framework.service;

import com.elnotra.rest.framework.RestfulRequest;

import java.util.ArrayList;
import java.util.List;

public class Parameter {
	protected String name;
	protected boolean optional;

	public Parameter() {

	}

	public Parameter(String name) {
		this.name = name;

	}

	public Parameter(String name, boolean optional) {
		this.name = name;
		this.optional = optional;
	}

	public boolean check(RestfulRequest request) throws Exception {
		return true;
	}

	public String get(RestfulRequest req) {
		return req.getParameter(this.name);
	}

	/**
	 * Integer.parseInt throws NumberFormatException when the parameter is absent or not a decimal
	 * int.
	 */
	public int getInt(RestfulRequest req) {
		return Integer.parseInt(get(req));
	}

	/**
	 * The separator is a regex for String.split, and trailing empty tokens are dropped, so "a,b,,"
	 * split on "," gives [a, b]. An absent parameter gives an empty list.
	 */
	public List getList(RestfulRequest req, String separator) {
		String s = get(req);
		ArrayList list = new ArrayList();
		if (s != null) {
			String[] tokens = s.split(separator);
			for (int i = 0; i < tokens.length; i++) {
				list.add(tokens[i]);
			}
		}
		return list;
	}

	public String getName() {
		return name;
	}

	/**
	 * Reads the value through getName(), so a subclass that overrides getName changes which
	 * parameter is tested.
	 */
	public boolean presentAndValid(RestfulRequest req) throws Exception {
		String value = req.getParameter(this.getName());
		if(optional && value ==null){
			return true;//not present, but optional;
		}
		return value != null && check(req);
	}

	/**
	 * Sets the name only if none has been set yet.
	 */
	public void setName(String name) {
		// The first name wins, so a name given to a constructor is never replaced.
		if(this.name==null){
			this.name = name;
		}
		
	}
	public Parameter setOptional(){
		this.optional=true;
		return this;
	}
}
