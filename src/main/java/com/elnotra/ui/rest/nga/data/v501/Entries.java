/*
 * Holds a list of Entry objects with a count, an instance string and a media type; EntryTables
 * uses three of these for current, history and pending entries.
 */
package com.elnotra.ui.rest.nga.data.v501;

import java.util.ArrayList;
import java.util.List;

public class Entries
extends Endpoint
{

    protected int count;
    protected List<Entry> entry;
    protected String instance;
    protected String mediaType;

    public int getCount() {
        return count;
    }

    /**
     * Creates the list empty on first call and returns it live, so callers add entries through it;
     * count is not updated when they do.
     */
    public List<Entry> getEntry() {
        if (entry == null) {
            entry = new ArrayList<Entry>();
        }
        return this.entry;
    }

    public String getInstance() {
        return instance;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setCount(int value) {
        this.count = value;
    }

    public void setInstance(String value) {
        this.instance = value;
    }

    public void setMediaType(String value) {
        this.mediaType = value;
    }

}
