/*
 * Groups three Entries collections, current, history and pending, on top of the Endpoint fields;
 * each getter returns null until its setter is called.
 */
package com.elnotra.ui.rest.nga.data.v501;

public class EntryTables extends Endpoint {

    protected Entries current;
    protected Entries history;
    protected Entries pending;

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
