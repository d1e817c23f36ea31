/*
 * Relaunches MainActivity when a watched binder dies while the app was last reported in the
 * foreground. Each start binds to HookService unless a binder is already held, then stores the
 * foreground flag from the intent; onServiceConnected links a death recipient to the returned
 * binder, and onDestroy unbinds.
 */
package com.elnotra.nga.mobile;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.elnotra.nga.mobile.mainactivity.view.MainActivity;

public final class RestartService extends Service {
    private static final String TAG = RestartService.class.getName();
    /**
     * Updated on every onStartCommand; read by binderDied to decide whether to relaunch.
     */
    private boolean mIsForeground = false;
    public static final String KEY_IS_IN_FOREGROUND= "isInForeground";

    private IBinder shellBinder;

    private IBinder.DeathRecipient killProcessCallback = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            // Dropping the dead binder makes the next onStartCommand bind again.
            shellBinder = null;
            Log.w(TAG, "BIT-11748: Main process died. Is shell visible = " + mIsForeground);
            if (mIsForeground) {
                relaunchApp();
            }
        }
    };

    private void relaunchApp() {
        Intent intent = new Intent(getBaseContext(), MainActivity.class);
        // NEW_TASK is required to start an activity from a service context, and CLEAR_TASK with it
        // discards the old task so MainActivity starts as its fresh root.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        getBaseContext().startActivity(intent);
    }

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            try {
                shellBinder = binder;
                // Death notification only works once linked; a RemoteException here means the
                // binder was already dead, and it is only logged.
                shellBinder.linkToDeath(killProcessCallback, 0);
            } catch (RemoteException e) {
                Log.w(TAG, "Could not connect restart service");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            shellBinder = null;
        }
    };

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        unbindService(connection);
    }


    @Override
    public final int onStartCommand(final Intent intent, int flags, int startId) {
        if (shellBinder == null) {
            final Intent i = new Intent(this, HookService.class);
            bindService(i, connection, Context.BIND_IMPORTANT);
        }
        // A missing extra counts as background, so a later binder death will not relaunch.
        mIsForeground = intent.getBooleanExtra(KEY_IS_IN_FOREGROUND, false);
        new StringBuilder("BIT-11748: onStartCommand: isForeground=").append(mIsForeground);
        return START_NOT_STICKY;
    }
}
