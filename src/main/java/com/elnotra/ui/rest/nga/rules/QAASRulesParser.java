/*
 * Sorts a site's rules into a QAASRules by rule type and device. The constructor runs the whole
 * parse: each rule's description prefix picks a parser and a rule type, the parser turns the rule
 * into a RuleInfo, and each non-null result is stored under that type, keyed by its device id.
 * Rules without a description, with an unknown prefix, or that their parser returns null for are
 * skipped. The result is then read through getQAASRules.
 */
package com.elnotra.ui.rest.nga.rules;

import com.elnotra.i18n.ICGlobal;
import com.elnotra.techdev.rules.core.data.Rule;
import com.elnotra.techdev.rules.core.data.Rules;
import com.elnotra.ui.rest.nga.rules.base.RuleEventType;
import com.elnotra.ui.rest.nga.rules.base.RuleInfo;
import com.elnotra.ui.rest.nga.rules.base.RuleParser;
import com.elnotra.ui.rest.nga.rules.chime.ChimeChangeVolumeScheduleRuleParser;
import com.elnotra.ui.rest.nga.rules.doorLock.DoorLockRuleParser;
import com.elnotra.ui.rest.nga.rules.lighting.LightingRuleParser;
import com.elnotra.ui.rest.nga.rules.panel.NotificationRuleParser;
import com.elnotra.ui.rest.nga.rules.thermostat.ThermostatRuleParser;
import com.elnotra.ui.rest.nga.util.Utilities;

public class QAASRulesParser {

	private QAASRules qaasRules;
    // the parsers
	private static RuleParser ruleParser = new RuleParser();
	/**
	 * Static, so every instance of this parser shares the same parser objects.
	 */
	private static LightingRuleParser lightingRuleParser = new LightingRuleParser();
	private static DoorLockRuleParser doorLockRuleParser = new DoorLockRuleParser();
	private static NotificationRuleParser notificationRuleParser = new NotificationRuleParser();
	private static ThermostatRuleParser thermoRuleParser = new ThermostatRuleParser();
	private static ChimeChangeVolumeScheduleRuleParser chimeRuleParser = new ChimeChangeVolumeScheduleRuleParser();

	//  internal state
	private Rules rules;
	private ICGlobal icg;
	/**
	 * Used only by the thermostat branch, together with icg.
	 */
	private boolean changeToFahrenheit;


	public QAASRulesParser(Rules rules, ICGlobal icg, boolean changeToFahrenheit) {
		super();
		this.rules = rules;
		this.icg = icg;
		this.changeToFahrenheit = changeToFahrenheit;
		// Parsing happens here, so the rules must be complete before construction; changes made to
		// them afterwards are not picked up.
		initQaasRules();
	}

	private void addSectionOnQaasRules(RuleEventType ruleEventType) {
		// Adds a section only when none exists, because putRuleTypeSection on its own would wipe
		// the rules already stored for the type.
		if (qaasRules.getQAASRuleByRuleType(ruleEventType)==null){
			qaasRules.putRuleTypeSection(ruleEventType);
		}
	}

	private void initQaasRules() {
	   // Set before the early return, so getQAASRules never returns null, only an empty result
	   // when there are no rules.
	   qaasRules = new QAASRules();

	   if (rules == null || Utilities.isEmpty(rules.getRule())) {
		   return;
	   }

	   // Declared outside the loop, but every branch that sets ruleInfo also sets this, so a
	   // stored rule always gets the type of its own branch.
	   RuleEventType ruleEventType = null;

       for (Rule rule : rules.getRule()) {
    	   RuleInfo ruleInfo = null;
    	   String description = rule.getDescription();


    	   if (description != null) {

    		   // Prefixes are tested in order and the first match wins.
    		   // "Rule$WSH-SendNotification-" does not catch
    		   // "Rule$WSH-SendNotificationOnDisarm-x", because "O" rather than "-" follows
    		   // "SendNotification", so such descriptions reach their own branch.
    		   if (description.startsWith("Rule$WSH-CaptureClipOnMotion-")) {
					// Camera motion, doorbell, sensor and the five chime-tone types all use the
					// generic simple parser.
					ruleInfo = ruleParser.getSimpleRuleInfo(rule);
					ruleEventType = RuleEventType.CAMERA_MOTION;

				} else if (description.startsWith("Rule$WSH-CaptureClipOnDoorbell-")) {
					ruleInfo = ruleParser.getSimpleRuleInfo(rule);
					ruleEventType = RuleEventType.DOORBELL_PRESS;

				} else if (description.startsWith("Rule$WSH-DisarmSystemOnUnlockKeypad-")) {
					ruleInfo = doorLockRuleParser.getDoorLockDisarmRuleInfo(rule);
					ruleEventType = RuleEventType.DOOR_LOCK_DISARM;

				} else if (description.startsWith("Rule$WSH-SendNotification-")) {
					ruleInfo = ruleParser.getSimpleRuleInfo(rule);
					ruleEventType = RuleEventType.SENSOR;

				} else if (description.startsWith("Rule$WSH-SendNotificationOnDisarm-")) {
					ruleInfo = notificationRuleParser.getNotificationRule(rule);
					ruleEventType = RuleEventType.ALERT_ON_DISARM;

				} else if (description.startsWith("Rule$WSH-SendNotificationOnArm-")) {
					ruleInfo = notificationRuleParser.getNotificationRule(rule);
					ruleEventType = RuleEventType.ALERT_ON_ARM;

				} else if (description.startsWith("Rule$WSH-SwitchSchedule-")) {
					ruleInfo = lightingRuleParser.getLightingRuleInfo(rule);
					ruleEventType = RuleEventType.LIGHTING_SCHEDULE;

				} else if (description.startsWith("Rule$WSH-Thermo-")) {
					// Only the thermostat parser receives icg and the Fahrenheit flag.
					ruleInfo = thermoRuleParser.getThermoScheduleInfo(rule, icg, changeToFahrenheit);
					ruleEventType = RuleEventType.THERMOSTAT;

				} else if (description.startsWith("Rule$WSH-PlayChimeToneOnDoorbellPressed-")) {
					ruleInfo = ruleParser.getSimpleRuleInfo(rule);
					ruleEventType = RuleEventType.WSH_DOORBELL_PRESS_PLAY_CHIME_TONE;

				} else if (description.startsWith("Rule$WSH-PlayChimeToneOnSensorTripped-")) {
					ruleInfo = ruleParser.getSimpleRuleInfo(rule);
					ruleEventType = RuleEventType.WSH_SENSOR_TRIPPED_PLAY_CHIME_TONE;

				} else if (description.startsWith("Rule$WSH-PlayChimeToneOnGarageDoorOpen-")) {
					ruleInfo = ruleParser.getSimpleRuleInfo(rule);
					ruleEventType = RuleEventType.WSH_GDO_OPEN_PLAY_CHIME_TONE;

				} else if (description.startsWith("Rule$WSH-PlayChimeToneWhenDoorUnlocked-")) {
					ruleInfo = ruleParser.getSimpleRuleInfo(rule);
					ruleEventType = RuleEventType.WSH_DOOR_UNLOCK_PLAY_CHIME_TONE;

				} else if (description.startsWith("Rule$WSH-PlayChimeToneOnCameraMotion-")) {
					ruleInfo = ruleParser.getSimpleRuleInfo(rule);
					ruleEventType = RuleEventType.WSH_CAMERA_MOTION_PLAY_CHIME_TONE;

				} else if (description.startsWith("Rule$WSH-ChimeSchedule-")) {
					ruleInfo = chimeRuleParser.getChimeChangeVolumeScheduleRuleInfo(rule);
					ruleEventType = RuleEventType.CHIME_CHANGE_VOLUME_SCHEDULE;
				}

    	   }

    	   // A rule whose device id is empty still leaves an empty section for its type.
    	   if (ruleInfo!=null) {
    		   // add the rule type to map that stores the qaasRules
			   addSectionOnQaasRules(ruleEventType);
    		   // add the current rule
			   qaasRules.putRule(ruleEventType, ruleInfo);
		   }
       }
	}

	/**
	 * Returns the map built in the constructor itself, so changes made through it alter this
	 * parser's result.
	 */
	public QAASRules getQAASRules() {
		return qaasRules;
	}
}
