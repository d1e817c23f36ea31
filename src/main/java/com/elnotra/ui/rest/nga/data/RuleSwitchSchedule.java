/*
 * Extends the inherited enabled, away and home flags with a start side and an end side. Each side
 * has its own enabled flag, time, time offset and time type.
 */
package com.elnotra.ui.rest.nga.data;

/**
 * Part of the structure in the rules for a switch schedule.
 */
public class RuleSwitchSchedule extends RuleStateItems {
    /**
     * All fields are boxed, so each is null until set. Callers that unbox these Boolean or Long
     * values without checking get a NullPointerException.
     */
    protected Boolean endEnabled;
    protected Long endTime;
    protected Long endTimeOffset;
    /**
     * The time types are free strings, and no value is checked or restricted here.
     */
    protected String endTimeType;
    protected Boolean startEnabled;
    protected Long startTime;
    protected Long startTimeOffset;
    protected String startTimeType;

    public Long getEndTime() {
        return endTime;
    }

    public Long getEndTimeOffset() {
        return endTimeOffset;
    }

    public String getEndTimeType() {
        return endTimeType;
    }

    public Long getStartTime() {
        return startTime;
    }

    public Long getStartTimeOffset() {
        return startTimeOffset;
    }

    public String getStartTimeType() {
        return startTimeType;
    }

    /**
     * Named with is but returns Boolean, so a missing value comes back as null rather than false.
     */
    public Boolean isEndEnabled() {
        return endEnabled;
    }

    public Boolean isStartEnabled() {
        return startEnabled;
    }

    public void setEndEnabled(Boolean endEnabled) {
        this.endEnabled = endEnabled;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public void setEndTimeOffset(Long endTimeOffset) {
        this.endTimeOffset = endTimeOffset;
    }

    public void setEndTimeType(String endTimeType) {
        this.endTimeType = endTimeType;
    }

    public void setStartEnabled(Boolean startEnabled) {
        this.startEnabled = startEnabled;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public void setStartTimeOffset(Long startTimeOffset) {
        this.startTimeOffset = startTimeOffset;
    }

    public void setStartTimeType(String startTimeType) {
        this.startTimeType = startTimeType;
    }
}
