package com.elnotra.ui.rest.nga.securitypanel;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Security panel arm option lists.
 *
 */
enum SecurityPanelArmOptions {

    /** Options when disarmed without dwa and a life safety alarm is delayed. */
    DISARMED_NOT_DWA_LIFE_SAFETY_ALARM_DELAYED,

    /** Options when disarmed without dwa and a life safety alarm is not delayed. */
    DISARMED_NOT_DWA_LIFE_SAFETY_ALARM_NOT_DELAYED,

    /** Options when disarmed without dwa but with more than just a life safety alarm. */
    DISARMED_NOT_DWA_ALARM,

    /**
     * Options when disarmed without dwa, where there are panel troubles
     * that still allow disarming and the alarm is delayed.
     */
    DISARMED_NOT_DWA_PANEL_TROUBLE_CAN_DISARM_ALARM_DELAYED,

    /**
     * Options when disarmed without dwa, where there are panel troubles
     * that still allow disarming and the alarm is not delayed.
     */
    DISARMED_NOT_DWA_PANEL_TROUBLE_CAN_DISARM_ALARM_NOT_DELAYED,

    /**
     * Options when disarmed without dwa but with arm state SUB_DISARM.
     */
    DISARMED_NOT_DWA_ARM_STATE_SUB_DISARMED,

    /** Options when disarmed without dwa but with arm state not sub-disarm. */
    DISARMED_NOT_DWA_ARM_STATE_NOT_SUB_DISARMED,

    /** Options when disarmed with dwa and an alarm is delayed. */
    DISARMED_DWA_ALARM_DELAYED,

    /** Options when disarmed with dwa but life safety alarm not delayed. */
    DISARMED_DWA_LIFE_SAFETY_ALARM_NOT_DELAYED,

    /** Options when disarmed with dwa but more than life safety alarm not delayed. */
    DISARMED_DWA_ALARM_NOT_DELAYED,

    /** Options when armed. */
    ARMED;

    /**
     * Assigned once in the static block, then read only through an unmodifiable view.
     */
    private Map<String, String> armOptions;

    /**
     * Add the list of arm options when the corresponding enum is selected.
     */
    static {
        // Enum constants exist before this block runs, so every constant gets its map before any
        // caller can read it. A new constant without a case reaches default and makes class
        // initialization fail.
        for (final SecurityPanelArmOptions currentOption : SecurityPanelArmOptions.values()) {
            // Insertion-ordered, so the put order below is the order callers iterate. A capacity
            // of 4 with load factor 1 holds the four entries without rehashing.
            final Map<String, String> armOptions = new LinkedHashMap<>(4, 1, false);
            switch (currentOption) {
                case DISARMED_NOT_DWA_LIFE_SAFETY_ALARM_DELAYED:
                    // fall through
                case DISARMED_NOT_DWA_PANEL_TROUBLE_CAN_DISARM_ALARM_DELAYED:
                    // fall through
                case DISARMED_DWA_ALARM_DELAYED:
                    armOptions.put("off", "STR.PANEL.DISARM");
                    armOptions.put("away", "STR.PANEL.ARM_AWAY");
                    armOptions.put("stay", "STR.PANEL.ARM_STAY");
                    armOptions.put("ARM_OPTIONS_LABEL_KEY", "STR.PANEL.ARM");
                    break;
                case DISARMED_NOT_DWA_LIFE_SAFETY_ALARM_NOT_DELAYED:
                    // fall through
                case DISARMED_NOT_DWA_PANEL_TROUBLE_CAN_DISARM_ALARM_NOT_DELAYED:
                    armOptions.put("off", "STR.PANEL.DISARM");
                    armOptions.put("away", "STR.PANEL.ARM_AWAY");
                    armOptions.put("stay", "STR.PANEL.ARM_STAY");
                    armOptions.put("ARM_OPTIONS_LABEL_KEY", "STR.PANEL.ARM_DISARM");
                    break;
                // Same entries as the not-delayed cases above, but the label key is second in
                // iteration order.
                case DISARMED_NOT_DWA_ARM_STATE_SUB_DISARMED:
                    armOptions.put("off", "STR.PANEL.DISARM");
                    armOptions.put("ARM_OPTIONS_LABEL_KEY", "STR.PANEL.ARM_DISARM");
                    armOptions.put("away", "STR.PANEL.ARM_AWAY");
                    armOptions.put("stay", "STR.PANEL.ARM_STAY");
                    break;
                case DISARMED_NOT_DWA_ARM_STATE_NOT_SUB_DISARMED:
                    armOptions.put("ARM_OPTIONS_LABEL_KEY", "STR.PANEL.ARM");
                    armOptions.put("away", "STR.PANEL.ARM_AWAY");
                    armOptions.put("stay", "STR.PANEL.ARM_STAY");
                    break;
                // With dwa, "off" clears the alarm instead of disarming, and arming stays offered.
                case DISARMED_DWA_LIFE_SAFETY_ALARM_NOT_DELAYED:
                    armOptions.put("off", "STR.PANEL.CLEAR_ALARM");
                    armOptions.put("away", "STR.PANEL.ARM_AWAY");
                    armOptions.put("stay", "STR.PANEL.ARM_STAY");
                    armOptions.put("ARM_OPTIONS_LABEL_KEY", "STR.PANEL.ARM_CLEAR");
                    break;
                // Clear-alarm only. No arm choices are offered here.
                case DISARMED_DWA_ALARM_NOT_DELAYED:
                    armOptions.put("off", "STR.PANEL.CLEAR_ALARM");
                    armOptions.put("ARM_OPTIONS_LABEL_KEY", "STR.PANEL.CLEAR_ALARM");
                    break;
                // No break above, so DISARMED_NOT_DWA_ALARM shares the disarm-only options of
                // ARMED.
                case DISARMED_NOT_DWA_ALARM:
                case ARMED:
                    armOptions.put("off", "STR.PANEL.DISARM");
                    armOptions.put("ARM_OPTIONS_LABEL_KEY", "STR.PANEL.DISARM");
                    break;
                default:
                    throw new IllegalArgumentException(
                            "No arm options defined for the key " + currentOption);
            }
            currentOption.initialize(armOptions);
        }
    }

    /**
     * Called only from the static block, once per constant.
     */
    private void initialize(final Map<String, String> armOptions) {
        this.armOptions = Collections.unmodifiableMap(armOptions);
    }

    final Map<String, String> getArmOptions() {
        return armOptions;
    }
}
