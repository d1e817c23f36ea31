/*
 * Fetches history events for one device over a time range, usually on a worker thread. It clips
 * the range to the current UTC time, asks the timeline interval store for an interval in that
 * range, records that interval, then submits an events request to the network engine and blocks
 * until the result arrives. A missing or failed response broadcasts a hide-spinner intent. When
 * the store returns no interval and stopIfPicOrClip is set, a second lookup decides whether to
 * broadcast an update-previous-button intent for the device. The worker thread and cancel() share
 * requestId under requestLock.
 */
package com.elnotra.plugin.videoplayer.dataaccess.datafetch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elnotra.plugin.videoplayer.dataaccess.TimelineIntervalsDataAccess;
import com.elnotra.plugin.videoplayer.model.TimelineInterval;
import com.elnotra.plugin.videoplayer.network.Conditions;
import com.elnotra.plugin.videoplayer.network.NetworkEngine;
import com.elnotra.plugin.videoplayer.network.Request;
import com.elnotra.plugin.videoplayer.network.Response;
import com.elnotra.plugin.videoplayer.network.TimelineSession;
import com.elnotra.plugin.videoplayer.network.UpdatesService;
import com.elnotra.plugin.videoplayer.network.request.IcGetEventsForDeviceRequest;
import com.elnotra.plugin.videoplayer.ui.view.CameraViewPager;

import java.util.Calendar;
import java.util.Map;

public class HistoryEventsFetcher extends DataFetcher implements CameraViewPager.onPageSelectedListener {

    public static final String KEY_DEVICE_ID = "deviceId";
    public static final String KEY_END_TS = "endTs";
    public static final String KEY_INCLUDE_MOTION = "includeMotion";
    public static final String KEY_MAX_EVENTS = "maxEvents";
    public static final String KEY_MIN_EVENTS = "minEvents";
    public static final String KEY_START_TS = "startTs";
    public static final String KEY_STOP_IF_PIC_OR_CLIP = "stopIfPicOrClip";

    private static final String TAG = HistoryEventsFetcher.class.getName();

    /**
     * Builds the bundle that execute reads. It leaves out minEvents and stopIfPicOrClip, so
     * execute falls back to -1 and false for them.
     */
    public static Bundle generateArgs(String deviceId, long startTs, long endTs, int maxEvents, boolean includeMotion) {

        Bundle args = new Bundle();
        args.putString(KEY_DEVICE_ID, deviceId);
        args.putLong(KEY_START_TS, startTs);
        args.putLong(KEY_END_TS, endTs);
        args.putInt(KEY_MAX_EVENTS, maxEvents);
        args.putBoolean(KEY_INCLUDE_MOTION, includeMotion);

        return args;
    }

    /**
     * Id of the request last submitted by execute. It is written under requestLock and read by
     * cancel() under the same lock.
     */
    private String requestId;

    private final Object requestLock = new Object();

    private TimelineIntervalsDataAccess tida;

    public HistoryEventsFetcher(Context context) {

        // new Handler() binds to the calling thread's Looper, so this constructor must run on a
        // thread that has one, such as the main thread.
        super(context, new Handler());
        init();
    }

    public HistoryEventsFetcher(Context context, Handler handler) {

        super(context, handler);
        init();
    }

    private void init() {

        tida = new TimelineIntervalsDataAccess(getContext());
    }

    private void sendHideSpinnerIntent() {

        UpdatesService.sendHideSpinnerIntent(getContext(), null);
    }

    private void sendIntent(String action) {

        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getContext());
        Intent intent = new Intent(action);
        manager.sendBroadcast(intent);
    }

    private void sendUpdatePrevBtnIntent(String deviceId) {

        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getContext());
        Intent intent = new Intent("com.elnotra.plugin.videoplayer.UPDATE_PREV_BTN");
        intent.putExtra(KEY_DEVICE_ID, deviceId);
        manager.sendBroadcast(intent);
    }

    @Override
    public void cancel() {

        // super.cancel() interrupts the worker thread first. The network request is then cancelled
        // under the same lock that guards submission, so a request being submitted is still seen.
        super.cancel();
        synchronized (requestLock) {
            NetworkEngine.getInstance().cancel(requestId);
        }
    }

    @Override
    protected void execute(Bundle data) throws Exception {

        if (data == null) {
            throw new IllegalArgumentException("Arguments can't be null");
        }

        // Checked before any work, so a fetch interrupted before it started returns without
        // touching the store or the network.
        Conditions.checkIfCurrentThreadIsInterrupted();

        String deviceId = data.getString(KEY_DEVICE_ID);
        long startTs = data.getLong(KEY_START_TS);
        long endTs = data.getLong(KEY_END_TS);
        // Missing keys fall back to 1000 max events, no motion, -1 min events and false for
        // stopIfPicOrClip. Missing timestamps read as 0.
        int maxEvents = data.getInt(KEY_MAX_EVENTS, 1000);
        boolean includeMotion = data.getBoolean(KEY_INCLUDE_MOTION, false);
        int minEvents = data.getInt(KEY_MIN_EVENTS, -1);
        boolean stopIfPicOrClip = data.getBoolean(KEY_STOP_IF_PIC_OR_CLIP);

        String siteId = TimelineSession.getInstance().getTimelineData().getSite();
        Calendar utcNow = TimelineSession.generateCurrentDateUTC();
        long utcTimeNow = utcNow.getTime().getTime();
        // Clamps the end to now, so an endTs one hour ahead becomes utcTimeNow. An endTs of -1 is
        // below now and passes through unchanged; the next line turns it into Long.MAX_VALUE for
        // an open-ended lookup.
        endTs = endTs <= utcTimeNow ? endTs : utcTimeNow;

        Long[] newInterval = tida.getInterval(startTs, endTs == -1 ? Long.MAX_VALUE : endTs, deviceId, siteId);

        if (newInterval != null) {
            // skip when past the open-ended query and no further interval is known
            long openEndedQueryTime = TimelineSession.getInstance().getOpenEndedQueryTs();

            // An open-ended query time of 0 or less disables this early return.
            if (endTs > openEndedQueryTime && openEndedQueryTime > 0 &&
                    !tida.hasNext(newInterval[1], deviceId, siteId)) {
                return;
            }

            sendIntent("com.elnotra.plugin.videoplayer.ACTION_EVENTS_REQUEST_EXECUTED");
            // The interval is recorded with its concrete end before the request is submitted.
            tida.insert(new TimelineInterval.Builder(newInterval[0], newInterval[1], true, deviceId).siteId(siteId).build());
            // For an open-ended query (endTs -1), the request is sent with -1 as its end even
            // though the stored interval has a concrete end.
            newInterval[1] = endTs != -1 ? newInterval[1] : -1L;
            Map<String, String> params = IcGetEventsForDeviceRequest.generateParams(deviceId, newInterval[0],
                    newInterval[1], maxEvents, includeMotion, minEvents);
            Request request = new IcGetEventsForDeviceRequest.Builder()
                    .stopIfPicOrClip(stopIfPicOrClip)
                    .params(params)
                    .build();

            String submittedId;
            // The interrupt check and submit share the lock with cancel(). An interrupt from
            // cancel() is either seen by the check before anything is submitted, or cancel() waits
            // and then cancels the id stored here.
            synchronized (requestLock) {
                Conditions.checkIfCurrentThreadIsInterrupted();
                requestId = NetworkEngine.getInstance().submit(request);
                // The local copy fixes which request this call waits on, even if another execute
                // later overwrites requestId.
                submittedId = requestId;
            }
            // Blocks this thread until the engine's result for the submitted id is available.
            Response response = (Response) NetworkEngine.getInstance().get(submittedId).get();

            // Only a null or non-200 response hides the spinner here.
            if(response == null || response.getResultCode() != 200) {
                sendHideSpinnerIntent();
            }
        } else {
            // The second lookup passes an extra 0 argument. Only a null result from it sends
            // UPDATE_PREV_BTN with the device id.
            if (stopIfPicOrClip && tida.getInterval(startTs, endTs == -1 ? Long.MAX_VALUE : endTs, deviceId, siteId, 0) == null) {
                sendUpdatePrevBtnIntent(deviceId);
            }
        }
    }

    @Override
    public void fetch(boolean cancelPrevious, Bundle args) {

        super.fetch(cancelPrevious, args);
    }

    @Override
    public void onPageSelected(int position) {

        tida.deletePending();
    }
}
