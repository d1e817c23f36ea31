package com.elnotra.plugin.videoplayer.network;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elnotra.plugin.videoplayer.R;
import com.elnotra.plugin.videoplayer.model.CameraUrl;
import com.elnotra.plugin.videoplayer.model.ResourceUrlManager;
import com.elnotra.plugin.videoplayer.network.model.cameragroup.CameraItem;
import com.elnotra.plugin.videoplayer.network.model.cameragroup.Option;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started service that posts one createStream request per start on its own thread, broadcasts the
 * parsed result locally, then stops itself with that start's id.
 */
public class GetLiveUrlServiceRest extends Service {

    // debugging
    public static final String TAG = GetLiveUrlServiceRest.class
            .getName();

    //----------------------------------------------------------------------------------------------
    //Internals
    private AtomicBoolean mIsServiceDestroyed = new AtomicBoolean(false);
    private boolean doLog = false;
    /**
     * Maps codec ids from R.array.codecIds to the value at the same index in R.array.codecValues.
     */
    private Map<String, String> mCodecsMap = new HashMap<>();


    @Override
    public IBinder onBind(final Intent intent) {
        // Binding is not supported, so clients can only use startService.
        return null;
    }


    @Override
    public void onCreate() {
        // check debuggable
        doLog = (0 != ( getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ));
        //we initialize our codecs maps
        String[] codecsFromXml = getResources().getStringArray(R.array.codecIds);
        // The two arrays are paired by index; codecValues must be at least as long as codecIds or
        // the loop throws ArrayIndexOutOfBoundsException.
        String[] codecTypesFromXml = getResources().getStringArray(R.array.codecValues);
        for(int i=0; i<codecsFromXml.length; i++) {
            // A duplicate id keeps the value from its last occurrence.
            mCodecsMap.put(codecsFromXml[i], codecTypesFromXml[i]);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // set lock
        this.mIsServiceDestroyed.set(true);
    }


    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // do the network task


        //we check if the startId is maybe for Audio. If that's the case we will also have a position
        String uid = intent.getStringExtra(Intent.EXTRA_UID);
        // EXTRA_UID is read as colon-separated parts, for example "2:x:1" gives position 2 and
        // channel 1. A missing extra throws NullPointerException here.
        String[] split = uid.split(":");
        // The first part must parse as an int or NumberFormatException is thrown on the calling
        // thread.
        int position = split != null ? Integer.valueOf(split[0]) : -1;
        // With fewer than three parts the channel stays -1, which makes every validity check later
        // false.
        int chInt = split !=null && split.length>2 ? Integer.valueOf(split[2]) : -1;

        //run the network task
        RequestRunnable runnable = new RequestRunnable(startId, position, chInt);
        final Thread thread =
                new Thread(runnable);
        // MIN_PRIORITY + 4 is 1 + 4 = 5, the same as Thread.NORM_PRIORITY.
        thread.setPriority(Thread.MIN_PRIORITY + 4);
        // Each start gets its own thread, so several requests can be in flight at once.
        thread.start();

        // not sticky, so if we get killed we are not restarted
        return Service.START_NOT_STICKY;
    }


    /**
     * Builds a form-encoded body where every pair, including the last, ends in "&". For example
     * {relay=true} gives "relay=true&". Pair order follows the map's iteration. A null value
     * throws NullPointerException from URLEncoder.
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



    //----------------------------------------------------------------------------------------------
    //Runnable that does the Network tasks
    final class RequestRunnable implements Runnable {

        //also for getting the position of the camera when receiving camera audio
        int mId = -1;
        /**
         * Grid position of the camera. It must equal ResourceUrlManager's current index for the
         * request to count as valid.
         */
        int mPosition = -1;
        /**
         * Compared numerically against each Option value to pick the channel.
         */
        int mChannel = -1;

        /**
         * id is the startId later passed to stopSelf, so only this start is stopped.
         */
        public RequestRunnable(int id, int position, int channel) {
            //call super
            super();

            //we initialize the fields
            this.mId = id;
            this.mPosition = position;
            this.mChannel = channel;
        }

        /**
         * run performs only the audio request.
         */
        @Override
        public final void run() {
            //call REST
            getLiveUrlAudio();
        }

        /**
         * Checks that this position and channel still match the current camera. It then posts an
         * audio stream request and, on HTTP 200, stores the returned URL and credentials on the
         * channel's fallback CameraUrl. Finally it broadcasts ACTION_CAMERA_AUDIO_DATA_PARSED.
         */
        public final void getLiveUrlAudio() {

            if(doLog){
            }

            //we check at the end to see if this request should be valid anymore
            //we mentain it valid only if we are on the same camera
            boolean isValid = mPosition >=0 && mChannel >= 0;
            //if they are not the user is talking about another camera while this one still listenes to audio
            //so if load a new page and it boths match (this should only match for one of the cameras in grid, so thats why i check the one by one
            isValid = isValid & (ResourceUrlManager.getInstance().getCurrentIndex() == mPosition);

            //now we do additional check to see if the current resource that we use as camera is ok
            CameraUrl currentCameraUrl = (CameraUrl) ResourceUrlManager.getInstance().getCurrentResource();
            // The single & evaluates every check, and once isValid is false it stays false.
            isValid = isValid & (
                    currentCameraUrl != null
                            );

            //we also check to see that our timeline session data is ok
            isValid = isValid & (TimelineSession.getInstance().getTimelineData() != null &&
                    !TextUtils.isEmpty(TimelineSession.getInstance().getTimelineData().getPartner())
                    && !TextUtils.isEmpty(TimelineSession.getInstance().getTimelineData().getSite())
            );
            
            CameraItem cameraItem = null;
            //we try to get the actual camera item from the Map
            for(Map.Entry<String, CameraItem> entry : TimelineSession.getInstance().getCameraMap().entrySet()) {
                // The null test is needed because this loop runs even when isValid is already
                // false.
                if(currentCameraUrl != null
                        && entry.getKey().equals(currentCameraUrl.getId())) {
                    cameraItem = entry.getValue();
                    break;
                }
            }
            
            isValid = isValid & (cameraItem != null);

            //get the options from CameraItem
            List<Option> options = isValid ? cameraItem.getCommands().getGetLiveVideoURL().getParams().getChannel().getOptions() : null;
            // Options are only looked up when all earlier checks passed, so cameraItem is never
            // dereferenced while null.
            isValid = isValid & (options!=null && !options.isEmpty());

            //we get the actual Option that we should request mChannel
            Option currentOption = null;
            if(isValid) {
                for(int i=0; i<options.size(); i++) {
                    // Option values must be numeric strings. A non-numeric value throws
                    // NumberFormatException here, before the try block.
                    if(Integer.valueOf(options.get(i).getValue()) == mChannel) {
                        currentOption = options.get(i);
                        break;
                    }
                }
            }

            isValid = isValid & (currentOption != null);
            //we get the codec of the option
            String codec = isValid ? mCodecsMap.get(currentOption.getCodec()) : null;

            if(!isValid) {
                //the request is no longer for the current camera, so we only stop the service
                GetLiveUrlServiceRest.this.stopSelf(mId);
                return;
            }

            BufferedReader reader = null;
            URLConnection con = null;
            String line = "";
            try {
                //now we craft the url by composing it
                Uri uri = Uri.parse(TimelineSession.getInstance().getServerData().getBaseUrl());
                StringBuilder url = new StringBuilder();
                url.append(uri.getScheme()).append("://").append(uri.getAuthority()).append("/rest/"
                ).append(TimelineSession.getInstance().getTimelineData().getPartner())
                        .append("/site/").append(TimelineSession.getInstance().getTimelineData().getSite()).append("/media/live-video/createStream");

                URL sUrl = new URL(url.toString());
                //make a url connection

                con = sUrl.openConnection();
                //we set the timeout at 33 seconds = 33,000
                con.setReadTimeout(33000);
                // Connect and read timeouts are both 33,000 ms.
                con.setConnectTimeout(33000);

                con.setDoInput(true);
                // Enabling output makes this connection send a POST body.
                con.setDoOutput(true);

                //we add all the headers we need to our connection
                Map<String, String> headers = TimelineSession.getInstance().getServerData().getHeaders();
                // Server headers are applied first. The Cookie set below replaces any Cookie
                // header coming from this map.
                for(Map.Entry<String, String> header : headers.entrySet()) {
                    con.setRequestProperty(header.getKey(), header.getValue());
                }
                // attach the WebView session cookie
                con.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(con.getURL().toString()));

                Map<String, String> params = new HashMap<>();
                // The camera caption is sent as the stream instance.
                params.put("instance", currentCameraUrl.getCaption());
                params.put("relay", "true");
                //we put our audio codec and format
                params.put("codec", "G.711ulaw");
                // The audio request always sends this fixed codec and format, whatever the
                // option's codec is.
                params.put("format", "audioUp.basic");

                // All request properties must be set before this call. Setting them after the
                // connection opens throws IllegalStateException.
                OutputStream os = con.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(getParamsAsPostString(params));

                writer.flush();
                writer.close();
                os.close();

                String response = "";

                // The cast requires an https base URL. A plain http URL throws ClassCastException,
                // which the catch below handles.
                int responseCode = ((HttpsURLConnection) con).getResponseCode();

                // HttpURLConnection.getInputStream throws for status codes of 400 and above, so
                // those responses go to the catch without being read.
                reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                while ((line = reader.readLine()) != null) {
                    // Lines are joined without newlines, which is harmless for a JSON body.
                    response += line;
                }

                if(doLog) {
                }

                // Only 200 counts as success. Any other status is read but ignored, and nothing is
                // broadcast.
                if(responseCode == 200) {
                    //we made the call and did not fail
                    CameraUrl cameraUrl = CameraUrl.getFallbackForChannel(currentCameraUrl, mChannel, getApplicationContext());

                    //we will parse the Json
                    JSONObject json = new JSONObject(response);
                    //we set the values back to the actual cameraUrl
                    cameraUrl.setAudioUrl(json.optString("url"));
                    // optString returns "" for a missing key, so absent fields become empty
                    // strings, not null.
                    cameraUrl.setUser(json.optString("username"));
                    cameraUrl.setPwd(json.optString("password"));

                    
                    Intent parsed = new Intent();
                    // The audio action differs from the video action, so receivers can tell the
                    // two results apart.
                    parsed.setAction("com.elnotra.plugin.videoplayer.network.request.ACTION_CAMERA_AUDIO_DATA_PARSED");
                    //we put in the position
                    parsed.putExtra("position", mPosition);
                    // This is a local broadcast, so only receivers in this process see it.
                    LocalBroadcastManager.getInstance(GetLiveUrlServiceRest.this).sendBroadcast(parsed);
                }
            }
            catch(Exception e) {
                if(doLog){
                    // Failures are logged only in debuggable builds. The audio path sends no
                    // broadcast on failure.
                    Log.e(TAG, "===>Error calling for the LIVE video url", e);
                }
            }
            finally {
                if(reader != null) {
                    try {
                        reader.close();
                    }
                    catch (Exception closeException) {
                        // ignored
                    }
                }
                if(con instanceof HttpsURLConnection) {
                    ((HttpsURLConnection) con).disconnect();
                }
            }


            
            //we stop the service

            GetLiveUrlServiceRest.this.stopSelf(mId);
        }

        /**
         * Video variant of the same request. It sends a size chosen from the option's max width
         * and the mapped codec as the format. Unlike audio, it also broadcasts on failure.
         */
        public final void getLiveUrlVideo() {

            //we check at the end to see if this request should be valid anymore
            //we mentain it valid only if we are on the same camera
            boolean isValid = mPosition >=0 && mChannel >= 0;
            //if they are not the user is talking about another camera while this one still listenes to audio
            //so if load a new page and it boths match (this should only match for one of the cameras in grid, so thats why i check the one by one
            isValid = isValid & (ResourceUrlManager.getInstance().getCurrentIndex() == mPosition);

            //now we do additional check to see if the current resource that we use as camera is ok
            CameraUrl currentCameraUrl = (CameraUrl) ResourceUrlManager.getInstance().getCurrentResource();
            isValid = isValid & (
                    currentCameraUrl != null
                            );

            //we also check to see that our timeline session data is ok
            isValid = isValid & (TimelineSession.getInstance().getTimelineData() != null &&
                    !TextUtils.isEmpty(TimelineSession.getInstance().getTimelineData().getPartner())
                    && !TextUtils.isEmpty(TimelineSession.getInstance().getTimelineData().getSite())
            );
            
            CameraItem cameraItem = null;
            //we try to get the actual camera item from the Map
            for(Map.Entry<String, CameraItem> entry : TimelineSession.getInstance().getCameraMap().entrySet()) {
                if(currentCameraUrl != null
                        && entry.getKey().equals(currentCameraUrl.getId())) {
                    cameraItem = entry.getValue();
                    break;
                }
            }
            
            isValid = isValid & (cameraItem != null);

            //get the options from CameraItem
            List<Option> options = isValid ? cameraItem.getCommands().getGetLiveVideoURL().getParams().getChannel().getOptions() : null;
            isValid = isValid & (options!=null && !options.isEmpty());

            //we get the actual Option that we should request mChannel
            Option currentOption = null;
            if(isValid) {
                for(int i=0; i<options.size(); i++) {
                    if(Integer.valueOf(options.get(i).getValue()) == mChannel) {
                        currentOption = options.get(i);
                        break;
                    }
                }
            }

            isValid = isValid & (currentOption != null);
            //we get the codec and width we will use request
            String codec = isValid ? mCodecsMap.get(currentOption.getCodec()) : null;
            // A width of 640 or more gives "large"; for example 640 gives "large" and 480 gives
            // "medium".
            String size = isValid ? (currentOption.getMaxWidth() >= 640 ? "large" : "medium") : null;

            BufferedReader reader = null;
            String line = "";
            try {
                //now we craft the url by composing it
                Uri uri = Uri.parse(TimelineSession.getInstance().getServerData().getBaseUrl());
                StringBuilder url = new StringBuilder();
                url.append(uri.getScheme()).append("://").append(uri.getAuthority()).append("/rest/"
                ).append(TimelineSession.getInstance().getTimelineData().getPartner())
                        .append("/site/").append(TimelineSession.getInstance().getTimelineData().getSite()).append("/media/live-video/createStream");

                URL sUrl = new URL(url.toString());
                //make a url connection

                URLConnection con = sUrl.openConnection();
                //we set the timeout at 33 seconds = 33,000
                con.setReadTimeout(33000);
                con.setConnectTimeout(33000);

                con.setDoInput(true);
                con.setDoOutput(true);

                //we add all the headers we need to our connection
                Map<String, String> headers = TimelineSession.getInstance().getServerData().getHeaders();
                for(Map.Entry<String, String> header : headers.entrySet()) {
                    con.setRequestProperty(header.getKey(), header.getValue());
                }
                // attach the WebView session cookie
                con.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(con.getURL().toString()));

                Map<String, String> params = new HashMap<>();
                params.put("instance", currentCameraUrl.getCaption());
                params.put("relay", "true");
                //we put our codec and size
                params.put("size", size);
                // The format is the codec value mapped in onCreate. It is null when the option's
                // codec is unmapped or the request is invalid, and a null value makes the body
                // encoding throw.
                params.put("format", codec);

                OutputStream os = con.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(getParamsAsPostString(params));

                writer.flush();
                writer.close();
                os.close();

                String response = "";

                int responseCode = ((HttpsURLConnection) con).getResponseCode();
                // The body is read only for 200 responses.
                if(responseCode == 200) {
                    //we made the call and did not fail
                    reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    while ((line = reader.readLine()) != null) {
                        response += line;
                    }
                    CameraUrl cameraUrl = CameraUrl.getFallbackForChannel(currentCameraUrl, mChannel, getApplicationContext());

                    //we will parse the Json
                    JSONObject json = new JSONObject(response);
                    //we set the values back to the actual cameraUrl
                    cameraUrl.setUrl(json.optString("url"));
                    cameraUrl.setUser(json.optString("username"));
                    cameraUrl.setPwd(json.optString("password"));

                    
                    Intent parsed = new Intent();
                    parsed.setAction("com.elnotra.plugin.videoplayer.network.request.ACTION_CAMERA_DATA_PARSED");
                    //we put in the position
                    parsed.putExtra("position", mPosition);
                    LocalBroadcastManager.getInstance(GetLiveUrlServiceRest.this).sendBroadcast(parsed);

                    if(doLog) {
                    }
                }
            }
            catch(Exception e) {
                if(doLog){
                    Log.e(TAG, "Error calling for the LIVE video url", e);
                }
                // On any failure the channel's URL and credentials are cleared and the same action
                // is still broadcast, so receivers learn the outcome either way.
                CameraUrl cameraUrl = CameraUrl.getFallbackForChannel(currentCameraUrl, mChannel, getApplicationContext());
                // The setters declare JSONException, hence the inner try.
                try {
                    cameraUrl.setUrl(null);
                    cameraUrl.setUser(null);
                    cameraUrl.setPwd(null);
                }
                catch (JSONException je) {
                    // ignored
                }
                Intent parsed = new Intent();
                parsed.setAction("com.elnotra.plugin.videoplayer.network.request.ACTION_CAMERA_DATA_PARSED");
                //we put in the position
                parsed.putExtra("position", mPosition);
                LocalBroadcastManager.getInstance(GetLiveUrlServiceRest.this).sendBroadcast(parsed);

            }


            
            //we stop the service

            GetLiveUrlServiceRest.this.stopSelf(mId);
        }

    }

}
