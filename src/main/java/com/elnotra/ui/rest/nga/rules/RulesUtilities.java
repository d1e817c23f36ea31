/*
 * Holds the string constants for the rule, conditional, trigger and action templates, their
 * descriptions, media types, target values and mode lists, plus static helpers built on them. The
 * helpers turn domain Trigger and Action lists into a ConditionalSetting made of TriggerInfo and
 * ActionInfo entries. The four-argument buildConditionalSetting delegates to the three-argument
 * overload, which sends each trigger through the private time-offset helper and copies each
 * action. Both overloads return null unless both lists are non-empty. The mode helpers pick one of
 * the shared constant lists from two flags, and the class keeps no state beyond its constants.
 */
package com.elnotra.ui.rest.nga.rules;

import com.elnotra.techdev.rules.core.data.Action;
import com.elnotra.techdev.rules.core.data.Trigger;
import com.elnotra.ui.rest.nga.resources.UIResource;
import com.elnotra.ui.rest.nga.rules.base.ActionInfo;
import com.elnotra.ui.rest.nga.rules.base.ConditionalInfo;
import com.elnotra.ui.rest.nga.rules.base.ConditionalSetting;
import com.elnotra.ui.rest.nga.rules.base.TriggerInfo;
import com.elnotra.ui.rest.nga.rules.base.TriggerTimeType;
import com.elnotra.ui.rest.nga.rules.base.TriggerTypeInfo;
import com.elnotra.ui.rest.nga.util.Utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RulesUtilities {

	public static final String TRIGGER_LIGHT_TURN_ON_DESCRIPTION = "Lighting schedule - turn ON";
	public static final String TRIGGER_LIGHT_TURN_OFF_DESCRIPTION = "Lighting schedule - turn OFF";
	/**
	 * Holds the same value as TRIGGER_LIGHTINGE_TEMPLATE_ID. CONDITIONAL_CHIME_TEMPLATE_ID and
	 * CONDITIONAL_LIGHTING_TEMPLATE_ID also share one value, so a template id that matches one
	 * constant of a pair matches the other too.
	 */
	public static final String TRIGGER_CHIME_TEMPLATE_ID = "trigger.simple.schedule.timeofday";
	public static final String CONDITIONAL_CHIME_TEMPLATE_ID = "conditional.simple.schedule.daily";
	public static final String ALL_DAYS = "MON,TUE,WED,THU,FRI,SAT,SUN";
	public static final String ACTION_WSH_CHIME_SCHEDULE_CHANGE_VOLUME_DESCRIPTION = "Action Change SmartChime Volume";
	public static final String TRIGGER_WSH_CHIME_SCHEDULE_CHANGE_VOLUME_DESCRIPTION = "Change Volume Schedule";
	public static final String TRIGGER_WSH_PLAY_CHIME_TONE_WHEN_SENSOR_TRIPPED_DESCRIPTION = "Sensor Tripped Play Chime";
	/**
	 * Several template ids below are built by concatenating onto this prefix, so the door/window,
	 * motion, arm-state, lock, doorbell and barrier-operator ids all start with it.
	 * TRIGGER_SIMPLE_EVENT_ZONE_PREFIX is a separate literal equal to this prefix plus "zone.".
	 */
	public static final String TRIGGER_SIMPLE_EVENT_PREFIX = "trigger.simple.event.";
	public static final String TRIGGER_DOOR_WINDOW_EVENT_TEMPLATE_ID = TRIGGER_SIMPLE_EVENT_PREFIX + "zone.doorwindow";
	public static final String TRIGGER_SIMPLE_EVENT_ZONE_PREFIX = "trigger.simple.event.zone.";
	/**
	 * These list constants are shared by every caller. Arrays.asList gives a fixed-size list and
	 * Collections.singletonList an immutable one, so adding to a list returned from here throws
	 * UnsupportedOperationException.
	 */
	public static final List<String> BOOLEAN_VALUES = Arrays.asList("true", "false");
	public static final String TRIGGER_MOTION_EVENT_TEMPLATE_ID = TRIGGER_SIMPLE_EVENT_PREFIX + "motion";
	public static final String TRIGGER_WSH_SEND_ALERT_WHEN_SENSOR_TRIPPED_DESCRIPTION = "Sensor Tripped Send Alert";
	/**
	 * Each of these two lists has exactly one element, a comma-joined string of mode names, not
	 * one element per mode.
	 */
	public static final List<String> TRIGGER_ALL_MODES = Collections.singletonList("Home,Stay,Away");
	public static final List<String> TRIGGER_HOME_MODES = Collections.singletonList("Home,Stay,Shift1,Shift3,Shift6,Shift7,Shift8");
	/**
	 * This list has two elements, "Away" and the comma-joined "Shift2,Shift4,Shift5", unlike the
	 * single-element mode lists above.
	 */
	public static final List<String> TRIGGER_AWAY_MODES = Arrays.asList("Away", "Shift2,Shift4,Shift5");
	public static final String ACTION_DISARM_SYSTEM_INPUTS_VALUE = "Disarm";
	public static final String ACTION_TURN_LIGHT_OFF_DESCRIPTION = "Turn OFF the light";
	public static final String ACTION_TURN_LIGHT_ON_DESCRIPTION = "Turn ON the light";
	public static final String ACTION_SEND_NOTIFICATION_INPUTS_VALUE = "Sensor tripped";
	public static final String ACTION_SEND_NOTIFICATION_SYSTEM_ARMED_STAY_INPUTS_VALUE = "System armed stay";
	public static final String ACTION_SEND_NOTIFICATION_SYSTEM_ARMED_AWAY_INPUTS_VALUE = "System armed away";
	public static final String ACTION_SEND_NOTIFICATION_SYSTEM_DISARMED_INPUTS_VALUE = "System disarmed";
	public static final String TRIGGER_PANEL_ARMSTATE_TEMPLATE_ID = TRIGGER_SIMPLE_EVENT_PREFIX + "panel.armstate";
	public static final String TRIGGER_DOOR_LOCK_TEMPLATE_ID = TRIGGER_SIMPLE_EVENT_PREFIX + "lock.lock";
	public static final String RULE_DESCRIPTION_ALERT_ON_SYSTEM_ARM_RULE = "Rule$WSH-SendNotificationOnArm-";
	public static final String RULE_DESCRIPTION_ALERT_ON_SYSTEM_DISARM_RULE = "Rule$WSH-SendNotificationOnDisarm-";
	public static final String RULE_DESCRIPTION_SEND_NOTIFICATION_WHEN_SENSOR_TRIPPED = "Rule$WSH-SendNotification-";
	public static final String ACTION_SIMPLE_RULE_ALERT_TEMPLATE_ID = "action.rule.alert";
	public static final String SENSOR_MOTION_MEDIA_TYPE = "sensor/motion";
	public static final String CAMERA_SENSOR_TARGET_VALUE = "1";
	public static final String RULE_DESCRIPTION_CAPTION_CLIP_PREFIX = "Rule$WSH-CaptureClipOn";
	/**
	 * Both clip descriptions are built from RULE_DESCRIPTION_CAPTION_CLIP_PREFIX, so a startsWith
	 * check on that prefix matches either one.
	 */
	public static final String RULE_DESCRIPTION_CAPTION_CLIP_ON_DOORBELL_PRESSED = RULE_DESCRIPTION_CAPTION_CLIP_PREFIX + "Doorbell-";
	public static final String RULE_DESCRIPTION_CAPTION_CLIP_ON_MOTION = RULE_DESCRIPTION_CAPTION_CLIP_PREFIX + "Motion-";
	public static final String ACTION_SIMPLE_CAMERA_CLIP_TEMPLATE_ID = "action.simple.camera.clip";
	public static final String TRIGGER_DOORBELL_PRESSED_EVENT_TEMPLATE_ID = TRIGGER_SIMPLE_EVENT_PREFIX + "doorbell.state";
	public static final String RULE_SIMPLE_EVENT_WSH_ID = "rule.simple.event.wsh";
	public static final String EVENT_ACTION_STR = "event";
	public static final String CONDITIONAL_CAPTURE_CLIP_ON_MOTION_WSH_DESCRIPTION = "Con$WSH-CaptureClipOnMotion-";
	public static final String DOOR_LOCK_MEDIA_TYPE = "lock/boolean";
	/**
	 * The door-lock mode lists below are returned by getTriggerDoorLockModes.
	 * TRIGGER_ARMED_STAY_ARMED_AWAY holds one comma-joined element.
	 */
	public static final List<String> TRIGGER_ARMED_AWAY = Collections.singletonList("Away");
	public static final List<String> TRIGGER_ARMED_STAY = Collections.singletonList("Stay");
	public static final List<String> TRIGGER_ARMED_STAY_ARMED_AWAY = Collections.singletonList("Stay,Away");
	public static final String RULE_DESCRIPTION_ARM_SYSTEM_ON_DOOR_LOCK_RULE = "Rule$WSH-ArmSystem-";
	public static final String TARGET_POINT = "point";
	public static final String SYSTEM_ARM_STAY_TARGET_VALUE = "stay";
	public static final String SYSTEM_ARM_AWAY_TARGET_VALUE = "away";
	public static final String SYSTEM_DISARM_TARGET_VALUE = "off";
	public static final String ACTION_SIMPLE_RULE_ARM_STAY_TEMPLATE_ID = "action.simple.panel.armstay";
	public static final String ACTION_SIMPLE_RULE_ARM_AWAY_TEMPLATE_ID = "action.simple.panel.armaway";
	public static final String DOOR_LOCK_DISARM_TARGET_VALUE = "0";
	public static final String RULE_DESCRIPTION_DISARM_SYSTEM_ON_DOOR_UNLOCK_FROM_KEYPAD_RULE = "Rule$WSH-DisarmSystemOnUnlockKeypad-";
	public static final String CONDITIONAL_DISARM_SYSTEM_WHEN_UNLOCK_DOOR_FROM_KEYPAD_DESCRIPTION = "Con$WSH-DisarmSystemWhenUnlockedFromKeypad-";
	public static final String ACTION_SIMPLE_RULE_DISARM_TEMPLATE_ID = "action.simple.panel.disarm";
	public static final String CONDITIONAL_ARM_STAY_DOOR_LOCK_DESCRIPTION = "Arm stay when door is locked conditional";
	public static final String CONDITIONAL_ARM_AWAY_DOOR_LOCK_DESCRIPTION = "Arm away when door is locked conditional";
	public static final String CONDITIONAL_ARM_STAY_DESCRIPTION = "Send alert when system is armed stay";
	public static final String CONDITIONAL_ARM_AWAY_DESCRIPTION = "Send alert when system is armed away";
	public static final String CONDITIONAL_TEMPLATE_BY_LOCK_WSH = "conditional.simple.event.wsh.bylock";
	public static final String RULE_SIMPLE_EVENT_BY_LOCK_WSH_ID = "rule.simple.event.wsh.bylock";
	public static final String CONDITIONAL_TEMPLATE_WSH = "conditional.simple.event.wsh";
	public static final String CONDITIONAL_PLAY_CHIME_TONE_WSH_DESCRIPTION = "Con$WSH-PlayToneOnChimeWhenSensor-";
	public static final String CONDITIONAL_SEND_ALERT_WHEN_SENSOR_TRIPPED_WSH_DESCRIPTION = "Con$WSH-SendNotication-";
	/**
	 * SOUND_PLAY_MEDIA_TYPE and ACTION_CHIME_PLAY_MEDIA_TYPE hold the same value.
	 */
	public static final String SOUND_PLAY_MEDIA_TYPE = "sound/play";
	public static final String ACTION_CHIME_PLAY_MEDIA_TYPE = "sound/play";
	public static final String ACTION_CHIME_SOUND_VOLUME_TYPE = "sound/volume";
	public static final String ACTION_SIMPLE_CHIME_CHANGE_VOLUME_TEMPLATE_ID = "action.simple.smartchime.volume";
	public static final String ACTION_SIMPLE_SMARTHCHIME_PLAY_TONE_TEMPLATE_ID = "action.simple.smartchime.play.tone";
	public static final String RULE_DESCRIPTION_CHIME_SCHEDULE = "Rule$WSH-ChimeSchedule-";
	public static final String CONDITIONAL_CHIME_RAISE_VOLUME_DESCRIPTION = "Con$WSH-ChimeSchedule-RaiseVolume-";
	public static final String CONDITIONAL_CHIME_LOWER_VOLUME_DESCRIPTION = "Con$WSH-ChimeSchedule-LowerVolume-";
	public static final String TRIGGER_LIGHTINGE_TEMPLATE_ID = "trigger.simple.schedule.timeofday";
	public static final String SWITCH_MEDIA_TYPE = "light/boolean";
	public static final String SWITCH_ACTION_ON_INPUTS_VALUE = "1";
	public static final String SWITCH_ACTION_OFF_INPUTS_VALUE = "0";
	public static final String ACTION_DIMMER_LIGHTING_TEMPLATE_ID = "action.simple.light.dimmer";
	public static final String DIMMER_MEDIA_TYPE = "light/dimmer";
	public static final String DIMMER_ACTION_OFF_INPUTS_VALUE = "0";
	public static final String DIMMER_ACTION_ON_INPUTS_VALUE = "255";
	public static final String ACTION_SIMPLE_LIGHTING_TEMPLATE_ID = "action.simple.light.boolean";
	public static final String CONDITIONAL_LIGHTING_TEMPLATE_ID = "conditional.simple.schedule.daily";
	public static final String RULE_DESCRIPTION_LIGHTING_SCHEDULE = "Rule$WSH-SwitchSchedule-";
	public static final String CONDITIONAL_LIGHTING_TURN_OFF_DESCRIPTION = "Con$WSH-SwitchSchedule-TurnOffTheSwitch-";
	public static final String CONDITIONAL_LIGHTING_TURN_ON_DESCRIPTION = "Con$WSH-SwitchSchedule-TurnOnTheSwitch-";
	public static final String RULE_SIMPLE_SCHEDULE_DAILY = "rule.simple.schedule.daily";
	public static final String RULE_QAAS_ID = "rule.qaas.thermostat";
	public static final String CONDITIONAL_THERMOSTAT_HOME_AWAKE_TEMPLATE_ID = "conditional.qaas.thermostat.home.awake";
	public static final String CONDITIONAL_THERMOSTAT_HOME_ASLEEP_TEMPLATE_ID = "conditional.qaas.thermostat.home.asleep";
	public static final String CONDITIONAL_THERMOSTAT_AWAY_AWAKE_TEMPLATE_ID = "conditional.qaas.thermostat.away.awake";
	public static final String ACTION_SET_THERMO_FAN = "action.simple.thermostat.fan";
	public static final String ACTION_SET_THERMO_MODE = "action.simple.thermostat.mode";
	public static final String ACTION_SET_THERMO_COOL_POINT = "action.simple.thermostat.coolsetpoint";
	public static final String ACTION_SET_THERMO_HEAT_POINT = "action.simple.thermostat.heatsetpoint";
	public static final String RULE_DESCRIPTION_THERMO_RULE = "Rule$WSH-Thermo-";
	public static final String RULE_DESCRIPTION_WSH_PLAY_CHIME_TONE_ON_CAMERA_MOTION = "Rule$WSH-PlayChimeToneOnCameraMotion-";
	public static final String CONDITIONAL_WSH_PLAY_CHIME_TONE_ON_CAMERA_MOTION_DESCRIPTION = "Con$WSH-PlayChimeToneOnCameraMotion-";
	public static final String ACTION_WSH_PLAY_CHIME_TONE_ON_CAMERA_MOTION_DESCRIPTION = "Play Chime Tone On Camera Motion";
	public static final String TRIGGER_WSH_PLAY_CHIME_TONE_ON_CAMERA_MOTION_DESCRIPTION = "Motion Sensor Motion or No Motion";
	public static final String RULE_DESCRIPTION_WSH_PLAY_CHIME_TONE_ON_GDO_OPEN = "Rule$WSH-PlayChimeToneOnGarageDoorOpen-";
	public static final String CONDITIONAL_WSH_PLAY_CHIME_TONE_ON_GDO_OPEN_DESCRIPTION = "Con$WSH-PlayChimeToneOnGarageDoorOpened-";
	public static final String ACTION_WSH_PLAY_CHIME_TONE_ON_GARAGE_DOOR_OPENED_DESCRIPTION = "Play Chime Tone On Garage Opened";
	public static final String TRIGGER_WSH_PLAY_CHIME_TONE_ON_GARAGE_DOOR_OPENED_DESCRIPTION = "Garage Door Opened";
	public static final String TRIGGER_GDO_OPEN_EVENT_TEMPLATE_ID = TRIGGER_SIMPLE_EVENT_PREFIX + "barrierOperator.state";
	public static final String GDO_OPEN_TARGET_VALUE = "0";
	public static final String RULE_DESCRIPTION_WSH_PLAY_CHIME_TONE_ON_DOORBELL_PRESSED = "Rule$WSH-PlayChimeToneOnDoorbellPressed-";
	public static final String CONDITIONAL_WSH_PLAY_CHIME_TONE_ON_DOORBELL_PRESSED_DESCRIPTION = "Con$WSH-PlayChimeToneOnDoorbellPressed-";
	public static final String ACTION_WSH_PLAY_CHIME_TONE_ON_DOORBELL_PRESSED_DESCRIPTION = "Play Chime Tone On Doorbell Pressed";
	public static final String TRIGGER_WSH_PLAY_CHIME_TONE_ON_DOORBELL_PRESSED_DESCRIPTION = "Doorbell Pressed";
	public static final String MEDIA_TYPE_CAMERA_DOORBELL_PRESSED_STR = "doorbell/state";
	public static final String CONDITIONAL_CAPTURE_CLIP_ON_DOORBELL_PRESSED_WSH_DESCRIPTION = "Con$WSH-CaptureClipOnDoorbell-";
	public static final String RULE_DESCRIPTION_WSH_PLAY_CHIME_TONE_ON_DOOR_UNLOCK = "Rule$WSH-PlayChimeToneWhenDoorUnlocked-";
	public static final String CONDITIONAL_WSH_PLAY_CHIME_TONE_ON_DOORLOCK_UNLOCKED_DESCRIPTION = "Con$WSH-PlayChimeToneWhenDoorUnlocked-";
	public static final String ACTION_WSH_PLAY_CHIME_TONE_ON_DOORLOCK_UNLOCKED_DESCRIPTION = "Play Chime Tone On Door Unlocked";
	public static final String RULE_DESCRIPTION_WSH_PLAY_CHIME_TONE_ON_SENSOR_TRIPPED = "Rule$WSH-PlayChimeToneOnSensorTripped-";
	public static final String CONDITIONAL_WSH_PLAY_CHIME_TONE_WHEN_SENSOR_TRIPPED_DESCRIPTION = "Con$WSH-PlayChimeToneOnSensorTripped-";
	public static final String ACTION_WSH_PLAY_CHIME_TONE_ON_SENSOR_TRIPPED_DESCRIPTION = "Play Chime Tone On Sensor Tripped";
	public static final int RETRY_NO = 2;

	/**
	 * Builds the setting through the three-argument overload, then attaches a ConditionalInfo
	 * carrying the given template id and description. It returns null when Utilities.isEmpty
	 * reports either list empty. The guard repeats the overload's own condition, so when it
	 * passes, cond is non-null and setConditionalInfo cannot be called on null.
	 */
	public static ConditionalSetting buildConditionalSetting(String conditionalTemplateId,
			String conditionalTemplateDesc,
			List<Trigger> triggers,
			List<Action> actions,
			boolean enableServerTiming) {
		ConditionalSetting cond = null;
		if (!Utilities.isEmpty(triggers) && !Utilities.isEmpty(actions)) {
			cond = buildConditionalSetting(triggers, actions, enableServerTiming);
			// The overload never sets conditional info, so only this method gives the setting its
			// template id and description.
			ConditionalInfo condInfo = new ConditionalInfo();
			condInfo.setTemplateId(conditionalTemplateId);
			condInfo.setDescription(conditionalTemplateDesc);
			cond.setConditionalInfo(condInfo);
		}
		return cond;
	}
	
	/**
	 * Returns a new ConditionalSetting whose trigger and action lists follow the input order
	 * one-to-one, or null when either input list is empty. Each trigger is converted by
	 * buildConditionalSettingWithOffset. Each action becomes an ActionInfo holding its template
	 * id, inputs and instance ids. This overload leaves conditional info unset.
	 */
	public static ConditionalSetting buildConditionalSetting(
			List<Trigger> triggers, List<Action> actions, boolean enableServerTiming) {
		ConditionalSetting newCond = null;
		if (!Utilities.isEmpty(triggers) && !Utilities.isEmpty(actions)) {
			newCond = new ConditionalSetting();
			// The loops below append through getTriggers() and getActions(), so fresh mutable
			// lists must be set before them.
			newCond.setTriggers(new ArrayList<>());
			newCond.setActions(new ArrayList<>());
			
			for(Trigger trigger : triggers) {
				TriggerInfo triggerInfo = buildConditionalSettingWithOffset(trigger, enableServerTiming);
				newCond.getTriggers().add(triggerInfo);
			}
			for (Action action : actions) {
				ActionInfo actionInfo = new ActionInfo();
				actionInfo.setTemplateId(action.getTemplateId());
				actionInfo.setInputs(action.getInputs());
				actionInfo.setInstanceId(action.getInstanceIds());
				newCond.getActions().add(actionInfo);
			}
		}
		return newCond;
	}
	
	/**
	 * Copies the trigger's template id, description, instance ids, modes and target values, then
	 * decides whether the trigger's start time is stored as an absolute start time or as an
	 * offset. When there is no start type, the time type stays null and the start time is copied
	 * as is.
	 */
	private static TriggerInfo buildConditionalSettingWithOffset(Trigger trigger, boolean enableServerTmimg) {
		TriggerInfo triggerInfo = new TriggerInfo();
		triggerInfo.setTemplateId(trigger.getTemplateId());
		triggerInfo.setDescription(trigger.getDescription());
		triggerInfo.setInstanceId(trigger.getInstanceIds());
		triggerInfo.setModes(trigger.getModes());
		triggerInfo.setTargetValue(trigger.getTargetValues());
		TriggerTimeType tType = null;
		
		// With server timing on, the time type is looked up from the server value of the start
		// type. With it off, any start type is forced to TIME_SINCE_MIDNIGHT.
		if (enableServerTmimg && trigger.getStartType() != null) {
			tType = TriggerTimeType.getTimeTypeByServerValue(trigger.getStartType().value());
			triggerInfo.setTimeType(tType);
		} else if (trigger.getStartType() != null) {
			tType = TriggerTimeType.TIME_SINCE_MIDNIGHT;
			triggerInfo.setTimeType(tType);
		}
		// Any time type other than TIME_SINCE_MIDNIGHT moves the start time into the offset and
		// sets startTime to -1. Otherwise startTime keeps the value and offset is -1, so only one
		// of the two fields is ever used. Example: with server timing on, a start time of 1800 and
		// a start type mapped to another type, the result is startTime -1 and offset 1800. With
		// server timing off, the same trigger gives startTime 1800 and offset -1. A null lookup
		// result also takes the else branch.
		if (triggerInfo.getTimeType() != null &&
				triggerInfo.getTimeType() != TriggerTimeType.TIME_SINCE_MIDNIGHT) {
			triggerInfo.setStartTime(-1L);
			triggerInfo.setOffset(trigger.getStartTime());
		} else {
			triggerInfo.setStartTime(trigger.getStartTime());
			triggerInfo.setOffset(-1L);
		}
		return triggerInfo;
	}

	/**
	 * Builds a trigger for one instance. sensorTriggerInfo is dereferenced without a check, so it
	 * must be non-null. The target value and modes are always set, even when empty.
	 */
	public static TriggerInfo buildTriggerInfo(String instanceId, String templateId,
			String description, TriggerTypeInfo sensorTriggerInfo,
			String triggerModes) {

		TriggerInfo triggerInfo = new TriggerInfo();
		triggerInfo.setInstanceId(instanceId);
		triggerInfo.setTemplateId(templateId);
		triggerInfo.setTargetValue(sensorTriggerInfo.getTargetValue());
		triggerInfo.setDescription(description);
		// The user type, media type and type are copied only when Utilities.isEmpty reports them
		// non-empty. Otherwise the TriggerInfo keeps whatever it was constructed with.
		if (!Utilities.isEmpty(sensorTriggerInfo.getUserType())) {
			triggerInfo.setUserType(sensorTriggerInfo.getUserType());
		}
		if (!Utilities.isEmpty(sensorTriggerInfo.getMediaType())) {
			triggerInfo.setMediaTypes(sensorTriggerInfo.getMediaType());
		}
		if (!Utilities.isEmpty(sensorTriggerInfo.getType())) {
			triggerInfo.setType(sensorTriggerInfo.getType());
		}
		triggerInfo.setModes(triggerModes);
		return triggerInfo;
	}

	/**
	 * Picks a shared constant list. Both flags give ["Stay,Away"], only armedStay gives ["Stay"],
	 * and every other case gives ["Away"], including both flags false.
	 */
	public static List<String> getTriggerDoorLockModes(boolean armedStay, boolean armedAway) {
		List<String> result = TRIGGER_ARMED_AWAY;
		if (armedStay && armedAway) {
			result = TRIGGER_ARMED_STAY_ARMED_AWAY;
		} else if (armedStay) {
			result = TRIGGER_ARMED_STAY;
		}
		return result;
	}

	/**
	 * Picks a shared constant list. Both flags give TRIGGER_ALL_MODES and only the home flag gives
	 * TRIGGER_HOME_MODES. Every other case, including both flags false, gives TRIGGER_AWAY_MODES.
	 */
	public static List<String> getTriggerModes(boolean isSystemArmedHome, boolean isSystemArmedAway) {
		List<String> result = TRIGGER_AWAY_MODES;
		if (isSystemArmedHome && isSystemArmedAway) {
			result = TRIGGER_ALL_MODES;
		} else if (isSystemArmedHome) {
			result = TRIGGER_HOME_MODES;
		}
		return result;
	}

	/**
	 * Tests whether the option's disabled-rule string appears in the UI preferences' list of
	 * disabled quick rules. uiState, its preferences instance and that list are all dereferenced
	 * without null checks.
	 */
	public static boolean isQuickRuleDisabled(UIResource.UIState uiState, QuickRulesDisablePreferenceOption option) {
		return uiState.getUIPreferencesInstance().getDisabledQuickRules().contains(option.getDisabledQuickRuleStr());
	}
	
}
