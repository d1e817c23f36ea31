/*
 * Rule view built from a list of conditional settings. Device id and action inputs are read from
 * the first conditional, and the home and away flags are derived from trigger modes by
 * setRuleQAASModes, which RuleParser calls after filling the list. The mode checks compare each
 * trigger's modes string with the sets in RulesUtilities.
 */
package com.elnotra.ui.rest.nga.rules.base;

import com.elnotra.ui.rest.nga.rules.RulesUtilities;
import com.elnotra.ui.rest.nga.util.Utilities;

import java.util.List;

/**
 * Container for the rule properties.
 */
public class SimpleRuleInfo extends RuleInfo {

    private List<ConditionalSetting> ruleConditionals;

    @Override
    public String getActionInputs() {
        // Returns the inputs of the first conditional's first action only when the list, that
        // conditional's actions and the inputs are all non-empty; otherwise the base class's empty
        // string.
        if (!Utilities.isEmpty(getRuleConditionals()) && !Utilities.isEmpty(getRuleConditionals().get(0).getActions()) &&
                !Utilities.isEmpty(getRuleConditionals().get(0).getActions().get(0).getInputs())) {
            return getRuleConditionals().get(0).getActions().get(0).getInputs();
        } else {
            return super.getActionInputs();
        }
    }

    @Override
    public String getDeviceId() {
        if (!Utilities.isEmpty(getRuleConditionals()) && !Utilities.isEmpty(getRuleConditionals().get(0).getActions())) {
            // Rules whose description starts with one of these prefixes, the ones RuleEventType
            // gives to sensor alerts, unlock disarm and the chime-tone kinds, are identified by
            // the first trigger's instance id; all others by the first action's.
            if (!getDescription().startsWith("Rule$WSH-SendNotification-") &&
                    !getDescription().startsWith("Rule$WSH-DisarmSystemOnUnlockKeypad-") &&
                    !getDescription().startsWith("Rule$WSH-PlayChimeToneOnDoorbellPressed-") &&
                    !getDescription().startsWith("Rule$WSH-PlayChimeToneOnSensorTripped-") &&
                    !getDescription().startsWith("Rule$WSH-PlayChimeToneOnCameraMotion-") &&
                    !getDescription().startsWith("Rule$WSH-PlayChimeToneOnGarageDoorOpen-") &&
                    !getDescription().startsWith("Rule$WSH-PlayChimeToneWhenDoorUnlocked-")) {
                return getRuleConditionals().get(0).getActions().get(0).getInstanceId();
            } else {
                return getRuleConditionals().get(0).getTriggers().get(0).getInstanceId();
            }
        } else {
            // Null when there are no conditionals or the first one has no actions.
            return null;
        }
    }

    public List<ConditionalSetting> getRuleConditionals() {
        return ruleConditionals;
    }

    /**
     * True only once two away-mode triggers carry different modes strings: triggers with modes A
     * then B return true, while A then A or a lone A return false.
     */
    protected boolean isRuleAwayEnabled (final List<TriggerInfo> triggers) {
        String previousModes = "";
        for (TriggerInfo trigger : triggers) {
            if (RulesUtilities.TRIGGER_AWAY_MODES.contains(trigger.getModes())) {
                if (!Utilities.isEmpty(previousModes) && !previousModes.equals(trigger.getModes())) {
                    return true;
                }
                previousModes = trigger.getModes();
            }
        }
        return false;
    }

    /**
     * True as soon as any trigger's modes string is in the all-modes set.
     */
    protected boolean isRuleHomeAndAwayEnabled (final List<TriggerInfo> triggers) {
        for (TriggerInfo trigger : triggers) {
            if (RulesUtilities.TRIGGER_ALL_MODES.contains(trigger.getModes())) {
                return true;
            }
        }
        return false;
    }

    protected boolean isRuleHomeEnabled (final List<TriggerInfo> triggers) {
        for (TriggerInfo trigger : triggers) {
            if (RulesUtilities.TRIGGER_HOME_MODES.contains(trigger.getModes())) {
                return true;
            }
        }
        return false;
    }

    public void setRuleConditionals(final List<ConditionalSetting> ruleConditionals) {
        this.ruleConditionals = ruleConditionals;
    }

    /**
     * Resets both flags on every call; at most one of the two ends true unless a conditional has
     * an all-modes trigger.
     */
    public void setRuleQAASModes() {
        boolean homeEnabled = false;
        boolean awayEnabled = false;
        if (!Utilities.isEmpty(ruleConditionals)) {
            for (ConditionalSetting conditional : ruleConditionals) {
                // Conditionals with no triggers are skipped rather than ending the search.
                if (!Utilities.isEmpty(conditional.getTriggers())) {
                    //if one of the conditionals contains ALL trigger to use we can break
                    if (isRuleHomeAndAwayEnabled(conditional.getTriggers())) {
                        setHomeEnabled(true);
                        setAwayEnabled(true);
                        return;
                    }
                    // the first conditional with home or away triggers decides the modes
                    if (isRuleHomeEnabled(conditional.getTriggers())){
                        // Home wins over away within the same conditional because it is checked
                        // first.
                        homeEnabled = true;
                        break;
                    }
                    if (isRuleAwayEnabled(conditional.getTriggers())){
                        awayEnabled = true;
                        break;
                    }
                }
            }
        }
        setHomeEnabled(homeEnabled);
        setAwayEnabled(awayEnabled);
    }
}
