/*
 * Abstract base for a rule's properties: device ids, template id, description and the home and
 * away flags. Subclasses supply getDeviceId and may replace getActionInputs; SimpleRuleInfo
 * derives both from its conditionals.
 */
package com.elnotra.ui.rest.nga.rules.base;

import com.elnotra.ui.rest.nga.util.Utilities;

/**
 * Abstract class for the properties of a certain rule: trigger device id, action device id,
 * templateId, homeEnabled, awayEnabled, description, etc
 */
public abstract class RuleInfo {

    private String actionDeviceId;
    /**
     * Both mode flags start false until set, for instance by SimpleRuleInfo.setRuleQAASModes.
     */
    private boolean awayEnabled;
    private String description;
    private boolean homeEnabled;
    private String templateId;
    private String triggerDeviceId;

    public String getActionDeviceId() {
        return actionDeviceId;
    }

    /**
     * Fallback used when a subclass finds no action inputs.
     */
    public String getActionInputs() {
        // Default implementation returns empty inputs
        return "";
    }

    public String getDescription() {
        return description;
    }

    /**
     * Each subclass decides which device identifies the rule.
     */
    public abstract String getDeviceId();

    public String getTemplateId() {
        return templateId;
    }

    public String getTriggerDeviceId() {
        return triggerDeviceId;
    }

    public boolean isAwayEnabled() {
        return awayEnabled;
    }

    /**
     * True only when both templateId and description are empty as Utilities.isEmpty judges; either
     * one being set makes the rule non-empty.
     */
    public boolean isEmpty() {
        return Utilities.isEmpty(templateId) & Utilities.isEmpty(description);
    }

    public boolean isHomeEnabled() {
        return homeEnabled;
    }

    public void setActionDeviceId(final String actionDeviceId) {
        this.actionDeviceId = actionDeviceId;
    }

    public void setAwayEnabled(final boolean awayEnabled) {
        this.awayEnabled = awayEnabled;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public void setHomeEnabled(final boolean homeEnabled) {
        this.homeEnabled = homeEnabled;
    }

    public void setTemplateId(final String templateId) {
        this.templateId = templateId;
    }

    public void setTriggerDeviceId(final String triggerDeviceId) {
        this.triggerDeviceId = triggerDeviceId;
    }
}
