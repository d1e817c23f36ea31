/*
 * Wraps a list of IcEvent records with a separately stored count; getIcEvent creates the list on
 * first call and never returns null afterwards.
 */
package com.elnotra.data;

import java.util.ArrayList;
import java.util.List;

public class IcEvents extends Endpoint {

	protected int count;
	protected List<IcEvent> icEvent;
	
	public int getCount() {
		return count;
	}
	
	public List<IcEvent> getIcEvent() {
		if (icEvent == null) {
			icEvent = new ArrayList<IcEvent>();
		}
		return this.icEvent;
	}
	
	public void setCount(int value) {
		this.count = value;
	}
	
	
}
