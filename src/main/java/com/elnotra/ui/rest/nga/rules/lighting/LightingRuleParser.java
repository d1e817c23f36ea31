/*
 * Turns a stored rules-engine Rule into a LightingRuleInfo, or fetches the lighting schedule rule
 * already held for a device. Parsing converts each conditional through
 * RulesUtilities.buildConditionalSetting and then derives the mode flags and the start and end
 * times from the converted conditionals.
 */
package com.elnotra.ui.rest.nga.rules.lighting;

import com.elnotra.techdev.rules.core.data.Action;
import com.elnotra.techdev.rules.core.data.Conditional;
import com.elnotra.techdev.rules.core.data.Rule;
import com.elnotra.techdev.rules.core.data.Trigger;
import com.elnotra.ui.rest.nga.resources.UIResource;
import com.elnotra.ui.rest.nga.rules.RulesUtilities;
import com.elnotra.ui.rest.nga.rules.base.ConditionalSetting;
import com.elnotra.ui.rest.nga.rules.base.RuleEventType;
import com.elnotra.ui.rest.nga.util.Utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class LightingRuleParser.
 */
public class LightingRuleParser {
    
    /**
     * Gets the lighting rule info.
     * 
     * @param rule the rule
     * 
     * @return the lighting rule info
     */
    public LightingRuleInfo getLightingRuleInfo(Rule rule) {
        // A null rule, or one with no conditionals, yields this blank info rather than null;
        // rule.getConditionals() itself must be non-null.
        LightingRuleInfo lightingRuleInfo = new LightingRuleInfo();        
        if (rule != null && !Utilities.isEmpty(rule.getConditionals().getConditional())) {
            lightingRuleInfo.setRuleConditionals(new ArrayList<ConditionalSetting>());
                
            for (Conditional conditional :rule.getConditionals().getConditional()) {                             
                List<Trigger> triggers = conditional.getTriggers().getTrigger();
                List<Action> actions = conditional.getActions().getAction();
                ConditionalSetting conditionalSetting = RulesUtilities.buildConditionalSetting(
                        conditional.getTemplateId(), conditional.getDescription(),
                        triggers, actions, true);
                // A single conditional that fails to convert or is not OK rejects the whole rule:
                // the method returns null and stops looping.
                if (conditionalSetting != null && conditionalSetting.isConditionalOk()) {
                    lightingRuleInfo.getRuleConditionals().add(conditionalSetting);
                } else {
                    lightingRuleInfo = null;
                    break;
                }
            }
            if (lightingRuleInfo != null) {
                // Both steps read the conditionals just added, so they must come after the loop.
                lightingRuleInfo.setRuleQAASModes();
                lightingRuleInfo.setTimeValues();
                
                if (!lightingRuleInfo.getRuleConditionals().isEmpty()) {                    
                    lightingRuleInfo.setTemplateId(rule.getTemplateId());
                    lightingRuleInfo.setDescription(rule.getDescription());
                }                
            }
        } 
        return lightingRuleInfo;
    }
    
    /**
     * Gets the lighting rule info.
     * 
     * @param cs the cs
     * @param deviceId the device id
     * 
     * @return the lighting rule info
     */
    public LightingRuleInfo getLightingRuleInfo(UIResource.UIState cs, String deviceId) {
        // Returns null only for an empty deviceId. Otherwise it returns the stored
        // LIGHTING_SCHEDULE rule for that device, or a blank LightingRuleInfo when none is stored,
        // so callers with a device always get an object.
        LightingRuleInfo lightingRuleInfo = null;
        if (!Utilities.isEmpty(deviceId)) {
            lightingRuleInfo = (LightingRuleInfo) cs.getQaasRules().getQAASRule(
                    RuleEventType.LIGHTING_SCHEDULE, deviceId);
            if (lightingRuleInfo == null) {                  
                lightingRuleInfo = new LightingRuleInfo();
            }
        }
        return lightingRuleInfo;
    }    
}
