/*
 * Holds a history summary list bounded by start and end timestamps. The list is created empty on
 * first read and has no setter, so callers add entries to the list getHistorySummary returns, and
 * the boxed timestamps stay null until set.
 */
package com.elnotra.ui.rest.nga.data;

import java.util.ArrayList;
import java.util.List;

public class HistorySummaryObject extends RefreshableObject {
    protected Long endTs;
    protected List<HistorySummary> historySummary;
    protected Long startTs;

    public Long getEndTs() {
        return this.endTs;
    }

    public List<HistorySummary> getHistorySummary() {
        if (this.historySummary == null) {
            this.historySummary = new ArrayList();
        }
        return this.historySummary;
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
