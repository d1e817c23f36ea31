/*
 * Catalogue of the supported rule kinds. Each constant binds a rule type key, the rule template
 * id, a description prefix, and the template ids of the conditionals, triggers and actions the
 * rule is made of. The prefixes are the same strings SimpleRuleInfo.getDeviceId matches against a
 * rule's description, so the two must change together. The getters hand out the stored lists
 * themselves rather than copies, and those lists are shared by every caller of the constant.
 */
package com.elnotra.ui.rest.nga.rules.base;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum RuleEventType {

    /**
     * Most kinds share the rule template rule.simple.event.wsh and the conditional
     * conditional.simple.event.wsh, so the template id alone does not tell them apart; the type
     * key and description prefix do.
     */
    DOORBELL_PRESS ("doorbellPressed", "rule.simple.event.wsh", "Rule$WSH-CaptureClipOnDoorbell-",
            Collections.singletonList("conditional.simple.event.wsh"),
            Collections.singletonList("trigger.simple.event.doorbell.state"),
            Collections.singletonList("action.simple.camera.clip")),

    /**
     * The five chime-tone kinds differ only in trigger template and prefix; their prefixes route
     * SimpleRuleInfo.getDeviceId to the trigger's instance id.
     */
    WSH_DOORBELL_PRESS_PLAY_CHIME_TONE ("WSHDoorbellPressPlayChimeTone", "rule.simple.event.wsh", "Rule$WSH-PlayChimeToneOnDoorbellPressed-",
            Collections.singletonList("conditional.simple.event.wsh"),
            Collections.singletonList("trigger.simple.event.doorbell.state"),
            Collections.singletonList("action.simple.smartchime.play.tone")),

    WSH_CAMERA_MOTION_PLAY_CHIME_TONE ("WSHCameraMotionPlayChimeTone", "rule.simple.event.wsh", "Rule$WSH-PlayChimeToneOnCameraMotion-",
            Collections.singletonList("conditional.simple.event.wsh"),
            Collections.singletonList("trigger.simple.event.motion"),
            Collections.singletonList("action.simple.smartchime.play.tone")),

    WSH_SENSOR_TRIPPED_PLAY_CHIME_TONE ("WSHSensorTrippedPlayChimeTone", "rule.simple.event.wsh", "Rule$WSH-PlayChimeToneOnSensorTripped-",
            Collections.singletonList("conditional.simple.event.wsh"),
            Collections.singletonList("trigger.simple.event.zone.doorwindow"),
            Collections.singletonList("action.simple.smartchime.play.tone")),

    WSH_GDO_OPEN_PLAY_CHIME_TONE ("WSHGdoOpenPlayChimeTone", "rule.simple.event.wsh", "Rule$WSH-PlayChimeToneOnGarageDoorOpen-",
            Collections.singletonList("conditional.simple.event.wsh"),
            Collections.singletonList("trigger.simple.event.barrierOperator.state"),
            Collections.singletonList("action.simple.smartchime.play.tone")),

    WSH_DOOR_UNLOCK_PLAY_CHIME_TONE ("WSHDoorUnlockPlayChimeTone", "rule.simple.event.wsh", "Rule$WSH-PlayChimeToneWhenDoorUnlocked-",
            Collections.singletonList("conditional.simple.event.wsh"),
            Collections.singletonList("trigger.simple.event.lock.lock"),
            Collections.singletonList("action.simple.smartchime.play.tone")),

    CAMERA_MOTION ("motion", "rule.simple.event.wsh", "Rule$WSH-CaptureClipOnMotion-",
            Collections.singletonList("conditional.simple.event.wsh"),
            Collections.singletonList("trigger.simple.event.motion"),
            Collections.singletonList("action.simple.camera.clip")),

    /**
     * This prefix also routes the device id lookup to the trigger; the OnDisarm and OnArm alert
     * prefixes below do not start with it, since the character after SendNotification differs.
     */
    SENSOR ("sensor", "rule.simple.event.wsh", "Rule$WSH-SendNotification-",
            Collections.singletonList("conditional.simple.event.wsh"),
            Collections.singletonList("trigger.simple.event.zone.doorwindow"),
            Collections.singletonList("action.rule.alert")),

    /**
     * The only kind with more than one conditional template: three conditional templates and four
     * action templates setting mode, fan and both setpoints.
     */
    THERMOSTAT ("thermostat", "rule.qaas.thermostat", "Rule$WSH-Thermo-",
            Arrays.asList("conditional.qaas.thermostat.home.awake",
                    "conditional.qaas.thermostat.home.asleep",
                    "conditional.qaas.thermostat.away.awake"),
            Collections.singletonList("trigger.simple.event.zone.doorwindow"),
            Arrays.asList("action.simple.thermostat.mode", "action.simple.thermostat.fan",
                    "action.simple.thermostat.heatsetpoint", "action.simple.thermostat.coolsetpoint")),

    /**
     * Two action templates, arm away and arm stay, under the lock-specific rule and conditional
     * templates that DOOR_LOCK_DISARM also uses.
     */
    DOOR_LOCK ("doorLock", "rule.simple.event.wsh.bylock", "Rule$WSH-ArmSystem-",
            Collections.singletonList("conditional.simple.event.wsh.bylock"),
            Collections.singletonList("trigger.simple.event.lock.lock"),
            Arrays.asList("action.simple.panel.armaway", "action.simple.panel.armstay")),

    DOOR_LOCK_DISARM ("doorLockDisarm", "rule.simple.event.wsh.bylock", "Rule$WSH-DisarmSystemOnUnlockKeypad-",
            Collections.singletonList("conditional.simple.event.wsh.bylock"),
            Collections.singletonList("trigger.simple.event.lock.lock"),
            Collections.singletonList("action.simple.panel.disarm")),

    /**
     * Both alert kinds use the panel arm-state trigger and the action.rule.alert template, which
     * ActionType's alert presets also carry.
     */
    ALERT_ON_DISARM ("alertOnDisarm", "rule.simple.event.wsh", "Rule$WSH-SendNotificationOnDisarm-",
            Collections.singletonList("conditional.simple.event.wsh"),
            Collections.singletonList("trigger.simple.event.panel.armstate"),
            Collections.singletonList("action.rule.alert")),

    ALERT_ON_ARM ("alertOnArm", "rule.simple.event.wsh", "Rule$WSH-SendNotificationOnArm-",
            Collections.singletonList("conditional.simple.event.wsh"),
            Collections.singletonList("trigger.simple.event.panel.armstate"),
            Collections.singletonList("action.rule.alert")),

    /**
     * The two schedule kinds use the daily schedule rule with a time-of-day trigger.
     */
    LIGHTING_SCHEDULE ("lightingSchedule", "rule.simple.schedule.daily", "Rule$WSH-SwitchSchedule-",
            Collections.singletonList("conditional.simple.schedule.daily"),
            Collections.singletonList("trigger.simple.schedule.timeofday"),
            Arrays.asList("action.simple.light.boolean", "action.simple.light.dimmer")),

    CHIME_CHANGE_VOLUME_SCHEDULE ("chimeSchedule", "rule.simple.schedule.daily", "Rule$WSH-ChimeSchedule-",
            Collections.singletonList("conditional.simple.schedule.daily"),
            Collections.singletonList("trigger.simple.schedule.timeofday"),
            Collections.singletonList("action.simple.smartchime.volume"));

    /**
     * Key naming the rule kind, set from the constructor's first argument.
     */
    private final String ruleType;
    private final String ruleTemplateId;
    /**
     * Fixed start of the description given to rules of this kind, ending in a hyphen.
     */
    private final String ruleDescriptionPrefix;
    private final List<String> conditionalTemplateIds;
    private final List<String> triggerTemplateIds;
    private final List<String> actionTemplateIds;

    /**
     * Arguments map in order: type key, rule template id, description prefix, then the
     * conditional, trigger and action template id lists.
     */
    RuleEventType(final String anType, final String rTempId, final String rDes,
                  final List<String> conTempIds, final List<String> triggTempIds, final List<String> actionTempIds) {
        this.ruleType = anType;
        this.ruleTemplateId = rTempId;
        this.ruleDescriptionPrefix = rDes;
        this.conditionalTemplateIds = conTempIds;
        this.triggerTemplateIds = triggTempIds;
        this.actionTemplateIds = actionTempIds;
    }

    /**
     * Returns the stored list; singletonList ones reject changes, and Arrays.asList ones allow
     * replacing elements but not resizing.
     */
    public final List<String> getActionTemplateIds() {
        return this.actionTemplateIds;
    }

    public final List<String> getConditionalTemplateIds() {
        return this.conditionalTemplateIds;
    }

    public final String getRuleDescriptionPrefix() {
        return this.ruleDescriptionPrefix;
    }

    public final String getRuleTemplateId() {
        return this.ruleTemplateId;
    }

    public final String getRuleType() {
        return this.ruleType;
    }

    public final List<String> getTriggerTemplateIds() {
        return this.triggerTemplateIds;
    }
}
