package com.elnotra.ui.rest.nga.rules.chime;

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
 * This class is used parse the data received from the Rules service for the change chime volume rules.
 * 
 */
public class ChimeChangeVolumeScheduleRuleParser
{

	public ChimeChangeVolumeScheduleRuleParser()
	{
		
	}
	/**
	 * This method parses the given rule and returns the {@link ChimeChangeVolumeScheduleRuleInfo}.
	 * 
	 * @param rule
	 *            the rule to parse.
	 * @return the built rule info object, {@code null} if a conditional could not be parsed.
	 */
	public ChimeChangeVolumeScheduleRuleInfo getChimeChangeVolumeScheduleRuleInfo(Rule rule)
	{

		// When rule is null or has no conditionals, the result is an empty info with isEnabled
		// false, not null. A single conditional that fails to build or is not OK discards the
		// whole rule, and the method returns null.
		ChimeChangeVolumeScheduleRuleInfo info = new ChimeChangeVolumeScheduleRuleInfo();

		if (rule != null && !Utilities.isEmpty(rule.getConditionals().getConditional()))
		{
			info.setRuleConditionals(new ArrayList<ConditionalSetting>());
			for (Conditional cond : rule.getConditionals().getConditional())
			{
				List<Trigger> triggers = cond.getTriggers().getTrigger();
				List<Action> actions = cond.getActions().getAction();

				ConditionalSetting context = RulesUtilities.buildConditionalSetting(cond.getTemplateId(),
						cond.getDescription(), triggers, actions, false);

				if (context != null && context.isConditionalOk())
				{
					info.getRuleConditionals().add(context);
				}
				else
				{
					info = null;
					break;
				}
			}

			if (info != null)
			{
				// Runs only after every conditional has been collected, because setTimeValues
				// reads the lower and raise values from the kept ConditionalSettings.
				info.setRuleQAASModes();
				info.setTimeValues();
				if (!info.getRuleConditionals().isEmpty())
				{
					info.setTemplateId(rule.getTemplateId());
					info.setDescription(rule.getDescription());
				}
				info.setEnabled(true);
			}
		}

		return info;
	}

	/**
	 * This method returns the change chime volume schedule rule info associated
	 * with the given Chime id, if already populated in the UI State. If not, a
	 * new object will be returned.
	 * 
	 * @param uiState
	 *            the {@link UIResource.UIState} to search.
	 * @param ruleEventType
	 *            the {@link RuleEventType} of the rule to search for
	 * @param chimeId
	 *            the chime ID to search for
	 * 
	 * @return the {@link ChimeChangeVolumeScheduleRuleInfo} if found, otherwise
	 *         a new one; {@code null} if the chime ID is empty.
	 */
	public ChimeChangeVolumeScheduleRuleInfo getChimeChangeVolumeScheduleRuleInfo(UIResource.UIState uiState, RuleEventType ruleEventType, String chimeId)
	{
		// Returns null for an empty chimeId. The cast expects whatever is stored for this event
		// type to be a chime schedule info. When nothing is stored, a fresh empty info is
		// returned, with its enabled flags false.
		ChimeChangeVolumeScheduleRuleInfo chimeScheduleRuleInfo = null;
		if (!Utilities.isEmpty(chimeId))
		{
			chimeScheduleRuleInfo = (ChimeChangeVolumeScheduleRuleInfo) uiState.getQaasRules().getQAASRule(ruleEventType, chimeId);
			if (chimeScheduleRuleInfo == null)
			{
				chimeScheduleRuleInfo = new ChimeChangeVolumeScheduleRuleInfo();

			}
		}
		return chimeScheduleRuleInfo;
	}

}
