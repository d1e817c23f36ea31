/*
 * Converts between notification rule infos and rules-engine objects for alert rules on a device,
 * and finds an existing alert rule in a list. The get...RuleInfo methods assemble a
 * NotificationRuleInfo whose conditionals, triggers and alert actions come from a RuleEventType
 * and a TriggerTypeInfo. createRule turns such an info into a Rule through buildRuleConditionals,
 * which hands off to the superclass. buildTrigger and buildAction map single infos to engine
 * objects with fixed modes and zero sleep. getRuleForDevice and getAlertOnArmRuleForDevice match
 * rules by description prefix, then require a conditional whose trigger targets the device and
 * whose actions send alerts.
 */
package com.elnotra.ui.rest.nga.rules.panel;

import com.elnotra.techdev.rules.core.data.Action;
import com.elnotra.techdev.rules.core.data.Conditional;
import com.elnotra.techdev.rules.core.data.Conditionals;
import com.elnotra.techdev.rules.core.data.Rule;
import com.elnotra.techdev.rules.core.data.Trigger;
import com.elnotra.ui.rest.nga.rules.RuleBuilder;
import com.elnotra.ui.rest.nga.rules.RulesUtilities;
import com.elnotra.ui.rest.nga.rules.base.ActionInfo;
import com.elnotra.ui.rest.nga.rules.base.ConditionalInfo;
import com.elnotra.ui.rest.nga.rules.base.ConditionalSetting;
import com.elnotra.ui.rest.nga.rules.base.RuleEventType;
import com.elnotra.ui.rest.nga.rules.base.RuleInfo;
import com.elnotra.ui.rest.nga.rules.base.TriggerInfo;
import com.elnotra.ui.rest.nga.rules.base.TriggerTypeInfo;
import com.elnotra.ui.rest.nga.util.DeviceId;
import com.elnotra.ui.rest.nga.util.Utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class NotificationRuleBuilder.
 * 
 */
public class NotificationRuleBuilder extends RuleBuilder {
    
    /**
     * Uses the first action template of the event type and puts the alert text into the action's
     * inputs.
     */
    private ActionInfo buildAlertAction(RuleEventType ruleEventType, String inputValue) {
        ActionInfo actionInfo = new ActionInfo();
        actionInfo.setTemplateId(ruleEventType.getActionTemplateIds().get(0));
        actionInfo.setInputs(inputValue);
        return actionInfo;
    }
    
    /**
     * Only reached with a non-empty device id and a NotificationRuleInfo, as checked in
     * buildRuleConditionals.
     */
    private Conditionals buildNotificationRuleConditionals(String deviceId, NotificationRuleInfo ruleInfo) {
        return super.buildSimpleRuleConditionals(deviceId, ruleInfo);
    }
    
    private TriggerInfo buildTriggerInfo(String deviceId, RuleEventType ruleEventType,
            TriggerTypeInfo triggerTypeInfo) {
        // Returns null for an empty device id. Otherwise the trigger takes the event type's first
        // trigger template, targets the device, copies target value and type from triggerTypeInfo,
        // and always uses the first entry of TRIGGER_ALL_MODES.
        TriggerInfo armTrigger = null;
        if (!Utilities.isEmpty(deviceId)) {
            armTrigger = new TriggerInfo();
            armTrigger.setTemplateId(ruleEventType.getTriggerTemplateIds().get(0));
            armTrigger.setInstanceId(deviceId);
            armTrigger.setTargetValue(triggerTypeInfo.getTargetValue());
            armTrigger.setType(triggerTypeInfo.getType());
            armTrigger.setModes(RulesUtilities.TRIGGER_ALL_MODES.get(0));
        }
        return armTrigger;
    }
    
    private boolean isConditionalActionsSendAlerts(Conditional conditional) {
        // True when getConditionalActionSendAlerts returns a non-empty list, that is, when some
        // action has one of the ALERT_ON_DISARM action template ids.
        return !Utilities.isEmpty(getConditionalActionSendAlerts(conditional));
    }
    
    private boolean isConditionalTriggersUsingPanelAsTrigger(Conditional conditional,
            String deviceId, TriggerTypeInfo triggerTypeInfo) {
        // True when at least one trigger has exactly this device as its instance ids and the
        // target value of triggerTypeInfo.
        return !Utilities.isEmpty(getConditionalTriggersUsingPanelAsTrigger(conditional, 
                 deviceId, triggerTypeInfo.getTargetValue()));
    }

    @Override
    public Action buildAction(String resourceId, ActionInfo actionInfo) {
        // Returns null for an empty actionInfo. Sleep-before is always zero, and inputs are copied
        // only when non-empty; otherwise the Action keeps its own default.
        Action action = null;
        if (!Utilities.isEmpty(actionInfo)) {
            action = new Action();
            action.setTemplateId(actionInfo.getTemplateId());
            action.setSleepBefore(0L);
            if (!Utilities.isEmpty(actionInfo.getInputs())) {
                action.setInputs(actionInfo.getInputs());
            }
        }
        return action;
    }

    @Override
    public Conditionals buildRuleConditionals(String deviceId, RuleInfo ruleInfo) {
        // Returns null unless the device id is non-empty and ruleInfo is a non-empty
        // NotificationRuleInfo.
        if (!Utilities.isEmpty(deviceId) && !Utilities.isEmpty(ruleInfo) && 
                ruleInfo instanceof NotificationRuleInfo) {
            return buildNotificationRuleConditionals(deviceId, (NotificationRuleInfo) ruleInfo); 
        }
        return null;
    }

    @Override
    public Trigger buildTrigger(String deviceId, TriggerInfo triggerInfo) {
        // Returns null for an empty triggerInfo. Modes and days never come from triggerInfo: modes
        // is always the first entry of TRIGGER_ALL_MODES and days is always written as an empty
        // string.
        Trigger trigger = null;
        if (!Utilities.isEmpty(triggerInfo)) {
            trigger = new Trigger();
            trigger.setTemplateId(triggerInfo.getTemplateId());
            trigger.setTargetValues(triggerInfo.getTargetValue());
            trigger.setType(triggerInfo.getType());
            trigger.setMediaTypes(triggerInfo.getMediaTypes());
            // An explicit deviceId wins. Without one, the instance id comes from triggerInfo
            // through DeviceId(...).getId(), and only if Utilities.isDeviceIdValid accepts it;
            // otherwise no instance ids are set.
            if (Utilities.isEmpty(deviceId)) {
                if (Utilities.isDeviceIdValid(triggerInfo.getInstanceId())) {
                    deviceId = new DeviceId(triggerInfo.getInstanceId()).getId();
                    trigger.setInstanceIds(deviceId);
                }                
            } else {
                trigger.setInstanceIds(deviceId);
            }
            trigger.setModes(RulesUtilities.TRIGGER_ALL_MODES.get(0));
            trigger.setDays("");
        }
        return trigger;
    }

    @Override
    public Rule createRule(String deviceId, RuleInfo ruleInfo) {
        // Returns null unless ruleInfo is a non-empty NotificationRuleInfo. With an empty deviceId
        // the Rule is still built, but its conditionals are null because buildRuleConditionals
        // returns null in that case.
        Rule rule = null;
        if (!Utilities.isEmpty(ruleInfo) && 
                ruleInfo instanceof NotificationRuleInfo) {
            rule = new Rule();
            rule.setDescription(ruleInfo.getDescription());
            rule.setTemplateId(ruleInfo.getTemplateId());
            rule.setConditionals(buildRuleConditionals(deviceId, ruleInfo));
        }
        return rule;
    }
    
    public Rule getAlertOnArmRuleForDevice(RuleEventType ruleEventType, List<Rule> rules, String deviceId) {
        // Returns the first rule whose description starts with the event's prefix and that has a
        // conditional which both triggers on this device for arm away or arm stay and sends
        // alerts. One such conditional is enough; the other arm state is not required. Returns
        // null for empty rules, an empty device id or no match, and each description read must be
        // non-null.
        if (!Utilities.isEmpty(rules) && !Utilities.isEmpty(deviceId)) {            
            for (Rule rule : rules) {
                if (rule.getDescription().startsWith(ruleEventType.getRuleDescriptionPrefix())) {
                    for (Conditional conditional : rule.getConditionals().getConditional()) {
                        // a trigger uses the device for arm away or arm stay and an action
                        // sends alerts, so this rule is the match
                        if (isConditionalTriggersUsingPanelAsTrigger(conditional, deviceId, 
                                TriggerTypeInfo.ALERT_ON_ARM_AWAY)
                                || isConditionalTriggersUsingPanelAsTrigger(conditional, deviceId,
                                        TriggerTypeInfo.ALERT_ON_ARM_STAY)) {
                            if (isConditionalActionsSendAlerts(conditional)) {
                                return rule;
                            }                            
                        }
                    }
                }
            }

        }
        return null;
    }
    
    /**
     * Gets the conditional action send alerts.
     * 
     * @param conditional the conditional
     * 
     * @return the conditional action send alerts
     */
    public List<Action> getConditionalActionSendAlerts(Conditional conditional) {
        // Returns null when the conditional, its actions wrapper or its action list is empty.
        // Otherwise it returns a list, possibly empty, of the actions whose template id is among
        // the ALERT_ON_DISARM action template ids.
        List<Action> actions = null;
        if (!Utilities.isEmpty(conditional) &&    
            !Utilities.isEmpty(conditional.getActions()) &&
            !Utilities.isEmpty(conditional.getActions().getAction())) {
            actions = new ArrayList<Action>();
            for (Action action : conditional.getActions().getAction()) {
                if (RuleEventType.ALERT_ON_DISARM.getActionTemplateIds().contains(action.getTemplateId())) {
                    actions.add(action);
                }                             
            }
        }
        return actions;
    }
    
    /**
     * Gets the conditional triggers using panel as trigger.
     * 
     * @param conditional the conditional
     * @param deviceId the device id
     * @param targetValue the target value
     * 
     * @return the conditional triggers using panel as trigger
     */
    public List<Trigger> getConditionalTriggersUsingPanelAsTrigger(Conditional conditional,
            String deviceId, String targetValue) {
        // Never returns null: a conditional without triggers gives an empty list. A trigger
        // matches only when its instance ids equal deviceId and its target values equal
        // targetValue, both compared as whole strings with equals, so each trigger's instance ids
        // must be non-null.
        List<Trigger> triggers = new ArrayList<Trigger>();
        if (!Utilities.isEmpty(conditional) &&
            !Utilities.isEmpty(conditional.getTriggers()) && 
            !Utilities.isEmpty(conditional.getTriggers().getTrigger())) {
            for (Trigger trigger : conditional.getTriggers().getTrigger()) {
                if (trigger.getInstanceIds().equals(deviceId) && 
                        trigger.getTargetValues().equals(targetValue)) {
                    triggers.add(trigger);
                }
            }
        }
        return triggers;
    }

    /**
     * Gets the notification rule info.
     * 
     * @param deviceId the device id
     * @param ruleEventType the rule event type
     * @param triggerTypeInfo the trigger type info
     * @param descriptionPrefix the description prefix
     * @param inputValue the input value
     * 
     * @return the notification rule info
     */
    public NotificationRuleInfo getNotificationRuleInfo(String deviceId, 
            RuleEventType ruleEventType, TriggerTypeInfo triggerTypeInfo, 
            String descriptionPrefix, String inputValue) {
        // Returns null for an empty deviceId. Otherwise it builds a rule with one conditional
        // holding one trigger on the device and one alert action carrying inputValue, and records
        // that trigger's target value as the rule's only arm state.
        NotificationRuleInfo notificationRuleInfo = null;
        if (!Utilities.isEmpty(deviceId)) {
            notificationRuleInfo = new NotificationRuleInfo();
            notificationRuleInfo.addTriggerArmState(triggerTypeInfo.getTargetValue());
            notificationRuleInfo.setTemplateId(ruleEventType.getRuleTemplateId());
            // The rule and the conditional descriptions each get the current time in milliseconds
            // appended, from two separate clock reads, so their suffixes can differ.
            notificationRuleInfo.setDescription(ruleEventType.getRuleDescriptionPrefix() + 
                    System.currentTimeMillis());
            ConditionalInfo conditionalInfo = new ConditionalInfo();
            conditionalInfo.setTemplateId(ruleEventType.getConditionalTemplateIds().get(0));
            conditionalInfo.setDescription(descriptionPrefix + System.currentTimeMillis());
            
            List<ConditionalSetting> conditionalSettings = new ArrayList<ConditionalSetting>();
            ConditionalSetting condition = new ConditionalSetting();  
            condition.setConditionalInfo(conditionalInfo);
            // The conditional goes into the list before it is filled; the list holds the same
            // object, so the triggers and actions added below still end up in the rule.
            conditionalSettings.add(condition);    
            notificationRuleInfo.setRuleConditionals(conditionalSettings);             
            condition.setConditionalInfo(conditionalInfo);                
            condition.setTriggers(new ArrayList<TriggerInfo>());                
            TriggerInfo trigger = new TriggerInfo();
            trigger.setTemplateId(ruleEventType.getTriggerTemplateIds().get(0));
            trigger.setInstanceId(deviceId);
            trigger.setTargetValue(triggerTypeInfo.getTargetValue());
            trigger.setType(triggerTypeInfo.getType());
            trigger.setModes(RulesUtilities.TRIGGER_ALL_MODES.get(0));
            // Unlike buildTriggerInfo, this trigger also carries the user type of triggerTypeInfo.
            trigger.setUserType(triggerTypeInfo.getUserType());
            
            condition.getTriggers().add(trigger);
            ActionInfo actionInfo = new ActionInfo();
            actionInfo.setTemplateId(ruleEventType.getActionTemplateIds().get(0));
            actionInfo.setInputs(inputValue);  
            condition.setActions(new ArrayList<ActionInfo>());                
            condition.getActions().add(actionInfo);
        }
        
        return notificationRuleInfo;
    }
    
    public NotificationRuleInfo getNotificationRuleInfoForArm(String deviceId,
            RuleEventType ruleEventType, TriggerTypeInfo triggerTypeInfo, String descriptionPrefix,
            String inputValue) {
        // Returns null for an empty deviceId. Otherwise it builds two conditionals on the device,
        // one triggered through ALERT_ON_ARM_AWAY and one through ALERT_ON_ARM_STAY, each with a
        // single alert action and fixed text. The triggers come from those two constants whatever
        // triggerTypeInfo is passed.
        NotificationRuleInfo notificationRuleInfo = null;
        if (!Utilities.isEmpty(deviceId)) {
            notificationRuleInfo = new NotificationRuleInfo();
            notificationRuleInfo.setTemplateId(ruleEventType.getRuleTemplateId());
            notificationRuleInfo.setDescription(ruleEventType.getRuleDescriptionPrefix() + System.currentTimeMillis());
            
            List<ConditionalSetting> conditionalSettings = new ArrayList<ConditionalSetting>();
            ConditionalSetting condition = new ConditionalSetting();  
            notificationRuleInfo.setRuleConditionals(conditionalSettings);             
            conditionalSettings.add(condition);
            ConditionalInfo conditionalInfo = new ConditionalInfo();
            conditionalInfo.setTemplateId(ruleEventType.getConditionalTemplateIds().get(0));
            conditionalInfo.setDescription("Send alert when system is armed away" + System.currentTimeMillis());
            condition.setConditionalInfo(conditionalInfo);
            
            TriggerInfo trigger = buildTriggerInfo(deviceId, ruleEventType, 
                    TriggerTypeInfo.ALERT_ON_ARM_AWAY);             
            condition.setTriggers(new ArrayList<TriggerInfo>());                
            condition.getTriggers().add(trigger);            
            // Arm states get triggerTypeInfo's target value here and the stay target value below;
            // addTriggerArmState drops duplicates, so passing ALERT_ON_ARM_STAY records a single
            // state.
            notificationRuleInfo.addTriggerArmState(triggerTypeInfo.getTargetValue());                        
            
            ActionInfo action = buildAlertAction(ruleEventType, "System armed away");
            condition.setActions(new ArrayList<ActionInfo>());                
            condition.getActions().add(action);
            
            ConditionalSetting condition1 = new ConditionalSetting();
            ConditionalInfo conditionalInfo1 = new ConditionalInfo();
            conditionalInfo1.setTemplateId(ruleEventType.getConditionalTemplateIds().get(0));
            conditionalInfo1.setDescription("Send alert when system is armed stay" + System.currentTimeMillis());
            condition1.setConditionalInfo(conditionalInfo1);
            
            trigger = buildTriggerInfo(deviceId, ruleEventType, TriggerTypeInfo.ALERT_ON_ARM_STAY);             
            condition1.setTriggers(new ArrayList<TriggerInfo>());                
            condition1.getTriggers().add(trigger);            
            notificationRuleInfo.addTriggerArmState(TriggerTypeInfo.ALERT_ON_ARM_STAY.getTargetValue());                        
            
            ActionInfo action1 = buildAlertAction(ruleEventType, "System armed stay");
            condition1.setActions(new ArrayList<ActionInfo>());                
            condition1.getActions().add(action1);
            
            // Unlike the first conditional, this one is added to the list only after it is fully
            // built.
            conditionalSettings.add(condition1);
        }
        return notificationRuleInfo;
    }
    
    /**
     * Gets the rule for device.
     * 
     * @param ruleEventType the rule event type
     * @param rules the rules
     * @param deviceId the device id
     * 
     * @return the rule for device
     */
    @Override
    public Rule getRuleForDevice(RuleEventType ruleEventType, List<Rule> rules, 
            String deviceId) {
        // Returns null for empty rules or an empty device id. ALERT_ON_ARM goes to
        // getAlertOnArmRuleForDevice because it matches two trigger types.
        if (!Utilities.isEmpty(rules) && !Utilities.isEmpty(deviceId)) {
            if (RuleEventType.ALERT_ON_ARM.equals(ruleEventType)) {
                return getAlertOnArmRuleForDevice(ruleEventType, rules, deviceId);
            }
            // Every other event type needs a TriggerTypeInfo constant with the same name, looked
            // up through valueOf. The device trigger and the alert action must sit in the same
            // conditional, and the first such rule in list order is returned.
            for (Rule rule : rules) {
                if (rule.getDescription().startsWith(ruleEventType.getRuleDescriptionPrefix())) {                    
                    for (Conditional conditional : rule.getConditionals().getConditional()) {
                        // a trigger uses the device and an action sends alerts,
                        // so this rule is the match
                        if (isConditionalTriggersUsingPanelAsTrigger(conditional, deviceId, 
                               TriggerTypeInfo.valueOf(ruleEventType.name())) && 
                               isConditionalActionsSendAlerts(conditional)) {                            
                            return rule;
                        }
                    }
                }
            }
        }
        return null;
    }
}
