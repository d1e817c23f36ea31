/*
 * Relays battery level and power source callbacks to the data model given at construction.
 */
package com.elnotra.plugin.shellservices;

import com.elnotra.tsplatform.TSPlatform;

public class PowerStateListener implements TSPlatform.PowerStateListener {

    private static final String TAG = PowerStateListener.class.getCanonicalName();
    ShellServicesDataModel shellServicesDataModel;

    PowerStateListener(ShellServicesDataModel model){
        shellServicesDataModel=model;
    }


    @Override
    public void onBatteryLevel(final int batteryLevel) {
        // When the model is null, the callback is dropped instead of throwing.
        if(shellServicesDataModel != null) {
            shellServicesDataModel.updateBatteryLevel(batteryLevel);
        }
    }

    @Override
    public void onPowerSource(final int powerSource) {
        // The same null guard applies here, so a listener built with no model ignores all events.
        if(shellServicesDataModel != null) {
            shellServicesDataModel.updatePowerState(powerSource);
        }
    }

}
