/*
 * Holds a notification rule in UI form together with the distinct arm states its triggers target,
 * in first-seen order. setArmStateForRule rebuilds that list from the conditionals, and the two
 * isAlert... checks classify the rule from it.
 */
package com.elnotra.ui.rest.nga.rules.panel;

import com.elnotra.ui.rest.nga.rules.base.ConditionalSetting;
import com.elnotra.ui.rest.nga.rules.base.SimpleRuleInfo;
import com.elnotra.ui.rest.nga.rules.base.TriggerInfo;
import com.elnotra.ui.rest.nga.util.Utilities;

import java.util.ArrayList;
import java.util.List;

public class NotificationRuleInfo extends SimpleRuleInfo {
    
    private List<String> triggerArmStates = new ArrayList<String>();    
    
    public void addTriggerArmState(String triggerArmState) {
        // Keeps entries distinct, so adding the same state twice has no effect.
        if (!triggerArmStates.contains(triggerArmState)) {
            triggerArmStates.add(triggerArmState);
        };
    }
    
    @Override
    public String getDeviceId() {
        if (!Utilities.isEmpty(getRuleConditionals()) 
                && !Utilities.isEmpty(getRuleConditionals().get(0).getTriggers())) {
            return getRuleConditionals().get(0).getTriggers().get(0).getInstanceId();
        }
        return null;
    }
    
    public boolean isAlertRuleEnabledForArmed() {
        // Requires exactly the two states "away" and "stay": triggers targeting away, stay, away
        // give [away, stay] and true, while adding "off" makes three states and false.
        return triggerArmStates.size() == 2 &&
               triggerArmStates.contains("away")
               && triggerArmStates.contains("stay");
    }
    
    public boolean isAlertRuleEnabledForDisarmed() {
        return triggerArmStates.size() == 1 &&
                "off".equals(triggerArmStates.get(0));
    }
    
    public void setArmStateForRule() {
        // Starts from a new list so states from earlier calls do not linger.
        triggerArmStates = new ArrayList<String>();        
        for (ConditionalSetting conditional : getRuleConditionals()) {
            for (TriggerInfo trigger : conditional.getTriggers()) {
                addTriggerArmState(trigger.getTargetValue());
            }
        }
    }
    
}
