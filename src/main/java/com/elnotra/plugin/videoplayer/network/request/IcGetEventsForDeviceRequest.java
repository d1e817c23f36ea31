/*
 * Asks the operations endpoint for a device's history events. generateParams builds the query from
 * the session's stored get_events_for_device command, and the Builder appends those parameters to
 * baseUrl when build() is called. parseData turns the reply into an Operation and registers a
 * HistoryEventsPendingOperation in TimelineSession's shared pending-operations map, where
 * IcUpdateRequest later finds and removes it. When the request throws or times out, a hide-spinner
 * intent is sent for the requested device id.
 */
package com.elnotra.plugin.videoplayer.network.request;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.elnotra.plugin.videoplayer.network.NetworkEngine;
import com.elnotra.plugin.videoplayer.network.TimelineSession;
import com.elnotra.plugin.videoplayer.network.UpdatesService;
import com.elnotra.plugin.videoplayer.network.criteria.HistoryEventsPendingOperation;
import com.elnotra.plugin.videoplayer.network.model.Command;
import com.elnotra.plugin.videoplayer.network.model.Operation;

import java.util.LinkedHashMap;
import java.util.Map;

public class IcGetEventsForDeviceRequest extends IcOperationRequest {
    private static final String TAG = IcGetEventsForDeviceRequest.class.getName();
    public static final String PARAM_DEVICE_ID = "deviceId";
    public static final String PARAM_START_TS = "startTs";
    public static final String PARAM_END_TS = "endTs";
    public static final String PARAM_MAX_EVENTS = "maxEvents";
    public static final String PARAM_MIN_EVENTS = "minEvents";
    public static final String PARAM_TAGS = "tags";
    public static final String PARAM_QUERY_ID = "queryId";
    /**
     * Default tag filter, which covers only clips and pictures.
     */
    public static final String TAG_PIC_CLIP = "clip,pic";
    public static final int PAGE_EVENTS = 24;
    public static final int MAX_EVENTS = 1000;
    public static final int NO_MIN_EVENTS = -1;

    // Forwarded to the pending history-events operation
    private final boolean stopIfPicOrClip;

    protected IcGetEventsForDeviceRequest(Builder builder) {
        super(builder);
        // Copied from the builder so that parseData can pass it to the pending operation.
        stopIfPicOrClip = builder.stopIfPicOrClip;
    }

    public static Map<String, String> generateParams(String deviceId, long startTs, long endTs,
                                                     int maxEvents, boolean withMotion, int minEvents) {
        // LinkedHashMap keeps the parameters in the order they are added: method and action first,
        // then the event fields.
        Map<String, String> result = new LinkedHashMap<>();
        TimelineSession session = TimelineSession.getInstance();
        Command req = (Command) session.getValue("get_events_for_device");
        // Without the stored session command the map is returned empty, so none of the event
        // parameters are set.
        if (req != null) {
            result.put("method", req.getMethod().toUpperCase());
            result.put("action", session.getAction() + req.getAction());

            result.put(PARAM_DEVICE_ID, deviceId);
            result.put(PARAM_START_TS, Long.toString(startTs));
            result.put(PARAM_END_TS, Long.toString(endTs));
            result.put(PARAM_MAX_EVENTS, Integer.toString(maxEvents));

            String queryId = (String) session.getValue("query_id");
            // Only a non-empty query id is added; a null or empty id is omitted.
            if (!TextUtils.isEmpty(queryId)) {
                result.put(PARAM_QUERY_ID, queryId);
            }

            // Also request motion and doorbell events when asked to
            String tags = withMotion ?
                    "clip,pic,motion,pressed,doorbellSession,doorbellSessionStart,doorbellSessionEnd" :
                    TAG_PIC_CLIP;

            result.put(PARAM_TAGS, tags);

            // Only positive values are sent, so NO_MIN_EVENTS (-1) or 0 leave minEvents out of the
            // query.
            if (minEvents > 0) {
                result.put(PARAM_MIN_EVENTS, Integer.toString(minEvents));
            }
        }
        return result;
    }

    @Override
    public void onException(Exception ex) {
        super.onException(ex);
        // Runs after the parent handling, with the device id read back from this request's own
        // params.
        UpdatesService.sendHideSpinnerIntent(NetworkEngine.getInstance().getContext(),
                getParams().get(PARAM_DEVICE_ID));
    }

    @Override
    public void onTimeout() {
        super.onTimeout();
        UpdatesService.sendHideSpinnerIntent(NetworkEngine.getInstance().getContext(),
                getParams().get(PARAM_DEVICE_ID));
    }

    @Override
    public Operation parseData(String data) throws Exception {
        Gson gson = new Gson();
        Operation operation = gson.fromJson(data, Operation.class);
        TimelineSession session = TimelineSession.getInstance();
        String deviceId = getParams().get(PARAM_DEVICE_ID);
        // parseData reads the range and count back from the params, so it relies on generateParams
        // having filled them; a missing value makes Long.valueOf or Integer.valueOf throw.
        Long startTs = Long.valueOf(getParams().get(PARAM_START_TS));
        Long endTs = Long.valueOf(getParams().get(PARAM_END_TS));
        Integer maxEvents = Integer.valueOf(getParams().get(PARAM_MAX_EVENTS));
        String queryId = (String) session.getValue("query_id");
        String cachedDeviceId = session.getBundle().getString("device_id");
        // The operation id is saved as the history query id only when three conditions hold: no
        // query id exists yet, the query is open-ended (endTs -1), and the device matches the
        // device_id cached in the session bundle.
        if (TextUtils.isEmpty(queryId) && endTs == -1L &&
                deviceId.equals(cachedDeviceId)) {
            // Save the operation id as the history query id
            session.setHistoryQueryId(NetworkEngine.getInstance().getContext(), operation.getId());
        }
        HistoryEventsPendingOperation eventsPendingOp =
                new HistoryEventsPendingOperation.Builder(operation, startTs, endTs,
                        deviceId, maxEvents)
                        .stopIfPicOrClip(stopIfPicOrClip)
                        .build();

        // Open-ended queries are keyed by the operation id and bounded ones by their end
        // timestamp, so endTs 5000 gives the key "5000". IcUpdateRequest copes with both: it looks
        // up by key first, then scans values by operation id.
        String endTsKey = endTs == -1L ? operation.getId() : Long.toString(endTs);
        TimelineSession.getInstance().getPendingOps().put(endTsKey, eventsPendingOp);

        return operation;
    }

    public static class Builder extends IcOperationRequest.Builder {
        // Forwarded to the pending history-events operation
        private boolean stopIfPicOrClip;

        public Builder() {
            super("POST");
            noOfRetries(1);
        }

        @Override
        public IcGetEventsForDeviceRequest build() {
            // Parameters are fixed into the URL here, so they must be set on the builder before
            // build() is called.
            baseUrl += "?" + getParamsAsString(params);
            return new IcGetEventsForDeviceRequest(this);
        }

        public Builder stopIfPicOrClip(boolean stopIfPicOrClip) {
            this.stopIfPicOrClip = stopIfPicOrClip;
            return this;
        }
    }
}
