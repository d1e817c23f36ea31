/*
 * A user command that carries the current-password and new-password text inputs in its params
 * object.
 */
package com.elnotra.ui.rest.nga.data;

public class UserChangePasswordCommand extends UserCommandDefaultFields {
	protected UserChangePasswordParams     params;
	
	public UserChangePasswordParams getParams() {
		return params;
	}
	
	public void setParams(UserChangePasswordParams value) {
		this.params = value;
	}
	
}
