/*
 * A user command whose params are typed as Object, so callers cast whatever they stored.
 */
package com.elnotra.ui.rest.nga.data;

public class UserRemoveSMSNumbersCommand extends UserCommandDefaultFields {
  protected Object           params;

	public Object getParams() {
		return params;
	}

	
	public void setParams(Object value) {
		this.params = value;
	}

}
