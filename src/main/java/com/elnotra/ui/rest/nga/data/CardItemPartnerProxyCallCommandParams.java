/*
 * Holds the three text inputs of a proxy call command (method, params and path); each is set and
 * read through unchecked accessors and stays null until set.
 */
package com.elnotra.ui.rest.nga.data;

public class CardItemPartnerProxyCallCommandParams {
	protected CommandTextInput callMethod;
	protected CommandTextInput params;
	protected CommandTextInput path;
	public CommandTextInput getCallMethod() {
		return callMethod;
	}
	public CommandTextInput getParams() {
		return params;
	}
	public CommandTextInput getPath() {
		return path;
	}
	public void setCallMethod(CommandTextInput callMethod) {
		this.callMethod = callMethod;
	}
	public void setParams(CommandTextInput params) {
		this.params = params;
	}
	public void setPath(CommandTextInput path) {
		this.path = path;
	}
	
	
}
