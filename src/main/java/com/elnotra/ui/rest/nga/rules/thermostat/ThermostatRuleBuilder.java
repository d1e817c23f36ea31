/*
 * Turns a thermostat schedule request into a rule-engine Rule and finds such rules again among
 * stored ones. createRule checks the input, then buildThermoRuleConditionals makes one Conditional
 * for each schedule period that has data, in the order away, wake, day, eve, sleep. Each
 * Conditional gets its actions from buildThermoActions and its triggers from ThermoTriggers
 * through buildThermoTriggers and buildTrigger. For stored rules, getRuleForDevice returns the
 * rule whose description starts with the thermostat prefix and whose schedule conditionals hold a
 * thermostat action for the device, and getThermoActionInfo and getModeStartTime read setpoints
 * and start times back out of a Conditional.
 */
package com.elnotra.ui.rest.nga.rules.thermostat;

import com.elnotra.techdev.rules.core.data.Action;
import com.elnotra.techdev.rules.core.data.Actions;
import com.elnotra.techdev.rules.core.data.Conditional;
import com.elnotra.techdev.rules.core.data.Conditionals;
import com.elnotra.techdev.rules.core.data.Rule;
import com.elnotra.techdev.rules.core.data.Trigger;
import com.elnotra.techdev.rules.core.data.Triggers;
import com.elnotra.ui.rest.nga.rules.RuleBuilder;
import com.elnotra.ui.rest.nga.rules.base.ActionInfo;
import com.elnotra.ui.rest.nga.rules.base.RuleEventType;
import com.elnotra.ui.rest.nga.rules.base.RuleInfo;
import com.elnotra.ui.rest.nga.rules.base.TriggerInfo;
import com.elnotra.ui.rest.nga.util.Utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ThermostatRuleBuilder extends RuleBuilder {
	
	/**
	 * Template ids of the five schedule conditionals; getThermoRule only looks at conditionals
	 * whose template id is in this list when deciding whether a stored rule is the thermostat rule
	 * for a device.
	 */
	private static final List<String> THERMO_CONDITIONAL_TEMPLATE_IDS = 
																Arrays.asList(
																		ThermoConditional.HOME_WAKE.getTemplateId(),
																		ThermoConditional.HOME_DAY.getTemplateId(),
																		ThermoConditional.HOME_EVE.getTemplateId(),
																		ThermoConditional.HOME_SLEEP.getTemplateId(),
																		ThermoConditional.AWAY.getTemplateId()
																		);
	
	/**
	 * Action template ids that count as a thermostat action when matching stored rules; it also
	 * holds the fan template, which buildThermoActions does not emit, so a stored conditional with
	 * only a fan action for the device still matches.
	 */
	private static final List<String> THERMO_CONDITIONAL_ACTIONS = 
																Arrays.asList(
																		"action.simple.thermostat.mode",
																		"action.simple.thermostat.fan",
																		"action.simple.thermostat.heatsetpoint",
																		"action.simple.thermostat.coolsetpoint"
																		);
	
	
	/**
	 * Every call in this class passes 0 for sleepBefore, so the built actions carry no delay
	 * before running.
	 */
	private Action buildAction(String templateId, String instanceId, String inputs, long sleepBefore) {
		Action a = new Action();
		a.setTemplateId(templateId);
		a.setInstanceIds(instanceId);
		a.setInputs(inputs);
		a.setSleepBefore(sleepBefore);
		return a;
	}
	
	/**
	 * Returns null when the device id is empty or data is null. The mode action always comes
	 * first, then setpoints chosen case-insensitively from thermoMode: "heat" adds only the heat
	 * setpoint, "cool" only the cool setpoint, "auto" both (three actions in all), and any other
	 * mode such as "off" gives just the mode action. The setpoint a mode needs must be set on
	 * data, since it is turned into the action input with toString.
	 */
	private Actions buildThermoActions(String instanceId, String thermoMode, ThermoConditionalData data) {
		
		if(Utilities.isEmpty(instanceId) || data==null) {
			return null;
		}
		
		Actions actions = new Actions();
		Action action;
		
		action = buildAction("action.simple.thermostat.mode", instanceId, thermoMode, 0);
		actions.getAction().add(action);
		
		if("heat".equalsIgnoreCase(thermoMode) || "auto".equalsIgnoreCase(thermoMode)) {
			action = buildAction("action.simple.thermostat.heatsetpoint", instanceId, data.getHeatPoint().toString(), 0);
			actions.getAction().add(action);
		}
		
		if("cool".equalsIgnoreCase(thermoMode) || "auto".equalsIgnoreCase(thermoMode)) {
			action = buildAction("action.simple.thermostat.coolsetpoint", instanceId, data.getCoolPoint().toString(), 0);
			actions.getAction().add(action);
		}
		
		return actions;
	}
	
	/**
	 * Description and template id come from the ThermoConditional constant; actions or triggers
	 * can come back null from their builders, leaving the Conditional without them.
	 */
	private Conditional buildThermoConditional(String instanceId, ThermoConditional thermoConditional, String thermoMode, 
			ThermoConditionalData data, List<ThermostatTriggerInfo> triggerInfos) {
		Conditional conditional = new Conditional();
		
		conditional.setDescription(thermoConditional.getDescription());
		conditional.setTemplateId(thermoConditional.getTemplateId());
		conditional.setActions(buildThermoActions(instanceId, thermoMode, data));
		conditional.setTriggers(buildThermoTriggers(instanceId, triggerInfos, data));
		
		return conditional;
	}
	
	/**
	 * Returns null for an empty ruleInfo; otherwise returns a Conditionals holding only the
	 * periods whose data is present, so it can hold no Conditional at all. Each home period's
	 * triggers are built from that period's own start and end times plus a flag that is true when
	 * there is no away data, while the away triggers depend only on the panel id.
	 */
	private Conditionals buildThermoRuleConditionals(String instanceId, ThermostatRuleInfo ruleInfo) {
		
		if(ruleInfo.isEmpty()) {
			return null;
		}
		
		Conditionals conditionals = new Conditionals();
		// One ThermoTriggers instance supplies the trigger lists for all five periods.
		ThermoTriggers thermoTriggers = new ThermoTriggers();
		
		if(ruleInfo.getThermoConditionalsData().getThermoConditionalData(ThermoConditional.AWAY) != null) {
			conditionals.getConditional().add(buildThermoConditional(
					instanceId, 
					ThermoConditional.AWAY, 
					ruleInfo.getThermoConditionalsData().getThermoMode(), 
					ruleInfo.getThermoConditionalsData().getThermoConditionalData(ThermoConditional.AWAY), 
					thermoTriggers.getThermoTriggersForAway(ruleInfo.getPanelId())
				));
		}
		
		if(ruleInfo.getThermoConditionalsData().getThermoConditionalData(ThermoConditional.HOME_WAKE) != null) {
			conditionals.getConditional().add(buildThermoConditional(
					instanceId, 
					ThermoConditional.HOME_WAKE, 
					ruleInfo.getThermoConditionalsData().getThermoMode(), 
					ruleInfo.getThermoConditionalsData().getThermoConditionalData(ThermoConditional.HOME_WAKE), 
					thermoTriggers.getThermoTriggersForHomeWake(
									ruleInfo.getThermoConditionalsData().getThermoConditionalData(ThermoConditional.HOME_WAKE).getStartTime(),
									ruleInfo.getThermoConditionalsData().getThermoConditionalData(ThermoConditional.HOME_WAKE).getEndTime(),
									ruleInfo.getThermoConditionalsData().getThermoConditionalData(ThermoConditional.AWAY) == null
									)
				));
		}
		
		if(ruleInfo.getThermoConditionalsData().getThermoConditionalData(ThermoConditional.HOME_DAY) != null) {
			conditionals.getConditional().add(buildThermoConditional(
					instanceId, 
					ThermoConditional.HOME_DAY, 
					ruleInfo.getThermoConditionalsData().getThermoMode(), 
					ruleInfo.getThermoConditionalsData().getThermoConditionalData(ThermoConditional.HOME_DAY), 
					thermoTriggers.getThermoTriggersForHomeDay(
							ruleInfo.getThermoConditionalsData().getThermoConditionalData(ThermoConditional.HOME_DAY).getStartTime(),
							ruleInfo.getThermoConditionalsData().getThermoConditionalData(ThermoConditional.HOME_DAY).getEndTime(),
							ruleInfo.getThermoConditionalsData().getThermoConditionalData(ThermoConditional.AWAY) == null
						)
				));
		}
		
		if(ruleInfo.getThermoConditionalsData().getThermoConditionalData(ThermoConditional.HOME_EVE) != null) {
			conditionals.getConditional().add(buildThermoConditional(
					instanceId, 
					ThermoConditional.HOME_EVE, 
					ruleInfo.getThermoConditionalsData().getThermoMode(), 
					ruleInfo.getThermoConditionalsData().getThermoConditionalData(ThermoConditional.HOME_EVE), 
					thermoTriggers.getThermoTriggersForHomeEve(
							ruleInfo.getThermoConditionalsData().getThermoConditionalData(ThermoConditional.HOME_EVE).getStartTime(),
							ruleInfo.getThermoConditionalsData().getThermoConditionalData(ThermoConditional.HOME_EVE).getEndTime(),
							ruleInfo.getThermoConditionalsData().getThermoConditionalData(ThermoConditional.AWAY) == null
						)
				));
		}
		
		if(ruleInfo.getThermoConditionalsData().getThermoConditionalData(ThermoConditional.HOME_SLEEP) != null) {
			conditionals.getConditional().add(buildThermoConditional(
					instanceId, 
					ThermoConditional.HOME_SLEEP, 
					ruleInfo.getThermoConditionalsData().getThermoMode(), 
					ruleInfo.getThermoConditionalsData().getThermoConditionalData(ThermoConditional.HOME_SLEEP), 
					thermoTriggers.getThermoTriggersForHomeSleep(
							ruleInfo.getThermoConditionalsData().getThermoConditionalData(ThermoConditional.HOME_SLEEP).getStartTime(),
							ruleInfo.getThermoConditionalsData().getThermoConditionalData(ThermoConditional.HOME_SLEEP).getEndTime(),
							ruleInfo.getThermoConditionalsData().getThermoConditionalData(ThermoConditional.AWAY) == null
						)
				));
		}
		
		return conditionals;
	}
	
	/**
	 * creates a list of triggers available under a Thermo Conditional
	 * @param instanceId
	 * @param triggerList
	 * @param data 
	 * @return
	 */
	private Triggers buildThermoTriggers(String instanceId,
			List<ThermostatTriggerInfo> triggerList, ThermoConditionalData data) {
		
		// No device id or no trigger infos gives null, so the Conditional ends up with no Triggers
		// object rather than an empty one.
		if(Utilities.isEmpty(instanceId) || Utilities.isEmpty(triggerList)) {
			return null;
		}
		Triggers triggers = new Triggers();
		
		for (ThermostatTriggerInfo triggerInfo : triggerList) {
			Trigger trigger = buildTrigger(instanceId, triggerInfo, data);
			triggers.getTrigger().add(trigger);
		}
		
		return triggers;
	}
	

	/**
	 * creates a trigger object with given triggerInfo
	 * @param instanceId
	 * @param triggerInfo
	 * @param data
	 * @return
	 */
	private Trigger buildTrigger(String instanceId, ThermostatTriggerInfo triggerInfo, ThermoConditionalData data) {
		
		if(Utilities.isEmpty(instanceId) || triggerInfo==null) {
			return null;
		}
		
		Trigger trigger = new Trigger();
		
		trigger.setTemplateId(triggerInfo.getTemplateId());
		trigger.setDescription(triggerInfo.getDescription());
		trigger.setDays(triggerInfo.getDays());
		trigger.setInstanceIds(triggerInfo.getInstanceId());
		trigger.setTargetValues(triggerInfo.getTargetValue());
		trigger.setType(triggerInfo.getType());
		trigger.setMediaTypes(triggerInfo.getMediaTypes());
		
		// Start and end come from the period data, not from the trigger info, so every trigger of
		// one Conditional shares the period's window; a null or non-positive value, such as a
		// start of 0, leaves that time unset on the trigger. data must not be null by this point.
		if(data.getStartTime()!=null && data.getStartTime()>0) {
			trigger.setStartTime(data.getStartTime());
		}
		
		if(data.getEndTime()!=null && data.getEndTime()>0) {
			trigger.setEndTime(data.getEndTime());
		}
		
		trigger.setModes(triggerInfo.getModes());
		
		return trigger;
	}
	
	/**
	 * get the actions which uses the thermostat
	 * @param conditional
	 * @param instanceId
	 * @return
	 */
	private List<Action> getConditionalActionsForThermostat(Conditional conditional, String instanceId) {
		// Never returns null: a null conditional or empty device id gives an empty list. An action
		// matches when its instance ids equal instanceId exactly and its template id is in
		// THERMO_CONDITIONAL_ACTIONS; the conditional must have a non-null Actions object.
		List<Action> actions = new ArrayList<Action>();
		
		if(conditional==null || Utilities.isEmpty(instanceId)) {
			return actions;
		}
		
		for (Action action : conditional.getActions().getAction()) {
			if(action.getInstanceIds().equals(instanceId) && THERMO_CONDITIONAL_ACTIONS.contains(action.getTemplateId())) {
				actions.add(action);
			}
		}
		
		return actions;
	}
	
	/**
	 * Returns the first rule in list order whose description starts with the thermostat prefix and
	 * that has a schedule conditional holding a thermostat action for instanceId; null for an
	 * empty list or no match. Each rule in the list needs a non-null description and conditionals.
	 */
	private Rule getThermoRule(List<Rule> ruleList, String instanceId) {
		if(Utilities.isEmpty(ruleList)) {
			return null;
		}
		for (Rule rule : ruleList) {
			if(rule.getDescription().startsWith("Rule$WSH-Thermo-")) {
				for (Conditional conditional : rule.getConditionals().getConditional()) {
					if(THERMO_CONDITIONAL_TEMPLATE_IDS.contains(conditional.getTemplateId()) && isThermostatUsedForConditionalActions(conditional, instanceId)) {
						return rule;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * whether the thermostat is used in any of the conditional actions
	 * @param conditional
	 * @param instanceId
	 * @return
	 */
	private boolean isThermostatUsedForConditionalActions(Conditional conditional, String instanceId) {
		// True when at least one thermostat action for the device exists in the conditional.
		List<Action> actions = getConditionalActionsForThermostat(conditional, instanceId);
		return actions!=null && !actions.isEmpty();
	}
	
	@Override
	public Conditionals buildRuleConditionals(String instanceId, RuleInfo ruleInfo) {
		
		// The instanceof check runs before the cast below, so any other RuleInfo type returns null
		// instead of throwing ClassCastException.
		if(Utilities.isEmpty(instanceId) || Utilities.isEmpty(ruleInfo) || 
				!(ruleInfo instanceof ThermostatRuleInfo)) {
			return null;
		}
		
		return buildThermoRuleConditionals(instanceId, (ThermostatRuleInfo)ruleInfo);
	}

	/**
	 * Returns null for a missing, non-thermostat or empty ruleInfo or an empty device id;
	 * description and template id are copied from ruleInfo and the conditionals are built from its
	 * schedule data.
	 */
	@Override
	public com.elnotra.techdev.rules.core.data.Rule createRule(String instanceId, RuleInfo ruleInfo) {
		
		if(ruleInfo==null || !(ruleInfo instanceof ThermostatRuleInfo) || ruleInfo.isEmpty() || Utilities.isEmpty(instanceId)) {
			return null;
		}
		
		Rule rule = new Rule();
		rule.setDescription(ruleInfo.getDescription());
		rule.setTemplateId(ruleInfo.getTemplateId());
		rule.setConditionals(buildRuleConditionals(instanceId, ruleInfo));
		
		return rule;
	}

	/**
	 * The generic trigger and action builders return null; thermostat triggers and actions are
	 * made by the private overloads from the schedule data instead.
	 */
	@Override
	public Trigger buildTrigger(String instanceId, TriggerInfo triggerInfo) {
		return null;
	}

	@Override
	public Action buildAction(String instanceId, ActionInfo actionInfo) {
		return null;
	}

	/**
	 * Returns the start time of the first trigger that has one, or null. Since buildTrigger gives
	 * every trigger of a Conditional the same period start, the first one found stands for the
	 * whole period.
	 */
	public Long getModeStartTime(Conditional conditional) {
		
		if(conditional == null || conditional.getTriggers() == null || Utilities.isEmpty(conditional.getTriggers().getTrigger())) {
			return null;
		}
		
		for (Trigger trigger : conditional.getTriggers().getTrigger()) {
			if(trigger.getStartTime() != null) {
				return trigger.getStartTime();
			}
		}
		
		return null;
	}

	/**
	 * eventType is ignored; the lookup depends only on the rule list and the device id.
	 */
	@Override
	public com.elnotra.techdev.rules.core.data.Rule getRuleForDevice(
			RuleEventType eventType, List<Rule> ruleList, String instanceId) {
		return getThermoRule(ruleList, instanceId);
	}

	/**
	 * Reverses the setpoint part of buildThermoActions: heat and cool setpoint inputs are parsed
	 * as Double and narrowed to float, so input "72.5" gives 72.5f, while mode and other actions
	 * are skipped and a later duplicate overwrites an earlier one. Returns null for a null or
	 * empty list; start and end times stay unset, and a non-numeric input throws
	 * NumberFormatException.
	 */
	public ThermoConditionalData getThermoActionInfo(List<Action> actionList){
		
		if(actionList == null || actionList.isEmpty()) {
			return null;
		}
		
		ThermoConditionalData data = new ThermoConditionalData();
		
		for (Action action : actionList) {
			if("action.simple.thermostat.heatsetpoint".equals(action.getTemplateId())){
				data.setHeatPoint(new Double(action.getInputs()).floatValue());
			}else if("action.simple.thermostat.coolsetpoint".equals(action.getTemplateId())){
				data.setCoolPoint(new Double(action.getInputs()).floatValue());
			}
		}
		return data;
	}
}
