/*
 * Runs ProviderInstaller.installIfNeeded from an IntentService, so Google Play services can
 * install or update the platform security provider off the main thread; patch starts the service.
 */
package com.elnotra.nga.mobile;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

public class PatchService extends IntentService {
    private static final String TAG = PatchService.class.getSimpleName();

    public PatchService() {
        super(PatchService.class.getSimpleName());
    }

    public static void patch(Context context){
        context.startService(new Intent(context, PatchService.class));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // This call blocks until done; the repairable and not-available outcomes are caught
            // and the intent ends without further action.
            ProviderInstaller.installIfNeeded(getApplicationContext());
        } catch (GooglePlayServicesRepairableException repEx){
        }catch (GooglePlayServicesNotAvailableException naEx){
        }
    }
}
