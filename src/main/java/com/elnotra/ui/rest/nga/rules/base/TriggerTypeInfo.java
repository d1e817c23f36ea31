/*
 * A constant table of rule settings: each entry fixes five strings (rule type, target value, user
 * type, media type and type) that are exposed only through getters. There is no lookup logic.
 * Callers choose an entry by name and read whichever fields they need.
 */
package com.elnotra.ui.rest.nga.rules.base;

public enum TriggerTypeInfo {

	DOORBELL_PRESS("doorbellPressed", "1", null, "doorbell/state", "event" ),
	CAMERA_MOTION("motion", "1", null, "sensor/motion", "event" ),
	SENSOR("sensor", "1", null, null, "event" ),
	CHIME_SENSOR("chime_sensor", "1", null, null, "event" ),
	/**
	 * This entry and DOOR_LOCK_ALL_DISARM_TYPES share rule type "doorLockDisarm" and target "0".
	 * Only userType separates them ("deviceUser" versus null).
	 */
	DOOR_LOCK_DISARM("doorLockDisarm", "0", "deviceUser", null, "event" ),
	DOOR_LOCK_ALL_DISARM_TYPES("doorLockDisarm", "0", null, null, "event" ),

	/**
	 * The alert entries set userType to an empty string rather than null, and these two are
	 * distinct values for any caller that compares them.
	 */
	ALERT_ON_DISARM("alertOnDisarm", "off", "", null, "event"),
	ALERT_ON_ARM_STAY("alertOnArmStay", "stay", "", null, "event"),
	ALERT_ON_ARM_AWAY("alertOnArmAway", "away", "", null, "event"),

	/**
	 * From here on, the entries carry a media type but a null type, which is the reverse of the
	 * event entries above.
	 */
	TURN_LIGHT_ON_OFF("turnLightOnOff", null, "", "light/boolean", null),

	WSH_DOORBELL_PRESS_PLAY_CHIME_TONE("playToneWhenDoorbellPressed", null, "", "sound/play", null),
	WSH_GARAGE_DOOR_OPEN_PLAY_CHIME_TONE("playToneWhenGarageDoorOpened", "0", "", "sound/play", null);

	private final String ruleType;
	private final String targetValue;
	private final String userType;
	private final String mediaType;
	private final String type;

	private TriggerTypeInfo(String ruleType, String targetValue, String userType,String mediaType, String type) {
		this.ruleType = ruleType;
		this.targetValue = targetValue;
		this.userType = userType;
		this.mediaType = mediaType;
		this.type = type;
	}

	/**
	 * Returns null for SENSOR, CHIME_SENSOR, the door lock entries and the alert entries.
	 */
	public final String getMediaType() {
		return mediaType;
	}

	public final String getRuleType() {
		return ruleType;
	}

	public final String getTargetValue() {
		return targetValue;
	}

	public final String getType() {
		return type;
	}

	public final String getUserType() {
		return userType;
	}
}
