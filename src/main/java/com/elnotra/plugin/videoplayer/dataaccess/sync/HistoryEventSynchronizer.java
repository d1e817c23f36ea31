/*
 * Stores a history-events response and decides whether the timeline needs another request. sync
 * processes a response only when its id matches the session's query_id. For that response, events
 * already stored at either boundary are dropped, the covered range is cleared and refilled, and
 * the interval store merges the range. A pending operation keyed by the response's end timestamp
 * then either ends the chain with a hide-spinner broadcast, or submits a follow-up request that
 * ends at this response's start. Each follow-up therefore reaches further back in time.
 */
package com.elnotra.plugin.videoplayer.dataaccess.sync;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elnotra.plugin.videoplayer.dataaccess.HistoryEventsDataAccess;
import com.elnotra.plugin.videoplayer.dataaccess.TimelineIntervalsDataAccess;
import com.elnotra.plugin.videoplayer.dataaccess.datafetch.HistoryEventsFetcher;
import com.elnotra.plugin.videoplayer.model.HistoryEvent;
import com.elnotra.plugin.videoplayer.model.TimelineInterval;
import com.elnotra.plugin.videoplayer.network.Conditions;
import com.elnotra.plugin.videoplayer.network.NetworkEngine;
import com.elnotra.plugin.videoplayer.network.Request;
import com.elnotra.plugin.videoplayer.network.TimelineSession;
import com.elnotra.plugin.videoplayer.network.UpdatesService;
import com.elnotra.plugin.videoplayer.network.criteria.HistoryEventsPendingOperation;
import com.elnotra.plugin.videoplayer.network.criteria.PendingOperation;
import com.elnotra.plugin.videoplayer.network.model.history.HistoryEvents;
import com.elnotra.plugin.videoplayer.network.request.IcGetEventsForDeviceRequest;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryEventSynchronizer extends DataSynchronizer<HistoryEvent> {

    private static final String TAG = HistoryEventSynchronizer.class.getName();
    private static final CharSequence PIC = "pic";
    private static final CharSequence CLIP = "clip";
    private static final int INDEX_MODEL = 0;

    /**
     * Created lazily in sync from the data access's context.
     */
    private TimelineIntervalsDataAccess tida;

    public HistoryEventSynchronizer(Context context) {

        super(new HistoryEventsDataAccess(context));
        // The broadcasts below are sent through this context.
        this.context = context;
    }

    /**
     * Builds the bundle handed to isCompleted. The number of events received goes under the
     * max-events key.
     */
    private Bundle generateData(long startTs, long endTs, String deviceId, int result) {

        Bundle data = new Bundle();
        data.putLong(HistoryEventsFetcher.KEY_START_TS, startTs);
        data.putLong(HistoryEventsFetcher.KEY_END_TS, endTs);
        data.putString(HistoryEventsFetcher.KEY_DEVICE_ID, deviceId);
        data.putInt(HistoryEventsFetcher.KEY_MAX_EVENTS, result);

        return data;
    }

    private void handleRequestCompleted(String deviceId) {

        UpdatesService.sendHideSpinnerIntent(dataAccess.getContext(), deviceId);
    }

    private void sendBroadcast(String action) {

        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent(action);
        manager.sendBroadcast(intent);
    }

    /**
     * endTs here is the start of the response just stored. The base params use an empty device id,
     * start 1, max 1000 and motion included. The pending operation's criteria then override them,
     * with the criteria start and end replaced by the pair the store returns for [criteria start,
     * endTs]. The interval recorded in the store still spans from the criteria start to endTs.
     */
    private void submitSubRequest(PendingOperation pendingOperation, Long endTs, String deviceId, String siteId) throws IllegalAccessException {

        Map<String, String> params = IcGetEventsForDeviceRequest.generateParams("", 1L, endTs, 1000, true, -1);
        Map<String, String> appendParams = pendingOperation.getCriteriaParams();
        Long startTs = Long.valueOf(appendParams.get(HistoryEventsFetcher.KEY_START_TS));
        Long[] newInterval = tida.getInterval(startTs, endTs, deviceId, siteId);
        appendParams.put(HistoryEventsFetcher.KEY_START_TS, Long.toString(newInterval[0]));
        appendParams.put(HistoryEventsFetcher.KEY_END_TS, Long.toString(newInterval[1]));
        params.putAll(appendParams);
        TimelineInterval ti = new TimelineInterval.Builder(startTs, endTs, true, deviceId).build();
        tida.insert(ti);

        if (TimelineSession.doLog) {
            StringBuilder sb = new StringBuilder("Submitting new history events request for ");
            sb.append("timeline interval: ")
                    .append("[").append(new Date(Long.valueOf(params.get(HistoryEventsFetcher.KEY_START_TS)))).append("(")
                    .append(params.get(HistoryEventsFetcher.KEY_START_TS)).append(")")
                    .append(",").append(new Date(endTs)).append("(").append(endTs).append(")").append("]");
        }

        Request request = new IcGetEventsForDeviceRequest.Builder().params(params).linkTo(endTs).build();
        // The returned request id is not kept, so nothing in this class can cancel the follow-up
        // request.
        NetworkEngine.getInstance().submit(request);
        sendBroadcast("com.elnotra.plugin.videoplayer.ACTION_EVENTS_REQUEST_EXECUTED");
    }

    @Override
    public void sync(Object...objects) throws Exception {

        if(objects == null || objects.length == 0) {
            return;
        }

        Conditions.checkIfCurrentThreadIsInterrupted();
        HistoryEvents data = (HistoryEvents)objects[INDEX_MODEL];
        String query_id = TimelineSession.getInstance().getBundle().getString("query_id");

        // A response for another query is discarded, unless no query is active. In that case its
        // data is added to UpdatesService's list and the spinner is hidden.
        if(!data.getId().equals(query_id)) {
            if (TextUtils.isEmpty(query_id)) {
                UpdatesService.addHistoryEventDataList(data);
                UpdatesService.sendHideSpinnerIntent(context, null);
            }

            return;
        }

        List<HistoryEvent> events = data.getEvents();
        boolean hasPicOrClip = false;
        long startTs = data.getStartTs();
        // An end of -1 marks an open-ended response and is replaced with the current time, so
        // every later lookup uses a concrete end.
        long endTs = data.getEndTs() != -1 ? data.getEndTs() : System.currentTimeMillis();
        String deviceId = TimelineSession.getInstance().getBundle().getString("device_id");
        String siteId = TimelineSession.getInstance().getTimelineData().getSite();

        if (tida == null) {
            tida = new TimelineIntervalsDataAccess(dataAccess.getContext());
        }

        // The scan stops at the first event tagged pic or clip. The flag only matters later, when
        // the pending operation has stopIfPicOrClip set.
        if (events != null && !events.isEmpty()) {
            for (HistoryEvent event: events) {
                if (event.getTags().contains(PIC) || event.getTags().contains(CLIP)) {
                    hasPicOrClip = true;
                    break;
                }
            }

            if (TimelineSession.doLog) {
                new StringBuilder("the number of history events is: ").append(events.size());
            }

            long fetchStartTs = startTs;
            long fetchEndTs = endTs;
            // The list is ordered newest first: its last element is compared with startTs and its
            // first with endTs. If an event is already stored at a boundary, the delete range
            // shrinks by 1 ms on that side. For example, a stored event at startTs 1000 makes the
            // delete start at 1001, and any copy of that event in the response is removed.
            HistoryEvent event = ((HistoryEventsDataAccess)dataAccess).get(startTs, deviceId, siteId);

            if (event != null) {
                fetchStartTs = startTs + 1;

                // the event at startTs is already stored, drop it
                if (events.get(events.size() - 1).getTs() == startTs) {
                    events.remove(events.size() - 1);
                }
            }

            event = ((HistoryEventsDataAccess)dataAccess).get(endTs, deviceId, siteId);

            // The isEmpty guard below is needed because a one-event list may already have been
            // emptied by the start-boundary removal.
            if (event != null) {
                fetchEndTs = endTs - 1;

                // the event at endTs is already stored, drop it
                if (!events.isEmpty() && events.get(0).getTs() == endTs) {
                    events.remove(0);
                }
            }

            // Compared with endTs, not fetchEndTs. It is false when startTs is after endTs, or
            // when the two are equal and an event is already stored there.
            if (fetchStartTs <= endTs) {
                if (TimelineSession.doLog) {
                    StringBuilder sb = new StringBuilder("Persisting events for ");
                    sb.append("timeline interval: ")
                            .append("[").append(new Date(startTs)).append("(") .append(startTs).append(")")
                            .append(",").append(new Date(endTs)).append("(").append(endTs).append(")")
                            .append("]");
                }

                // Delete then insert replaces the stored range with the response's events. An
                // empty list leaves the stored events untouched.
                if (!events.isEmpty()) {
                    ((HistoryEventsDataAccess)dataAccess).deleteHistoryEvents(fetchStartTs, fetchEndTs, deviceId, siteId);
                    Thread.sleep(50);
                    ((HistoryEventsDataAccess)dataAccess).bulkInsert(events, deviceId, siteId);
                }
            }
        }

        Conditions.checkIfCurrentThreadIsInterrupted();
        // The merge runs whether or not any events came back, so an empty response still reaches
        // the interval store.
        tida.merge(startTs, endTs, deviceId, siteId);
        Conditions.checkIfCurrentThreadIsInterrupted();
        // Pending operations are keyed by the end timestamp as a string; for example, endTs 5000
        // looks up key "5000".
        PendingOperation pendingOperation = TimelineSession.getInstance().getPendingOps()
                .get(Long.toString(endTs));

        if (pendingOperation != null) {
            boolean stopIfPicOrClip = ((HistoryEventsPendingOperation)pendingOperation).stopIfPicOrClip();

            // stop once the pending operation is satisfied
            if (pendingOperation.isCompleted(generateData(startTs, endTs, deviceId, events != null ? events.size() : 0))) {
                handleRequestCompleted(deviceId);
                return;
            }

            // Even when the operation is not complete, a pic or clip event ends the chain if the
            // operation asked for that.
            if (stopIfPicOrClip && hasPicOrClip) {
                handleRequestCompleted(deviceId);
                return;
            }

            Conditions.checkIfCurrentThreadIsInterrupted();
            // The follow-up request ends at this response's start, so the next page continues
            // further back.
            submitSubRequest(pendingOperation, startTs, deviceId, siteId);
        } else {
            // Without a pending operation, the spinner is hidden when no query is active or the
            // session has no pending operations left.
            if(TextUtils.isEmpty(query_id) || TimelineSession.getInstance().getPendingOps().size() == 0) {
                UpdatesService.sendHideSpinnerIntent(dataAccess.getContext(), deviceId);
            }

            if(data.getId().equals(query_id)) {
                // The loop runs over a copy of the session map, so changes to the map during the
                // loop do not affect it. Each history-events operation whose key equals the
                // response id triggers a hide-spinner broadcast.
                Map<String, PendingOperation> pendingOperations = new HashMap<>(TimelineSession.getInstance().getPendingOps());

                for(Map.Entry<String, PendingOperation> pendingOperationEntry :
                        pendingOperations.entrySet()) {
                    String requestId = pendingOperationEntry.getKey();

                    if(pendingOperationEntry.getValue() instanceof HistoryEventsPendingOperation &&
                       requestId.equals(data.getId())) {
                        handleRequestCompleted(deviceId);
                    }
                }
            }
        }
    }
}
