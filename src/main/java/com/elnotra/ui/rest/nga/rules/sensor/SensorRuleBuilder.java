/*
 * Builds and finds the sensor quick rules: a send-alert rule and a play-chime rule that fire when
 * a sensor is tripped. getSimpleRuleInfo and getChimeRuleForSensor each assemble a SimpleRuleInfo
 * with one conditional that holds its triggers and one action. The overridden build methods turn
 * these info objects into rules-core Action, Trigger and Rule objects. Lookups scan existing rules
 * by description prefix, then by triggers whose template ID prefix and instance ID match the
 * sensor. Descriptions end in System.currentTimeMillis(), so lookups can only match on prefixes.
 */
package com.elnotra.ui.rest.nga.rules.sensor;

import com.elnotra.techdev.rules.core.data.Action;
import com.elnotra.techdev.rules.core.data.Conditional;
import com.elnotra.techdev.rules.core.data.Rule;
import com.elnotra.techdev.rules.core.data.Trigger;
import com.elnotra.ui.rest.nga.data.v501.Point;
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
import com.elnotra.ui.rest.nga.sensor.Sensor;
import com.elnotra.ui.rest.nga.sensor.SensorBasedOnItem;
import com.elnotra.ui.rest.nga.util.DeviceId;
import com.elnotra.ui.rest.nga.util.Utilities;

import java.util.ArrayList;
import java.util.List;

public class SensorRuleBuilder extends RuleBuilder {

	/**
	 * Returns null unless both the instance ID and the action info are non-empty. The action
	 * always runs with no delay, and empty optional fields are left unset.
	 */
	@Override
	public Action buildAction(String instanceId, ActionInfo actionInfo) {
		Action action = null;

		if (!Utilities.isEmpty(instanceId) && !Utilities.isEmpty(actionInfo)) {
			action = new Action();
			action.setTemplateId(actionInfo.getTemplateId());
			action.setInstanceIds(instanceId);
			action.setSleepBefore(0L);

			if (!Utilities.isEmpty(actionInfo.getInputs()))
				action.setInputs(actionInfo.getInputs());

			if (!Utilities.isEmpty(actionInfo.getDescription()))
				action.setDescription(actionInfo.getDescription());

			if (!Utilities.isEmpty(actionInfo.getInputs()))
				action.setInputs(actionInfo.getInputs());

			if (!Utilities.isEmpty(actionInfo.getTargetType()))
				action.setTargetType(actionInfo.getTargetType());

			if (!Utilities.isEmpty(actionInfo.getMediaType()))
				action.setMediaType(actionInfo.getMediaType());
		}

		return action;
	}

	/**
	 * Returns null for empty trigger info. A non-empty instanceId argument takes priority.
	 * Otherwise the info's own instance ID is used only if isDeviceIdValid accepts it, after
	 * conversion through DeviceId.getId(). If neither applies, the trigger gets no instance IDs.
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
				if (Utilities.isDeviceIdValid(triggerInfo.getInstanceId())) {
					DeviceId tmpId = new DeviceId(triggerInfo.getInstanceId());

					trigger.setInstanceIds(tmpId.getId());
				}
			} else
				trigger.setInstanceIds(instanceId);

			// Modes are copied whichever way the instance ID was resolved.
			trigger.setModes(triggerInfo.getModes());
		}

		return trigger;
	}

	/**
	 * Only SimpleRuleInfo input produces a rule; empty info or any other RuleInfo type yields
	 * null. Conditionals come from the inherited buildRuleConditionals using actionDeviceId.
	 */
	@Override
	public Rule createRule(String actionDeviceId, RuleInfo ruleInfo) {
		Rule rule = null;

		if (!Utilities.isEmpty(ruleInfo) && ruleInfo instanceof SimpleRuleInfo) {
			rule = new Rule();
			rule.setDescription(ruleInfo.getDescription());
			rule.setTemplateId(ruleInfo.getTemplateId());

			// Conditionals
			rule.setConditionals(buildRuleConditionals(actionDeviceId, ruleInfo));
		}

		return rule;
	}

	/**
	 * Returns null when the sensor ID, action ID or chime sound is empty. The sensor must be
	 * non-null, because it is dereferenced when the trigger template is chosen. IDs are used
	 * exactly as given; getSimpleChimeRuleInfo converts them through DeviceId before calling here.
	 */
	public SimpleRuleInfo getChimeRuleForSensor(Sensor sensor, String sensorDeviceId, String actionDeviceId,
			String chimeSound) {
		SimpleRuleInfo ruleInfo = null;

		if (!Utilities.isEmpty(sensorDeviceId) && !Utilities.isEmpty(actionDeviceId)
				&& !Utilities.isEmpty(chimeSound)) {
			ruleInfo = new SimpleRuleInfo();
			ruleInfo.setTemplateId(RuleEventType.WSH_SENSOR_TRIPPED_PLAY_CHIME_TONE.getRuleTemplateId());
			// The timestamp suffix makes each description distinct, which is why lookups match
			// rules by description prefix.
			ruleInfo.setDescription(
					RuleEventType.WSH_SENSOR_TRIPPED_PLAY_CHIME_TONE.getRuleDescriptionPrefix() + System.currentTimeMillis());

			// The simple rule has only one conditional.
			ruleInfo.setTriggerDeviceId(sensorDeviceId);
			ruleInfo.setActionDeviceId(actionDeviceId);

			// Conditional
			ConditionalInfo conditionalInfo = new ConditionalInfo();
			conditionalInfo.setTemplateId(
					RuleEventType.WSH_SENSOR_TRIPPED_PLAY_CHIME_TONE.getConditionalTemplateIds().get(0));
			conditionalInfo.setDescription(
					"Con$WSH-PlayChimeToneOnSensorTripped-" + System.currentTimeMillis());

			// Conditional Setting
			ConditionalSetting conditionalSetting = null;
			List<ConditionalSetting> conditionalSettings = new ArrayList<ConditionalSetting>();

			conditionalSetting = new ConditionalSetting();
			conditionalSetting.setConditionalInfo(conditionalInfo);
			conditionalSettings.add(conditionalSetting);
			ruleInfo.setRuleConditionals(conditionalSettings);

			// Trigger
			conditionalSetting.setTriggers(new ArrayList<TriggerInfo>());
			// Only one trigger is added, using the first entry of TRIGGER_ALL_MODES. The alert
			// rule, by contrast, adds one trigger per mode.
			conditionalSetting.getTriggers()
					.add(RulesUtilities.buildTriggerInfo(sensorDeviceId, getTriggerTemplateIdForPlayChimeOnSensorTripped(sensor),
							"Sensor Tripped Play Chime", TriggerTypeInfo.CHIME_SENSOR, RulesUtilities.TRIGGER_ALL_MODES.get(0)));

			// Action
			ActionInfo actionInfo = new ActionInfo();
			actionInfo.setDescription("Play Chime Tone On Sensor Tripped");
			actionInfo.setTemplateId(
					RuleEventType.WSH_SENSOR_TRIPPED_PLAY_CHIME_TONE.getActionTemplateIds().get(0));
			actionInfo.setInstanceId(actionDeviceId);
			// The action targets a point on the action device, with the chime sound as its input.
			actionInfo.setMediaType("sound/play");
			actionInfo.setInputs(chimeSound);
			actionInfo.setTargetType("point");

			conditionalSetting.setActions(new ArrayList<ActionInfo>());
			conditionalSetting.getActions().add(actionInfo);
		}

		return ruleInfo;
	}

	/**
	 * Returns null when the conditional, its actions wrapper or its action list is empty.
	 * Otherwise it returns a list, possibly empty, of the actions whose template ID is among the
	 * SENSOR event type's action template IDs.
	 */
	public List<Action> getConditionalActionSendAlerts(Conditional conditional) {
		List<Action> actions = null;
		if (!Utilities.isEmpty(conditional) && !Utilities.isEmpty(conditional.getActions())
				&& !Utilities.isEmpty(conditional.getActions().getAction())) {
			actions = new ArrayList<Action>();

			for (Action action : conditional.getActions().getAction()) {
				if (RuleEventType.SENSOR.getActionTemplateIds().contains(action.getTemplateId())) {
					actions.add(action);
				}
			}
		}
		return actions;
	}

	private boolean isConditionalActionsSendAlerts(Conditional conditional) {
		return (getConditionalActionSendAlerts(conditional) != null);
	}

	/**
	 * Never returns null; an empty list means no trigger matched the sensor and prefix.
	 */
	public List<Trigger> getConditionalTriggersUsingSensorAsTrigger(Conditional conditional, String sensorDeviceId,
			String triggerTemplateIdPrefix) {
		List<Trigger> triggers = new ArrayList<Trigger>();
		if (!Utilities.isEmpty(conditional) && !Utilities.isEmpty(conditional.getTriggers())
				&& !Utilities.isEmpty(conditional.getTriggers().getTrigger())) {
			for (Trigger trigger : conditional.getTriggers().getTrigger()) {
				if (isSpecificTriggerForSensor(trigger, sensorDeviceId, triggerTemplateIdPrefix)) {
					triggers.add(trigger);
				}
			}
		}
		return triggers;
	}

	private boolean isConditionalTriggersUsingSensorAsTrigger(Conditional conditional, String sensorDeviceId,
			String triggerTemplateIdPrefix) {
		return !Utilities.isEmpty(getConditionalTriggersUsingSensorAsTrigger(conditional, sensorDeviceId,
				triggerTemplateIdPrefix));
	}

	/**
	 * Matches when the template ID starts with the prefix and the instance IDs string equals the
	 * sensor ID exactly. For example, prefix "trigger.simple.event." matches
	 * "trigger.simple.event.motion". The trigger's template ID and instance IDs must both be
	 * non-null.
	 */
	private boolean isSpecificTriggerForSensor(Trigger trigger, String sensorDeviceId, String triggerTemplateIdPrefix) {
		return trigger.getTemplateId().startsWith(triggerTemplateIdPrefix)
				&& trigger.getInstanceIds().equals(sensorDeviceId);
	}

	/**
	 * Dispatches on the event type; any type other than SENSOR or the play-chime type returns
	 * null.
	 */
	@Override
	public Rule getRuleForDevice(RuleEventType ruleEventType, List<Rule> rules, String sensorDeviceId) {
		Rule rule = null;
		if (ruleEventType == RuleEventType.SENSOR) {
			rule = pickSensorRuleForDevice(rules, sensorDeviceId);
		} else if (ruleEventType == RuleEventType.WSH_SENSOR_TRIPPED_PLAY_CHIME_TONE) {
			rule = pickPlayChimeRuleOnSensorTripped(rules, sensorDeviceId);
		}

		return rule;
	}

	/**
	 * Maps a hardware type, compared in lower case, to a trigger template ID: door/window types
	 * give the door-window zone template, and motion types give the motion template. Anything
	 * else, or empty input, gives an empty string. Door/window is checked first, so a type in both
	 * lists maps to door/window.
	 */
	private String getTemplateIdForSensor(String hardwareType) {
		String finalHardwareType = "";
		if (!Utilities.isEmpty(hardwareType)) {
			if (SensorBasedOnItem.getDoorWindowSensorsHwtype().contains(hardwareType.toLowerCase())) {
				finalHardwareType = "trigger.simple.event.zone.doorwindow";
			} else if (SensorBasedOnItem.getMotionSensorsHwtype().contains(hardwareType.toLowerCase())) {
				finalHardwareType = "trigger.simple.event.motion";
			}
		}

		return finalHardwareType;
	}

	/**
	 * Returns the first rule, in list order, whose description starts with rulePrefix and which
	 * has a conditional with at least one matching sensor trigger. Returns null if the list or ID
	 * is empty or nothing matches. Rules with a null description are skipped, but a rule matching
	 * the prefix must have non-null conditionals.
	 */
	public Rule getRuleForDevice(List<Rule> rules, String sensorDeviceId, String rulePrefix, String triggerTemplateIdPrefix) {
		if (!Utilities.isEmpty(rules) && !Utilities.isEmpty(sensorDeviceId)) {
			for (Rule rule : rules) {
				if (rule.getDescription() != null
						&& rule.getDescription().startsWith(rulePrefix)) {
					for (Conditional conditional : rule.getConditionals().getConditional()) {
						if (isConditionalTriggersUsingSensorAsTrigger(conditional, sensorDeviceId,
								triggerTemplateIdPrefix)) {
							return rule;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Uses the first point of the sensor's instance whose href contains "status". A media type
	 * containing "motion" gives the motion template. Otherwise the part after the first slash is
	 * lower-cased into a zone template; for example, "type/Foo" gives
	 * "trigger.simple.event.zone.foo", so that media type must contain a slash. Returns an empty
	 * string when there is no instance or no status point.
	 */
	private String getTriggerTemplateIdForPlayChimeOnSensorTripped(Sensor sensor) {
		if (!Utilities.isEmpty(sensor.getInstance())) {
			for (Point point : sensor.getInstance().getPoints().getPoint()) {
				if (point.getHref().contains("status")) {
					if (point.getMediaType().toLowerCase().contains("motion")) {
						return "trigger.simple.event.motion";
					} else {
						return "trigger.simple.event." + "zone." + point.getMediaType().split("/")[1].toLowerCase();
					}
				}
			}
		}

		return "";
	}

	/**
	 * Both pickers use the broad prefix "trigger.simple.event.", so any simple-event trigger on
	 * the sensor qualifies. Only the rule description prefix separates chime rules from alert
	 * rules.
	 */
	private Rule pickPlayChimeRuleOnSensorTripped(List<Rule> rules, String sensorDeviceId) {
		return getRuleForDevice(rules, sensorDeviceId, "Rule$WSH-PlayChimeToneOnSensorTripped-",
				"trigger.simple.event.");
	}

	private Rule pickSensorRuleForDevice(List<Rule> rules, String sensorDeviceId) {
		return getRuleForDevice(rules, sensorDeviceId, "Rule$WSH-SendNotification-",
				"trigger.simple.event.");
	}

	/**
	 * Returns null for an empty ID, or when the sensor is neither door/window nor motion. The
	 * rule's trigger and action device IDs are the DeviceId form of the sensor ID, while each
	 * trigger is built from sensorDeviceId exactly as passed.
	 */
	public SimpleRuleInfo getSimpleRuleInfo(String sensorDeviceId, String sensorType, boolean isDoorWindow,
			boolean isMotion) {
		SimpleRuleInfo ruleInfo = null;

		if (!Utilities.isEmpty(sensorDeviceId) && (isDoorWindow || isMotion)) {
			ruleInfo = new SimpleRuleInfo();
			ruleInfo.setTemplateId(RuleEventType.SENSOR.getRuleTemplateId());
			ruleInfo.setDescription(RuleEventType.SENSOR.getRuleDescriptionPrefix() + System.currentTimeMillis());

			// The simple rule has only one conditional.
			DeviceId tmpId = new DeviceId(sensorDeviceId);
			ruleInfo.setTriggerDeviceId(tmpId.getId());
			ruleInfo.setActionDeviceId(tmpId.getId());

			// Conditional
			ConditionalInfo conditionalInfo = new ConditionalInfo();
			conditionalInfo.setTemplateId(RuleEventType.SENSOR.getConditionalTemplateIds().get(0));
			conditionalInfo.setDescription("Con$WSH-SendNotication-" + System.currentTimeMillis());

			// Conditional Setting
			ConditionalSetting conditionalSetting = null;
			List<ConditionalSetting> conditionalSettings = new ArrayList<ConditionalSetting>();

			conditionalSetting = new ConditionalSetting();
			conditionalSetting.setConditionalInfo(conditionalInfo);
			conditionalSettings.add(conditionalSetting);
			ruleInfo.setRuleConditionals(conditionalSettings);

			// Triggers
			conditionalSetting.setTriggers(new ArrayList<TriggerInfo>());

			// Adds one trigger per mode returned for the two flags, all sharing the template ID
			// from getTemplateIdForSensor. An unrecognised sensorType gives them an empty template
			// ID.
			List<String> triggerModes = RulesUtilities.getTriggerModes(isDoorWindow, isMotion);
			for (String mode : triggerModes) {
				conditionalSetting.getTriggers().add(RulesUtilities.buildTriggerInfo(sensorDeviceId,
						getTemplateIdForSensor(sensorType), "Sensor Tripped Send Alert", TriggerTypeInfo.SENSOR, mode));
			}

			// Action
			ActionInfo actionInfo = new ActionInfo();
			actionInfo.setTemplateId(RuleEventType.SENSOR.getActionTemplateIds().get(0));
			// The alert action sets only its template ID and a fixed input text; no instance ID,
			// media type or target type is set here.
			actionInfo.setInputs("Sensor tripped");

			conditionalSetting.setActions(new ArrayList<ActionInfo>());
			conditionalSetting.getActions().add(actionInfo);
		}

		return ruleInfo;
	}

	/**
	 * Only the play-chime event type builds a rule; any other type returns null. Both IDs are
	 * converted through DeviceId.getId() before being passed on.
	 */
	public SimpleRuleInfo getSimpleChimeRuleInfo(Sensor sensor, RuleEventType sensorEventType, String sensorDeviceId,
			String actionDeviceId, String chimeSound) {
		if (RuleEventType.WSH_SENSOR_TRIPPED_PLAY_CHIME_TONE.equals(sensorEventType)) {
			return getChimeRuleForSensor(sensor, new DeviceId(sensorDeviceId).getId(),
					new DeviceId(actionDeviceId).getId(), chimeSound);
		}
		return null;
	}
}
