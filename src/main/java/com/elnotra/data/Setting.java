/*
 * Pairs a locale string with a TemperatureUnit. Either one may be null, and DataBinder leaves a
 * null field out of the XML or JSON it writes.
 */
package com.elnotra.data;

/**
 * Locale and temperature unit of a profile.
 */
public class Setting {

    protected String locale;
    protected TemperatureUnit temperatureUnit;

    public String getLocale() {
        return locale;
    }

    public TemperatureUnit getTemperatureUnit() {
        return temperatureUnit;
    }

    public void setLocale(String value) {
        this.locale = value;
    }

    public void setTemperatureUnit(TemperatureUnit value) {
        this.temperatureUnit = value;
    }

}
