/*
 * Stops a running history-events query through the operations endpoint. generateParams combines
 * the session's stop_history_events command (its method and action, with the action prefixed by
 * the session action) with the query id. The Builder appends these to baseUrl at build time, and
 * parsing is left to the parent request.
 */
package com.elnotra.plugin.videoplayer.network.request;

import com.elnotra.plugin.videoplayer.network.TimelineSession;
import com.elnotra.plugin.videoplayer.network.model.Command;
import com.elnotra.plugin.videoplayer.network.model.Operation;

import java.util.HashMap;
import java.util.Map;

public class IcStopEventForDeviceRequest extends IcOperationRequest {
    private static final String TAG = IcStopEventForDeviceRequest.class.getName();
    private static final String PARAM_QUERY_ID = "queryId";

    protected IcStopEventForDeviceRequest(Builder builder) {
        super(builder);
    }

    public static Map<String, String> generateParams(String queryId) {
        Map<String, String> result = new HashMap<>();
        TimelineSession session = TimelineSession.getInstance();
        Command req = (Command) session.getValue("stop_history_events");
        // If the session has no stop_history_events command, the map stays empty and the query id
        // is not included.
        if (req != null) {
            result.put("method", req.getMethod().toUpperCase());
            result.put("action", session.getAction() + req.getAction());
            result.put(PARAM_QUERY_ID, queryId);
        }
        return result;
    }

    @Override
    public Operation parseData(String data) throws Exception {
        return super.parseData(data);
    }

    public static class Builder extends IcOperationRequest.Builder {
        public Builder(String method) {
            super(method);
        }

        @Override
        public IcStopEventForDeviceRequest build() {
            // As with the events request, the params must be set before build(), because they are
            // written into baseUrl here.
            baseUrl += "?" + getParamsAsString(params);
            return new IcStopEventForDeviceRequest(this);
        }
    }
}
