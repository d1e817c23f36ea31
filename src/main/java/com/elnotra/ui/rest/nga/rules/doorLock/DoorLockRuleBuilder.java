/*
 * Builds rule-info structures and core Rule objects for door-lock automations: arming the panel
 * when a lock locks, disarming it on unlock, and playing a chime on the panel when a garage door
 * opens or a door unlocks. Each get...RuleInfo method assembles a RuleInfo holding one
 * ConditionalSetting with its triggers and actions. createRule then passes that info to the
 * inherited buildRuleConditionals, and buildTrigger and buildAction override the RuleBuilder hooks
 * that map TriggerInfo and ActionInfo to core Trigger and Action objects. getRuleForDevice works
 * in the other direction, searching stored rules for one that matches an event type and a device.
 */
package com.elnotra.ui.rest.nga.rules.doorLock;

import com.elnotra.data.CauseType;
import com.elnotra.techdev.rules.core.data.Action;
import com.elnotra.techdev.rules.core.data.Conditional;
import com.elnotra.techdev.rules.core.data.Rule;
import com.elnotra.techdev.rules.core.data.Trigger;
import com.elnotra.ui.rest.nga.rules.RuleBuilder;
import com.elnotra.ui.rest.nga.rules.RulesUtilities;
import com.elnotra.ui.rest.nga.rules.base.ActionInfo;
import com.elnotra.ui.rest.nga.rules.base.ConditionalInfo;
import com.elnotra.ui.rest.nga.rules.base.ConditionalSetting;
import com.elnotra.ui.rest.nga.rules.base.RuleEventType;
import com.elnotra.ui.rest.nga.rules.base.RuleInfo;
import com.elnotra.ui.rest.nga.rules.base.SimpleRuleInfo;
import com.elnotra.ui.rest.nga.rules.base.TriggerInfo;
import com.elnotra.ui.rest.nga.rules.base.TriggerTypeInfo;
import com.elnotra.ui.rest.nga.util.DeviceId;
import com.elnotra.ui.rest.nga.util.Utilities;

import java.util.ArrayList;
import java.util.List;

public class DoorLockRuleBuilder extends RuleBuilder 
{

	/**
	 * Maps the mode to a conditional description, ignoring case; any mode other than away or stay
	 * yields an empty string, so the description becomes just " - " followed by the timestamp.
	 */
	private String getConditionalDescription(String mode)
	{
		String description="";
		if ("away".equalsIgnoreCase(mode))
			description = "Arm away when door is locked conditional";
		else if ("stay".equalsIgnoreCase(mode))
			description = "Arm stay when door is locked conditional";

		return description;
	}

	/**
	 * Despite its name, this returns the action template id for the panel arm command; an
	 * unrecognized mode gives an empty template id.
	 */
	private String getActionDescription(String mode)
	{
		String description="";
		if ("away".equalsIgnoreCase(mode))
			description = "action.simple.panel.armaway";
		else if ("stay".equalsIgnoreCase(mode))
			description = "action.simple.panel.armstay";

		return description;
	}

	/**
	 * Builds the arm-on-lock rule. It returns null unless armed is true and both ids are
	 * non-empty; otherwise it returns one conditional with a single lock trigger and one arm
	 * action in the given mode on the panel.
	 */
	public DoorLockRuleInfo getSimpleRuleInfo(String doorlockId, boolean armed, String mode, String panelId)
	{
		DoorLockRuleInfo info = null;
		if (armed && !Utilities.isEmpty(doorlockId) && !Utilities.isEmpty(panelId))
		{
			info = new DoorLockRuleInfo();
			info.setTemplateId("rule.simple.event.wsh.bylock");
			info.setDescription("Rule$WSH-ArmSystem-" + System.currentTimeMillis());

			ConditionalInfo conditionalInfo = new ConditionalInfo();

			conditionalInfo.setTemplateId("conditional.simple.event.wsh.bylock");
			conditionalInfo.setDescription(getConditionalDescription(mode) + " - " + System.currentTimeMillis());

			info.setRuleConditionals(new ArrayList<ConditionalSetting>());

			ConditionalSetting conditionalSetting = new ConditionalSetting();
			conditionalSetting.setConditionalInfo(conditionalInfo);
			info.getRuleConditionals().add(conditionalSetting);

			// The trigger fires when the lock reports target value "1" with media type
			// lock/boolean; no modes or user type are set on it.
			TriggerInfo triggerInfo = new TriggerInfo();
			triggerInfo.setInstanceId(doorlockId);
			triggerInfo.setTemplateId("trigger.simple.event.lock.lock");
			triggerInfo.setTargetValue("1");
			triggerInfo.setMediaTypes("lock/boolean");

			conditionalSetting.setTriggers(new ArrayList<TriggerInfo>());
			conditionalSetting.getTriggers().add(triggerInfo);

			ActionInfo actionInfo = new ActionInfo();
			actionInfo.setTemplateId(getActionDescription(mode));
			actionInfo.setInstanceId(panelId);

			conditionalSetting.setActions(new ArrayList<ActionInfo>());
			conditionalSetting.getActions().add(actionInfo);
		}
		return info;
	}

	/**
	 * Builds the disarm-on-unlock structure. It requires stay or away plus both ids, then adds one
	 * DOOR_LOCK_DISARM trigger per mode from getTriggerDoorLockModes and a single disarm action
	 * with input "Disarm" on the panel.
	 */
	public DoorLockRuleInfo getDisarmOnUnlockRuleInfo(String doorlockId, boolean armedStayEnabled, boolean armedAwayEnabled, String panelId)
	{
		DoorLockRuleInfo info = null;
		if ((armedStayEnabled || armedAwayEnabled) && !Utilities.isEmpty(doorlockId) && !Utilities.isEmpty(panelId))
		{
			info = new DoorLockRuleInfo();
			info.setTemplateId("rule.simple.event.wsh.bylock");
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

			info.setTriggerDeviceId(doorlockId);
			info.setActionDeviceId(panelId);
		}
		return info;
	}

	/**
	 * True when the conditional has at least one action whose template id appears in templateIds.
	 */
	private boolean isConditionalActionsArmPanel(Conditional conditional, List<String> templateIds)
	{
		return !Utilities.isEmpty(getConditionalActionsArmPanel(conditional, templateIds));
	}

	/**
	 * Returns null when the conditional or its actions are empty; otherwise it returns the actions
	 * whose template id is listed, which may be an empty list. templateIds must not be null.
	 */
	public List<Action> getConditionalActionsArmPanel(Conditional conditional, List<String> templateIds)
	{
		List<Action>ret = null; 
		if (!Utilities.isEmpty(conditional) && !Utilities.isEmpty(conditional.getActions()))
		{
			ret = new ArrayList<Action> ();
			for (Action a : conditional.getActions().getAction())
			{
				if (templateIds.contains(a.getTemplateId()))
				{
					ret.add(a);
				}
			}	
		}	
		return ret;
	}

	/**
	 * Keeps triggers whose instance-id string equals instanceId exactly and whose template id is
	 * listed. It returns null when the id, the conditional or its triggers are empty.
	 */
	public List<Trigger> getConditionalTriggersUsingDoorLockAsTrigger(Conditional conditional, List<String> templateIds, String instanceId)
	{
		List<Trigger>ret = null; 
		if (!Utilities.isEmpty(instanceId) && !Utilities.isEmpty(conditional) && !Utilities.isEmpty(conditional.getTriggers()))
		{
			ret = new ArrayList<Trigger> ();
			for (Trigger t : conditional.getTriggers().getTrigger())
			{
				if (t.getInstanceIds().equals(instanceId) && templateIds.contains(t.getTemplateId()))
				{
					ret.add(t);
				}
			}
		}	
		return ret;
	}
	private boolean isConditionalTriggersUsingDoorLockAsTrigger(Conditional conditional, List<String> templateIds, String instanceId)
	{
		return !Utilities.isEmpty(getConditionalTriggersUsingDoorLockAsTrigger(conditional, templateIds, instanceId));
	}

	@Override
	public Rule getRuleForDevice(RuleEventType ruleEventType, List<Rule> rules, String id)
	{
		if (!Utilities.isEmpty(rules) && !Utilities.isEmpty(id))
		{
			Conditional conditional=null;
			for (Rule r : rules)
			{
				// A rule is a candidate only if its description starts with the event type's
				// prefix and its template id equals the event type's rule template id.
				if (r.getDescription().startsWith(ruleEventType.getRuleDescriptionPrefix()) && ruleEventType.getRuleTemplateId().equals(r.getTemplateId()))
				{
					for (Conditional c : r.getConditionals().getConditional())
					{
						conditional = c;
						// Only the first conditional template id of the event type is compared. A
						// conditional matches when it also has a trigger on this device id and an
						// action from the event type's action templates, and the first matching
						// rule in list order is returned.
						if (conditional != null 
								&& ruleEventType.getConditionalTemplateIds().get(0).equals(conditional.getTemplateId()) 
								&& isConditionalTriggersUsingDoorLockAsTrigger(conditional, ruleEventType.getTriggerTemplateIds(), id) 
								&& isConditionalActionsArmPanel(conditional, ruleEventType.getActionTemplateIds()))
						{
							return r;
						}
					}
				}
			}	
		}
		// Null means no rule matched, or the rule list or the id was empty.
		return null;
	}

	/**
	 * Builds the garage-door chime rule and returns null unless all three arguments are non-empty;
	 * chimeToneArr is passed unchanged as the action inputs.
	 */
	private SimpleRuleInfo getChimeRuleForGDO(String gdId, String panelId, String chimeToneArr)
	{
		SimpleRuleInfo info = null;
		if (!Utilities.isEmpty(gdId) && !Utilities.isEmpty(panelId) && !Utilities.isEmpty(chimeToneArr))
		{
			info = new SimpleRuleInfo();
			info.setTemplateId(RuleEventType.WSH_GDO_OPEN_PLAY_CHIME_TONE.getRuleTemplateId());
			info.setDescription(RuleEventType.WSH_GDO_OPEN_PLAY_CHIME_TONE.getRuleDescriptionPrefix() + System.currentTimeMillis());
			info.setTriggerDeviceId(gdId);
			info.setActionDeviceId(panelId);

			ConditionalInfo conditionalInfo = new ConditionalInfo();

			conditionalInfo.setTemplateId(RuleEventType.WSH_GDO_OPEN_PLAY_CHIME_TONE.getConditionalTemplateIds().get(0));
			conditionalInfo.setDescription("Con$WSH-PlayChimeToneOnGarageDoorOpened-" + System.currentTimeMillis());

			List<ConditionalSetting> rulesConditionals = new ArrayList<ConditionalSetting>();
			ConditionalSetting conditionalSetting = new ConditionalSetting();
			conditionalSetting.setConditionalInfo(conditionalInfo);
			rulesConditionals.add(conditionalSetting);
			
			info.setRuleConditionals(rulesConditionals);
			conditionalSetting.setConditionalInfo(conditionalInfo);

			TriggerInfo triggerInfo=null;
			conditionalSetting.setTriggers(new ArrayList<TriggerInfo>());

			// getTriggerModes(true, true) supplies the modes, and one trigger labelled "Garage
			// Door Opened" is added per mode.
			List<String> modes = RulesUtilities.getTriggerModes(true, true);
			for (String mode : modes)
			{
				triggerInfo = RulesUtilities.buildTriggerInfo(gdId, RuleEventType.WSH_GDO_OPEN_PLAY_CHIME_TONE.getTriggerTemplateIds().get(0), "Garage Door Opened", TriggerTypeInfo.WSH_GARAGE_DOOR_OPEN_PLAY_CHIME_TONE, mode);
				conditionalSetting.getTriggers().add(triggerInfo);
			}

			ActionInfo actionInfo = new ActionInfo();
			// The action template comes from the doorbell-press event type, while the rule,
			// conditional and trigger templates come from the garage-door event type.
			actionInfo.setTemplateId(RuleEventType.WSH_DOORBELL_PRESS_PLAY_CHIME_TONE.getActionTemplateIds().get(0));

			actionInfo.setInstanceId(panelId);
			actionInfo.setInputs(chimeToneArr);
			actionInfo.setTargetType("point");
			actionInfo.setDescription("Play Chime Tone On Garage Opened");
			conditionalSetting.setActions(new ArrayList<ActionInfo>());
			conditionalSetting.getActions().add(actionInfo);
		}
		return info;
	}

	/**
	 * Builds the door-unlock chime rule. It has a single trigger on the lock, tagged
	 * DOOR_LOCK_ALL_DISARM_TYPES and using the first entry of TRIGGER_ALL_MODES, and one
	 * sound/play action on the panel whose inputs are the chime tones.
	 */
	public SimpleRuleInfo getChimeRuleForDoor(String doorId, String panelId, String chimeToneArr)
	{
		SimpleRuleInfo info = null;
		if (!Utilities.isEmpty(doorId) && !Utilities.isEmpty(panelId) && !Utilities.isEmpty(chimeToneArr))
		{
			info = new SimpleRuleInfo();
			info.setTemplateId(RuleEventType.WSH_DOOR_UNLOCK_PLAY_CHIME_TONE.getRuleTemplateId());
			info.setDescription(RuleEventType.WSH_DOOR_UNLOCK_PLAY_CHIME_TONE.getRuleDescriptionPrefix() + System.currentTimeMillis());
			info.setTriggerDeviceId(doorId);
			info.setActionDeviceId(panelId);

			ConditionalInfo conditionalInfo = new ConditionalInfo();

			conditionalInfo.setTemplateId(RuleEventType.WSH_DOOR_UNLOCK_PLAY_CHIME_TONE.getConditionalTemplateIds().get(0));
			conditionalInfo.setDescription("Con$WSH-PlayChimeToneWhenDoorUnlocked-" + System.currentTimeMillis());

			List<ConditionalSetting> rulesConditionals = new ArrayList<ConditionalSetting>();
			ConditionalSetting conditionalSetting = new ConditionalSetting();
			conditionalSetting.setConditionalInfo(conditionalInfo);
			rulesConditionals.add(conditionalSetting);
			
			info.setRuleConditionals(rulesConditionals);
			
			conditionalSetting.setTriggers(new ArrayList<TriggerInfo>());
			
			conditionalSetting.getTriggers().add(RulesUtilities.buildTriggerInfo(doorId, "trigger.simple.event.lock.lock", "", TriggerTypeInfo.DOOR_LOCK_ALL_DISARM_TYPES, RulesUtilities.TRIGGER_ALL_MODES.get(0)));

			ActionInfo actionInfo = new ActionInfo();
			actionInfo.setDescription("Play Chime Tone On Door Unlocked");
			actionInfo.setTemplateId(RuleEventType.WSH_DOOR_UNLOCK_PLAY_CHIME_TONE.getActionTemplateIds().get(0));
			actionInfo.setInstanceId(panelId);

			actionInfo.setMediaType("sound/play");
			actionInfo.setInputs(chimeToneArr);
			actionInfo.setTargetType("point");

			conditionalSetting.setActions(new ArrayList<ActionInfo>());
			conditionalSetting.getActions().add(actionInfo);
		}
		return info;
	}

	/**
	 * Normalizes both ids through DeviceId before dispatching on the event type; any event type
	 * other than the two chime types returns null without parsing the ids.
	 */
	public SimpleRuleInfo getSimpleChimeRuleInfo(RuleEventType ruleEventType, String deviceId, String panelId, String chimeToneArr)
	{
		SimpleRuleInfo info = null;

		if (RuleEventType.WSH_GDO_OPEN_PLAY_CHIME_TONE.equals(ruleEventType))
		{
			deviceId = new DeviceId(deviceId).getId();
			panelId = new DeviceId(panelId).getId();
			info = getChimeRuleForGDO(deviceId, panelId, chimeToneArr);
		}
		else if (RuleEventType.WSH_DOOR_UNLOCK_PLAY_CHIME_TONE.equals(ruleEventType))
		{
			deviceId = new DeviceId(deviceId).getId();
			panelId = new DeviceId(panelId).getId();
			info = getChimeRuleForDoor(deviceId, panelId, chimeToneArr);
		}
		return info;
	}

	private Rule createRule(String accountId, SimpleRuleInfo ruleInfo)
	{
		Rule rule = new Rule();
		rule.setDescription(ruleInfo.getDescription());
		rule.setTemplateId(ruleInfo.getTemplateId());	
		rule.setConditionals(buildRuleConditionals(accountId, ruleInfo));		
		return rule;
	}

	/**
	 * Accepts only SimpleRuleInfo; an empty account id, a null info or another info type gives
	 * null. The cast makes the call resolve to the private overload.
	 */
	@Override
	public Rule createRule(String accountId, RuleInfo ruleInfo)
	{
		if (Utilities.isEmpty(accountId) || ruleInfo == null || !(ruleInfo instanceof SimpleRuleInfo))
			return null;
		return createRule(accountId, (SimpleRuleInfo) ruleInfo);
	}

	/**
	 * The instanceId argument only gates creation, and the action's instance ids come from
	 * actionInfo. sleepBefore is fixed at 0, and besides those only the template id, description
	 * and inputs are copied.
	 */
	@Override
	public Action buildAction(String instanceId, ActionInfo actionInfo)
	{
		Action action = null;
		if (!Utilities.isEmpty(instanceId) && !Utilities.isEmpty(actionInfo))
		{
			action = new Action();
			action.setTemplateId(actionInfo.getTemplateId());
			action.setInstanceIds(actionInfo.getInstanceId());
			action.setSleepBefore(0L);
			action.setDescription(actionInfo.getDescription());
			action.setInputs(actionInfo.getInputs());
		}	
		return action;
	}

	/**
	 * The trigger's instance id comes from triggerInfo, not from the instanceId argument, and
	 * userType is converted through CauseType.fromValue only when it is present.
	 */
	@Override
	public Trigger buildTrigger(String instanceId, TriggerInfo triggerInfo)
	{
		Trigger trigger = null;
		if(!Utilities.isEmpty(triggerInfo))
		{
			trigger = new Trigger();
			trigger.setTemplateId(triggerInfo.getTemplateId());
			trigger.setTargetValues(triggerInfo.getTargetValue());
			trigger.setMediaTypes(triggerInfo.getMediaTypes());
			if (!Utilities.isEmpty(triggerInfo.getInstanceId()))
			{
				// An instance id that passes isDeviceIdValid is reduced to DeviceId.getId(); any
				// other value is stored as given.
				String instanceIdTmp =!Utilities.isDeviceIdValid(triggerInfo.getInstanceId())? triggerInfo.getInstanceId() : (new DeviceId(triggerInfo.getInstanceId())).getId();
				trigger.setInstanceIds(instanceIdTmp);
			}
			if (!Utilities.isEmpty(triggerInfo.getUserType()))
				trigger.setUserType(CauseType.fromValue(triggerInfo.getUserType()));
			trigger.setModes(triggerInfo.getModes());
		}
		return trigger;
	}
}
