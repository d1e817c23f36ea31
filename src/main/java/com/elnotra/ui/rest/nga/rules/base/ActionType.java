/*
 * Fixed catalogue of action presets, each pairing an action template id with an inputs string and
 * a description.
 */
package com.elnotra.ui.rest.nga.rules.base;

public enum ActionType {

    CAPTURE_CLIP ("action.simple.camera.clip", "", ""),
    /**
     * All four alert presets share one template id and differ only in their inputs text.
     */
    SEND_ALERT_ON_DISARM ("action.rule.alert", "System disarmed", ""),
    SEND_ALERT_ON_ARM_AWAY ("action.rule.alert", "System armed away", ""),
    SEND_ALERT_ON_ARM_STAY ("action.rule.alert", "System armed stay", ""),
    SEND_ALERT_ON_SENSOR_TRIPPED ("action.rule.alert", "Sensor tripped", ""),
    /**
     * Same template id as the action listed for RuleEventType.DOOR_LOCK_DISARM.
     */
    SYSTEM_DISARM ("action.simple.panel.disarm", "Disarm", ""),

    ;

    private final String templateId;
    private final String inputs;
    private final String description;

    ActionType (final String templateId, final String inputs, final String description) {
        this.templateId = templateId;
        this.inputs = inputs;
        this.description = description;
    }

    public final String getDescription() {
        return this.description;
    }

    public final String getInputs() {
        return this.inputs;
    }

    public final String getTemplateId() {
        return templateId;
    }
}
