package com.elnotra.data;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>List of protests
 */
public class Protests {

	/**
	 * Boxed, so count reads null when absent. It is set independently of the protest list.
	 */
	protected Integer count;
	protected List<Protest> protest;
	
	/**
	 * The number of protests that are reported in this response.
	 */
	public Integer getCount() {
		return count;
	}
	
	/**
	 * The list of protests. This tag may be empty (contain zero protests). 
	 */
	public List<Protest> getProtest() {
		if (protest == null) {
			protest = new ArrayList<Protest>();
		}
		return this.protest;
	}
	public void setCount(Integer value) {
		this.count = value;
	}
}
