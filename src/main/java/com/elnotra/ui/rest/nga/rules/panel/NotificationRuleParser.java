/*
 * Turns a stored rules-engine Rule into a NotificationRuleInfo by converting each conditional
 * through the three-argument RulesUtilities.buildConditionalSetting, then derives the rule's arm
 * states from the converted triggers.
 */
package com.elnotra.ui.rest.nga.rules.panel;

import com.elnotra.techdev.rules.core.data.Conditional;
import com.elnotra.techdev.rules.core.data.Rule;
import com.elnotra.ui.rest.nga.rules.RulesUtilities;
import com.elnotra.ui.rest.nga.rules.base.ConditionalSetting;
import com.elnotra.ui.rest.nga.util.Utilities;

import java.util.ArrayList;

public class NotificationRuleParser {

    /**
     * Gets the notification rule.
     * 
     * @param rule the rule
     * 
     * @return the notification rule
     */
    public NotificationRuleInfo getNotificationRule(Rule rule) {
        // Unlike the lighting parser, this returns null, not a blank info, for a null rule or a
        // rule with no conditionals; rule.getConditionals() must be non-null.
        NotificationRuleInfo notificationRule = null;
        if (rule != null && !Utilities.isEmpty(rule.getConditionals().getConditional())) {
            notificationRule = new NotificationRuleInfo();
            notificationRule.setRuleConditionals(new ArrayList<ConditionalSetting>());
            for (Conditional conditional : rule.getConditionals()
                    .getConditional()) {
                ConditionalSetting conditionalSetting = RulesUtilities.buildConditionalSetting(
                        conditional.getTriggers().getTrigger(), conditional.getActions().getAction(),
                        false);
                // A single conditional that fails to convert or is not OK makes the whole result
                // null.
                if (conditionalSetting != null && conditionalSetting.isConditionalOk()) {
                    notificationRule.getRuleConditionals().add(conditionalSetting);
                } else {
                    notificationRule = null;
                    break;
                }
            }
            if (notificationRule != null && !notificationRule.getRuleConditionals().isEmpty()) {
                notificationRule.setArmStateForRule();
            }
        }
        return notificationRule;
    }
}
