/*
 * Holds the result of matching a request path: the matched resources in order, named path
 * variables, the unmatched remainder and the allowed methods. Package-private setters fill it and
 * public getters read it.
 */
package com.elnotra.rest.framework;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RequestPath {
	List<ResourceIf> resources = new ArrayList<>();
	Map<String, String> pathVars = new HashMap<>(7);
	String remainder;
	Set<String> methods;
	
	/**
	 * Adding the same instance twice does nothing, so its first position is kept; the check is by
	 * identity, not equals.
	 */
	void addResource(ResourceIf resource) {
		for(ResourceIf tempResource: resources) {
			if (tempResource == (resource)) {
				return;
			}
		}
		resources.add(resource);
	}
	

	public Set<String> getMethods() {
		return methods;
	}


	public String getPathVar(String key) {
		return pathVars.get(key);
	}

	/**
	 * Throws NumberFormatException when the variable is absent or not an integer; the long variant
	 * behaves the same way.
	 */
	public int getPathVarInt(String key) {
		return Integer.parseInt(pathVars.get(key));
	}

	public long getPathVarLong(String key) {
		return Long.parseLong(pathVars.get(key));
	}

	public String getRemainder() {
		return remainder;
	}

	public ResourceIf getResource() {
		// The most recently added resource, or null when none was added.
		return resources.isEmpty() ? null:resources.get(resources.size()-1);
	}
	
	public List<ResourceIf> getResources() {
		return resources;
	}
	
	void setMethods(Set<String> strings) {
		methods = strings;
	}
	void setPathVar(String key, String value) {
		pathVars.put(key, value);
	}
	
	void setRemainder(String string) {
		remainder = string;
	}
	
	@Override
	public String toString() {
		StringBuilder s = new StringBuilder();
		s.append("RequestPath[");
		for(Map.Entry<String, String> var: pathVars.entrySet()) {
			s.append(var.getKey()).append("=").append(var.getValue()).append(", ");
		}
		// Trims the ", " after the last variable, e.g. id=7 prints "RequestPath[id=7]"; with no
		// variables it prints "RequestPath[]".
		if (s.charAt(s.length()-2) == ',') {
			s.setLength(s.length()-2);
		}
		s.append("]");
		return s.toString();
	}

}
