/*
 * Carries a lookup result: an alreadyExists flag, one MetaData object, and a list of Function
 * objects that getFunction creates on first call and callers fill in place.
 */
package com.elnotra.data;

import java.util.ArrayList;
import java.util.List;

public class Found {

	protected Boolean alreadyExists;
	protected MetaData metaData;
	protected List<Function> function;
	
	public List<Function> getFunction() {
		if (function == null) {
			function = new ArrayList<Function>();
		}
		return this.function;
	}

	public MetaData getMetaData() {
		return metaData;
	}

	public Boolean isAlreadyExists() {
		return alreadyExists;
	}

	public void setAlreadyExists(Boolean value) {
		this.alreadyExists = value;
	}

	public void setMetaData(MetaData value) {
		this.metaData = value;
	}

}
