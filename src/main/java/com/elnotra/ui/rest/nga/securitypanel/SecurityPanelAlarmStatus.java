/*
 * Fixed set of panel alarm statuses. Each one carries a sensor status key string that is passed to
 * the private constructor and read back through getSensorStatusKey.
 */
package com.elnotra.ui.rest.nga.securitypanel;

/**
 * Security panel alarm status keys.
 *
 */
public enum SecurityPanelAlarmStatus {

    OKAY("STR.SERVER.OKAY"),

    BURGLARY("STR.SERVER.BURGLARY.ALARM"),

    FIRE("STR.SERVER.FIRE.ALARM"),

    CO("STR.SERVER.CO.ALARM"),

    AUDIBLE_PANIC("STR.SERVER.AUDIBLE.PANIC.ALARM"),

    SILENT_PANIC("STR.SERVER.SILENT.PANIC.ALARM"),

    PERSONAL("STR.SERVER.PERSONAL.EMERGENCY.ALARM"),

    DURESS("STR.SERVER.DURESS.ALARM"),

    WATER("STR.SERVER.WATER.ALARM"),

    FREEZE("STR.SERVER.FREEZE.ALARM"),

    TEMPERATURE("STR.SERVER.TEMPERATURE.ALARM"),

    EXIT_FAULT("STR.SERVER.EXIT.FAULT.ALARM"),

    TAMPER("STR.SERVER.TAMPER.ALARM"),

    SILENT("STR.SERVER.SILENT.ALARM"),

    GAS("STR.SERVER.GAS.ALARM"),

    WATERFLOW("STR.SERVER.WATERFLOW.ALARM"),

    GENERAL("STR.SERVER.GENERAL.ALARM");

    /**
     * Assigned once per constant by the constructor and never reassigned in this enum.
     */
    private String sensorStatusKey;

    private SecurityPanelAlarmStatus(final String sensorStatusKey) {
        this.sensorStatusKey = sensorStatusKey;
    }

    /**
     * Declared final, so no constant-specific body can override it. It returns the key given at
     * declaration; for example, FIRE returns "STR.SERVER.FIRE.ALARM".
     */
    public final String getSensorStatusKey() {
        return sensorStatusKey;
    }
}
