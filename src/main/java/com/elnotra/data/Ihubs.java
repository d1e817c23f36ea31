/*
 * Wraps a list of Ihub objects that getIhub creates on first call.
 */
package com.elnotra.data;

import java.util.ArrayList;
import java.util.List;

/**
 * List of ihubs
 * 
 */
public class Ihubs {

	protected List<Ihub> ihub;

	public List<Ihub> getIhub() {
		if (ihub == null) {
			ihub = new ArrayList<Ihub>();
		}
		return this.ihub;
	}
}
