/*
 * Relays the platform's Ethernet status, Wi-Fi signal and Wi-Fi status callbacks to the matching
 * update method on the data model given at construction. Each callback makes exactly one model
 * call and keeps no state of its own.
 */
package com.elnotra.plugin.shellservices;

import com.elnotra.tsplatform.TSPlatform;
import com.elnotra.tsplatform.data.EthernetStatus;
import com.elnotra.tsplatform.data.WifiSignal;
import com.elnotra.tsplatform.data.WifiStatus;

public class NetworkStatusListener implements TSPlatform.NetworkStatusListener {

    private static final String TAG = NetworkStatusListener.class.getCanonicalName();
    ShellServicesDataModel shellServicesDataModel;

    NetworkStatusListener(ShellServicesDataModel model){
        shellServicesDataModel=model;
    }


    @Override
    public void onEthernetStatus(final EthernetStatus ethernetStatus) {
        shellServicesDataModel.updateEthernetStatus(ethernetStatus);
    }

    @Override
    public void onWifiSignal(WifiSignal wifiSignal) {
        shellServicesDataModel.updateWifiSignal(wifiSignal);
    }

    @Override
    public void onWifiStatus(final WifiStatus wifiStatus) {
        StringBuilder s=new StringBuilder();
        s.append("onWifiStatus:").append(wifiStatus);
        shellServicesDataModel.updateWifiStatus(wifiStatus);
    }
}
