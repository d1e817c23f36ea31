/*
 * A user command whose params are typed as Object, so callers must cast whatever the setter
 * stored.
 */
package com.elnotra.ui.rest.nga.data;

public class UserChangeEmailAddressCommand extends UserCommandDefaultFields {
  protected Object                params;

	
	public Object getParams() {
		return params;
	}

	
	public void setParams(Object value) {
		this.params = value;
	}

}
