/*
 * Groups three Entries collections, current, pending and history, as a subclass of Endpoint; none
 * is created lazily, so each getter returns null until its setter has been called.
 */
package com.elnotra.data;

/**
 * Data relationship sub-entity object
 * Contains, current, pending, history objects
 * 
 */
public class EntryTables extends Endpoint{
	
	protected Entries current;
	protected Entries pending;
	protected Entries history;

	public Entries getCurrent() {
		return current;
	}

	public Entries getHistory() {
		return history;
	}

	public Entries getPending() {
		return pending;
	}

	public void setCurrent(Entries value) {
		this.current = value;
	}

	public void setHistory(Entries value) {
		this.history = value;
	}

	public void setPending(Entries value) {
		this.pending = value;
	}
}
