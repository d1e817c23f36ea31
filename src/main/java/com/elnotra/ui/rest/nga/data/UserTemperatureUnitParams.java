/*
 * Wraps one select-options object, a label and its option list, for choosing the temperature unit
 * in the change-temperature-unit command.
 */
package com.elnotra.ui.rest.nga.data;

public class UserTemperatureUnitParams {
    
    protected UserCommandSelectOptions   temperatureUnit;
    
    public UserCommandSelectOptions getTemperatureUnit() {
        return temperatureUnit;
    }
    
    public void setTemperatureUnit(UserCommandSelectOptions temperatureUnit) {
        this.temperatureUnit = temperatureUnit;
    }
    
}
