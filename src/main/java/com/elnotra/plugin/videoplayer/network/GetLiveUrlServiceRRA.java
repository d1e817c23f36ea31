/*
 * Fetches a live video URL for one camera channel on a background thread and broadcasts the
 * outcome within the app. Each start intent carries a "position:deviceId:channel" string, and
 * onStartCommand parses it and runs a RequestRunnable on a new thread, so several requests can
 * overlap. The runnable checks the shared TimelineSession and ResourceUrlManager state, then POSTs
 * the channel, plus the upstream codec when the current camera lists G.711ulaw. It stores the
 * returned URL, credentials, status text and icon on the channel's CameraUrl and broadcasts
 * ACTION_CAMERA_DATA_PARSED, with a parcelable Response on success or no payload on failure. Each
 * runnable stops the service with its own start id, and onDestroy sets a flag that runs still
 * being validated will see.
 */
package com.elnotra.plugin.videoplayer.network;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elnotra.plugin.videoplayer.R;
import com.elnotra.plugin.videoplayer.model.CameraUrl;
import com.elnotra.plugin.videoplayer.model.ResourceUrlManager;
import com.elnotra.plugin.videoplayer.network.model.Command;
import com.elnotra.plugin.videoplayer.network.model.cameragroup.CameraItem;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetLiveUrlServiceRRA extends Service {

    public static final String TAG = GetLiveUrlServiceRRA.class.getName();

    /**
     * Extra key under which the broadcast carries the Response, public so receivers can read it.
     */
    public static final String PARAM_CAMERA_DATA = "json_data";
    private static final String PARAM_CHANNEL = "channel";
    private static final String PARAM_UPSTREAM_CODEC = "upstreamAudioCodec";
    private static final String AUDIO_G711 = "G.711ulaw";
    /**
     * Set in onCreate from the debuggable flag, and every log call in this class checks it first.
     */
    private boolean doLog = false;

    /**
     * Atomic because onDestroy writes it on the main thread while worker threads read it.
     */
    private AtomicBoolean mIsServiceDestroyed = new AtomicBoolean(false);
    private Map<String, String> mCodecsMap = new HashMap<>();

    /**
     * Form-encodes each entry as key=value followed by '&', so the output keeps a trailing '&'.
     * For example, {channel=2} becomes "channel=2&". The order follows HashMap iteration, not
     * insertion, and keys and values must be non-null for URLEncoder.
     */
    private String getParamsAsPostString(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            result.append("&");
        }

        return result.toString();
    }

    /**
     * Returning null makes this a started-only service that cannot be bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        doLog = ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        //get codec IDs and values
        String[] codecIds = getResources().getStringArray(R.array.codecIds);
        String[] codecValues = getResources().getStringArray(R.array.codecValues);

        // Pairs the entries of the two resource arrays by index, so codecValues must be at least
        // as long as codecIds or the loop throws ArrayIndexOutOfBoundsException.
        int ii = 0;
        while (ii < codecIds.length) {
            mCodecsMap.put(codecIds[ii], codecValues[ii]);
            ii++;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs that have already passed their check in run() still finish their request, and only
        // later checks see the flag.
        mIsServiceDestroyed.set(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // extra format: "position:deviceId:channel"
        String[] deviceDetails = intent.getStringExtra("android.intent.extra.UID").split(":");
        // Missing parts keep -1 or null, which makes run() reject the request. For example,
        // "3:cam1" gives position 3, deviceId cam1 and channel -1, so the request goes down the
        // failure path.
        int position = -1;
        String deviceId = null;
        int channel = -1;
        int index = 0;
        if (deviceDetails != null) {
            // The first part must parse as an integer, or Integer.valueOf throws
            // NumberFormatException out of onStartCommand.
            position = Integer.valueOf(deviceDetails[index]);
        }
        index++;
        if (deviceDetails != null && deviceDetails.length > index) {
            deviceId = deviceDetails[index];
        }
        index++;
        if (deviceDetails != null && deviceDetails.length > index) {
            channel = Integer.valueOf(deviceDetails[index]);
        }
        // The startId travels with the runnable so that its stopSelf call refers to this
        // particular start.
        RequestRunnable runnable = new RequestRunnable(startId, position, deviceId, channel);
        Thread thread = new Thread(runnable);
        thread.setPriority(Thread.NORM_PRIORITY);
        thread.start();
        // START_NOT_STICKY means the system does not recreate the service after its process is
        // killed unless new intents are pending.
        return START_NOT_STICKY;
    }

    /**
     * Parcelable payload of the success broadcast, copied field by field from the server JSON.
     */
    public static class Response implements Parcelable {

        private String mAudioUrl;
        private String mIcon;
        private String mPass;
        private String mStatusTxt;
        private String mUrl;
        private String mUser;

        /**
         * The read order url, audioUrl, user, pass, statusTxt, icon must match writeToParcel
         * exactly, or the fields come back shifted.
         */
        protected Response(Parcel in) {
            mUrl = in.readString();
            mAudioUrl = in.readString();
            mUser = in.readString();
            mPass = in.readString();
            mStatusTxt = in.readString();
            mIcon = in.readString();
        }

        public static final Creator<Response> CREATOR = new Creator<Response>() {
            @Override
            public Response createFromParcel(Parcel in) {
                return new Response(in);
            }

            @Override
            public Response[] newArray(int size) {
                return new Response[size];
            }
        };

        public Response(String url, String audioUrl, String user, String pass, String statusTxt, String icon) {
            mUrl = url;
            mAudioUrl = audioUrl;
            mUser = user;
            mPass = pass;
            mStatusTxt = statusTxt;
            mIcon = icon;
        }

        public String getAudioUrl() {
            return mAudioUrl;
        }

        public String getIcon() {
            return mIcon;
        }

        public String getPass() {
            return mPass;
        }

        public String getStatusTxt() {
            return mStatusTxt;
        }

        public String getUrl() {
            return mUrl;
        }

        public String getUser() {
            return mUser;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mUrl);
            dest.writeString(mAudioUrl);
            dest.writeString(mUser);
            dest.writeString(mPass);
            dest.writeString(mStatusTxt);
            dest.writeString(mIcon);
        }
    }

    /**
     * Inner class, so each run reads the service's doLog, mIsServiceDestroyed and start-id
     * handling.
     */
    final class RequestRunnable implements Runnable {

        CameraUrl cameraUrl;
        String mDeviceId;
        int mChannel;
        int mId;
        int mPosition;

        public RequestRunnable(int id, int position, String deviceId, int channel) {
            mId = id;
            mPosition = position;
            mDeviceId = deviceId;
            mChannel = channel;
            // Captures the current resource when the runnable is built on the calling thread, and
            // the cast requires that resource to be a CameraUrl.
            cameraUrl = (CameraUrl) ResourceUrlManager.getInstance().getCurrentResource();
        }

        /**
         * Every broadcast carries the position so receivers can match it to a camera slot, and the
         * response extra is added only on success.
         */
        private void dispatchCameraIntent(String action, Response response) {
            Intent intentCameraData = new Intent();
            intentCameraData.setAction(action);
            intentCameraData.setAction(action);
            intentCameraData.putExtra("position", mPosition);
            if (response != null) {
                intentCameraData.putExtra(PARAM_CAMERA_DATA, response);
            }
            // The broadcast is delivered only to receivers registered in this process.
            LocalBroadcastManager.getInstance(GetLiveUrlServiceRRA.this).sendBroadcast(intentCameraData);
        }

        /**
         * Finds the camera's GetLiveVideoURL command, builds the URL from the server base plus the
         * command action, and POSTs the form params. It returns parsed JSON only for HTTP 200, so
         * any other status returns null without raising an exception.
         */
        private JSONObject getLiveURL(Map<String, String> paramsMap) {

            JSONObject json = null;
            HttpsURLConnection urlConnection = null;
            try {

                // run() has already confirmed that this device id is in the camera map, so camera
                // is non-null here.
                CameraItem camera = TimelineSession.getInstance().getCameraMap().get(mDeviceId);
                Command cmd = camera.getCommands().getGetLiveVideoURL();
                String baseUrl = TimelineSession.getInstance().getServerData().getBaseUrl() + "/";

                String urlString = TimelineSession.generateUrl(baseUrl, cmd.getAction());
                urlConnection = (HttpsURLConnection) new URL(urlString).openConnection();

                // Connect and read each allow 33 000 ms, so a stalled server can hold this thread
                // for about 66 s.
                urlConnection.setReadTimeout(33000 /* milliseconds */);
                urlConnection.setConnectTimeout(33000 /* milliseconds */);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                //setting headers
                for (Map.Entry<String, String> entry : TimelineSession.getInstance().getServerData().getHeaders().entrySet()) {
                    // Server headers are applied before the Cookie header, so a header named
                    // Cookie among them would be replaced.
                    urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
                }

                //passing the cookies stored for this URL
                urlConnection.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(urlConnection.getURL().toString()));

                // The body must be written before getResponseCode(), because that call sends the
                // request and reads the reply.
                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(getParamsAsPostString(paramsMap));

                writer.flush();
                writer.close();
                os.close();

                // Lines are joined without separators, which the JSON parser tolerates.
                String response = "";
                if (urlConnection.getResponseCode() == 200) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    String str = "";
                    while ((str = br.readLine()) != null) {
                        response += str;
                    }
                    br.close();
                    urlConnection.disconnect();
                    // A body that is not a JSON object throws JSONException, which the catch below
                    // handles.
                    json = new JSONObject(response);
                }
            } catch (Exception e) {
                // Any failure in this block, including network, cast, lookup or parse errors,
                // lands here.
                if(doLog){
                    Log.e(TAG, "Error calling for the LIVE video url", e);
                }
                // Clears the channel's URL fields and announces failure to receivers.
                setCameraUrlParams(null,null,null,null,null,null);
                dispatchCameraIntent("com.elnotra.plugin.videoplayer.network.request.ACTION_CAMERA_DATA_PARSED", null);
            } finally {
                // Runs on every path, including after the disconnect already made on success.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            return json;
        }

        /**
         * Scans the "options" array of the cameraUrl's audio-codec JSON for an entry whose "value"
         * equals G.711ulaw. A missing array throws JSONException, which is caught and yields
         * false, and optString returns "" for a missing value, which never matches.
         */
        private boolean isAudioG711Supported() {

            boolean isAudioG711Supported = false;
            try {
                //get for the upstream audio codecs
                JSONObject jsonAudioObj = cameraUrl.getParamAudioCodecs();
                if (jsonAudioObj != null) {
                    if(doLog){
                        Log.e(TAG, "===>upstream audio val not null: ");
                    }
                    JSONArray jsonArray = jsonAudioObj.getJSONArray("options");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String val = jsonArray.getJSONObject(i).optString("value");
                        if(doLog){
                            Log.e(TAG, "===>upstream audio val: " + val);
                        }
                        if (val.equals(AUDIO_G711)) {
                            isAudioG711Supported = true;
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                if(doLog){
                    Log.e(TAG, "===>Json Exception in audiog711", e);
                }
            }

            return isAudioG711Supported;
        }

        /**
         * Fetches the channel-specific CameraUrl from getFallbackForChannel and sets url, user,
         * password, status text and icon on it. The audio URL and codec options are set only when
         * upstreamUrl is non-empty, so on a failure call with all nulls the audio fields are not
         * touched.
         */
        private void setCameraUrlParams(String urlStr, String upstreamUrl, String user, String password, String statusTxt, String icon) {
            CameraUrl cameraUrlAux = CameraUrl.getFallbackForChannel(cameraUrl, mChannel,
                    GetLiveUrlServiceRRA.this.getApplicationContext());
            try {
                cameraUrlAux.setUrl(urlStr);
                cameraUrlAux.setUser(user);
                cameraUrlAux.setPwd(password);
                cameraUrlAux.setStatusTxt(statusTxt);
                cameraUrlAux.setIcon(icon);
                if (upstreamUrl == null || upstreamUrl.isEmpty()) {
                    return;
                }
                cameraUrlAux.setAudioUrl(upstreamUrl);
                cameraUrlAux.setParamAudioCodecs(cameraUrl.getParamAudioCodecs());
            } catch (JSONException ex) {
                if(doLog){
                    Log.e(TAG, "===>Json Exception in setCamera", ex);
                }
            }
        }

        @Override
        public final void run() {
            boolean checks = true;
            // The position must still equal ResourceUrlManager's current index, so a request for a
            // slot that is no longer selected is dropped.
            checks &= (!TextUtils.isEmpty(mDeviceId) && mPosition >= 0 && mChannel >= 0 && ResourceUrlManager.getInstance().getCurrentIndex() == mPosition &&
                    cameraUrl != null && TimelineSession.getInstance().getCameraMap() != null);
            checks &= (TimelineSession.getInstance().getTimelineData() != null &&
                    !TextUtils.isEmpty(TimelineSession.getInstance().getTimelineData().getPartner()) &&
                    !TextUtils.isEmpty(TimelineSession.getInstance().getTimelineData().getSite()));

            checks &= (TimelineSession.getInstance().getCameraMap() != null &&
                    TimelineSession.getInstance().getCameraMap().get(mDeviceId) != null);
            // Both the accumulated checks and the destroyed flag must pass before any network work
            // starts.
            if (checks && !mIsServiceDestroyed.get()) {
                Map<String, String> params = new HashMap<>();
                // The channel is always sent, and the codec parameter is added only when G.711ulaw
                // appears in the options.
                params.put(PARAM_CHANNEL, Integer.toString(mChannel));
                if (isAudioG711Supported()) {
                    if(doLog) {
                        Log.e(TAG, "===>upstream audio  supported");
                    }
                    params.put(PARAM_UPSTREAM_CODEC, AUDIO_G711);
                }else{
                    if(doLog) {
                        Log.e(TAG, "===>upstream audio NOT supported");
                    }
                }

                JSONObject playlistData = getLiveURL(params);
                if (playlistData != null) {
                    // Reads the key "URL" in upper case along with upstreamURL, username,
                    // password, statusTxt and icon. optString gives "" for any absent key, so a
                    // 200 reply without "URL" still takes this success path with an empty url.
                    setCameraUrlParams(playlistData.optString("url".toUpperCase()), playlistData.optString("upstreamURL"), playlistData.optString("username"),
                            playlistData.optString("password"), playlistData.optString("statusTxt"), playlistData.optString("icon"));

                    // The broadcast carries the same six values that were just stored on the
                    // CameraUrl.
                    dispatchCameraIntent("com.elnotra.plugin.videoplayer.network.request.ACTION_CAMERA_DATA_PARSED", new Response(playlistData.optString("url".toUpperCase()), playlistData.optString("upstreamURL"), playlistData.optString("username"),
                            playlistData.optString("password"), playlistData.optString("statusTxt"), playlistData.optString("icon")));
                } else {
                    setCameraUrlParams(null, null, null, null, null, null);
                    dispatchCameraIntent("com.elnotra.plugin.videoplayer.network.request.ACTION_CAMERA_DATA_PARSED", null);
                }
                // stopSelf(mId) stops the service only if mId is the most recent start id, so
                // newer requests keep it alive.
                GetLiveUrlServiceRRA.this.stopSelf(mId);
            } else {
                // When validation fails, the fields are cleared, an empty broadcast is sent and
                // this start is released, as on a failed fetch.
                setCameraUrlParams(null,null,null,null,null,null);
                dispatchCameraIntent("com.elnotra.plugin.videoplayer.network.request.ACTION_CAMERA_DATA_PARSED", null);
                GetLiveUrlServiceRRA.this.stopSelf(mId);
            }
        }
    }

}
