/*
 * Holds a door-lock quick rule and adds two flags saying whether its triggers fire in armed-stay
 * and armed-away modes. setRuleQAASModes gathers the triggers of every rule conditional into one
 * list. It derives both flags from that list through the three scanning helpers and stores them
 * through the setters. Until it runs, the flags keep their default false unless set directly, so
 * the conditionals must be populated before calling it.
 */
package com.elnotra.ui.rest.nga.rules.doorLock;

import com.elnotra.ui.rest.nga.rules.RulesUtilities;
import com.elnotra.ui.rest.nga.rules.base.ConditionalSetting;
import com.elnotra.ui.rest.nga.rules.base.SimpleRuleInfo;
import com.elnotra.ui.rest.nga.rules.base.TriggerInfo;
import com.elnotra.ui.rest.nga.util.Utilities;

import java.util.ArrayList;
import java.util.List;

public class DoorLockRuleInfo extends SimpleRuleInfo {

    private boolean armedAwayEnabled;
    private boolean armedStayEnabled;

    public boolean isArmedAwayEnabled() {
        return armedAwayEnabled;
    }

    public boolean isArmedStayEnabled() {
        return armedStayEnabled;
    }

    /**
     * Stops at the first trigger whose modes value is in TRIGGER_ARMED_AWAY; an empty list gives
     * false. The two helpers below use the same shape against other mode sets.
     */
    protected boolean isRuleArmedAwayEnabled(List<TriggerInfo> ruleTriggers) {
        boolean armedAwayEnabled = false;
        for (TriggerInfo trigger : ruleTriggers) {
            if (RulesUtilities.TRIGGER_ARMED_AWAY.contains(trigger.getModes())) {
                armedAwayEnabled = true;
                break;
            }
        }
        return armedAwayEnabled;
    }

    /**
     * A match here means the trigger covers both modes, so the caller uses it to seed both flags
     * at once.
     */
    protected boolean isRuleArmedStayAndAwayEnabled(List<TriggerInfo> ruleTriggers) {
        boolean armedStayArmedAwayEnabled = false;
        for (TriggerInfo trigger : ruleTriggers) {
            if (RulesUtilities.TRIGGER_ARMED_STAY_ARMED_AWAY.contains(trigger.getModes())) {
                armedStayArmedAwayEnabled = true;
                break;
            }
        }
        return armedStayArmedAwayEnabled;
    }

    protected boolean isRuleArmedStayEnabled(List<TriggerInfo> ruleTriggers) {
        boolean armedStayEnabled = false;
        for (TriggerInfo trigger : ruleTriggers) {
            if (RulesUtilities.TRIGGER_ARMED_STAY.contains(trigger.getModes())) {
                armedStayEnabled = true;
                break;
            }
        }
        return armedStayEnabled;
    }

    public void setArmedAwayEnabled(boolean armedAwayEnabled) {
        this.armedAwayEnabled = armedAwayEnabled;
    }

    public void setArmedStayEnabled(boolean armedStayEnabled) {
        this.armedStayEnabled = armedStayEnabled;
    }

    @Override
    public void setRuleQAASModes() {
        boolean armedStayEnabled = false;
        boolean armedAwayEnabled = false;

        List<TriggerInfo> ruleTriggers = new ArrayList<TriggerInfo>();

        // With null or empty conditionals no triggers are collected, and both flags end up false.
        if (!Utilities.isEmpty(this.getRuleConditionals())) {
            for (ConditionalSetting cs : this.getRuleConditionals()) {
                ruleTriggers.addAll(cs.getTriggers());
            }
        }

        if (!Utilities.isEmpty(ruleTriggers)) {
            // The combined check seeds both flags, and the separate checks can only raise a flag,
            // never clear it. For example, triggers matching only TRIGGER_ARMED_STAY give stay
            // true and away false.
            armedStayEnabled = isRuleArmedStayAndAwayEnabled(ruleTriggers);
            armedAwayEnabled = armedStayEnabled;
            if (isRuleArmedStayEnabled(ruleTriggers)) {
                armedStayEnabled = true;
            }
            if (isRuleArmedAwayEnabled(ruleTriggers)) {
                armedAwayEnabled = true;
            }
        }

        // Both setters always run, so a rule with no triggers resets previously set flags to
        // false.
        this.setArmedStayEnabled(armedStayEnabled);
        this.setArmedAwayEnabled(armedAwayEnabled);

    }




}
