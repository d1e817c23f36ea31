/*
 * Holds the preference paths for the duress, hold-up and panic alert notification delays as shared
 * string constants.
 */
package com.elnotra.ui.rest.nga.util;

/**
 * Alarm preference names
 *
 */
public class AlarmPrefKey {

    public static final String SERVICE_NOTIFICATION_DELAY_DURESS = "service/alert/delay/duress";
    public static final String SERVICE_NOTIFICATION_DELAY_HOLDUP = "service/alert/delay/holdup";
    public static final String SERVICE_NOTIFICATION_DELAY_PANIC = "service/alert/delay/panic";

}
