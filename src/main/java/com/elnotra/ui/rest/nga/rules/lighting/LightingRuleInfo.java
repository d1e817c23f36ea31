/*
 * Holds a lighting schedule rule in UI form: beside the conditionals kept by SimpleRuleInfo it
 * stores an optional start and an optional end trigger, each as a time type, an offset and a time.
 * setTimeValues fills these fields by scanning conditional descriptions for fixed markers.
 * setRuleQAASModes derives the home and away flags from all triggers, so both methods need the
 * conditionals to be set first. getDeviceId reads the device from the first action, and
 * isRuleAwayEnabled replaces the away test with a check on the exact set of trigger modes.
 */
package com.elnotra.ui.rest.nga.rules.lighting;

import com.elnotra.ui.rest.nga.rules.RulesUtilities;
import com.elnotra.ui.rest.nga.rules.base.ActionInfo;
import com.elnotra.ui.rest.nga.rules.base.ConditionalSetting;
import com.elnotra.ui.rest.nga.rules.base.SimpleRuleInfo;
import com.elnotra.ui.rest.nga.rules.base.TriggerInfo;
import com.elnotra.ui.rest.nga.rules.base.TriggerTimeType;
import com.elnotra.ui.rest.nga.util.Utilities;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The Class LightingRuleInfo.
 * 
 */
public class LightingRuleInfo extends SimpleRuleInfo {
     
    /**
     * Both flags stay false until setTimeValues finds a conditional with the matching marker, and
     * nothing here sets them back to false.
     */
    private boolean startEnabled;
    private boolean endEnabled;
    
    /**
     * Start values are copied from the first trigger of the start conditional and stay null when
     * there is none; the end fields below work the same way.
     */
    private TriggerTimeType startTimeType;
    private Long startOffset;
    private Long startTime;
    
    private TriggerTimeType endTimeType;
    private Long endOffset;
    private Long endTime;
    
    
    @Override
    public String getDeviceId() {
        // The device is the instance id of the first action in the first conditional, or null when
        // there are no conditionals or that conditional has no actions.
        if (!Utilities.isEmpty(getRuleConditionals())
                && !Utilities.isEmpty(getRuleConditionals().get(0).getActions())) {
            return getRuleConditionals().get(0).getActions().get(0).getInstanceId();
        }
        return null;
    }

    public Long getEndOffset() {
        return endOffset;
    }

    public Long getEndTime() {
        return endTime;
    }

    public TriggerTimeType getEndTimeType() {
        return endTimeType;
    }

    public Long getStartOffset() {
        return startOffset;
    }

    public Long getStartTime() {
        return startTime;
    }

    public TriggerTimeType getStartTimeType() {
        return startTimeType;
    }

    public boolean isEndEnabled() {
        return endEnabled;
    }

    @Override
    public boolean isRuleAwayEnabled(List<TriggerInfo> triggers) {
        // Repeated modes collapse, so triggers with modes A, A, B give the set {A, B}. The rule
        // counts as away only if that set has the same size as TRIGGER_AWAY_MODES and every member
        // is in it: {A, B} against away modes {A, B} is true, while {A} or {A, C} is false.
        Set<String> modes = new HashSet<String>();
        for (TriggerInfo ti : triggers) {
            modes.add(ti.getModes());
        }
        if (RulesUtilities.TRIGGER_AWAY_MODES.size() == modes.size()) {
            for (String mode : modes) {
                if (!RulesUtilities.TRIGGER_AWAY_MODES.contains(mode)) {                    
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    public boolean isStartEnabled() {
        return startEnabled;
    }
    
    public void setEndEnabled(boolean endEnabled) {
        this.endEnabled = endEnabled;
    }

    public void setEndOffset(Long endOffset) {
        this.endOffset = endOffset;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public void setEndTimeType(TriggerTimeType endTimeType) {
        this.endTimeType = endTimeType;
    }

    @Override
    public void setRuleQAASModes() {
        // Gathers the triggers of every conditional into one list so the mode checks see the whole
        // rule.
        List<TriggerInfo> triggers = new ArrayList<TriggerInfo>();
        
        if (!Utilities.isEmpty(getRuleConditionals())) {
            for (ConditionalSetting conditionalSetting : getRuleConditionals()) {
                triggers.addAll(conditionalSetting.getTriggers());
            }
        }       
        
        boolean isHomeEnabled = false;
        boolean isAwayEnabled = false;
        // The flags only change from false to true, so the three checks can run in any order; with
        // no triggers both flags stay false and are still written.
        if (!Utilities.isEmpty(triggers)) {
            if (isRuleHomeAndAwayEnabled(triggers)) {
                isHomeEnabled = true;
                isAwayEnabled = true;
            }
            if (isRuleHomeEnabled(triggers)) {
                isHomeEnabled = true;
            }
            if (isRuleAwayEnabled(triggers)) {
                isAwayEnabled = true;
            }
        }
        setHomeEnabled(isHomeEnabled);
        setAwayEnabled(isAwayEnabled);
    }
        
    public void setStartEnabled(boolean startEnabled) {
        this.startEnabled = startEnabled;
    }

    public void setStartOffset(Long startOffset) {
        this.startOffset = startOffset;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public void setStartTimeType(TriggerTimeType startTimeType) {
        this.startTimeType = startTimeType;
    }

    public void setTimeValues() {
        // Expects a non-null conditionals list, and each matching conditional needs at least one
        // trigger because only its first one is read; if several conditionals carry the same
        // marker, the last one wins.
        for (ConditionalSetting conditionalSetting : getRuleConditionals()) {
            if (conditionalSetting.getConditionalInfo().getDescription().contains(
                    "Con$WSH-SwitchSchedule-TurnOnTheSwitch-")) {
                setStartTime(conditionalSetting.getTriggers().get(0).getStartTime());
                setStartTimeType(conditionalSetting.getTriggers().get(0).getTimeType());
                setStartOffset(conditionalSetting.getTriggers().get(0).getOffset());
                setStartEnabled(true);
            } else if (conditionalSetting.getConditionalInfo().getDescription().contains(
                    "Con$WSH-SwitchSchedule-TurnOffTheSwitch-")) {
                setEndTime(conditionalSetting.getTriggers().get(0).getStartTime());
                setEndTimeType(conditionalSetting.getTriggers().get(0).getTimeType());
                setEndOffset(conditionalSetting.getTriggers().get(0).getOffset());
                setEndEnabled(true);
            }
        }
    }
}
