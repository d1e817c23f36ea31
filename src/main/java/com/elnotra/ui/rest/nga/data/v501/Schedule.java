/*
 * Mutable data holder for one schedule entry: a type, start and end actions with offsets, a
 * period, trigger criteria and a cleanup mode. Each property is set and read on its own through a
 * plain getter and setter. No method checks one value against another or derives anything.
 */
package com.elnotra.ui.rest.nga.data.v501;

public class Schedule
    extends Endpoint
{

    /**
     * Null until set, like every object-typed field here; the enum's text forms are None and Auto.
     */
    protected ScheduleCleanup cleanup;
    protected String description;
    protected Action endAction;
    /**
     * Primitive longs and the int id start at 0, so a zero offset, period or id cannot be told
     * apart from one never set.
     */
    protected long endOffset;
    protected int id;
    protected long period;
    protected Action startAction;
    protected long startOffset;
    /**
     * Trigger fields are stored as given; nothing here checks that days, modes, media type,
     * instance and value agree.
     */
    protected Days triggerDays;
    protected String triggerInstance;
    protected String triggerMediaType;
    protected Modes triggerModes;
    protected String triggerValue;
    /**
     * Null until set; ScheduleType offers Onetime, Repeating, Random and Monitor.
     */
    protected ScheduleType type;

    public ScheduleCleanup getCleanup() {
        return cleanup;
    }

    public String getDescription() {
        return description;
    }

    public Action getEndAction() {
        return endAction;
    }

    public long getEndOffset() {
        return endOffset;
    }

    public int getId() {
        return id;
    }

    public long getPeriod() {
        return period;
    }

    public Action getStartAction() {
        return startAction;
    }

    public long getStartOffset() {
        return startOffset;
    }

    public Days getTriggerDays() {
        return triggerDays;
    }

    public String getTriggerInstance() {
        return triggerInstance;
    }

    public String getTriggerMediaType() {
        return triggerMediaType;
    }

    public Modes getTriggerModes() {
        return triggerModes;
    }

    public String getTriggerValue() {
        return triggerValue;
    }

    public ScheduleType getType() {
        return type;
    }

    public void setCleanup(ScheduleCleanup value) {
        this.cleanup = value;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public void setEndAction(Action value) {
        this.endAction = value;
    }

    public void setEndOffset(long value) {
        this.endOffset = value;
    }

    public void setId(int value) {
        this.id = value;
    }

    /**
     * No range check: a zero or negative period is stored as is.
     */
    public void setPeriod(long value) {
        this.period = value;
    }

    public void setStartAction(Action value) {
        this.startAction = value;
    }

    public void setStartOffset(long value) {
        this.startOffset = value;
    }

    public void setTriggerDays(Days value) {
        this.triggerDays = value;
    }

    public void setTriggerInstance(String value) {
        this.triggerInstance = value;
    }

    public void setTriggerMediaType(String value) {
        this.triggerMediaType = value;
    }

    public void setTriggerModes(Modes value) {
        this.triggerModes = value;
    }

    public void setTriggerValue(String value) {
        this.triggerValue = value;
    }

    public void setType(ScheduleType value) {
        this.type = value;
    }

}
