/*
 * Specializes DoorLockRuleBuilder for the disarm-on-unlock rule. getDisarmOnUnlockRuleInfo builds
 * a DoorLockRuleInfo with one conditional whose triggers fire on the lock and whose single action
 * disarms the panel, and createRule turns that info into a Rule. Unlike the parent, createRule
 * here accepts only DoorLockRuleInfo.
 */
package com.elnotra.ui.rest.nga.rules.doorLock;

import com.elnotra.techdev.rules.core.data.Rule;
import com.elnotra.ui.rest.nga.rules.RulesUtilities;
import com.elnotra.ui.rest.nga.rules.base.ActionInfo;
import com.elnotra.ui.rest.nga.rules.base.ConditionalInfo;
import com.elnotra.ui.rest.nga.rules.base.ConditionalSetting;
import com.elnotra.ui.rest.nga.rules.base.RuleInfo;
import com.elnotra.ui.rest.nga.rules.base.TriggerInfo;
import com.elnotra.ui.rest.nga.rules.base.TriggerTypeInfo;
import com.elnotra.ui.rest.nga.util.Utilities;

import java.util.ArrayList;
import java.util.List;

public class DoorLockDisarmRuleBuilder extends DoorLockRuleBuilder
{
	@Override
	public DoorLockRuleInfo getDisarmOnUnlockRuleInfo(String doorlockId, boolean armedStayEnabled, boolean armedAwayEnabled, String panelId)
	{
		DoorLockRuleInfo info = null;
		// Returns null unless at least one arm mode is enabled and both the lock id and the panel
		// id are non-empty.
		if ((armedStayEnabled || armedAwayEnabled) && !Utilities.isEmpty(doorlockId) && !Utilities.isEmpty(panelId))
		{
			info = new DoorLockRuleInfo();
			info.setTemplateId("rule.simple.event.wsh.bylock");
			// Descriptions get a millisecond timestamp suffix, so rules built at different moments
			// carry different descriptions.
			info.setDescription("Rule$WSH-DisarmSystemOnUnlockKeypad-" + System.currentTimeMillis());

			ConditionalInfo conditionalInfo = new ConditionalInfo();

			conditionalInfo.setTemplateId("conditional.simple.event.wsh.bylock");
			conditionalInfo.setDescription("Con$WSH-DisarmSystemWhenUnlockedFromKeypad-" + System.currentTimeMillis());

			info.setRuleConditionals(new ArrayList<ConditionalSetting>());

			ConditionalSetting conditionalSetting = new ConditionalSetting();
			conditionalSetting.setConditionalInfo(conditionalInfo);
			info.getRuleConditionals().add(conditionalSetting);

			conditionalSetting.setTriggers(new ArrayList<TriggerInfo>());

			TriggerInfo triggerInfo=null;
			// One trigger is added per mode in the list from getTriggerDoorLockModes, each tagged
			// DOOR_LOCK_DISARM and given an empty third argument.
			List<String> modes = RulesUtilities.getTriggerDoorLockModes(armedStayEnabled, armedAwayEnabled);

			conditionalSetting.setTriggers(new ArrayList<TriggerInfo>());
			for (String mode : modes)
			{
				triggerInfo = RulesUtilities.buildTriggerInfo(doorlockId, "trigger.simple.event.lock.lock", "", TriggerTypeInfo.DOOR_LOCK_DISARM, mode);
				conditionalSetting.getTriggers().add(triggerInfo);
			}

			ActionInfo actionInfo = new ActionInfo();
			actionInfo.setTemplateId("action.simple.panel.disarm");
			actionInfo.setInputs("Disarm");
			actionInfo.setInstanceId(panelId);

			conditionalSetting.setActions(new ArrayList<ActionInfo>());
			conditionalSetting.getActions().add(actionInfo);

			// The lock and panel ids are recorded on the info itself as well as inside the trigger
			// and the action.
			info.setTriggerDeviceId(doorlockId);
			info.setActionDeviceId(panelId);
		}
		return info;
	}

	private Rule createRule(String accountId, DoorLockRuleInfo ruleInfo)
	{
		Rule rule = new Rule();
		rule.setDescription(ruleInfo.getDescription());
		rule.setTemplateId(ruleInfo.getTemplateId());	
		// The inherited buildRuleConditionals receives the account id together with this info.
		rule.setConditionals(buildRuleConditionals(accountId, ruleInfo));		
		return rule;
	}

	@Override
	public Rule createRule(String accountId, RuleInfo ruleInfo)
	{
		// Rejects an empty account id and any info that is not a DoorLockRuleInfo; after the cast,
		// overload resolution picks the private createRule, so the call does not recurse.
		if (Utilities.isEmpty(accountId) || ruleInfo == null || !(ruleInfo instanceof DoorLockRuleInfo))
			return null;
		return createRule(accountId, (DoorLockRuleInfo) ruleInfo);
	}
}
