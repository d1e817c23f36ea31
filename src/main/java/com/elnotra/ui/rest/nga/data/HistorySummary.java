/*
 * getItems creates the items list on first access and returns that list itself, so callers fill it
 * directly.
 */
package com.elnotra.ui.rest.nga.data;

import java.util.ArrayList;
import java.util.List;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

/**
 * One type of history summary: id, label and its counted items.
 */
@Getter
@Setter
public class HistorySummary {

    protected String id;
    protected String label;
    /**
     * Lombok makes no accessors for items; only the getter below exists.
     */
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    protected List<HistorySummaryItems> items;

    public List<HistorySummaryItems> getItems() {
        if (items == null) {
            items = new ArrayList<HistorySummaryItems>();
        }
        return items;
    }

}
