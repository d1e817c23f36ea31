/*
 * Wraps a list of Event objects with a base string, a count and an optional timestamp; getEvent
 * creates the list on first call and is the only way to add events.
 */
package com.elnotra.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Alerts event history sub-set
 * 
 */
public class Events extends Endpoint {

	protected String base;
	/**
	 * Stored on its own and never derived from the event list, so it can differ from
	 * getEvent().size().
	 */
	protected int count;
	protected Long ts;	
	protected List<Event> event;

	public String getBase() {
		return base;
	}

	public int getCount() {
		return count;
	}

	public List<Event> getEvent() {
		if (event == null) {
			event = new ArrayList<Event>();
		}
		return this.event;
	}

	public Long getTs() {
		return ts;
	}

	public void setBase(String value) {
		this.base = value;
	}

	public void setCount(int value) {
		this.count = value;
	}

	public void setTs(Long value) {
		this.ts = value;
	}
}
