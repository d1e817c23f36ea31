package com.elnotra.ui.rest.nga.rules.lighting;

import com.elnotra.techdev.rules.core.data.Action;
import com.elnotra.techdev.rules.core.data.Conditional;
import com.elnotra.techdev.rules.core.data.Rule;
import com.elnotra.techdev.rules.core.data.TimeType;
import com.elnotra.techdev.rules.core.data.Trigger;
import com.elnotra.ui.rest.nga.rules.RuleBuilder;
import com.elnotra.ui.rest.nga.rules.RulesUtilities;
import com.elnotra.ui.rest.nga.rules.base.ActionInfo;
import com.elnotra.ui.rest.nga.rules.base.ConditionalInfo;
import com.elnotra.ui.rest.nga.rules.base.ConditionalSetting;
import com.elnotra.ui.rest.nga.rules.base.RuleEventType;
import com.elnotra.ui.rest.nga.rules.base.RuleInfo;
import com.elnotra.ui.rest.nga.rules.base.TriggerInfo;
import com.elnotra.ui.rest.nga.rules.base.TriggerTimeType;
import com.elnotra.ui.rest.nga.util.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class builds the corresponding object for sending to the server according to the rules restful API
 * for WSH lighting device rules
 * 
 * 
 */
public class LightingRuleBuilder extends RuleBuilder {

	/**
	 * Targets one point by mac. In getLightingRuleInfo the inputs are "255" for on and "0" for
	 * off.
	 */
	private ActionInfo buildActionInfoForDimmer(String targetDeviceMac ,String actionDescription,String actionInputs){
		ActionInfo ai = new ActionInfo();
		ai.setTemplateId("action.simple.light.dimmer");
		ai.setMediaType("light/dimmer");
		ai.setTargetType("point");
		ai.setInstanceId(targetDeviceMac);
		ai.setDescription(actionDescription);
		ai.setInputs(actionInputs);
		return ai;
	}
	
	/**
	 * In getLightingRuleInfo the inputs are "1" for on and "0" for off.
	 */
	private ActionInfo buildActionInfoForSwitch(String targetDeviceMac ,String actionDescription,String actionInputs){
		ActionInfo ai = new ActionInfo();
		ai.setTemplateId("action.simple.light.boolean");
		ai.setMediaType("light/boolean");
		ai.setTargetType("point");
		ai.setInstanceId(targetDeviceMac);
		ai.setDescription(actionDescription);
		ai.setInputs(actionInputs);
		return ai;
	}

	/**
	 * Only the first trigger template id of the event type is used. Days are always all seven in
	 * this exact order, which getConditionalTriggersForLightingDevice relies on to recognize the
	 * trigger again. triggerTime may be null when only an offset was given.
	 */
	private TriggerInfo buildTriggerInfo(RuleEventType eventType, String triggerDescription , String triggerMode, Long triggerTime, TriggerTimeType startTimeType,Long offset) {
		TriggerInfo ti = new TriggerInfo();
		ti.setTemplateId(eventType.getTriggerTemplateIds().get(0));
		ti.setDescription(triggerDescription);
		ti.setDays("MON,TUE,WED,THU,FRI,SAT,SUN");
		ti.setTimeType(startTimeType);
		ti.setStartTime(triggerTime);
		ti.setOffset(offset);
		ti.setModes(triggerMode);
		return ti;
	}

	/**
	 * Get existing conditional actions for a specific device in the specified conditional info object
	 * 
	 * @param conditional
	 *            the conditional info object
	 * @param lightingDeviceMac
	 *            the mac address of the targeted device
	 * @param actionTemplates
	 *            the accepted action template ids
	 * @return the list of actions
	 */
	private List<Action> getConditionalActionsForLightingDevice(Conditional conditional, String lightingDeviceMac, List<String> actionTemplates) {
		// Returns null, not an empty list, when any input is missing. An action matches only if
		// its template is accepted and its instance ids string equals the mac exactly.
		List<Action> actions = null;
		if (conditional != null && conditional.getActions() != null && !Utilities.isEmpty(conditional.getActions().getAction()) && !Utilities.isEmpty(actionTemplates)
				&& !Utilities.isEmpty(lightingDeviceMac)) {
			actions = new ArrayList<Action>();
			for (Action a : conditional.getActions().getAction()) {
				if (actionTemplates.contains(a.getTemplateId())) {
					if (a.getInstanceIds().equals(lightingDeviceMac)) {
						actions.add(a);
					}
				}
			}
		}
		return actions;
	}

	/**
	 * Get existing daily time of day triggers in the specified conditional info object
	 * 
	 * @param conditional
	 *            the conditional info object
	 * @return the list of triggers
	 */
	private List<Trigger> getConditionalTriggersForLightingDevice(Conditional conditional) {
		List<Trigger> triggers = null;
		if (conditional != null && conditional.getTriggers() != null && !Utilities.isEmpty(conditional.getTriggers().getTrigger())) {
			triggers = new ArrayList<Trigger>();
			for (Trigger t : conditional.getTriggers().getTrigger()) {
				// The days string must match exactly. A trigger with fewer days or a different
				// order is not recognized as a daily schedule.
				if ("trigger.simple.schedule.timeofday".equals(t.getTemplateId()) && "MON,TUE,WED,THU,FRI,SAT,SUN".equals(t.getDays())) {
					triggers.add(t);
				}
			}
		}
		return triggers;
	}

	@Override
	public Action buildAction(String ruleDescription , ActionInfo action) {
		Action a = null;
		if (!Utilities.isEmpty(action)) {
			a = new Action();
			a.setTemplateId(action.getTemplateId());
			a.setDescription(action.getDescription());
			a.setMediaType(action.getMediaType());
			a.setTargetType(action.getTargetType());
			a.setInstanceIds(action.getInstanceId());
			a.setInputs(action.getInputs());
			// The action runs without a delay.
			a.setSleepBefore(0L);

			a.setInputs(action.getInputs()); 
		}
		return a;
	}

	@Override
	public Trigger buildTrigger(String ruleDescription, TriggerInfo trigger) {
		Trigger t = null ; 
		if(trigger != null)
		{
			t = new Trigger();
			t.setTemplateId(trigger.getTemplateId());
			t.setDescription(trigger.getDescription());
			// trigger.getTimeType() must not be null here, or this line throws
			// NullPointerException.
			t.setStartType(TimeType.fromValue(trigger.getTimeType().getServerValue()));
			// The server start time field carries the clock time only for TIME_OF_DAY. For every
			// other type it carries the offset instead.
			t.setStartTime(t.getStartType() == TimeType.TIME_OF_DAY ? trigger.getStartTime() : trigger.getOffset());
			t.setModes(trigger.getModes());
			t.setDays(trigger.getDays());
		}
		return t;
	}

	@Override
	public Rule createRule(String description , RuleInfo ruleInfo) {
		Rule rule = null;
		// Only LightingRuleInfo is accepted; any other RuleInfo yields null.
		if (!Utilities.isEmpty(ruleInfo) && ruleInfo instanceof LightingRuleInfo) {
			rule = new Rule();
			rule.setDescription(ruleInfo.getDescription());
			rule.setTemplateId(ruleInfo.getTemplateId());
			rule.setConditionals(buildRuleConditionals(description, ruleInfo));
		}
		return rule;
	}

	/**
	 * Creates and initiate a LightingRuleInfo object using the arguments
	 *
	 * @param targetDeviceMac
	 *            the mac address of the targeted light device
	 * @param lightingScheduleEventType
	 *            the lighting schedule device rule type
	 * 
	 * @return a new lighting schedule device LightingRuleInfo, or null if targetDeviceMac is empty
	 */
	public LightingRuleInfo getLightingRuleInfo(String targetDeviceMac,	RuleEventType lightingScheduleEventType, boolean enableOnHome, boolean enableOnAway , Long onTime, Long offTime, TriggerTimeType onTimeType,TriggerTimeType offTimeType,Long onOffset, Long offOffset, boolean isDimmer) {
		LightingRuleInfo ruleInfo = null;
		if (!Utilities.isEmpty(targetDeviceMac)) {
			
			ruleInfo = new LightingRuleInfo();
			ruleInfo.setTemplateId(lightingScheduleEventType.getRuleTemplateId());
			// The timestamp suffix makes each description unique. getRuleForDevice later finds the
			// rule by this prefix alone.
			ruleInfo.setDescription(lightingScheduleEventType.getRuleDescriptionPrefix() + System.currentTimeMillis());
			List<ConditionalSetting> conditionals = new ArrayList<ConditionalSetting>();
			ruleInfo.setRuleConditionals(conditionals);
			// One conditional is built per returned mode for each of the on and off parts. For
			// example, two modes with both on and off settings give four conditionals.
			List<String> modes = RulesUtilities.getTriggerModes(enableOnHome, enableOnAway);
			
			// The on part is built when either an absolute time or an offset is given.
			if(onTime!=null || onOffset!=null){
				for(String mode:modes){
					ConditionalSetting condSetting = new ConditionalSetting();
					conditionals.add(condSetting);
					
					ConditionalInfo condInfo = new ConditionalInfo();
					condInfo.setTemplateId(lightingScheduleEventType.getConditionalTemplateIds().get(0));
					condInfo.setDescription("Con$WSH-SwitchSchedule-TurnOnTheSwitch-" + mode + "-" +  System.currentTimeMillis());
					condSetting.setConditionalInfo(condInfo);
					
					TriggerInfo openClosedTriggerInfo = buildTriggerInfo(lightingScheduleEventType, "Lighting schedule - turn ON", mode, onTime, onTimeType, onOffset);
					condSetting.setTriggers(Collections.singletonList(openClosedTriggerInfo));

					condSetting.setActions(new ArrayList<ActionInfo>());

					ActionInfo action = isDimmer?buildActionInfoForDimmer(targetDeviceMac, "Turn ON the light", "255"):buildActionInfoForSwitch(targetDeviceMac, "Turn ON the light", "1");
					condSetting.setActions(Collections.singletonList(action));
				}
			}
			
			// The off part follows the same rule as the on part, independently of it.
			if(offTime!=null || offOffset!=null){
				for(String mode:modes){
					ConditionalSetting condSetting = new ConditionalSetting();
					conditionals.add(condSetting);
					ConditionalInfo condInfo = new ConditionalInfo();
					condInfo.setTemplateId(lightingScheduleEventType.getConditionalTemplateIds().get(0));
					condInfo.setDescription("Con$WSH-SwitchSchedule-TurnOffTheSwitch-" + mode + "-" +  System.currentTimeMillis());
					condSetting.setConditionalInfo(condInfo);

					TriggerInfo openClosedTriggerInfo = buildTriggerInfo(lightingScheduleEventType, "Lighting schedule - turn OFF", mode, offTime, offTimeType, offOffset);
					condSetting.setTriggers(Collections.singletonList(openClosedTriggerInfo));

					ActionInfo action = isDimmer?buildActionInfoForDimmer(targetDeviceMac, "Turn OFF the light", "0"): buildActionInfoForSwitch(targetDeviceMac, "Turn OFF the light", "0");
					condSetting.setActions(Collections.singletonList(action));
				}
			}
		}
		
		// setTimeValues runs only when a rule was built; an empty mac returns null.
		if(ruleInfo!=null)
			ruleInfo.setTimeValues();
		return ruleInfo;
	}

	/**
	 * Return the lighting schedule device rule: a daily time of day schedule that turns the light on or off
	 * 
	 * @param lightingScheduleEventType
	 *            the lighting schedule device rule type
	 * @param rules
	 *            the list of rules to look into
	 * @param lightingDeiceMac
	 *            the mac address of the lighting device
	 * @return the lighting schedule device rule if exists among the specified rules, otherwise null
	 */
	@Override
	public Rule getRuleForDevice(RuleEventType lightingScheduleEventType, List<Rule> rules, String lightingDeiceMac) {
		Rule rule = null;
		if (!Utilities.isEmpty(rules) && !Utilities.isEmpty(lightingDeiceMac)) {
			for (Rule r : rules) {
				// Each rule must have a non-null description. Action templates always come from
				// LIGHTING_SCHEDULE, whatever event type is passed. The first prefix match is
				// returned if one of its conditionals has both a daily time-of-day trigger and an
				// action on this device.
				if (r.getDescription().startsWith(lightingScheduleEventType.getRuleDescriptionPrefix())) {
					for (Conditional cond : r.getConditionals().getConditional()) {
						List<Trigger> triggers = getConditionalTriggersForLightingDevice(cond);
						if(Utilities.isEmpty(triggers))
							continue;
						
						List<Action> actions = getConditionalActionsForLightingDevice(cond, lightingDeiceMac, RuleEventType.LIGHTING_SCHEDULE.getActionTemplateIds());
						if(Utilities.isEmpty(actions))
							continue;

						return r;
					}
				}
			}
		}
		// Reached only when no rule matches, so the result is null.
		return rule;
	}
}
