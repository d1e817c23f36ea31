/*
 * Turns camera rule descriptions into rule-engine objects and finds existing camera rules again.
 * buildAction and buildTrigger copy ActionInfo and TriggerInfo into Action and Trigger objects.
 * The private builders assemble SimpleRuleInfo skeletons for clip-capture and chime-tone rules,
 * each with one conditional, one trigger per enabled mode and one action. The lookups pick a rule
 * by description prefix, then scan its conditionals for a trigger matching a template id prefix,
 * the camera instance id and a media type. createRule wraps a SimpleRuleInfo into a Rule and
 * leaves the conditionals to the inherited buildRuleConditionals.
 */
package com.elnotra.ui.rest.nga.rules.camera;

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

/**
 * Holds no fields, so each method depends only on its arguments and the clock used to stamp
 * descriptions.
 */
public class CameraRuleBuilder extends RuleBuilder {
	/**
	 * Returns null when actionInfo is empty. An explicit instanceId argument takes priority over
	 * the one carried in actionInfo. If both are empty, no instance id is set at all.
	 */
	@Override
	public Action buildAction(String instanceId, ActionInfo actionInfo) {
		Action action = null;
		if (!Utilities.isEmpty(actionInfo)) {
			action = new Action();
			action.setTemplateId(actionInfo.getTemplateId());
			if (Utilities.isEmpty(instanceId)) {
				if (!Utilities.isEmpty(actionInfo.getInstanceId())) {
					// Any id containing a hyphen is parsed through DeviceId and only its id part
					// is kept. An id without a hyphen is used unchanged.
					if (actionInfo.getInstanceId().contains("-")) {
						instanceId = new DeviceId(actionInfo.getInstanceId())
								.getId();
					} else {
						instanceId = actionInfo.getInstanceId();
					}					
					action.setInstanceIds(instanceId);
				}
			} else {
				action.setInstanceIds(instanceId);
			}
			// The delay before the action is fixed at zero and never taken from ActionInfo.
			action.setSleepBefore((long) 0);
			// The optional fields are copied only when non-empty, so the Action keeps its defaults
			// for any blank description, input or target type.
			if (!Utilities.isEmpty(actionInfo.getDescription())) {
				action.setDescription(actionInfo.getDescription());
			}
			if (!Utilities.isEmpty(actionInfo.getInputs())) {
				action.setInputs(actionInfo.getInputs());
			}
			if (!Utilities.isEmpty(actionInfo.getTargetType())) {
				action.setTargetType(actionInfo.getTargetType());
			}
		}
		return action;
	}

	/**
	 * Returns null when triggerInfo is empty. Unlike buildAction, the description, target value,
	 * type, media types and modes are copied without emptiness checks. The instance id follows the
	 * same priority: the argument first, then the one in triggerInfo.
	 */
	@Override
	public Trigger buildTrigger(String instanceId, TriggerInfo triggerInfo) {
		Trigger trigger = null;
		if (!Utilities.isEmpty(triggerInfo)) {
			trigger = new Trigger();
			trigger.setTemplateId(triggerInfo.getTemplateId());
			trigger.setDescription(triggerInfo.getDescription());
			trigger.setTargetValues(triggerInfo.getTargetValue());
			trigger.setType(triggerInfo.getType());
			trigger.setMediaTypes(triggerInfo.getMediaTypes());
			
			
			if (Utilities.isEmpty(instanceId)) {
				if (!Utilities.isEmpty(triggerInfo.getInstanceId())) {
					String id;
					// Uses DeviceId validation rather than the hyphen test in buildAction to
					// decide whether to extract the id part.
					if (Utilities.isDeviceIdValid(triggerInfo.getInstanceId())) {
						id = new DeviceId(triggerInfo.getInstanceId()).getId();
					} else {
						id = triggerInfo.getInstanceId();
					}
					trigger.setInstanceIds(id);
				}
			} else {
				trigger.setInstanceIds(instanceId);
			}
			trigger.setModes(triggerInfo.getModes());
		}
		return trigger;
	}

	/**
	 * Clip actions are recognised only by the exact template id "action.simple.camera.clip".
	 */
	private Action getConditionalActionUsingCameraForClips(Conditional conditional, String instanceId) {
		return getConditionalActionUsingCamera(conditional, instanceId, "action.simple.camera.clip");
	}

	/**
	 * The template id is matched by prefix, so a longer id that begins with TemplateId also
	 * counts. The instance id must be equal. The media type ignores case, so "Sensor/Motion"
	 * matches "sensor/motion".
	 */
	private boolean isSpecificTriggerForCamera(Trigger trigger, String instanceId, String TemplateId, String cameraEvent) {
		return (trigger.getTemplateId().startsWith(TemplateId))
				&& trigger.getInstanceIds().equals(instanceId)
				&& trigger.getMediaTypes().equalsIgnoreCase(cameraEvent);
	}
	
	private boolean isConditionalTriggersUsingCamera(Conditional conditional,
			String instanceId, String TemplateId, String cameraEvent) {
		List<Trigger> triggers = getConditionalForSpecificTriggersUsingCamera(conditional, instanceId, TemplateId, cameraEvent);
		return (!Utilities.isEmpty(triggers));
	}
	private boolean isConditionalActionsUsingCamera(Conditional conditional,
			String instanceId) {
		Action action = getConditionalActionUsingCameraForClips(conditional,
				instanceId);
		return (!Utilities.isEmpty(action));
	}
	/**
	 * Returns an empty list, never null, when the conditional, its trigger holder or its trigger
	 * list is empty. Every matching trigger is kept, not just the first.
	 */
	private List<Trigger>  getConditionalForSpecificTriggersUsingCamera(Conditional conditional,
			String actionInstanceId, String eventTemlateId, String mediaType) {
		List<Trigger> triggers = new ArrayList<Trigger>();
		if (!Utilities.isEmpty(conditional) && !Utilities.isEmpty(conditional.getTriggers())
				&& !Utilities.isEmpty(conditional.getTriggers().getTrigger())) {
			for (Trigger trigger : conditional.getTriggers().getTrigger()) {
				if (isSpecificTriggerForCamera(trigger, actionInstanceId, eventTemlateId, mediaType))
					triggers.add(trigger);
			}
		}
		return triggers;
	}

	/**
	 * Doorbell triggers are those whose template starts with "trigger.simple.event.doorbell.state"
	 * and whose media type is "doorbell/state".
	 */
	public List<Trigger>  getConditionalDoorbellPressedTriggersUsingCamera(Conditional conditional,
			String actionInstanceId) {
		return getConditionalForSpecificTriggersUsingCamera(conditional, actionInstanceId, "trigger.simple.event.doorbell.state", "doorbell/state");
	}
	
	public List<Trigger>  getConditionalMotionTriggersUsingCamera(Conditional conditional,
			String actionInstanceId) {
		return getConditionalForSpecificTriggersUsingCamera(conditional, actionInstanceId, "trigger.simple.event.motion", "sensor/motion");
	}
	
	/**
	 * Returns the first action whose instance id and template id both match exactly, or null when
	 * there is none.
	 */
	public Action getConditionalActionUsingCamera(Conditional conditional,
			String instanceId, String actionTemplateId) {
		Action cameraAction = null;
		if (!Utilities.isEmpty(conditional)
				&& !Utilities.isEmpty(conditional.getActions())
				&& !Utilities.isEmpty(conditional.getActions().getAction())) {
			for (Action action : conditional.getActions().getAction()) {
				if (action.getInstanceIds().equals(instanceId)
						&& action.getTemplateId().equals(actionTemplateId)) {
					cameraAction = action;
					break;
				}
			}
		}
		return cameraAction;
	}
	
	/**
	 * Returns null when the conditional has no actions, but an empty list when actions exist and
	 * none match, so callers must handle both results.
	 */
	public List<Action> getConditionalActionsUsingCamera(Conditional conditional,
			String instanceId, String actionTemplateId) {
		List<Action> cameraActions = null;
		if (!Utilities.isEmpty(conditional)
				&& !Utilities.isEmpty(conditional.getActions())
				&& !Utilities.isEmpty(conditional.getActions().getAction())) {
			cameraActions = new ArrayList<Action>();
			for (Action action : conditional.getActions().getAction()) {
				if (action.getInstanceIds().equals(instanceId)
						&& action.getTemplateId().equals(actionTemplateId)) {
					cameraActions.add(action);
				}
			}
		}
		return cameraActions;
	}

	/**
	 * Returns the first rule whose description starts with the prefix and that has at least one
	 * conditional with a matching trigger. Returns null for empty rules, an empty camera id or no
	 * match. Rules with a null description are skipped.
	 */
	private Rule pickCameraRuleForSpecifiedTrigger(List<Rule> rules, String cameraInstanceId, String ruleDescriptionPrefix, String triggerEventTemplateId, String mediaType) {
		if (!Utilities.isEmpty(rules) && !Utilities.isEmpty(cameraInstanceId)) {
			for (Rule rule : rules) {
				if (rule.getDescription() != null
						&& rule.getDescription().startsWith(ruleDescriptionPrefix)) {
					for (Conditional conditional : rule.getConditionals().getConditional()) {						
						if (isConditionalTriggersUsingCamera(conditional, cameraInstanceId, triggerEventTemplateId, mediaType)) {
							return rule;
						}
					}
				}
			}
		}
		return null;
	}
	
	private Rule pickDoorBellPressedRuleForDevice(List<Rule> rules, String cameraInstanceId) {
		// Doorbell and motion clip rules share the prefix "Rule$WSH-CaptureClipOn", so only the
		// trigger template and media type tell them apart.
		return pickCameraRuleForSpecifiedTrigger(rules, cameraInstanceId, "Rule$WSH-CaptureClipOn", "trigger.simple.event.doorbell.state", "doorbell/state");		
	}
	
	private Rule pickMotionRuleForDevice(List<Rule> rules, String cameraInstanceId) {
		return pickCameraRuleForSpecifiedTrigger(rules, cameraInstanceId, "Rule$WSH-CaptureClipOn", "trigger.simple.event.motion", "sensor/motion");
		
	}

	private Rule pickPlayChimeRuleOnCameraMotion(List<Rule> rules, String cameraInstanceId) {
		return pickCameraRuleForSpecifiedTrigger(rules, cameraInstanceId, "Rule$WSH-PlayChimeToneOnCameraMotion-", "trigger.simple.event.motion", "sensor/motion");
		
	}
	
	private Rule pickPlayChimeRuleOnDoorbellPressed(List<Rule> rules, String cameraInstanceId) {
		return  pickCameraRuleForSpecifiedTrigger(rules, cameraInstanceId, "Rule$WSH-PlayChimeToneOnDoorbellPressed-", "trigger.simple.event.doorbell.state", "doorbell/state");
	}

	
	/**
	 * Maps the four supported event types to their pickers. Any other event type yields null
	 * without searching.
	 */
	@Override
	public Rule getRuleForDevice(RuleEventType ruleEvent, List<Rule> rules,
			String deviceId) {
		if (ruleEvent == RuleEventType.CAMERA_MOTION) {
			return pickMotionRuleForDevice(rules, deviceId);
		} else if (ruleEvent == RuleEventType.DOORBELL_PRESS) {
			return pickDoorBellPressedRuleForDevice(rules, deviceId);
		} 	
		else if (ruleEvent == RuleEventType.WSH_DOORBELL_PRESS_PLAY_CHIME_TONE) {
			return pickPlayChimeRuleOnDoorbellPressed(rules, deviceId);
		}
		else if (ruleEvent == RuleEventType.WSH_CAMERA_MOTION_PLAY_CHIME_TONE) {
			return pickPlayChimeRuleOnCameraMotion(rules, deviceId);
		}
		else {
			return null;
		}
	}

	/**
	 * Returns null unless the camera id, the action device id and the service id are all
	 * non-empty. The camera becomes the trigger device, and the other device receives the chime
	 * action with the service id as its input.
	 */
	private SimpleRuleInfo getChimeRuleForDoorbell(String cameraId,
			String actionDeviceId, String currentServiceId) {
		SimpleRuleInfo ruleInfo = null;
		if (!Utilities.isEmpty(cameraId) && !Utilities.isEmpty(actionDeviceId) && !Utilities.isEmpty(currentServiceId)) {
			ruleInfo = new SimpleRuleInfo();		
			ruleInfo.setTemplateId(RuleEventType.WSH_DOORBELL_PRESS_PLAY_CHIME_TONE.getRuleTemplateId());
			// The description is the event's prefix followed by the current millisecond clock
			// value. Two rules built at different times therefore get different descriptions.
			ruleInfo.setDescription(RuleEventType.WSH_DOORBELL_PRESS_PLAY_CHIME_TONE.getRuleDescriptionPrefix()+ System.currentTimeMillis());
			ruleInfo.setTriggerDeviceId(cameraId);
			ruleInfo.setActionDeviceId(actionDeviceId);
			
			// ---- Construct ConditionalInfo ----
			ConditionalInfo conditionalInfo = new ConditionalInfo();
			conditionalInfo
					.setTemplateId(RuleEventType.WSH_DOORBELL_PRESS_PLAY_CHIME_TONE
							.getConditionalTemplateIds().get(0));
			conditionalInfo.setDescription("Con$WSH-PlayChimeToneOnDoorbellPressed-" + System.currentTimeMillis());
			
			List<ConditionalSetting> conditionals = new ArrayList<ConditionalSetting>();
			// The conditional is added to the rule before its triggers and actions are filled in.
			// The list holds the same object, so those later changes still show up in ruleInfo.
			ConditionalSetting conditional = new ConditionalSetting();
			conditional.setConditionalInfo(conditionalInfo);
			conditionals.add(conditional);
			ruleInfo.setRuleConditionals(conditionals);

			// --- Construct ConditionalSetting -----
			conditional.setConditionalInfo(conditionalInfo);
			
			conditional.setTriggers(new ArrayList<>());
			// Both mode flags are passed as true, so chime rules get one trigger per mode that
			// getTriggerModes returns for home and away together, with no caller choice.
			for(String mode : RulesUtilities.getTriggerModes(true, true)) {
				conditional.getTriggers().add(
						RulesUtilities.buildTriggerInfo(
								cameraId,
								RuleEventType.DOORBELL_PRESS.getTriggerTemplateIds().get(0),
								"Doorbell Pressed",
								TriggerTypeInfo.WSH_DOORBELL_PRESS_PLAY_CHIME_TONE, mode));
			}			

			ActionInfo actionInfo = new ActionInfo();
			actionInfo
					.setTemplateId(RuleEventType.WSH_DOORBELL_PRESS_PLAY_CHIME_TONE
							.getActionTemplateIds().get(0));
			actionInfo.setInstanceId(actionDeviceId);
			actionInfo.setInputs(currentServiceId);
			// The action is aimed at a "point" target, and the current service id is the only
			// input passed to it.
			actionInfo.setTargetType("point");
			actionInfo.setDescription("Play Chime Tone On Doorbell Pressed");
			conditional.setActions(new ArrayList<>());
			conditional.getActions().add(actionInfo);
		}
		return ruleInfo;
	}

	
	/**
	 * Has the same shape and the same three non-empty preconditions as the doorbell chime builder.
	 * The trigger template comes from the motion chime type.
	 */
	private SimpleRuleInfo getChimeRuleForPlayChimeToneOnMotion(String cameraId,
			String actionDeviceId, String currentServiceId) {
		SimpleRuleInfo ruleInfo = null;
		if (!Utilities.isEmpty(cameraId) && !Utilities.isEmpty(actionDeviceId) && !Utilities.isEmpty(currentServiceId)) {
			ruleInfo = new SimpleRuleInfo();
			ruleInfo.setTemplateId(RuleEventType.WSH_CAMERA_MOTION_PLAY_CHIME_TONE.getRuleTemplateId());
			ruleInfo.setDescription(RuleEventType.WSH_CAMERA_MOTION_PLAY_CHIME_TONE.getRuleDescriptionPrefix() + System.currentTimeMillis());
			ruleInfo.setTriggerDeviceId(cameraId);
			ruleInfo.setActionDeviceId(actionDeviceId);
			
			// ---- Construct ConditionalInfo ----
			ConditionalInfo conditionalInfo = new ConditionalInfo();
			conditionalInfo
					.setTemplateId(RuleEventType.WSH_CAMERA_MOTION_PLAY_CHIME_TONE
							.getConditionalTemplateIds().get(0));
			conditionalInfo.setDescription("Con$WSH-PlayChimeToneOnCameraMotion-" + System.currentTimeMillis());
			
			List<ConditionalSetting> conditionals = new ArrayList<ConditionalSetting>();
			ConditionalSetting conditional = new ConditionalSetting();
			conditional.setConditionalInfo(conditionalInfo);
			conditionals.add(conditional);
			ruleInfo.setRuleConditionals(conditionals);

			// --- Construct ConditionalSetting -----
			conditional.setConditionalInfo(conditionalInfo);
			conditional.setTriggers(new ArrayList<>());
			for(String mode : RulesUtilities.getTriggerModes(true, true)) {
				conditional.getTriggers().add(
						RulesUtilities.buildTriggerInfo(
								cameraId,
								RuleEventType.WSH_CAMERA_MOTION_PLAY_CHIME_TONE
									.getTriggerTemplateIds().get(0),
								"Motion Sensor Motion or No Motion", TriggerTypeInfo.CAMERA_MOTION, mode));
			}
			ActionInfo actionInfo = new ActionInfo();
			// The action template is taken from the doorbell chime event type, so both chime rules
			// use the same action template.
			actionInfo
					.setTemplateId(RuleEventType.WSH_DOORBELL_PRESS_PLAY_CHIME_TONE
							.getActionTemplateIds().get(0));
			actionInfo.setInstanceId(actionDeviceId);
			actionInfo.setInputs(currentServiceId);
			actionInfo.setTargetType("point");
			actionInfo.setDescription("Play Chime Tone On Camera Motion");
			conditional.setActions(new ArrayList<>());
			conditional.getActions().add(actionInfo);
		}
		return ruleInfo;
	}

	
	/**
	 * Both ids are reduced to their DeviceId id part before building, so callers pass full device
	 * ids here. Event types other than the two chime types return null.
	 */
	public SimpleRuleInfo getSimpleChimeRuleInfo(RuleEventType ruleType,
			String cameraId, String actionDeviceId, String currentServiceId) {
		
		if (RuleEventType.WSH_DOORBELL_PRESS_PLAY_CHIME_TONE.equals(ruleType)) {
			String ruleTriggerDeviceId = new DeviceId(cameraId).getId();
			String ruleActionDeviceId = new DeviceId(actionDeviceId).getId();
			return getChimeRuleForDoorbell(ruleTriggerDeviceId, ruleActionDeviceId, currentServiceId);
		}
		
		else if (RuleEventType.WSH_CAMERA_MOTION_PLAY_CHIME_TONE.equals(ruleType)) {
			String ruleTriggerDeviceId = new DeviceId(cameraId).getId();
			String ruleActionDeviceId = new DeviceId(actionDeviceId).getId();
			return getChimeRuleForPlayChimeToneOnMotion(ruleTriggerDeviceId, ruleActionDeviceId, currentServiceId);
		}
		return null;
	}

	/**
	 * Returns null when the camera id is empty or when both home and away are disabled. Only the
	 * modes enabled by the flags get a trigger.
	 */
	private SimpleRuleInfo getCameraRuleInfoForMotion(String cameraId,
			boolean homeEnabled, boolean awayEnabled) {
		SimpleRuleInfo ruleInfo = null;
		if (!Utilities.isEmpty(cameraId) && (awayEnabled || homeEnabled)) {
			ruleInfo = new SimpleRuleInfo();
			ruleInfo.setTemplateId(RuleEventType.CAMERA_MOTION
					.getRuleTemplateId());
			ruleInfo.setDescription(RuleEventType.CAMERA_MOTION
					.getRuleDescriptionPrefix() + System.currentTimeMillis());
			ruleInfo.setHomeEnabled(homeEnabled);
			// Unlike the doorbell clip rule, no trigger or action device id is set on this rule.
			ruleInfo.setAwayEnabled(awayEnabled);
			
			// ---- Construct ConditionalInfo ----
			ConditionalInfo conditionalInfo = new ConditionalInfo();
			conditionalInfo.setTemplateId(RuleEventType.CAMERA_MOTION
					.getConditionalTemplateIds().get(0));
			conditionalInfo.setDescription("Con$WSH-CaptureClipOnMotion-" + System.currentTimeMillis());
			List<ConditionalSetting> conditionals = new ArrayList<ConditionalSetting>();
			ConditionalSetting conditional = new ConditionalSetting();
			conditional.setConditionalInfo(conditionalInfo);
			conditionals.add(conditional);
			ruleInfo.setRuleConditionals(conditionals);

			// --- Construct ConditionalSetting -----
			conditional.setConditionalInfo(conditionalInfo);
			
			conditional.setTriggers(new ArrayList<>());
			for(String mode : RulesUtilities.getTriggerModes(homeEnabled, awayEnabled)) {
				conditional.getTriggers().add(
						RulesUtilities.buildTriggerInfo(
								cameraId,
								RuleEventType.CAMERA_MOTION.getTriggerTemplateIds().get(0),
								"", TriggerTypeInfo.CAMERA_MOTION, mode));
			}
			ActionInfo actionInfo = new ActionInfo();
			actionInfo.setTemplateId(RuleEventType.CAMERA_MOTION
					.getActionTemplateIds().get(0));
			// The camera both raises the trigger and runs the clip action, so the same id appears
			// on both sides.
			actionInfo.setInstanceId(cameraId);
			conditional.setActions(new ArrayList<>());
			conditional.getActions().add(actionInfo);
		}
		return ruleInfo;
	}

	/**
	 * Has the same preconditions and mode handling as the motion clip builder, but also records
	 * the camera as both the trigger device and the action device.
	 */
	private SimpleRuleInfo getCameraRuleInfoForDoorBell(String cameraId,
			boolean homeEnabled, boolean awayEnabled) {
		SimpleRuleInfo ruleInfo = null;
		if (!Utilities.isEmpty(cameraId) && (awayEnabled || homeEnabled)) {
			ruleInfo = new SimpleRuleInfo();
			ruleInfo.setTemplateId(RuleEventType.DOORBELL_PRESS
					.getRuleTemplateId());
			ruleInfo.setDescription(RuleEventType.DOORBELL_PRESS
					.getRuleDescriptionPrefix() + System.currentTimeMillis()); 
			ruleInfo.setHomeEnabled(homeEnabled);
			ruleInfo.setAwayEnabled(awayEnabled);
			ruleInfo.setActionDeviceId(cameraId);
			ruleInfo.setTriggerDeviceId(cameraId);
			
			// ---- Construct ConditionalInfo ----
			ConditionalInfo conditionalInfo = new ConditionalInfo();
			conditionalInfo.setTemplateId(RuleEventType.DOORBELL_PRESS
					.getConditionalTemplateIds().get(0));
			conditionalInfo.setDescription("Con$WSH-CaptureClipOnDoorbell-" +
					System.currentTimeMillis());
			// ----- Construct Conditional Setting ----
			List<ConditionalSetting> conditionals = new ArrayList<ConditionalSetting>();
			ConditionalSetting conditional = new ConditionalSetting();
			conditional.setConditionalInfo(conditionalInfo);
			conditionals.add(conditional);
			ruleInfo.setRuleConditionals(conditionals);

			// --- Construct ConditionalSetting -----
			conditional.setConditionalInfo(conditionalInfo);
			
			conditional.setTriggers(new ArrayList<>());
			for(String mode : RulesUtilities.getTriggerModes(homeEnabled, awayEnabled)) {
				conditional.getTriggers().add(
						RulesUtilities.buildTriggerInfo(
								cameraId,
								RuleEventType.DOORBELL_PRESS.getTriggerTemplateIds().get(0),
								"", TriggerTypeInfo.DOORBELL_PRESS, mode));
			}
			
			ActionInfo actionInfo = new ActionInfo();
			actionInfo.setTemplateId(RuleEventType.DOORBELL_PRESS
					.getActionTemplateIds().get(0));
			actionInfo.setInstanceId(cameraId);
			conditional.setActions(new ArrayList<>());
			conditional.getActions().add(actionInfo);
		}
		return ruleInfo;
	}
	
	/**
	 * Only the doorbell-press and camera-motion clip rules are built here. Any other type returns
	 * null.
	 */
	public SimpleRuleInfo getSimpleRuleInfo(RuleEventType ruleType,
			String cameraId, boolean homeEnabled, boolean awayEnabled) {
		if (RuleEventType.DOORBELL_PRESS.equals(ruleType)) {
			return getCameraRuleInfoForDoorBell(cameraId, homeEnabled,
					awayEnabled);
		} else if (RuleEventType.CAMERA_MOTION.equals(ruleType)) {
			return getCameraRuleInfoForMotion(cameraId, homeEnabled,
					awayEnabled);
		}
		return null;
	}

	/**
	 * Returns null unless ruleInfo is a non-empty SimpleRuleInfo. Only the description and
	 * template id are copied directly; cameraId is passed on for building the conditionals.
	 */
	@Override
	public Rule createRule(String cameraId, RuleInfo ruleInfo) {
		Rule rule = null;
		if (!Utilities.isEmpty(ruleInfo)
				&& ruleInfo instanceof SimpleRuleInfo) {
			rule = new Rule();
			rule.setDescription(ruleInfo.getDescription());
			rule.setTemplateId(ruleInfo.getTemplateId());
			rule.setConditionals(buildRuleConditionals(cameraId, ruleInfo));
		}
		return rule;
	}
}
