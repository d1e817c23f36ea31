/*
 * Wraps a list of HwType objects, which getHwType creates on first call; there is no count field
 * and no list setter.
 */
package com.elnotra.data;

import java.util.ArrayList;
import java.util.List;

/**
 * List of hardware types
 * 
 * 
 */
public class HwTypes extends Endpoint {

	protected List<HwType> hwType;

	public List<HwType> getHwType() {
		if (hwType == null) {
			hwType = new ArrayList<HwType>();
		}
		return this.hwType;
	}
	
}
