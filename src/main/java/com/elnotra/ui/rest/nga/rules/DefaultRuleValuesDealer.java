/*
 * Loads and saves a rule's default values as content on the server for one site. The URL joins the
 * partner and site id from the UI state with the key built by ContentManagerPathInfo. A load
 * fetches that content and hands the text to the builder chosen by rule type, and a save posts the
 * value's text form to the same URL. Failures are logged and reported as null or false, not
 * thrown.
 */
package com.elnotra.ui.rest.nga.rules;

import com.elnotra.rest.framework.RestClient;
import com.elnotra.ui.rest.nga.resources.UIResource;
import com.elnotra.ui.rest.nga.rules.base.RuleDefaultValue;
import com.elnotra.ui.rest.nga.rules.base.RuleEventType;
import com.elnotra.ui.rest.nga.rules.chime.ChimeChangeVolumeScheduleRuleDefaultValueBuilder;
import com.elnotra.ui.rest.nga.rules.chime.PlayChimeToneDefaultRuleBuilder;
import com.elnotra.ui.rest.nga.rules.doorLock.DoorLockDefaultRuleBuilder;
import com.elnotra.ui.rest.nga.rules.doorLock.DoorLockDisarmDefaultRuleBuilder;
import com.elnotra.ui.rest.nga.rules.lighting.LightingDefaultRuleBuilder;
import com.elnotra.ui.rest.nga.rules.thermostat.ThermostatDefaultRuleBuilder;
import com.elnotra.ui.rest.nga.util.Utilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultRuleValuesDealer {
	static final Logger log = LoggerFactory.getLogger(DefaultRuleValuesDealer.class);
	private UIResource.UIState state;
	private ContentManagerPathInfo contentManagerPathInfo;


	public DefaultRuleValuesDealer(UIResource.UIState state, ContentManagerPathInfo contentManagerPathInfo) {
		super();
		this.state = state;
		this.contentManagerPathInfo = contentManagerPathInfo;
	}

	/**
	 * Picks a builder by rule type and parses the JSON text; empty text, or a type with no case
	 * here such as ALERT_ON_ARM, gives null.
	 */
	private RuleDefaultValue createDefaultValuesFromString(RuleEventType ruleEventType, String ruleDefaultJsonValueStr) {

		if (!Utilities.isEmpty(ruleDefaultJsonValueStr)) {
			switch (ruleEventType) {
				case DOOR_LOCK:
				return new DoorLockDefaultRuleBuilder(ruleDefaultJsonValueStr).buildDefaultRuleValue();

				// All five chime-tone rule types share one builder.
				case WSH_DOORBELL_PRESS_PLAY_CHIME_TONE:
				case WSH_SENSOR_TRIPPED_PLAY_CHIME_TONE:
				case WSH_DOOR_UNLOCK_PLAY_CHIME_TONE:
				case WSH_GDO_OPEN_PLAY_CHIME_TONE:
				case WSH_CAMERA_MOTION_PLAY_CHIME_TONE:
				return new PlayChimeToneDefaultRuleBuilder(ruleDefaultJsonValueStr).buildDefaultRuleValue();

				case CHIME_CHANGE_VOLUME_SCHEDULE:
				return new ChimeChangeVolumeScheduleRuleDefaultValueBuilder(ruleDefaultJsonValueStr).buildDefaultRuleValue();

				// Camera motion, doorbell press and sensor rules share the simple builder.
				case CAMERA_MOTION:
				case DOORBELL_PRESS:
				case SENSOR:
				return new SimpleRuleDefaultValuesBuilder(ruleDefaultJsonValueStr).buildDefaultRuleValue();

				case DOOR_LOCK_DISARM:
				return new DoorLockDisarmDefaultRuleBuilder(ruleDefaultJsonValueStr).buildDefaultRuleValue();

				case LIGHTING_SCHEDULE:
				return new LightingDefaultRuleBuilder(ruleDefaultJsonValueStr).buildDefaultRuleValue();

				case THERMOSTAT:
				return new ThermostatDefaultRuleBuilder(ruleDefaultJsonValueStr).buildDefaultRuleValue();

				default:
				break;
			}
		}

		return null;
	}

	public RuleDefaultValue loadDefaultRuleValues() {
		RuleDefaultValue ret = null;

		try {
			RestClient.Response response = state.getServerRestClient().GET(state.getPartner() + "/site/" + state.getSiteId() + "/content/" + contentManagerPathInfo.getRuleDefaultURLPattern());
			// Only status 200 is parsed; any other status or an exception leaves the result null,
			// so callers must handle null.
			if (response.getStatus() == 200) {
				String ruleDefaultJsonStr = response.getContentAsString();
				ret = createDefaultValuesFromString(contentManagerPathInfo.getRuleEventType(), ruleDefaultJsonStr);
			}
		} catch (Exception e) {
			// The message names the rule type and both device ids, either of which may be null.
			log.error(String.format("Exception while trying to load default door rules for %s (trigger: %s; action: %s)",
					contentManagerPathInfo.getRuleEventType(), contentManagerPathInfo.getTriggerDevId(), contentManagerPathInfo.getActionDevId()), e);
		}

		return ret;
	}

	public boolean saveDefaultRuleValues(RuleDefaultValue defaultRuleValue) {
		boolean ret = false;
		// A value that Utilities.isEmpty rejects is never sent and gives false; true comes only
		// from a 200 answer.
		if (!Utilities.isEmpty(defaultRuleValue)) {
			try {

			// Same URL as loadDefaultRuleValues, so a later load with the same path info reads
			// back what was saved.
			RestClient.Response response = state.getServerRestClient().POST(state.getPartner() + "/site/" + state.getSiteId()
					   + "/content/" + contentManagerPathInfo.getRuleDefaultURLPattern(), defaultRuleValue.defaultValuesToString());

				if (response.getStatus() == 200) {
					ret = true;
				}
			} catch (Exception e) {
				log.error(String.format("Error when saving the default rule value for %s; default value %s",
						contentManagerPathInfo.getRuleEventType(), defaultRuleValue), e);
			}
		}

		return ret;
	}
}
