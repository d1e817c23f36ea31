/*
 * Passes each device security update from the platform straight to the data model given at
 * construction, without filtering.
 */
package com.elnotra.plugin.shellservices;

import com.elnotra.tsplatform.TSPlatform;
import com.elnotra.tsplatform.data.DeviceSecurityInfo;

public class DeviceSecurityStatusListener implements TSPlatform.DeviceSecurityStatusListener {

    private static final String TAG = DeviceSecurityStatusListener.class.getCanonicalName();
    ShellServicesDataModel shellServicesDataModel;

    DeviceSecurityStatusListener(ShellServicesDataModel model){
        shellServicesDataModel=model;
    }

    @Override
    public void onUpdate(final DeviceSecurityInfo deviceSecurityInfo) {
        shellServicesDataModel.updateDeviceSecurity(deviceSecurityInfo);
    }
}
