/*
 * Holds one rule action's settings as plain strings set and read through bean accessors;
 * SimpleRuleInfo reads the first action's inputs and instanceId to report a rule's action inputs
 * and, for most rules, its device id.
 */
package com.elnotra.ui.rest.nga.rules.base;

/**
 * Container for the rule action properties.
 */
public class ActionInfo {

    private String description;
    /**
     * Kept as one unparsed string; SimpleRuleInfo.getActionInputs returns it as is when it is
     * non-empty.
     */
    private String inputs;
    /**
     * Device instance id; SimpleRuleInfo.getDeviceId returns it for rules whose description does
     * not route the lookup to the trigger.
     */
    private String instanceId;
    private String mediaType;
    private String targetType;

    private String templateId;

    public String getDescription() {
        return description;
    }

    public String getInputs() {
        return inputs;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public String getMediaType() {
        return mediaType;
    }

    public String getTargetType() {
        return targetType;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setInputs(String inputs) {
        this.inputs = inputs;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

}
