package com.elnotra.plugin.videoplayer;

import android.app.Activity;
import android.content.Intent;

import com.elnotra.plugin.videoplayer.dataaccess.DeviceDataAccess;
import com.elnotra.plugin.videoplayer.dataaccess.SiteDataAccess;
import com.elnotra.plugin.videoplayer.model.CameraUrl;
import com.elnotra.plugin.videoplayer.model.Device;
import com.elnotra.plugin.videoplayer.model.ResourceUrl;
import com.elnotra.plugin.videoplayer.model.ResourceUrlManager;
import com.elnotra.plugin.videoplayer.model.Site;
import com.elnotra.plugin.videoplayer.network.TimelineSession;
import com.elnotra.plugin.videoplayer.ui.activity.KeepAliveActivity;
import com.elnotra.plugin.videoplayer.ui.activity.MediaHostActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * The camera viewer's Cordova plugin: the page hands it the cameras, the server and timeline data and opens
 * {@code MediaHostActivity} through it.
 * <p>
 * Actions (each argument a JSON string or value, as the page sends them):
 * <ul>
 * <li>{@code setServerData [ {baseUrl, actionURI, headers} ]}</li>
 * <li>{@code setTimelineData [ {selectedCameraIndex, selectedEventTs, siteTimeZoneOffsetMillis, startTs, endTs, ...} ]}</li>
 * <li>{@code historyCommands [ {commands:{getEventsForDevice, stopEventUpdates}} ]}</li>
 * <li>{@code show [ cameras, jsonStrings (URL-encoded JSON of texts), keepAliveJsCall? ]}: the cameras in page
 * order, then the viewer opens on the selected camera (an open viewer switches site or camera).</li>
 * </ul>
 */
public class VideoPlayer extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        TimelineSession session = TimelineSession.getInstance();
        if ("setServerData".equals(action)) {
            session.setServerData(new JSONObject(args.getString(0)));
            callbackContext.success();
            return true;
        } else if ("setTimelineData".equals(action)) {
            session.setTimelineData(new JSONObject(args.getString(0)));
            MediaHostActivity.setLocale(session.getTimelineData().getLocale());
            callbackContext.success();
            return true;
        } else if ("historyCommands".equals(action)) {
            session.historyCommands(args.getString(0));
            callbackContext.success();
            return true;
        } else if ("show".equals(action)) {
            if (session.getTimelineData() == null || session.getServerData() == null) {
                callbackContext.error("server and timeline data must be set first");
                return true;
            }
            JSONArray cameras = new JSONArray(args.getString(0));
            ResourceUrlManager manager = ResourceUrlManager.getInstance();
            manager.reset(session.getTimelineData().getCurrentCameraIndex());
            for (int i = 0; i < cameras.length(); i++) {
                JSONObject camera = cameras.getJSONObject(i);
                // The cameras sign their video tokens with the login of the server data.
                if (!camera.has(ResourceUrl.PARAM_XLOGIN) && session.getServerData().getxLogin() != null) {
                    camera.put(ResourceUrl.PARAM_XLOGIN, session.getServerData().getxLogin());
                }
                manager.addResource(new CameraUrl(camera));
            }

            Activity activity = cordova.getActivity();
            storeSiteAndCameras(activity, session.getTimelineData(), manager);

            KeepAliveActivity.setCordovaWebView(webView);
            Intent intent = new Intent(activity, MediaHostActivity.class);
            intent.putExtra(ResourceUrlManager.PARAM_JSON_STRINGS, args.optString(1, ""));
            if (args.length() > 2 && !args.isNull(2)) {
                intent.putExtra(KeepAliveActivity.PARAM_KEEP_ALIVE_JS_CALL, args.getString(2));
            }
            intent.putExtra(MediaHostActivity.EXTRA_SITE_ID, session.getTimelineData().getSite());
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
            callbackContext.success();
            return true;
        }
        return false;
    }

    /**
     * The history events stored in NgaProvider belong to a stored site and device. Events cached in
     * another language are dropped when the site's locale changed.
     */
    private static void storeSiteAndCameras(Activity activity, TimelineSession.TimelineData data, ResourceUrlManager manager) {
        SiteDataAccess sites = new SiteDataAccess(activity);
        Site site = new Site.Builder(data.getSite()).timeZoneOffsetMs(data.getSiteTimeZoneOffset())
                .locale(data.getLocaleString()).build();
        if (sites.isLocaleChanged(site.getId(), site.getLocale())) {
            sites.deleteAll();
        }
        if (sites.get(site.getId()) == null) {
            sites.insert(site);
        } else {
            sites.update(site);
        }

        DeviceDataAccess devices = new DeviceDataAccess(activity);
        Set<String> stored = new HashSet<>();
        for (Device device : devices.getAll()) {
            stored.add(device.getDeviceId());
        }
        for (int i = 0; i < manager.getResourcesCount(); i++) {
            String id = ((CameraUrl) manager.getResource(i)).getId();
            if (stored.add(id)) {
                devices.insert(new Device(id));
            }
        }
    }

    /**
     * Whether the video module plays a channel of this codec (e.g. {@code rtspHttps-h264}, {@code flv-h264},
     * {@code https-mjpeg}, {@code https-jpeg}): H.264 over RTSP or FLV, and MJPEG/JPEG over HTTP(S).
     */
    public static boolean isCodecSupported(String codec) {
        if (codec == null) {
            return false;
        }
        String c = codec.toLowerCase(java.util.Locale.US);
        return c.endsWith("-h264") && (c.startsWith("rtsp") || c.startsWith("flv"))
                || c.endsWith("-mjpeg") || c.endsWith("-jpeg");
    }
}
