/*
 * A bare service that RestartService binds to and whose binder it watches: binding hands out a
 * stub binder, a start forwards the caller's extras to RestartService, and destruction stops
 * RestartService as well.
 */
package com.elnotra.nga.mobile;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public final class HookService extends Service {
    private final IRestartService.Stub mBinder = new IRestartService.Stub() {};

    @Override
    public final void onCreate() {
        super.onCreate();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        final Intent restartIntent = new Intent(this, RestartService.class);
        // Carries the caller's extras, such as the foreground flag RestartService reads.
        restartIntent.putExtras(intent);
        startService(restartIntent);
        return Service.START_NOT_STICKY;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        stopService(new Intent(getApplicationContext(), RestartService.class));
    }
}
