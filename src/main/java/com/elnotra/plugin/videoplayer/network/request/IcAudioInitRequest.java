/*
 * Builds the request that initialises upstream audio from a server-described Command, and parses
 * the JSON reply into an AudioInitResponse. The Builder first composes the URL from
 * TimelineSession's server URL, the session action URI when the command is not direct-response,
 * and the command action. It then copies the session headers. After that it looks through the
 * command's upstream audio codec options for a G.711 value to send as upstreamAudioCodec. If the
 * params, the codec param or its option list is missing, it logs a warning and stops with the URL
 * and headers already set.
 */
package com.elnotra.plugin.videoplayer.network.request;

import android.util.Log;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;
import com.elnotra.plugin.videoplayer.doorbell.rra.model.group.camera.response.AudioInitResponse;
import com.elnotra.plugin.videoplayer.network.RRARequest;
import com.elnotra.plugin.videoplayer.network.Request;
import com.elnotra.plugin.videoplayer.network.TimelineSession;
import com.elnotra.plugin.videoplayer.network.model.Command;
import com.elnotra.plugin.videoplayer.network.model.Param;
import com.elnotra.plugin.videoplayer.network.model.Params;
import com.elnotra.plugin.videoplayer.network.model.cameragroup.Option;

import java.util.List;
import java.util.Map;

public class IcAudioInitRequest extends RRARequest<AudioInitResponse> {
    private static final String TAG = IcAudioInitRequest.class.getName();
    /**
     * Matched with String.contains, so an option value qualifies if this text appears anywhere in
     * it, not only at the start.
     */
    private static final CharSequence G711_PREFIX = "G.711";

    private IcAudioInitRequest(RRARequest.Builder builder) {
        super(builder);
    }

    @Override
    public AudioInitResponse parseData(String data) throws Exception {
        Gson gson = new Gson();
        return gson.fromJson(data, AudioInitResponse.class);
    }

    public static class Builder extends RRARequest.Builder {
        public Builder(Command cmd) {
            super(cmd);
            TimelineSession session = TimelineSession.getInstance();
            // Direct-response commands sit straight under the server root; other commands go under
            // the action URI. For example, server "S", action URI "A/" and action "x" give
            // "S/A/x", while a direct-response command gives "S/x".
            if (mCommand.isDirectResponse()) {
                baseUrl = session.getServerUrl() + "/";
            } else {
                baseUrl = session.getServerUrl() + "/" + session.getActionURI();
            }
            baseUrl = baseUrl + mCommand.getAction();
            Log.d(TAG, "RRA: serverUrl: " + session.getServerUrl());
            Log.d(TAG, "RRA: actionUrl: " + session.getActionURI());
            Log.d(TAG, "RRA: commandUrl: " + mCommand.getAction());
            Log.d(TAG, "RRA: baseUrl: " + baseUrl);
            headers = session.getHeaders();

            Params params = cmd.getParams();
            if (null == params) {
                Log.w(TAG, "RRA: audioInit: no command params available");
                // An early return still leaves a usable builder, so build() yields a request with
                // URL and headers but without the codec parameter.
                return;
            }
            Param codecParam = params.getUpstreamAudioCodec();
            if (null == codecParam) {
                Log.w(TAG, "RRA: audioInit: no command codec available");
                return;
            }
            List<Option> acList = codecParam.getOptions();
            if (null == acList) {
                Log.w(TAG, "RRA: audioInit: no command options available");
                return;
            }
            // Pick the first G.711 codec offered by the device
            for (Option opt : acList) {
                String acValue = opt.getValue();
                if (acValue.contains(G711_PREFIX)) {
                    Map<String, String> paramsList = new ArrayMap<>();
                    paramsList.put("upstreamAudioCodec", acValue);
                    // Replaces the params map set by the parent builder; if no option matches,
                    // params is left as the parent set it.
                    this.params = paramsList;

                    // Stops at the first match, so when several G.711 variants are offered the
                    // earliest in the list is sent.
                    break;
                }
            }
        }

        @Override
        public IcAudioInitRequest build() {
            return new IcAudioInitRequest(this);
        }

        @Override
        public IcAudioInitRequest.Builder errorListener(Request.ErrorListener errorListener) {
            // Overridden so that chained calls keep returning this Builder type.
            this.errorListener = errorListener;
            return this;
        }
    }
}
