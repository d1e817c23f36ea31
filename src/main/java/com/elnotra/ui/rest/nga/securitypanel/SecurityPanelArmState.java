/*
 * A plain list of security panel arm state constants, with no fields or behaviour attached.
 */
package com.elnotra.ui.rest.nga.securitypanel;

/**
 * Security panel arm state.
 *
 */
public enum SecurityPanelArmState {

    DISARMED,

    DISARMED_WITH_ALARM,

    AWAY,

    STAY,

    NIGHT_STAY,

    ALL,

    DOORS_AND_WINDOWS,

    MOTIONS,

    SUBDISARMED,

    OFF,

    MAXIMUM,

    INSTANT,

    STAY_INSTANT,

    AWAY_INSTANT;
}
