/*
 * Describes the parameters a history command accepts, one field per input, each typed by the kind
 * of control it takes: time in milliseconds, text input, select options, numeric range or device
 * identifiers. A field left null is simply absent, since nothing here fills defaults. Nothing
 * checks that startTs precedes endTs or that minEvents is below maxEvents.
 */
package com.elnotra.ui.rest.nga.data;

public class HistoryParams {
    /**
     * changesOnlySince, endTs, eventTs and startTs all share the CommandTimeMillis type.
     */
    protected CommandTimeMillis changesOnlySince;
    /**
     * deviceId uses DeviceIdParameters rather than a text input, unlike identifier-like fields
     * such as queryId and userName.
     */
    protected DeviceIdParameters deviceId;
    protected CommandTextInput emailAddress;
    protected CommandTextInput emailMessage;
    protected CommandTextInput emailSubject;
    protected CommandTimeMillis endTs;
    protected CommandTimeMillis eventTs;
    /**
     * fields and reqType are CommandSelectOptions, so each describes a choice among options rather
     * than free text.
     */
    protected CommandSelectOptions fields;
    /**
     * maxEvents and minEvents are CommandRange values stored independently, and nothing here
     * orders them against each other.
     */
    protected CommandRange maxEvents;
    protected CommandRange minEvents;
    protected CommandTextInput queryId;
    protected CommandSelectOptions reqType;
    /**
     * scaling is a text input, separate from the GraphData ScalingInfo entries, which are name and
     * label pairs.
     */
    protected CommandTextInput scaling;
    protected CommandTimeMillis startTs;
    protected CommandTextInput tags;
    protected CommandTextInput userName;

    public HistoryParams() {
    }

    public CommandTimeMillis getChangesOnlySince() {
        return this.changesOnlySince;
    }

    public DeviceIdParameters getDeviceId() {
        return this.deviceId;
    }

    public CommandTextInput getEmailAddress() {
        return this.emailAddress;
    }

    public CommandTextInput getEmailMessage() {
        return this.emailMessage;
    }

    public CommandTextInput getEmailSubject() {
        return this.emailSubject;
    }

    public CommandTimeMillis getEndTs() {
        return this.endTs;
    }

    public CommandTimeMillis getEventTs() {
        return this.eventTs;
    }

    public CommandSelectOptions getFields() {
        return this.fields;
    }

    public CommandRange getMaxEvents() {
        return this.maxEvents;
    }

    public CommandRange getMinEvents() {
        return this.minEvents;
    }

    public CommandTextInput getQueryId() {
        return this.queryId;
    }

    public CommandSelectOptions getReqType() {
        return this.reqType;
    }

    public CommandTextInput getScaling() {
        return this.scaling;
    }

    public CommandTimeMillis getStartTs() {
        return this.startTs;
    }

    public CommandTextInput getTags() {
        return this.tags;
    }

    public CommandTextInput getUserName() {
        return this.userName;
    }

    public void setChangesOnlySince(CommandTimeMillis changesOnlySince) {
        this.changesOnlySince = changesOnlySince;
    }

    public void setDeviceId(DeviceIdParameters deviceId) {
        this.deviceId = deviceId;
    }

    public void setEmailAddress(CommandTextInput emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setEmailMessage(CommandTextInput emailMessage) {
        this.emailMessage = emailMessage;
    }

    public void setEmailSubject(CommandTextInput emailSubject) {
        this.emailSubject = emailSubject;
    }

    public void setEndTs(CommandTimeMillis endTs) {
        this.endTs = endTs;
    }

    public void setEventTs(CommandTimeMillis eventTs) {
        this.eventTs = eventTs;
    }

    public void setFields(CommandSelectOptions fields) {
        this.fields = fields;
    }

    public void setMaxEvents(CommandRange maxEvents) {
        this.maxEvents = maxEvents;
    }

    public void setMinEvents(CommandRange minEvents) {
        this.minEvents = minEvents;
    }

    public void setQueryId(CommandTextInput queryId) {
        this.queryId = queryId;
    }

    public void setReqType(CommandSelectOptions reqType) {
        this.reqType = reqType;
    }

    public void setScaling(CommandTextInput scaling) {
        this.scaling = scaling;
    }

    public void setStartTs(CommandTimeMillis startTs) {
        this.startTs = startTs;
    }

    public void setTags(CommandTextInput tags) {
        this.tags = tags;
    }

    public void setUserName(CommandTextInput userName) {
        this.userName = userName;
    }
}
