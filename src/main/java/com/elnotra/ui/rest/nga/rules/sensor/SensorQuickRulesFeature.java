/*
 * Decides whether the two sensor-tripped quick rules, playing a chime and sending an alert, may be
 * offered for one sensor. The constructor fixes the sensor's eligibility once. Each check then
 * combines that with quick-rules feature support, a session version of at least 6.0, and the
 * user's disable preference for that rule, which is read again on every call.
 */
package com.elnotra.ui.rest.nga.rules.sensor;

import com.elnotra.ui.rest.nga.features.QuickRulesFeature;
import com.elnotra.ui.rest.nga.resources.UIResource;
import com.elnotra.ui.rest.nga.rules.QuickRulesDisablePreferenceOption;
import com.elnotra.ui.rest.nga.rules.RulesUtilities;
import com.elnotra.ui.rest.nga.sensor.Sensor;
import com.elnotra.ui.rest.nga.util.Version;

public class SensorQuickRulesFeature {

	private UIResource.UIState cs;
	private QuickRulesFeature qAASFeature;
	private boolean sensorSupportsRule = false;
	private boolean isChimeRuleSupported = false;

	public SensorQuickRulesFeature(UIResource.UIState cs, Sensor sensor, boolean isChimeRuleSupported) {
		this.cs = cs;
		qAASFeature = new QuickRulesFeature(cs);
		// A masked sensor counts as not supporting rules even when isRuleSupported returns true.
		sensorSupportsRule = sensor.isRuleSupported() && !sensor.isMasked();
		this.isChimeRuleSupported = isChimeRuleSupported;
	}

	public boolean isPlayChimeOnSensorTrippedEnabled() {
		// Same conditions as the alert check, plus the chime flag passed to the constructor.
		return isChimeRuleSupported && sensorSupportsRule && qAASFeature.isQuickRulesFeatureSupported()
				&& Version.isGreaterThanOrEqualTo(cs.getSession(), Version.V6_0) && !RulesUtilities.isQuickRuleDisabled(
						cs, QuickRulesDisablePreferenceOption.PLAY_CHIME_TONE_ON_SENSOR_TRIPPED);
	}

	public boolean isSendAlertOnSensorTrippedEnabled() {
		return sensorSupportsRule && qAASFeature.isQuickRulesFeatureSupported()
				&& Version.isGreaterThanOrEqualTo(cs.getSession(), Version.V6_0) && !RulesUtilities.isQuickRuleDisabled(
						cs, QuickRulesDisablePreferenceOption.ALERT_ON_SENSOR_TRIPPED);
	}
}
