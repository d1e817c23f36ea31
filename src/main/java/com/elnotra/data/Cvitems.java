package com.elnotra.data;

import java.util.ArrayList;

public class Cvitems extends Endpoint {

	protected java.util.List<Cvitem> cvitem;

	/**
	 * Gets the value of the cvitem property.
	 */
	public java.util.List<Cvitem> getCvitem() {
		// Never null after this; items are added through the returned list.
		if (cvitem == null) {
			cvitem = new ArrayList<Cvitem>();
		}
		return this.cvitem;
	}

}
