package com.elnotra.ui.rest.nga.rules.chime;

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
import com.elnotra.ui.rest.nga.util.DeviceId;
import com.elnotra.ui.rest.nga.util.Utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * This class is used to build chime change volume schedule with the given input template.
 * 
 */
public class ChimeChangeVolumeScheduleRuleBuilder extends RuleBuilder
{

	/**
	 * Build the {@link ActionInfo} for the given input values.
	 * 
	 * @param instanceId
	 *            the instanceId of the chime.
	 * @param volume
	 *            the sound volume level of the chime.
	 * @return the built {@link ActionInfo}
	 */
	private ActionInfo buildActionInfoForChimeSchedule(String instanceId, String volume)
	{
		// Builds the one action that sets the chime volume. The level travels as the action's
		// input string, so level 50 becomes "50". The instance id is taken from DeviceId built on
		// the given id.
		ActionInfo action = new ActionInfo();
		action.setTemplateId("action.simple.smartchime.volume");
		action.setDescription("Action Change SmartChime Volume");
		action.setInputs(String.valueOf(volume));
		action.setInstanceId(new DeviceId(instanceId).getId());
		action.setTargetType("point");
		return action;
	}

	/**
	 * Build the {@link TriggerInfo} for the given input values.
	 * 
	 * @param ruleType
	 *            the {@link RuleEventType} of rule
	 * @param description
	 *            the description of the trigger.
	 * @param modes
	 *            the modes to trigger the action.
	 * @param startTime
	 *            the start time for the action.
	 * @return the built {@link TriggerInfo}.
	 */
	private TriggerInfo buildChimeScheduleTriggerInfo(RuleEventType ruleType, String description, String modes,
			final Long startTime)
	{
		// Makes a trigger that fires every day of the week at startTime, using only the first
		// trigger template id of the rule type. The days string must stay identical to the literal
		// checked in getConditionalTriggersForChimeSchedule, or getRuleForDevice will not find the
		// rule again.
		TriggerInfo trigger = new TriggerInfo();
		trigger.setTemplateId(ruleType.getTriggerTemplateIds().get(0));
		trigger.setDescription(description);
		trigger.setDays("MON,TUE,WED,THU,FRI,SAT,SUN");
		trigger.setStartTime(startTime);
		trigger.setModes(modes);
		return trigger;
	}

	/**
	 * @see com.elnotra.ui.rest.nga.rules.RuleBuilder#buildAction(java.lang.String
	 *      , com.elnotra.ui.rest.nga.rules.base.ActionInfo)
	 */
	@Override
	public Action buildAction(String container, ActionInfo actionInfo)
	{

		// Returns null when actionInfo is empty. Otherwise it copies the fields onto a
		// rules-service Action that runs with no delay (sleepBefore 0).
		Action action = null;

		if (!Utilities.isEmpty(actionInfo))
		{
			action = new Action();
			action.setTemplateId(actionInfo.getTemplateId());
			action.setDescription(actionInfo.getDescription());

			action.setMediaType(actionInfo.getMediaType());

			action.setTargetType(actionInfo.getTargetType());

			action.setInstanceIds(actionInfo.getInstanceId());
			action.setInputs(actionInfo.getInputs());
			action.setSleepBefore(Long.valueOf("0"));
			action.setInputs(actionInfo.getInputs());

		}
		return action;
	}

	/**
	 * @see com.elnotra.ui.rest.nga.rules.RuleBuilder#buildRuleConditionals(java
	 *      .lang.String, com.elnotra.ui.rest.nga.rules.base.RuleInfo)
	 */
	@Override
	public Conditionals buildRuleConditionals(String container, RuleInfo ruleInfo)
	{

		// Returns null unless container and ruleInfo are both non-empty and ruleInfo is a
		// ChimeChangeVolumeScheduleRuleInfo. Other RuleInfo types are ignored, not rejected.
		Conditionals conditionals = null;

		if (!Utilities.isEmpty(container) && !Utilities.isEmpty(ruleInfo))
		{
			if (ruleInfo instanceof ChimeChangeVolumeScheduleRuleInfo)
			{
				ChimeChangeVolumeScheduleRuleInfo info = (ChimeChangeVolumeScheduleRuleInfo) ruleInfo;
				conditionals = buildSimpleRuleConditionals(container, info);
			}
		}

		return conditionals;
	}

	/**
	 * @see com.elnotra.ui.rest.nga.rules.RuleBuilder#
	 *      buildSimpleRuleConditionals(java.lang.String,
	 *      com.elnotra.ui.rest.nga.rules .base.SimpleRuleInfo)
	 */
	public Conditionals buildSimpleRuleConditionals(String container, ChimeChangeVolumeScheduleRuleInfo ruleInfo)
	{
		// Delegates to the base implementation. This overload narrows the parameter so that only
		// chime schedule infos reach it.
		return super.buildSimpleRuleConditionals(container, ruleInfo);
	}

	/**
	 * @see com.elnotra.ui.rest.nga.rules.RuleBuilder#buildTrigger(java.lang.String
	 *      , com.elnotra.ui.rest.nga.rules.base.TriggerInfo)
	 */
	@Override
	public Trigger buildTrigger(String container, TriggerInfo triggerInfo)
	{

		// Copies only the schedule fields. A null triggerInfo gives a null trigger.
		Trigger trigger = null;

		if (triggerInfo != null)
		{
			trigger = new Trigger();
			trigger.setTemplateId(triggerInfo.getTemplateId());
			trigger.setDescription(triggerInfo.getDescription());

			trigger.setStartTime(triggerInfo.getStartTime());
			trigger.setModes(triggerInfo.getModes());
			trigger.setDays(triggerInfo.getDays());

		}
		return trigger;
	}

	/**
	 * @see com.elnotra.ui.rest.nga.rules.RuleBuilder#createRule(java.lang.String,
	 *      com.elnotra.ui.rest.nga.rules.base.RuleInfo)
	 */
	@Override
	public Rule createRule(String container, RuleInfo ruleInfo)
	{

		// Only chime schedule infos produce a rule. Its conditionals can still be null when
		// container is empty, because buildRuleConditionals checks that.
		Rule rule = null;
		if (!Utilities.isEmpty(ruleInfo))
		{
			if (ruleInfo instanceof ChimeChangeVolumeScheduleRuleInfo)
			{
				rule = new Rule();
				rule.setDescription(ruleInfo.getDescription());
				rule.setTemplateId(ruleInfo.getTemplateId());
				rule.setConditionals(buildRuleConditionals(container, ruleInfo));
			}
		}
		return rule;
	}

	/**
	 * 
	 * This method build the {@link ChimeChangeVolumeScheduleRuleInfo} for the
	 * given input values.
	 * 
	 * @param chimeId
	 *            id of the chime.
	 * 
	 * @param modExistingRuleValues
	 *            true only if the lower volume schedule is requested
	 * 
	 * @param chimeVolumeLevel
	 *            the lowered sound volume level of the chime.
	 * 
	 * @param chimeTime
	 *            the time to lower the chime volume.
	 * 
	 * @param createNewRuleValues
	 *            true only if the raise volume schedule is requested
	 * 
	 * @param newChimeVolumeLevel
	 *            the raised sound volume level of the chime.
	 * 
	 * @param newChimeTime
	 *            the time to raise the chime volume.
	 * 
	 * @return the built rule info, {@code null} otherwise.
	 */
	public ChimeChangeVolumeScheduleRuleInfo getChimeScheduleRuleInfo(String chimeId, boolean modExistingRuleValues, int chimeVolumeLevel,
			long chimeTime, boolean createNewRuleValues, int newChimeVolumeLevel, long newChimeTime)
	{
		// Returns null unless at least one schedule is requested and chimeId is non-empty. The
		// lower-volume conditional is added before the raise-volume one, so with both flags the
		// rule holds two conditionals in that order. Both use chimeId, so the info's getDeviceId
		// gets the same id from the first conditional either way.
		ChimeChangeVolumeScheduleRuleInfo ruleInfo = null;

		if ((modExistingRuleValues || createNewRuleValues) && !Utilities.isEmpty(chimeId))
		{

			ruleInfo = new ChimeChangeVolumeScheduleRuleInfo();
			ruleInfo.setTemplateId("rule.simple.schedule.daily");
			ruleInfo.setDescription("Rule$WSH-ChimeSchedule-" + System.currentTimeMillis());
			ruleInfo.setRuleConditionals(new ArrayList<ConditionalSetting>());

			if (modExistingRuleValues)
			{
				ConditionalInfo conditional = new ConditionalInfo();
				conditional.setTemplateId("conditional.simple.schedule.daily");
				// setTimeValues finds the lower and raise conditionals by these description
				// prefixes. Keep the two files in step when changing them.
				conditional.setDescription("Con$WSH-ChimeSchedule-LowerVolume-" + System.currentTimeMillis());

				ConditionalSetting cs = new ConditionalSetting();
				cs.setConditionalInfo(conditional);
				ruleInfo.getRuleConditionals().add(cs);

				cs.setTriggers(new ArrayList<TriggerInfo>());
				// The trigger runs in every mode; TRIGGER_ALL_MODES is joined with commas, so
				// modes A and B become "A,B".
				cs.getTriggers().add(
						buildChimeScheduleTriggerInfo(RuleEventType.CHIME_CHANGE_VOLUME_SCHEDULE,
								"Change Volume Schedule", RulesUtilities.TRIGGER_ALL_MODES.stream().collect(Collectors.joining(",")), Long.valueOf(chimeTime)));

				cs.setActions(new ArrayList<ActionInfo>());
				cs.getActions().add(buildActionInfoForChimeSchedule(chimeId, String.valueOf(chimeVolumeLevel)));
			}

			if (createNewRuleValues)
			{
				ConditionalInfo conditional = new ConditionalInfo();
				conditional.setTemplateId("conditional.simple.schedule.daily");
				conditional.setDescription("Con$WSH-ChimeSchedule-RaiseVolume-" + System.currentTimeMillis());

				ConditionalSetting cs = new ConditionalSetting();
				cs.setConditionalInfo(conditional);
				ruleInfo.getRuleConditionals().add(cs);

				cs.setTriggers(new ArrayList<TriggerInfo>());
				cs.getTriggers().add(
						buildChimeScheduleTriggerInfo(RuleEventType.CHIME_CHANGE_VOLUME_SCHEDULE,
								"Change Volume Schedule", RulesUtilities.TRIGGER_ALL_MODES.stream().collect(Collectors.joining(",")), Long.valueOf(newChimeTime)));

				cs.setActions(new ArrayList<ActionInfo>());
				cs.getActions().add(buildActionInfoForChimeSchedule(chimeId, String.valueOf(newChimeVolumeLevel)));
			}
		}

		return ruleInfo;
	}

	/**
	 * This method goes through the conditional & filters through the input
	 * actions and their template IDs and returns but the ones that have the
	 * matching template IDs and the given instance ID.
	 * 
	 * @param conditional
	 *            the {@link Conditional} with the actions to filter.
	 * @param instanceId
	 *            the instanceId to search
	 * @param templateIds
	 *            the template IDs to look for
	 * @return The matching actions, {@code null} otherwise.
	 */
	public List<Action> getConditionalActionsForChimeScheduleDevice(Conditional conditional, String instanceId,
			List<String> templateIds)
	{
		// Returns null, not an empty list, when any precondition fails, and an empty list when
		// nothing matches. An action matches only when its template id is in templateIds and its
		// instance ids string equals instanceId as a whole.
		List<Action> actions = null;

		if (conditional != null
				&& RuleEventType.CHIME_CHANGE_VOLUME_SCHEDULE.getConditionalTemplateIds().contains(
						conditional.getTemplateId()) && conditional.getActions() != null
				&& !Utilities.isEmpty(conditional.getActions().getAction()) && !Utilities.isEmpty(templateIds) && !Utilities.isEmpty(instanceId))
		{

			actions = new ArrayList<Action>();
			for (Action action : conditional.getActions().getAction())
			{
				if (templateIds.contains(action.getTemplateId()))
				{
					if (action.getInstanceIds().equals(instanceId))
					{
						actions.add(action);
					}
				}
			}
		}

		return actions;
	}

	/**
	 * This method goes through the conditional & filters through the triggers
	 * and returns the daily time-of-day triggers.
	 * 
	 * @param conditional
	 *            the {@link Conditional} with the triggers to filter.
	 * @return The matching triggers, {@code null} otherwise.
	 */
	public List<Trigger> getConditionalTriggersForChimeSchedule(Conditional conditional)
	{
		// Keeps only time-of-day triggers whose days are exactly the seven-day string written by
		// buildChimeScheduleTriggerInfo. A subset or a different day order will not match. Returns
		// null when the conditional's template is not of this rule type.
		List<Trigger> triggers = null;
		if (conditional != null
				&& RuleEventType.CHIME_CHANGE_VOLUME_SCHEDULE.getConditionalTemplateIds().contains(
						conditional.getTemplateId()) && conditional.getTriggers() != null
				&& !Utilities.isEmpty(conditional.getTriggers().getTrigger()))
		{
			triggers = new ArrayList<Trigger>();
			for (Trigger trigger : conditional.getTriggers().getTrigger())
			{
				if ("trigger.simple.schedule.timeofday".equals(trigger.getTemplateId())
						&& "MON,TUE,WED,THU,FRI,SAT,SUN".equals(trigger.getDays()))
				{
					triggers.add(trigger);
				}
			}
		}

		return triggers;
	}

	/**
	 * This method goes through the rules and return the rule that matches the
	 * rule prefix and the given instance ID.
	 * 
	 * @param ruleType
	 *            the {@link RuleEventType} whose prefix to look for
	 * @param rules
	 *            the list of rules to search
	 * @param instanceId
	 *            the instanceId to look for
	 * 
	 * @return the matching rules if found, {@code null} otherwise.
	 */
	@Override
	public Rule getRuleForDevice(RuleEventType ruleType, List<Rule> rules, String instanceId)
	{
		// The first qualifying rule wins. A rule qualifies when its description starts with the
		// type's prefix and one of its conditionals of that type has both a matching daily trigger
		// and an action for this instance. Action templates always come from
		// CHIME_CHANGE_VOLUME_SCHEDULE, whatever ruleType is passed.
		Rule rule = null;

		if (!Utilities.isEmpty(rules) && !Utilities.isEmpty(instanceId))
		{
			for (Rule tempRule : rules)
			{
				if (tempRule.getDescription() != null && tempRule.getDescription().startsWith(ruleType.getRuleDescriptionPrefix()))
				{
					for (Conditional conditional : tempRule.getConditionals().getConditional())
					{
						if (ruleType.getConditionalTemplateIds().contains(conditional.getTemplateId()))
						{
							if (!Utilities.isEmpty(getConditionalTriggersForChimeSchedule(conditional))
									&& !Utilities.isEmpty(getConditionalActionsForChimeScheduleDevice(conditional, instanceId,
											RuleEventType.CHIME_CHANGE_VOLUME_SCHEDULE.getActionTemplateIds())))
							{
								rule = tempRule;
								break;
							}
						}
					}
					// The inner break leaves only the conditional loop; this one stops the scan
					// over the rules.
					if (rule != null)
					{
						break;
					}
				}
			}
		}

		return rule;
	}

}
