package com.elnotra.data;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>List of system modes
 */
public class Modes {

	protected List<Mode> mode;

	/**
	 * List of system modes:
	 */
	public List<Mode> getMode() {
		// Created on first access and there is no setter, so callers add modes to the returned
		// list. It is never null.
		if (mode == null) {
			mode = new ArrayList<Mode>();
		}
		return this.mode;
	}

}
