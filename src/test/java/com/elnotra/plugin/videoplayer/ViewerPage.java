package com.elnotra.plugin.videoplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.elnotra.nga.mobile.ShellHost;
import com.elnotra.nga.mobile.mainactivity.view.MainActivity;

import org.apache.cordova.PluginManager;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The page's part for the viewer tests: starts the app (MainActivity) and calls the VideoPlayer plugin
 * through Cordova's plugin manager, as the page's exec calls do. Holds the page's data for one site
 * with two cameras.
 */
final class ViewerPage {

    static final String SITE = "site-1";
    static final String CAMERA_1 = "cam-1";
    static final String CAMERA_2 = "cam-2";
    static final String LOGIN = "user@example";
    private static final String SAX_FACTORY = "javax.xml.parsers.SAXParserFactory";

    final Application app = RuntimeEnvironment.getApplication();
    ActivityController<MainActivity> main;

    ViewerPage start() {
        System.setProperty(SAX_FACTORY, AndroidSaxParserFactory.class.getName());
        ShellHost.bindStatusChecker(app);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        return this;
    }

    void exec(String action, Object... args) {
        PluginManager plugins = ShellHost.appView(main.get()).getPluginManager();
        plugins.exec("VideoPlayer", action, "VideoPlayer" + action, new JSONArray(java.util.Arrays.asList(args)).toString());
    }

    static JSONObject serverData(String baseUrl) throws Exception {
        JSONObject headers = new JSONObject()
                .put("Content-Type", "application/x-www-form-urlencoded")
                .put("X-appKey", "appkey").put("X-appVersion", "18.0.0.50").put("X-clientType", "android")
                .put("X-format", "json").put("X-locale", "en_US").put("X-login", LOGIN)
                .put("X-version", "5.0.1").put("X-token", "token-1");
        return new JSONObject().put("baseUrl", baseUrl)
                .put("actionURI", "/ng/partner/ui/operations?action=init")
                .put("headers", headers.toString());
    }

    static JSONObject timelineData(int cameraIndex) throws Exception {
        long now = System.currentTimeMillis();
        return new JSONObject().put("selectedCameraIndex", cameraIndex).put("selectedEventTs", -1)
                .put("siteTimeZoneOffsetMillis", 0).put("startTs", now - 86400000L).put("endTs", now)
                .put("retentionDays", 30).put("locale", "en_US").put("partner", "partner").put("site", SITE)
                .put("timeZoneIdentifier", "UTC");
    }

    static JSONObject historyCommands() throws Exception {
        JSONObject get = new JSONObject().put("method", "POST").put("action", "getEventsForDevice");
        JSONObject stop = new JSONObject().put("method", "POST").put("action", "stopEventUpdates");
        return new JSONObject().put("commands", new JSONObject().put("getEventsForDevice", get).put("stopEventUpdates", stop));
    }

    /**
     * The cameras report devStatOffline, so the pages show their status text and start no live stream
     * (live playback is the video module's job, tested there).
     */
    static JSONArray cameras() throws Exception {
        return new JSONArray()
                .put(new JSONObject().put("id", CAMERA_1).put("caption", "Front%20door").put("url", "")
                        .put("ordinal", 1).put("statusTxt", "Offline").put("icon", "devStatOffline")
                        .put("captureVideoURL", "javascript:capture('" + CAMERA_1 + "','clip')")
                        .put("capturePhotoUrl", "javascript:capture('" + CAMERA_1 + "','pic')"))
                .put(new JSONObject().put("id", CAMERA_2).put("caption", "Garage").put("url", "")
                        .put("ordinal", 2).put("statusTxt", "Offline").put("icon", "devStatOffline"));
    }

    /** The page's open sequence; returns the intent the plugin started. */
    Intent open(String baseUrl, int cameraIndex) throws Exception {
        return open(baseUrl, cameraIndex, cameras().toString(), java.net.URLEncoder.encode(
                "{\"strButtonCapture\":\"Snap\",\"resetIdleTimeoutURL\":\"javascript:keepAlive(_forced_)\"}", "UTF-8"));
    }

    /** The open sequence with the given show arguments (the cameras, then optionally the texts). */
    Intent open(String baseUrl, int cameraIndex, Object... showArgs) throws Exception {
        exec("setServerData", serverData(baseUrl).toString());
        exec("setTimelineData", timelineData(cameraIndex).toString());
        exec("historyCommands", historyCommands().toString());
        exec("show", showArgs);
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Robolectric's SystemClock.sleep moves the shared clock on at once, without waiting, so the
     * viewer's drawing threads (the timeline's and the zoom maps') would race the clock that the
     * viewer's timeouts and the players follow: they are paused, and only the test moves the clock.
     */
    static void pauseDrawingThreads(com.elnotra.plugin.videoplayer.ui.activity.MediaHostActivity viewer) {
        org.robolectric.util.ReflectionHelpers.<com.elnotra.plugin.videoplayer.ui.view.TimelineView>getField(
                viewer, "mTimelineView").onPause();
        java.util.ArrayDeque<android.view.View> views = new java.util.ArrayDeque<>();
        views.add(viewer.getWindow().getDecorView());
        while (!views.isEmpty()) {
            android.view.View view = views.poll();
            if (view instanceof com.elnotra.module.vpm.ui.view.zoommap.ZoomMapView) {
                ((com.elnotra.module.vpm.ui.view.zoommap.ZoomMapView) view).pause();
            } else if (view instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                    views.add(((android.view.ViewGroup) view).getChildAt(i));
                }
            }
        }
    }

    /** The viewer's page (MediaHostFragment) of the camera at position, once the pager made it. */
    static com.elnotra.plugin.videoplayer.ui.fragment.MediaHostFragment cameraPage(
            com.elnotra.plugin.videoplayer.ui.activity.MediaHostActivity viewer, int position) {
        for (androidx.fragment.app.Fragment f : viewer.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.elnotra.plugin.videoplayer.ui.fragment.MediaHostFragment
                    && org.robolectric.util.ReflectionHelpers.<Integer>getField(f, "mPosition") == position) {
                return (com.elnotra.plugin.videoplayer.ui.fragment.MediaHostFragment) f;
            }
        }
        return null;
    }

    void stop() {
        System.clearProperty(SAX_FACTORY);
        if (main != null) {
            main.pause().stop().destroy();
        }
    }
}
