/*
 * Describes one hardware type by name, with a default response string and a ResponseTypes object;
 * nothing checks that defaultResponse matches an entry in responseTypes.
 */
package com.elnotra.data;

/**
 * Hardware type object
 * 
 */
public class HwType {

	protected String defaultResponse;
	protected String name;
	protected ResponseTypes responseTypes;	
	
	public String getDefaultResponse() {
		return defaultResponse;
	}

	public String getName() {
		return name;
	}

	public ResponseTypes getResponseTypes() {
		return responseTypes;
	}

	public void setDefaultResponse(String value) {
		this.defaultResponse = value;
	}

	public void setName(String value) {
		this.name = value;
	}

	public void setResponseTypes(ResponseTypes value) {
		this.responseTypes = value;
	}


	
}
