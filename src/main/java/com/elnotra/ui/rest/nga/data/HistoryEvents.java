/*
 * Holds one page of history: the events list, the per-day counts, and the start and end timestamps
 * of the span covered. Both lists are created empty on first read and have no setters, so they are
 * filled by adding to the list each getter returns.
 */
package com.elnotra.ui.rest.nga.data;

import java.util.ArrayList;
import java.util.List;

public class HistoryEvents extends RefreshableObject {
    protected List<DailyCounts> days;
    protected Long endTs;
    protected List<Events> events;
    protected Long startTs;

    public HistoryEvents() {
    }

    public List<DailyCounts> getDays() {
        if (this.days == null) {
            this.days = new ArrayList();
        }
        return this.days;
    }

    public Long getEndTs() {
        return this.endTs;
    }

    public List<Events> getEvents() {
        if (this.events == null) {
            this.events = new ArrayList();
        }
        return this.events;
    }

    public Long getStartTs() {
        return this.startTs;
    }

    public void setEndTs(Long endTs) {
        this.endTs = endTs;
    }

    public void setStartTs(Long startTs) {
        this.startTs = startTs;
    }
}
