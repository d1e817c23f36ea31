/*
 * Decides which door and chime quick rules may be offered for the current session. Every check
 * needs quick-rules support from a QuickRulesFeature built on the same state, a session version of
 * at least V6_0, and the rule's own disable preference left off. The three chime checks also need
 * the chime flag fixed at construction.
 */
package com.elnotra.ui.rest.nga.rules.doorLock;

import com.elnotra.ui.rest.nga.features.QuickRulesFeature;
import com.elnotra.ui.rest.nga.resources.UIResource;
import com.elnotra.ui.rest.nga.rules.QuickRulesDisablePreferenceOption;
import com.elnotra.ui.rest.nga.rules.RulesUtilities;
import com.elnotra.ui.rest.nga.util.Version;

public class DoorQuickRulesFeature {

    private UIResource.UIState cs;
    private QuickRulesFeature qAASFeature;
    /**
     * Gates three of the four checks; only the disarm-on-unlock check ignores it.
     */
    private boolean isChimeDevice;

    public DoorQuickRulesFeature(UIResource.UIState cs, boolean isChimeDevice) {
        this.cs = cs;
        this.qAASFeature = new QuickRulesFeature(cs);
        this.isChimeDevice = isChimeDevice;
    }

    public boolean isChimeScheduleEnabled() {
        // Short-circuit order puts the plain flag first, so non-chime devices skip the feature,
        // version and preference lookups.
        return isChimeDevice && qAASFeature.isQuickRulesFeatureSupported() && Version.isGreaterThanOrEqualTo(cs.getSession(), Version.V6_0)
                && !RulesUtilities.isQuickRuleDisabled(cs, QuickRulesDisablePreferenceOption.CHIME_CHANGE_VOLUME_SCHEDULE);
    }

    /**
     * Has no chime condition, so it can be true for any device whose session meets the feature,
     * version and preference rules.
     */
    public boolean isDoorLockDisarmOnUnlockEnabled() {
        return qAASFeature.isQuickRulesFeatureSupported() && Version.isGreaterThanOrEqualTo(cs.getSession(), Version.V6_0)
                && !RulesUtilities.isQuickRuleDisabled(cs, QuickRulesDisablePreferenceOption.DISARM_ON_UNLOCK_FROM_KEYPAD);
    }

    public boolean isPlayChimeToneOnDoorUnlockEnabled() {
        return isChimeDevice && qAASFeature.isQuickRulesFeatureSupported() && Version.isGreaterThanOrEqualTo(cs.getSession(), Version.V6_0)
                && !RulesUtilities.isQuickRuleDisabled(cs, QuickRulesDisablePreferenceOption.PLAY_CHIME_TONE_ON_DOOR_UNLOCK);
    }

    public boolean isPlayChimeToneOnGarageDoorOpenEnabled() {
        return isChimeDevice && qAASFeature.isQuickRulesFeatureSupported() && Version.isGreaterThanOrEqualTo(cs.getSession(), Version.V6_0)
                && !RulesUtilities.isQuickRuleDisabled(cs, QuickRulesDisablePreferenceOption.PLAY_CHIME_TONE_ON_GARAGE_DOOR_OPEN);
    }

}
