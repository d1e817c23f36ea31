package com.elnotra.ui.rest.nga.rules.panel;

import com.elnotra.ui.rest.nga.features.QuickRulesFeature;
import com.elnotra.ui.rest.nga.resources.UIResource;
import com.elnotra.ui.rest.nga.rules.QuickRulesDisablePreferenceOption;
import com.elnotra.ui.rest.nga.rules.RulesUtilities;
import com.elnotra.ui.rest.nga.util.Version;

/**
 * The Class PanelQuickRulesFeature.
 * 
 */
public class PanelQuickRulesFeature {
    
    private UIResource.UIState cs;
    /** The quick rules feature. */
    private QuickRulesFeature qaasFeature;
    
    /**
     * Instantiates a new panel quick rules feature.
     * 
     * @param cs the cs
     */
    public PanelQuickRulesFeature(UIResource.UIState cs) {
        this.cs = cs;
        qaasFeature = new QuickRulesFeature(cs);
    }

    /**
     * Checks if is alert when arm enabled.
     * 
     * @return true, if is alert when arm enabled
     */
    public boolean isAlertWhenArmEnabled() {
        // All three must hold: quick rules are supported, the session is at V6_0 or later, and the
        // arm alert is not disabled by preference. The later checks are skipped when the feature
        // is unsupported.
        return (qaasFeature.isQuickRulesFeatureSupported() && 
                Version.isGreaterThanOrEqualTo(cs.getSession(), Version.V6_0) 
                && !RulesUtilities.isQuickRuleDisabled(cs,
                        QuickRulesDisablePreferenceOption.ALERT_ON_ARM));
    }
    
    /**
     * Checks if is alert when disarm enabled.
     * 
     * @return true, if is alert when disarm enabled
     */
    public boolean isAlertWhenDisarmEnabled() {
        // This is checked against its own preference option, so the disarm alert can be turned off
        // independently of the arm alert.
        return (qaasFeature.isQuickRulesFeatureSupported() && 
                Version.isGreaterThanOrEqualTo(cs.getSession(), Version.V6_0) 
                && !RulesUtilities.isQuickRuleDisabled(cs, 
                        QuickRulesDisablePreferenceOption.ALERT_ON_DISARM));
    }
}
