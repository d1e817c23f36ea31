/*
 * Pairs a response text with a boxed Integer status, so status may be null, and unboxing it then
 * would throw NullPointerException.
 */
package com.elnotra.ui.rest.nga.data;

public class CardProxyResponse {
	protected String responseTxt;
	protected Integer status;
	public String getResponseTxt() {
		return responseTxt;
	}
	public Integer getStatus() {
		return status;
	}
	public void setResponseTxt(String responseTxt) {
		this.responseTxt = responseTxt;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
	
}
