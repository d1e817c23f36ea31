/*
 * A command parameter that pairs a label with a list of Label options. The list has no setter:
 * getOptions creates it empty on the first call and returns that same list afterwards, so options
 * are added through it.
 */
package com.elnotra.ui.rest.nga.data;

import java.util.ArrayList;
import java.util.List;

public class UserCommandSelectOptions extends CommandParam {
	
	protected String                    label;
	protected List<Label>              options;
	
	public String getLabel() {
		return label;
	}
	
	/**
	 * Gets the value of the options property.
	 * 
	 */
	public List<Label> getOptions() {
		if (options == null) {
			options = new ArrayList<Label>();
		}
		return this.options;
	}
	
	public void setLabel(String value) {
		this.label = value;
	}
	
}
