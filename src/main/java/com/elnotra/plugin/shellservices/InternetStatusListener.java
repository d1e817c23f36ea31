/*
 * Passes each internet reachability callback from the platform to the data model as a single
 * boolean.
 */
package com.elnotra.plugin.shellservices;

import com.elnotra.tsplatform.TSPlatform;

public class InternetStatusListener implements TSPlatform.InternetStatusListener {

    private static final String TAG = InternetStatusListener.class.getCanonicalName();
    ShellServicesDataModel shellServicesDataModel;

    InternetStatusListener(ShellServicesDataModel model){
        shellServicesDataModel=model;
    }

    @Override
    public void onInternetStatus(final boolean hasInternet) {
        shellServicesDataModel.updateInternetStatus(hasInternet);
    }
}
