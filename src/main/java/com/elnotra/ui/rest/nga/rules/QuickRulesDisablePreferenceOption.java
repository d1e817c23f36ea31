/*
 * Lists the quick rules that can be turned off, each paired with a fixed string returned by
 * getDisabledQuickRuleStr.
 */
package com.elnotra.ui.rest.nga.rules;

public enum QuickRulesDisablePreferenceOption {

	ALERT_ON_ARM("alertOnArm"),
	ALERT_ON_DISARM("alertOnDisarm"),
	CAPTURE_CLIP_ON_MOTION("captureClipOnMotion"),
	PLAY_CHIME_TONE_ON_MOTION("playChimeToneOnMotion"),
	PLAY_CHIME_TONE_ON_BUTTON_PRESSED("playChimeToneOnButtonPressed"),
	THERMO_SCHEDULE("thermoSchedule"),
	SWITCH_SCHEDULE("switchSchedule"),


	//Sensor
	ALERT_ON_SENSOR_TRIPPED("sensorTripAlert"),
	PLAY_CHIME_TONE_ON_SENSOR_TRIPPED("playChimeToneOnSensorTripped"),


	//Door Lock
	DISARM_ON_UNLOCK_FROM_KEYPAD("disarmOnUnlockFromKeypad"),
	PLAY_CHIME_TONE_ON_DOOR_UNLOCK("playChimeToneOnDoorUnlock"),

	//Garage Door Opener
	PLAY_CHIME_TONE_ON_GARAGE_DOOR_OPEN("playChimeToneOnGarageDoorOpen"),

	//Chime Volume
	CHIME_CHANGE_VOLUME_SCHEDULE("chimeSchedule")
	;

	/**
	 * The string need not match the constant's name: ALERT_ON_SENSOR_TRIPPED gives
	 * "sensorTripAlert" and CHIME_CHANGE_VOLUME_SCHEDULE gives "chimeSchedule".
	 */
	private final String disabledQuickRuleStr;

	QuickRulesDisablePreferenceOption(String s) {
		disabledQuickRuleStr = s;
	}

	public final String getDisabledQuickRuleStr() {
		return disabledQuickRuleStr;
	}
}
