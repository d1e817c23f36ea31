/*
 * Collects Event objects in a list created empty on first access, with a count and a timestamp for
 * the whole set, each set separately from the list.
 */
package com.elnotra.ui.rest.nga.data.v501;

import java.util.ArrayList;
import java.util.List;

public class Events {

    protected int count;
    protected List<Event> event;
    protected long ts;

    public int getCount() {
        return count;
    }

    public List<Event> getEvent() {
        if (event == null) {
            event = new ArrayList<Event>();
        }
        return this.event;
    }

    public long getTs() {
        return ts;
    }

    public void setCount(int value) {
        this.count = value;
    }

    public void setTs(long value) {
        this.ts = value;
    }

}
