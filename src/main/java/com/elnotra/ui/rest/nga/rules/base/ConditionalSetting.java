/*
 * Groups the triggers, actions and conditional properties of one rule conditional; RuleParser
 * fills one per conditional and keeps a rule only when every one passes isConditionalOk.
 */
package com.elnotra.ui.rest.nga.rules.base;

import com.elnotra.ui.rest.nga.util.Utilities;

import java.util.List;

/**
 * Container for the properties for each conditional and
 * all the information related to a conditional: triggers and actions
 */
public class ConditionalSetting {

    private List<ActionInfo> actions;
    private ConditionalInfo conditionalInfo;
    private List<TriggerInfo> triggers;

    public List<ActionInfo> getActions() {
        return actions;
    }

    public ConditionalInfo getConditionalInfo() {
        return conditionalInfo;
    }

    public List<TriggerInfo> getTriggers() {
        return triggers;
    }

    /**
     * True only when both the trigger and action lists are non-empty as judged by
     * Utilities.isEmpty; a false result makes RuleParser drop the whole rule.
     */
    public boolean isConditionalOk() {
        return !Utilities.isEmpty(triggers) && !Utilities.isEmpty(actions);
    }

    public void setActions(final List<ActionInfo> actions) {
        this.actions = actions;
    }

    public void setConditionalInfo(final ConditionalInfo conditionalInfo) {
        this.conditionalInfo = conditionalInfo;
    }

    public void setTriggers(final List<TriggerInfo> triggers) {
        this.triggers = triggers;
    }
}
