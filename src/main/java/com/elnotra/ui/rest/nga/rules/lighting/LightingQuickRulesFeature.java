package com.elnotra.ui.rest.nga.rules.lighting;

import com.elnotra.ui.rest.nga.features.QuickRulesFeature;
import com.elnotra.ui.rest.nga.resources.UIResource;
import com.elnotra.ui.rest.nga.rules.QuickRulesDisablePreferenceOption;
import com.elnotra.ui.rest.nga.rules.RulesUtilities;
import com.elnotra.ui.rest.nga.util.Version;

/**
 * This class handles if the feature is available  
 * 
 *
 */
public class LightingQuickRulesFeature {

	private QuickRulesFeature qAASFeature;
	private UIResource.UIState cs;

	public LightingQuickRulesFeature(UIResource.UIState cs){
		this.cs = cs;
		this.qAASFeature = new QuickRulesFeature(cs);
	}


	/**
	 * Checks if the Switch schedule quick rule can be accessed
	 * 
	 * @return
	 */
	public boolean isSwitchScheduleEnabled() {
		// All three conditions must hold: quick rules supported, session version at least V6_0,
		// and switch schedule not disabled by preference. Evaluation stops at the first false
		// condition.
		return qAASFeature.isQuickRulesFeatureSupported()
				             && Version.isGreaterThanOrEqualTo(cs.getSession(), Version.V6_0)
				             && !RulesUtilities.isQuickRuleDisabled(cs, QuickRulesDisablePreferenceOption.SWITCH_SCHEDULE);
	}
}
