/*
 * A command parameter that pairs a label with a list of security-question operations. The list has
 * no setter; it is created empty on the first getOptions call and returned as the same instance
 * afterwards.
 */
package com.elnotra.ui.rest.nga.data;

import java.util.ArrayList;
import java.util.List;

public class UserSecurityQsOptions extends CommandParam {
	
	protected List<SecurityQsOperation> options;
	protected String                    label;
	
	public String getLabel() {
		return label;
	}
	
	/**
	 * Gets the value of the options property.
	 * 
	 */
	public List<SecurityQsOperation> getOptions() {
		if (options == null) {
			options = new ArrayList<SecurityQsOperation>();
		}
		return this.options;
	}
	
	public void setLabel(String value) {
		this.label = value;
	}
	
}
