/*
 * Decides whether the thermostat schedule quick rule is offered for the session held in the given
 * UI state, building a QuickRulesFeature from that same state.
 */
package com.elnotra.ui.rest.nga.rules.thermostat;

import com.elnotra.ui.rest.nga.features.QuickRulesFeature;
import com.elnotra.ui.rest.nga.resources.UIResource;
import com.elnotra.ui.rest.nga.rules.QuickRulesDisablePreferenceOption;
import com.elnotra.ui.rest.nga.rules.RulesUtilities;
import com.elnotra.ui.rest.nga.util.Version;

public class ThermostatQuickRulesFeature {

	private QuickRulesFeature qAASFeature;
	private UIResource.UIState cs;

	public ThermostatQuickRulesFeature(UIResource.UIState cs) {
		this.cs = cs;

		qAASFeature = new QuickRulesFeature(cs);
	}

	/**
	 * All three checks must pass: quick rules are supported, the session version is at least
	 * Version.V6_0, and the THERMO_SCHEDULE quick rule is not disabled. Evaluation stops at the
	 * first check that fails.
	 */
	public boolean isThermostatScheduleEnabled() {
		return qAASFeature.isQuickRulesFeatureSupported() &&
				Version.isGreaterThanOrEqualTo(cs.getSession(), Version.V6_0) &&
				!RulesUtilities.isQuickRuleDisabled(cs, QuickRulesDisablePreferenceOption.THERMO_SCHEDULE);
	}
}
