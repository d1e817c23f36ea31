/*
 * Describes the history group: the command set used to query events, graph data and summaries or
 * to act on media, the retention periods for media and UI history in days, and the start instants
 * of today and yesterday. These fields are set from outside and never computed here, so nothing
 * ensures that yesterdayStartMillis falls before todayStartMillis.
 */
package com.elnotra.ui.rest.nga.data;

public class History extends GroupObject {
    protected HistoryCommands commands;
    /**
     * Boxed Integer day counts, null until set.
     */
    protected Integer retentionMediaDays;
    protected Integer retentionUiHistoryDays;
    protected Long todayStartMillis;
    protected Long yesterdayStartMillis;

    public History() {
    }

    public HistoryCommands getCommands() {
        return this.commands;
    }

    public Integer getRetentionMediaDays() {
        return this.retentionMediaDays;
    }

    public Integer getRetentionUiHistoryDays() {
        return this.retentionUiHistoryDays;
    }

    public Long getTodayStartMillis() {
        return this.todayStartMillis;
    }

    public Long getYesterdayStartMillis() {
        return this.yesterdayStartMillis;
    }

    public void setCommands(HistoryCommands commands) {
        this.commands = commands;
    }

    public void setRetentionMediaDays(Integer retentionMediaDays) {
        this.retentionMediaDays = retentionMediaDays;
    }

    public void setRetentionUiHistoryDays(Integer retentionUiHistoryDays) {
        this.retentionUiHistoryDays = retentionUiHistoryDays;
    }

    public void setTodayStartMillis(Long todayStartMillis) {
        this.todayStartMillis = todayStartMillis;
    }

    public void setYesterdayStartMillis(Long yesterdayStartMillis) {
        this.yesterdayStartMillis = yesterdayStartMillis;
    }
}
