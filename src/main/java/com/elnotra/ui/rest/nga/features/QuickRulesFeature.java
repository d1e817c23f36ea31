/*
 * Captures, at construction, the Quick AAS preference and the session's site-owner flag, and
 * counts the feature as supported only when both were true.
 */
package com.elnotra.ui.rest.nga.features;

import com.elnotra.ui.rest.nga.resources.UIResource;

public class QuickRulesFeature {

    private boolean isQuickRulesEnabled;
    private boolean isSiteOwner;

    public QuickRulesFeature(final UIResource.UIState UIState) {
        isQuickRulesEnabled = UIState.getUIPreferencesInstance().isQuickAASEnabled();
        // An absent session attribute means the user is not the site owner.
        isSiteOwner = UIState.getSession().getAttribute("userissiteowner") != null
                        ? ((Boolean) UIState.getSession().getAttribute("userissiteowner")).booleanValue()
                                : false;
    }

    public boolean isQuickRulesFeatureSupported() {
        return isQuickRulesEnabled && isSiteOwner;
    }
}
