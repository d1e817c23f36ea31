/*
 * Builds the trigger lists for the thermostat schedule rules. Each public method goes through
 * getThermoTrigger, which creates one ThermostatTriggerInfo and copies in only the arguments that
 * Utilities.isEmpty reports as not empty. Each of the four home modes gets a single weekly
 * interval trigger from initThermo. Away gets an arm-state trigger plus one mode-shift trigger per
 * away shift. The class keeps no state beyond its constants.
 */
package com.elnotra.ui.rest.nga.rules.thermostat;

import com.elnotra.ui.rest.nga.util.Utilities;

import java.util.ArrayList;
import java.util.List;

public class ThermoTriggers {

	/**
	 * Modes used when a home trigger must also cover away, and for the away arm-state trigger.
	 */
	public static final String ALL_TRIGGER_MODES = "Home,Stay,Away";
	public static final String CONDITIONAL_AWAY_AWAKE_DESCRIPTION = "Away awake schedule conditional-";
	public static final String CONDITIONAL_HOME_ASLEEP_DESCRIPTION = "At home asleep schedule conditional-";
	public static final String CONDITIONAL_HOME_AWAKE_DESCRIPTION = "At home awake schedule conditional-";
	public static final String CONDITIONAL_HOME_DAY_DESCRIPTION = "Day schedule conditional-";
	public static final String CONDITIONAL_HOME_EVE_DESCRIPTION = "Evening schedule conditional-";
	public static final String MEDIA_TYPE_SYSTEM_MODE = "system/mode";
	/**
	 * Times are milliseconds after midnight; TIME_24 is 24 × 3,600,000 = 86,400,000, so TIME_00 to
	 * TIME_24 spans the whole day.
	 */
	public static final long TIME_00 = 0;
	public static final long TIME_24 = 86400000;
	public static final String TRIGGER_AT_HOME_WAKE_LONG_DESCRIPTION = "At home asleep schedule trigger";
	public static final String TRIGGER_AWAY_AWAKE_DESCRIPTION = "Away schedule trigger";
	/**
	 * Split on commas in getThermoTriggersForAway, giving one shift trigger per entry.
	 */
	public static final String TRIGGER_AWAY_MODES = "Shift2,Shift4,Shift5";
	public static final String TRIGGER_DAYS = "MON,TUE,WED,THU,FRI,SAT,SUN";
	public static final String TRIGGER_EVENT = "event";
	public static final String TRIGGER_HOME_DAY_LONG_DESCRIPTION = "Day schedule trigger";
	public static final String TRIGGER_HOME_EVE_LONG_DESCRIPTION = "Evening schedule trigger";
	public static final String TRIGGER_HOME_MODES = "Home,Stay,Shift1,Shift3,Shift6,Shift7,Shift8";
	public static final String TRIGGER_HOME_SLEEP_LONG_DESCRIPTION = "At home asleep schedule trigger";
	/**
	 * Instance id given to every shift-mode trigger.
	 */
	public static final String TRIGGER_INSTANCES_GATEWAY = "1001";
	public static final String TRIGGER_QAAS_SCHEDULE_ARM_TRIGGER_TEMPLATE_ID = "trigger.simple.event.panel.armstate";
	public static final String TRIGGER_QAAS_SCHEDULE_HOME_MODES_TEMPLATE_ID = "trigger.simple.schedule.interval";
	public static final String TRIGGER_QAAS_SCHEDULE_SHIFT_MODE_TRIGGER_TEMPLATE_ID = "trigger.simple.event.mode.shift";

	/**
	 * Arguments that Utilities.isEmpty rejects are not set, so the trigger keeps its initial value
	 * for those fields; callers pass null for fields that do not apply to a template.
	 */
	private static ThermostatTriggerInfo getThermoTrigger(String templateId, String description,
			String days, String instanceId, String targetValue, String type,
			String mediaTypes, Long startTime, Long endTime, String modes) {
		ThermostatTriggerInfo trigger = new ThermostatTriggerInfo();

		if (!Utilities.isEmpty(templateId))
			trigger.setTemplateId(templateId);

		if (!Utilities.isEmpty(description))
			trigger.setDescription(description);

		if (!Utilities.isEmpty(days))
			trigger.setDays(days);

		if (!Utilities.isEmpty(instanceId))
			trigger.setInstanceId(instanceId);

		if (!Utilities.isEmpty(targetValue))
			trigger.setTargetValue(targetValue);

		if (!Utilities.isEmpty(type))
			trigger.setType(type);

		if (!Utilities.isEmpty(mediaTypes))
			trigger.setMediaTypes(mediaTypes);

		if (!Utilities.isEmpty(startTime))
			trigger.setStartTime(startTime);

		if (!Utilities.isEmpty(endTime))
			trigger.setEndTime(endTime);

		if (!Utilities.isEmpty(modes))
			trigger.setModes(modes);

		return trigger;
	}

	/**
	 * Returns a list with exactly one interval trigger running on all seven days; hasAway widens
	 * its modes from TRIGGER_HOME_MODES to ALL_TRIGGER_MODES.
	 */
	private List<ThermostatTriggerInfo> initThermo(String description,
			Long startTime, Long endTime, boolean hasAway) {
		List<ThermostatTriggerInfo> triggers = new ArrayList<ThermostatTriggerInfo>();

		triggers.add(getThermoTrigger(TRIGGER_QAAS_SCHEDULE_HOME_MODES_TEMPLATE_ID,
				description, TRIGGER_DAYS, null, null, null, null, startTime, endTime,
				hasAway ? ALL_TRIGGER_MODES : TRIGGER_HOME_MODES));

		return triggers;
	}

	/**
	 * Returns four triggers. The first is an arm-state trigger for the given instance with target
	 * "away" over the full day and all modes. The other three are one each for Shift2, Shift4 and
	 * Shift5. Each uses the shift name as both description and target value, the gateway instance
	 * id, type "event" and media type "system/mode".
	 */
	public List<ThermostatTriggerInfo> getThermoTriggersForAway(String instanceId) {
		List<ThermostatTriggerInfo> triggers = new ArrayList<ThermostatTriggerInfo>();

		triggers.add(getThermoTrigger(TRIGGER_QAAS_SCHEDULE_ARM_TRIGGER_TEMPLATE_ID,
				TRIGGER_AWAY_AWAKE_DESCRIPTION, null, instanceId,
				"away", null, null, Long.valueOf(TIME_00),
				Long.valueOf(TIME_24), ALL_TRIGGER_MODES));

		String[] shifts = TRIGGER_AWAY_MODES.split(",");
		String shift;

		for (int i = 0; i < shifts.length; i++) {
			shift = shifts[i];

			triggers.add(getThermoTrigger(
					TRIGGER_QAAS_SCHEDULE_SHIFT_MODE_TRIGGER_TEMPLATE_ID, shift,
					TRIGGER_DAYS, TRIGGER_INSTANCES_GATEWAY, shift, TRIGGER_EVENT,
					MEDIA_TYPE_SYSTEM_MODE, Long.valueOf(TIME_00),
					Long.valueOf(TIME_24), null));
		}

		return triggers;
	}

	/**
	 * The four home methods differ only in the description passed to initThermo; start and end
	 * times pass through unchanged.
	 */
	public List<ThermostatTriggerInfo> getThermoTriggersForHomeDay(Long startTime,
			Long endTime, boolean hasAway) {
		return initThermo(TRIGGER_HOME_DAY_LONG_DESCRIPTION, startTime, endTime,
				hasAway);
	}

	public List<ThermostatTriggerInfo> getThermoTriggersForHomeEve(Long startTime,
			Long endTime, boolean hasAway) {
		return initThermo(TRIGGER_HOME_EVE_LONG_DESCRIPTION, startTime, endTime,
				hasAway);
	}

	public List<ThermostatTriggerInfo> getThermoTriggersForHomeSleep(Long startTime,
			Long endTime, boolean hasAway) {
		return initThermo(TRIGGER_HOME_SLEEP_LONG_DESCRIPTION, startTime, endTime,
				hasAway);
	}

	public List<ThermostatTriggerInfo> getThermoTriggersForHomeWake(Long startTime,
			Long endTime, boolean hasAway) {
		return initThermo(TRIGGER_AT_HOME_WAKE_LONG_DESCRIPTION, startTime, endTime,
				hasAway);
	}
}
