/*
 * A user command whose params wrap a select-options object used to pick the temperature unit.
 */
package com.elnotra.ui.rest.nga.data;

public class UserChangeTemperatureUnitCommand extends UserCommandDefaultFields {
    protected UserTemperatureUnitParams  params;
    
    public UserTemperatureUnitParams getParams() {
        return params;
    }
    
    public void setParams(UserTemperatureUnitParams params) {
        this.params = params;
    }
}
