/*
 * Base class for requests to the session's operations endpoint. The Builder takes its headers and
 * endpoint from TimelineSession when it is created, and the request answers HTTP 401 by
 * broadcasting a local ACTION_PERFORM_FINISH intent.
 */
package com.elnotra.plugin.videoplayer.network.request;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elnotra.plugin.videoplayer.network.NetworkEngine;
import com.elnotra.plugin.videoplayer.network.Request;
import com.elnotra.plugin.videoplayer.network.TimelineSession;
import com.elnotra.plugin.videoplayer.network.model.Operation;

/**
 * Request sent to the session's operations endpoint with the session headers.
 */
public class IcOperationRequest extends Request<Operation> {
    protected IcOperationRequest(Builder builder) {
        super(builder);
    }

    @SuppressWarnings({"all"})
    @Override
    public void onStatusError(int errorStatus) {
        // Only status 401 triggers the broadcast; every other status is ignored here, and the
        // parent implementation is not called.
        if (errorStatus == 401) {
            LocalBroadcastManager.getInstance(NetworkEngine.getInstance().getContext()).sendBroadcast(new Intent("com.elnotra.plugin.videoplayer.ACTION_PERFORM_FINISH"));
        }
    }

    public static class Builder extends Request.Builder {

        public Builder(String method) {
            super(method);
            headers(TimelineSession.getInstance().getHeaders());
            // The operations URL is read once, at the moment the builder is constructed.
            endpoint(TimelineSession.getInstance().getOperationsUrl());
        }

        @Override
        public IcOperationRequest build() {
            return new IcOperationRequest(this);
        }
    }
}
