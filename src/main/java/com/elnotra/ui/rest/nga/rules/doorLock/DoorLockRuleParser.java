package com.elnotra.ui.rest.nga.rules.doorLock;

import com.elnotra.techdev.rules.core.data.Action;
import com.elnotra.techdev.rules.core.data.Conditional;
import com.elnotra.techdev.rules.core.data.Rule;
import com.elnotra.techdev.rules.core.data.Trigger;
import com.elnotra.ui.rest.nga.resources.UIResource;
import com.elnotra.ui.rest.nga.rules.RulesUtilities;
import com.elnotra.ui.rest.nga.rules.base.ConditionalSetting;
import com.elnotra.ui.rest.nga.rules.base.RuleEventType;
import com.elnotra.ui.rest.nga.rules.base.SimpleRuleInfo;
import com.elnotra.ui.rest.nga.util.Utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns stored rules into door lock rule info for the quick rules screens.
 */
public class DoorLockRuleParser {

    /*
     * Looks up the quick rule of the given event type for a device, or returns an
     * empty rule when none exists (null when no device id is given)
     */
    public SimpleRuleInfo getDoorLockChimeRuleInfo(RuleEventType eventType, UIResource.UIState cs, String devId) {
        SimpleRuleInfo lightRule = null;
        if (!Utilities.isEmpty(devId)) {
            lightRule = (SimpleRuleInfo) cs.getQaasRules().getQAASRule(eventType, devId);
            if (lightRule == null) {
                lightRule = new SimpleRuleInfo();
            }
        } else {
            lightRule = null;
        }
        return lightRule;
    }

    /**
     * A null rule or one with no conditionals gives an empty model. If any conditional fails to
     * build or is not OK, the whole result is null.
     */
    public DoorLockRuleInfo getDoorLockDisarmRuleInfo(Rule rule) {
        DoorLockRuleInfo returnModel = new DoorLockRuleInfo();

        if (rule != null && !Utilities.isEmpty(rule.getConditionals().getConditional())) {

            // set up our base model structure and populate our rule conditionals
            returnModel.setRuleConditionals(new ArrayList<ConditionalSetting>());

            for (Conditional c : rule.getConditionals().getConditional()) {

                List<Trigger> triggers = c.getTriggers().getTrigger();
                List<Action> actions = c.getActions().getAction();

                // create our conditional setting
                ConditionalSetting newObj = RulesUtilities.buildConditionalSetting(c.getTemplateId(), c.getDescription(), triggers,
                        actions, false);

                // add conditional to collection
                if (newObj != null && newObj.isConditionalOk()) {
                    returnModel.getRuleConditionals().add(newObj);
                } else {
                    // One bad conditional rejects the whole rule rather than returning a partial
                    // model, so callers must handle null.
                    return null;
                }

            }

            // update our QAAS modes based on the triggers of our conditionals
            returnModel.setRuleQAASModes();

            // build out our data for rule
            if (!returnModel.getRuleConditionals().isEmpty()) {
                // Template id and description are copied only when at least one conditional was
                // kept. The QAAS modes above must be computed after all conditionals are added.
                returnModel.setTemplateId(rule.getTemplateId());
                returnModel.setDescription(rule.getDescription());
            }
        }

        return returnModel;
    }


    /**
     * Same lookup as the chime variant, but it casts the stored rule to DoorLockRuleInfo, so a
     * stored rule of another type throws ClassCastException. An empty id gives null, and a missing
     * rule gives a new empty model.
     */
    public DoorLockRuleInfo getDoorLockDisarmRuleInfo(RuleEventType eventType, UIResource.UIState cs, String devId) {
        DoorLockRuleInfo lightRule = null;
        if (!Utilities.isEmpty(devId)) {
            lightRule = (DoorLockRuleInfo) cs.getQaasRules().getQAASRule(eventType, devId);
            if (lightRule == null) {
                lightRule = new DoorLockRuleInfo();
            }
        } else {
            lightRule = null;
        }
        return lightRule;
    }

}
