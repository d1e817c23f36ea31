/*
 * Holds the current state of a group item: its status and status text, icon, detail, long and
 * trouble texts, the last event and last activity with their timestamps, a busy flag and a sort
 * key. Every field is boxed or a reference and starts null, and each accessor only reads or writes
 * its own field, so nothing here keeps the texts in step with the timestamps.
 */
package com.elnotra.ui.rest.nga.data;

public class GroupObjectItemState {
    protected Long activityTs;
    protected String activityTxt;
    /**
     * Boxed Boolean read through isBusy, which can return null; unboxing that result into a
     * boolean throws NullPointerException.
     */
    protected Boolean busy;
    protected String detailTxt;
    protected String icon;
    protected String lastEvent;
    protected Long lastEventTs;
    protected String longTxt;
    /**
     * Boxed Integer sort key that is null until set, so a comparator using it must handle null
     * before comparing.
     */
    protected Integer sort;
    protected String status;
    protected String statusTxt;
    protected String troubleTxt;

    public GroupObjectItemState() {
    }

    public Long getActivityTs() {
        return this.activityTs;
    }

    public String getActivityTxt() {
        return this.activityTxt;
    }

    public String getDetailTxt() {
        return this.detailTxt;
    }

    public String getIcon() {
        return this.icon;
    }

    public String getLastEvent() {
        return this.lastEvent;
    }

    public Long getLastEventTs() {
        return this.lastEventTs;
    }

    public String getLongTxt() {
        return this.longTxt;
    }

    public Integer getSort() {
        return this.sort;
    }

    public String getStatus() {
        return this.status;
    }

    public String getStatusTxt() {
        return this.statusTxt;
    }

    public String getTroubleTxt() {
        return this.troubleTxt;
    }

    public Boolean isBusy() {
        return this.busy;
    }

    public void setActivityTs(Long activityTs) {
        this.activityTs = activityTs;
    }

    public void setActivityTxt(String activityTxt) {
        this.activityTxt = activityTxt;
    }

    public void setBusy(Boolean busy) {
        this.busy = busy;
    }

    public void setDetailTxt(String detailTxt) {
        this.detailTxt = detailTxt;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setLastEvent(String lastEvent) {
        this.lastEvent = lastEvent;
    }

    public void setLastEventTs(Long lastEventTs) {
        this.lastEventTs = lastEventTs;
    }

    public void setLongTxt(String longTxt) {
        this.longTxt = longTxt;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatusTxt(String statusTxt) {
        this.statusTxt = statusTxt;
    }

    public void setTroubleTxt(String troubleTxt) {
        this.troubleTxt = troubleTxt;
    }
}
