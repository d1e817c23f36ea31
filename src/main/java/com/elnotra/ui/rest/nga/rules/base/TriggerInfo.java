/*
 * Holds one trigger's settings, read by SimpleRuleInfo for its instance id and modes string. Value
 * equality and hashing cover the identifying and schedule fields but leave out offset and
 * timeType, so two triggers differing only in those compare equal and hash alike.
 */
package com.elnotra.ui.rest.nga.rules.base;

import java.util.Objects;

/**
 * Container for the trigger properties.
 */
public class TriggerInfo{

    private String days;
    private String description;
    private String instanceId;
    private String mediaTypes;
    /**
     * Compared by SimpleRuleInfo against the home, away and all-modes sets in RulesUtilities to
     * derive a rule's flags.
     */
    private String modes;
    /**
     * Boxed so an unset value stays null; not part of equals or hashCode.
     */
    private Long offset;
    /**
     * Boxed and part of equality, so null and a set value never compare equal.
     */
    private Long startTime;
    private String targetValue;

    private String templateId;
    /**
     * Like offset, left out of equals and hashCode.
     */
    private TriggerTimeType timeType;
    private String type;
    private String userType;

    @Override
    public boolean equals(final Object other) {
        // A null argument fails instanceof too, so null returns false without a separate check.
        if (!(other instanceof TriggerInfo)) {
            return false;
        }

        final TriggerInfo that;
        that = (TriggerInfo) other;
        // Fields are compared null-safely through Objects.equals, so two null values count as
        // equal.
        return Objects.equals(that.getTemplateId(), templateId) &&
                Objects.equals(that.getDescription(), description) &&
                Objects.equals(that.getInstanceId(), instanceId) &&
                Objects.equals(that.getMediaTypes(), mediaTypes) &&
                Objects.equals(that.getModes(), modes) &&
                Objects.equals(that.getTargetValue(), targetValue) &&
                Objects.equals(that.getType(), type) &&
                Objects.equals(that.getUserType(), userType) &&
                Objects.equals(that.getDays(), days) &&
                Objects.equals(that.getStartTime(), startTime) &&
                Objects.equals(that.getType(), type);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal triggers always produce the same
        // hash.
        return Objects.hash(templateId, description, instanceId, mediaTypes, modes, targetValue, type,
                userType, days, startTime);
    }

    public String getDays() {
        return days;
    }

    public String getDescription() {
        return description;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public String getMediaTypes() {
        return mediaTypes;
    }

    public String getModes() {
        return modes;
    }

    public Long getOffset() {
        return offset;
    }

    public Long getStartTime() {
        return startTime;
    }

    public String getTargetValue() {
        return targetValue;
    }

    public String getTemplateId() {
        return templateId;
    }

    public TriggerTimeType getTimeType() {
        return timeType;
    }

    public String getType() {
        return type;
    }

    public String getUserType() {
        return userType;
    }

    public void setDays(final String days) {
        this.days = days;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public void setInstanceId(final String instanceId) {
        this.instanceId = instanceId;
    }

    public void setMediaTypes(final String mediaTypes) {
        this.mediaTypes = mediaTypes;
    }

    public void setModes(final String modes) {
        this.modes = modes;
    }

    public void setOffset(final Long offset) {
        this.offset = offset;
    }

    public void setStartTime(final Long startTime) {
        this.startTime = startTime;
    }

    public void setTargetValue(final String targetValue) {
        this.targetValue = targetValue;
    }

    public void setTemplateId(final String templateId) {
        this.templateId = templateId;
    }

    public void setTimeType (final TriggerTimeType triggerTimeType) {
        this.timeType = triggerTimeType;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public void setUserType(final String userType) {
        this.userType = userType;
    }
}
