/*
 * Security state made of busy and disabled flags, a label, an auto-run item number, no-entry-delay
 * and silent-exit values, and a list of protest entries.
 */
package com.elnotra.ui.rest.nga.data;

import java.util.ArrayList;
import java.util.List;

public class SecurityState {
    /**
     * Every field is boxed or a reference, so each is null until set, except protestList, which
     * its getter creates on demand.
     */
    protected Integer autoRunItem;
    protected Boolean busy;
    protected Boolean disabled;
    protected String label;
    protected String noEntryDelay;
    protected List<String> protestList;
    protected String silentExit;

    public Integer getAutoRunItem() {
        return autoRunItem;
    }

    public String getLabel() {
        return label;
    }

    public String getNoEntryDelay() {
        return noEntryDelay;
    }

    public List<String> getProtestList() {
        // Lazy creation means getProtestList never returns null and returns the same list on each
        // call. There is no setter, so entries are added through it.
        if (protestList == null) {
            protestList = new ArrayList<String>();
        }
        return protestList;
    }

    public String getSilentExit() {
        return silentExit;
    }

    public Boolean isBusy() {
        return busy;
    }

    public Boolean isDisabled() {
        return disabled;
    }

    public void setAutoRunItem(Integer autoRunItem) {
        this.autoRunItem = autoRunItem;
    }

    public void setBusy(Boolean busy) {
        this.busy = busy;
    }

    public void setDisabled(Boolean disabled) {
        this.disabled = disabled;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setNoEntryDelay(String noEntryDelay) {
        this.noEntryDelay = noEntryDelay;
    }

    public void setSilentExit(String silentExit) {
        this.silentExit = silentExit;
    }

}
