/*
 * Runs a background polling loop inside a started, unbound Android service. While the device
 * reports an active connection and no 401 has been seen, each pass submits an update request built
 * from lastUpdateTs through NetworkEngine and waits on its Future. Every pass, connected or not,
 * also prunes expired pending operations from TimelineSession and expired timeline intervals, then
 * sleeps 50 ms. A connectivity receiver keeps internetConnected current. The static
 * sendHideSpinnerIntent broadcasts a local intent that hides the loading spinner unless two or
 * more history events are pending for the given device.
 */
package com.elnotra.plugin.videoplayer.network;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elnotra.plugin.videoplayer.dataaccess.TimelineIntervalsDataAccess;
import com.elnotra.plugin.videoplayer.network.criteria.PendingOperation;
import com.elnotra.plugin.videoplayer.network.model.history.HistoryEvents;
import com.elnotra.plugin.videoplayer.network.request.IcUpdateRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

public class UpdatesService extends Service {
    private static final String TAG = UpdatesService.class.getName();
    /**
     * Created in onCreate and set to null in onDestroy; the static add and clear methods work only
     * between those two calls.
     */
    private static List<HistoryEvents> historyEventDataList;
    /**
     * Written by setLastUpdateTs from other threads and read by the loop thread for each request;
     * reset to 0 on destroy.
     */
    private static volatile long lastUpdateTs;
    private ConnectivityManager connectivityManager;
    /**
     * Written by the receiver on the main thread and read by the loop thread, hence volatile.
     */
    private volatile boolean internetConnected;
    private Thread thread;
    private TimelineIntervalsDataAccess tida;
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Failover broadcasts do not change the connection state
            boolean connected;
            boolean isFailover = intent.getBooleanExtra("isFailover", false);
            connected = isActiveNetworkConnected();
            if (isFailover) {
                return;
            }

            // Only an actual change of state is applied. Losing the connection hides the spinner
            // with no device id, and that broadcast is always sent.
            synchronized (UpdatesService.this) {
                if (internetConnected != connected) {
                    internetConnected = connected;
                    if (!internetConnected) {
                        sendHideSpinnerIntent(getApplicationContext(), null);
                    }
                }
            }

        }
    };

    /**
     * Checked only when connected and authorized; otherwise the loop ends through the interrupt
     * that lands in sleep.
     */
    protected final AtomicBoolean destroyThread = new AtomicBoolean(false);

    /**
     * Once a 401 sets this to false, the request branch is skipped. Only a 200 sets it back, so no
     * further requests are sent until the service is created again.
     */
    private boolean authorized = true;

    private Runnable updatesRunnable = new Runnable() {
        public void run() {
            try {
                for (; ; ) {
                    if (internetConnected && authorized) {
                        if (destroyThread.get()) {
                            return;
                        }
                        String id = NetworkEngine.getInstance().submit(new IcUpdateRequest.Builder()
                                .params(IcUpdateRequest.generateParams(lastUpdateTs))
                                .build());
                        Future future = NetworkEngine.getInstance().get(id);
                        if (future != null) {
                            // Blocks the loop thread until the request completes, so requests
                            // never overlap.
                            Response response = (Response) future.get();
                            if (response != null) {
                                // Any non-200 result hides the spinner; a 401 also broadcasts the
                                // finish action.
                                if (response.getResultCode() != 200) {
                                    sendHideSpinnerIntent(getApplicationContext(), null);
                                    if (response.getResultCode() == 401) {
                                        authorized = false;
                                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.elnotra.plugin.videoplayer.ACTION_PERFORM_FINISH"));
                                    }
                                } else {
                                    authorized = true;
                                }
                            }
                        }
                    }

                    // Routine checks
                    removeExpiredPendingOps();
                    tida.deleteExpired();

                    // Pause between passes; an interrupt here raises InterruptedException and ends
                    // the loop.
                    Thread.sleep(50);
                }
            } catch (final InterruptedException e) {
                // Thread interrupted by service stop. No need to give warning.
            } catch (final Exception e) {
                // Any other exception, including a failed request Future, ends the loop after this
                // warning.
                Log.w(TAG, e);
            }
        }
    };

    private boolean isActiveNetworkConnected() {
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Iterates over a copy so entries can be removed from the live map. If the session's map is
     * null, the copy throws and the pass is skipped by the catch. When anything expired, the
     * spinner is hidden with no device id.
     */
    private void removeExpiredPendingOps() {
        boolean opExpired = false;
        try {
            // create clone
            Map<String, PendingOperation> map = new HashMap<String, PendingOperation>(TimelineSession.getInstance().getPendingOps());

            for (Map.Entry<String, PendingOperation> entry : map.entrySet()) {
                PendingOperation pendingOp = entry.getValue();
                if (pendingOp.isExpired()) {
                    TimelineSession.getInstance().getPendingOps().remove(entry.getKey());
                    opExpired = true;
                }
            }

            if (opExpired) {
                sendHideSpinnerIntent(NetworkEngine.getInstance().getContext(), null);
            }
        } catch (Exception ex) {
            // ignored
        }
    }

    public static void addHistoryEventDataList(HistoryEvents eventData) {
        historyEventDataList.add(eventData);
    }

    public static void clearHistoryEventDataList() {
        historyEventDataList.clear();
    }

    public static List<HistoryEvents> getHistoryEventDataList() {
        return historyEventDataList;
    }

    public static void sendHideSpinnerIntent(Context context, String deviceId) {
        Map<String, PendingOperation> pendingOps = TimelineSession.getInstance().getPendingOps();
        Map<String, PendingOperation> map = pendingOps != null ? new HashMap<String, PendingOperation>(pendingOps) : new HashMap<String, PendingOperation>(); // create clone

        int eventCount = 0;
        // Counting stops at two. For example, two pending history events for "cam1" give
        // eventCount 2, so nothing is sent. An empty deviceId skips counting, so the broadcast
        // always goes out.
        if (map.size() > 0 && !TextUtils.isEmpty(deviceId)) {
            for (Map.Entry<String, PendingOperation> entry : map.entrySet()) {
                PendingOperation pendingOp = entry.getValue();
                if (deviceId.equals(pendingOp.getDeviceId()) &&
                        pendingOp.getType() == PendingOperation.TYPE.HISTORY_EVENT) {
                    eventCount++;

                    if (eventCount > 1) {
                        break;
                    }
                }
            }
        }

        // spinner will only be hidden if there is at most one pending history event for this device
        if (eventCount <= 1) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
            Intent intent = new Intent("com.elnotra.plugin.videoplayer.ACTION_HIDE_LOADING_SPINNER");
            if (!TextUtils.isEmpty(deviceId)) {
                intent.putExtra("deviceId", deviceId);
            }
            localBroadcastManager.sendBroadcast(intent);
        }
    }

    public static void setLastUpdateTs(long lastUpdateTs) {
        UpdatesService.lastUpdateTs = lastUpdateTs;
    }

    /**
     * Does not wait for the thread to finish; the interrupt ends its sleep or wait.
     */
    private void stopThread() {
        if (thread != null) {
            thread.interrupt();
            destroyThread.set(true);
            thread = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        historyEventDataList = new ArrayList<>();
        connectivityManager = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
        // Set directly so the loop can run before the receiver reports any change.
        internetConnected = isActiveNetworkConnected();

        //Register connectivity receiver
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, filter);

        tida = new TimelineIntervalsDataAccess(getApplicationContext());

        // Ends any loop thread still referenced, then starts a new one at minimum priority.
        stopThread();
        thread = new Thread(updatesRunnable);
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
        destroyThread.set(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(connectivityReceiver);
        stopThread();
        tida = null;
        historyEventDataList = null;
        lastUpdateTs = 0;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }
}
