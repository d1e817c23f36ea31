/*
 * Turns a rules-engine Rule into a SimpleRuleInfo, converting each conditional through
 * RulesUtilities.buildConditionalSetting and then deriving the home and away flags from the
 * collected triggers.
 */
package com.elnotra.ui.rest.nga.rules.base;

import com.elnotra.techdev.rules.core.data.Conditional;
import com.elnotra.techdev.rules.core.data.Rule;
import com.elnotra.ui.rest.nga.rules.RulesUtilities;
import com.elnotra.ui.rest.nga.util.Utilities;

import java.util.ArrayList;

/**
 * Parse a Rule object into a RuleInfo
 */
public class RuleParser {

    public SimpleRuleInfo getSimpleRuleInfo (final Rule nonNullRule) {
        SimpleRuleInfo ruleInfo = null;

        // A null rule or one without conditionals yields null.
        if (nonNullRule != null && !Utilities.isEmpty(nonNullRule.getConditionals().getConditional())) {
            ruleInfo = new SimpleRuleInfo();
            ruleInfo.setRuleConditionals(new ArrayList<>());
            for (Conditional conditional : nonNullRule.getConditionals().getConditional()) {
                final ConditionalSetting conditionalSetting = RulesUtilities.buildConditionalSetting(conditional.getTriggers().getTrigger(), conditional.getActions().getAction(), false);
                // One conditional that fails to build or lacks triggers or actions voids the whole
                // rule: the result becomes null and the loop stops, so a rule of three
                // conditionals with a bad second one yields null, not a partial list.
                if (conditionalSetting != null && conditionalSetting.isConditionalOk()) {
                    ruleInfo.getRuleConditionals().add(conditionalSetting);
                } else {
                    ruleInfo = null;
                    break;
                }
            }
            if (ruleInfo != null){
                //when the simple rules are fetched they will be populated with the modes
                ruleInfo.setRuleQAASModes();
            }
            // Don't take it into account if there are no valid ruleConditionals
            if (ruleInfo != null && !ruleInfo.getRuleConditionals().isEmpty()) {
                ruleInfo.setTemplateId(nonNullRule.getTemplateId());
                ruleInfo.setDescription(nonNullRule.getDescription());
            }
        }
        return ruleInfo;
    }
}
