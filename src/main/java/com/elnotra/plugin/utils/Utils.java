/*
 * Exposes native operations to the web app as a Cordova plugin that picks a handler by the action
 * name JavaScript passes to execute. Each known action queues a Runnable, on Cordova's thread pool
 * or, for WebView work, on the UI thread, and returns true at once; the result reaches JavaScript
 * later through the CallbackContext. Every queued task first checks NgaTouchscreen.isInForeground
 * and returns early when it is false, without sending a result. Handlers share static state in
 * AppJsConfig and AppJsStatus, guarded by their obj locks, plus values stored through
 * SharedPrefsManager and TokenHandler.
 */
package com.elnotra.plugin.utils;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.elnotra.nga.mobile.NgaTouchscreen;
import com.elnotra.nga.mobile.R;
import com.elnotra.nga.mobile.SharedPrefsManager;
import com.elnotra.nga.mobile.StatusCheckerService.AppJsConfig;
import com.elnotra.nga.mobile.StatusCheckerService.AppJsStatus;
import com.elnotra.nga.mobile.TokenHandler;
import com.elnotra.nga.mobile.analytics.IcAnalytics;
import com.elnotra.nga.mobile.log.NgaLog;
import com.elnotra.nga.mobile.mainactivity.view.MainActivity;
import com.urbanairship.UAirship;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.engine.SystemWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova calls execute on its bridge thread, and the work runs later on another thread, so
 * anything a Runnable reads from this instance is read when the task runs, not when the call was
 * made.
 */
public class Utils extends CordovaPlugin {
    /**
     * Recomputed at the start of every execute call and read by the queued tasks, so failures are
     * written to the log only when the app is built debuggable.
     */
    private boolean doLog = false;
    private static final String TAG = Utils.class.getName();
    /**
     * These two strings are the only values getDeviceType sends back to JavaScript.
     */
    private static final String DEVICE_TYPE_TABLET = "tablet";
    private static final String DEVICE_TYPE_PHONE = "phone";

    @Override
    public boolean execute(final String action, final JSONArray args,final CallbackContext callbackContext) throws JSONException {
        // The bitwise AND is nonzero only when the FLAG_DEBUGGABLE bit is set in the application's
        // flags, which turns doLog on.
        doLog = (0 != (cordova.getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));

        // setConfig expects args[0] to be a JSON string, which is parsed into an object with new
        // JSONObject, rather than a JSON object.
        if (action.equals("setConfig")) {
            // Running on the pool keeps the preference write off the UI thread; execute returns
            // true before the config has been applied.
            this.cordova.getThreadPool().execute(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Do not call our methods if the activity is not in foreground
                            if (!NgaTouchscreen.isInForeground) {
                                // An early return here sends neither success nor error, so the
                                // JavaScript callback is not invoked for this call.
                                return;
                            }

                            JSONObject config = new JSONObject(args.getString(0));
                            // The three writes are made while holding AppJsConfig.obj, so code
                            // that locks the same object sees the flag, the logger switch and the
                            // stored preference change as one step.
                            synchronized (AppJsConfig.obj) {
                                // A missing key gives false, so a config without showDebug turns
                                // debug output off rather than leaving it as it was.
                                AppJsConfig.showDebug = config.optBoolean("showDebug", false);
                                NgaLog.enable(AppJsConfig.showDebug);
                                SharedPrefsManager.getInstance(cordova.getActivity().getBaseContext()).putBoolean("showDebug", AppJsConfig.showDebug);
                            }

                            callbackContext.success();
                        } catch (JSONException e) {
                            if (doLog) {
                                Log.w(TAG, "setConfig failed: ", e);
                            }

                            callbackContext.error("setConfig failed");
                        }
                    }
                }
            );
            return true;

        } else if (action.equals("updateAppStatus")) {
            this.cordova.getThreadPool().execute(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Do not call our methods if the activity is not in foreground
                            if (!NgaTouchscreen.isInForeground) {
                                return;
                            }

                            // Missing fields fall back to defaults: -1 for userActivityTimeout and
                            // timestamp, 0 for the counters; e.g. {"nodeNum":12} stores nodeNum
                            // 12, runningTimeouts 0, angularActivity 0, and -1 for the other two.
                            JSONObject status = new JSONObject(args.getString(0));
                            // All fields and the appIsDead flag are written under AppJsStatus.obj,
                            // so a reader taking the same lock never sees half of one report.
                            synchronized (AppJsStatus.obj) {
                                AppJsStatus.userActivityTimeout = status.optInt("userActivityTimeout", -1);
                                AppJsStatus.nodeNum = status.optInt("nodeNum", 0);
                                AppJsStatus.runningTimeouts = status.optInt("runningTimeouts", 0);
                                AppJsStatus.angularActivity = status.optInt("angularActivity", 0);
                                AppJsStatus.timestamp = status.optLong("timestamp", -1);

                                // Each status report that parses successfully sets appIsDead back
                                // to false.
                                AppJsStatus.appIsDead = false;
                            }

                            callbackContext.success("");
                        } catch (JSONException e) {
                            if (doLog) {
                                Log.w(TAG, "updateAppStatus failed: ", e);
                            }

                            callbackContext.error("updateAppStatus failed");
                        }
                    }
                }
            );
            return true;

        } else if (action.equals("reloadApp")) {
            // WebView methods must be called on the UI thread, so this handler and resetAppData
            // are posted there instead of to the thread pool.
            this.cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Do not call our methods if the activity is not in foreground
                    if (!NgaTouchscreen.isInForeground) {
                        return;
                    }

                    // History is cleared before the new load, so back navigation cannot return to
                    // pages from before the reload.
                    webView.clearHistory();

                    try {
                        // Child views are removed only when the engine's view is the system
                        // WebView; other engine views skip this step.
                        if(webView.getView() != null && webView.getView() instanceof SystemWebView)
                           ((SystemWebView)webView.getView()).removeAllViews();

                        NgaTouchscreen.removeAllCookies();
                    }
                    catch (final Exception e){
                        if (doLog) {
                            Log.w(TAG, "failed to remove cookies", e);
                        }
                    }

                    //load the url to restart the app
                    webView.loadUrl(MainActivity.getAppUrl());

                    // Success is sent once loadUrl has been called, not when the page has finished
                    // loading.
                    callbackContext.success("");
                }
            });
            return true;
        } else if (action.equals("saveToken")) {
            this.cordova.getThreadPool().execute(
                new Runnable() {
                    @Override
                    public void run() {
                        // Do not call our methods if the activity is not in foreground
                        if (!NgaTouchscreen.isInForeground) {
                            return;
                        }
                        try {
                            // args[0] must be a JSON string holding "pin" and "token"; getString
                            // throws JSONException when either is missing, which leads to the
                            // error callback.
                            JSONObject object = new JSONObject(args.getString(0));

                            // A new handler is created on each call, so no key material is kept in
                            // this plugin between actions.
                            TokenHandler tokenHandler = new TokenHandler();
                            // The decryptor is built from the pin together with the device id,
                            // salt and IV held in NgaTouchscreen's static fields; getToken builds
                            // it from the same inputs and the pin it is given.
                            tokenHandler.initDecriptor(object.getString("pin"), NgaTouchscreen.DeviceId, NgaTouchscreen.tokenSalt, NgaTouchscreen.ivParam);
                            tokenHandler.saveToken(cordova.getActivity(), object.getString("token"));

                            callbackContext.success("");
                        } catch (JSONException e) {
                            if (doLog) {
                                Log.w("failed to save token", e);
                            }
                            callbackContext.error("failed to save token");
                        }
                    }
                }
            );
            return true;
        } else if (action.equals("getToken")) {
            this.cordova.getThreadPool().execute(
                new Runnable() {
                    @Override
                    public void run() {
                        // Do not call our methods if the activity is not in foreground
                        if (!NgaTouchscreen.isInForeground) {
                            return;
                        }
                        try {
                            JSONObject object = new JSONObject(args.getString(0));

                            TokenHandler tokenHandler = new TokenHandler();
                            tokenHandler.initDecriptor(object.getString("pin"), NgaTouchscreen.DeviceId, NgaTouchscreen.tokenSalt, NgaTouchscreen.ivParam);

                            // The token is read from storage through the decryptor initialized
                            // with the caller's pin and is returned as the success payload.
                            String token = tokenHandler.getToken(cordova.getActivity());

                            callbackContext.success(token);
                        } catch (JSONException e) {
                            if (doLog) {
                                Log.w("failed to get token", e);
                            }
                            // On failure the error callback carries an empty string instead of a
                            // message.
                            callbackContext.error("");
                        }
                    }
                }
            );
            return true;
        } else if (action.equals("clearToken")) {
            this.cordova.getThreadPool().execute(

                new Runnable() {

                    @Override

                    public void run() {

                        // Do not call our methods if the activity is not in foreground

                        if (!NgaTouchscreen.isInForeground) {
                            return;
                        }

                        // Clearing needs no pin, so no decryptor is set up; this task sends no
                        // success or error result.
                        TokenHandler tokenHandler = new TokenHandler();
                        tokenHandler.clearToken(cordova.getActivity());

                    }

                }

            );

            return true;

        } else if ("resetAppData".equals(action)) {

            this.cordova.getActivity().runOnUiThread(

                new Runnable() {

                    @Override

                    public void run() {

                        // Do not call our methods if the activity is not in foreground

                        if (!NgaTouchscreen.isInForeground) {
                            return;
                        }

                        // A failure is reported through the error callback. Because the steps
                        // share one try block, an exception in an earlier step skips the later
                        // ones, e.g. preferences stay uncleared if cookie removal throws.
                        try {
                            // History and cache are cleared first, then form data and cookies,
                            // then preferences.
                            webView.clearHistory();
                            // The cache is cleared before the form data and cookies below, so an
                            // exception in those later steps still leaves the cache emptied.
                            webView.clearCache();

                            // Also drop stored form data of the web view
                            if(webView.getView() != null && webView.getView() instanceof SystemWebView)
                                ((SystemWebView)webView.getView()).clearFormData();

                            NgaTouchscreen.removeAllCookies();

                            // Clear all Shared Preferences
                            SharedPrefsManager.getInstance(cordova.getActivity().getBaseContext()).clear();

                            // Success is sent only when every step in the try block has finished
                            // without throwing.
                            callbackContext.success("");
                        } catch (final Exception e) {
                            if (doLog) {
                                Log.w(TAG, "resetAppData failed: ", e);
                            }
                            callbackContext.error("resetAppData failed");
                        }
                    }
                }
            );
            return true;
        } else if ("clearAllCookies".equals(action)) {
            // Runs on the pool and sends no callback result; when the activity is in the
            // background nothing happens.
            this.cordova.getThreadPool().execute(

                new Runnable() {

                    @Override
                    public void run() {

                        // Do not call our methods if the activity is not in foreground

                        if (!NgaTouchscreen.isInForeground) {
                            return;
                        }
                        NgaTouchscreen.removeAllCookies();
                    }
                }

            );
            return true;
        } else if ("dispatchBackKeyEvent".equals(action)) {

            this.cordova.getThreadPool().execute(new Runnable() {

                @Override
                public void run() {
                    // Do not call our methods if the activity is not in foreground
                    if (!NgaTouchscreen.isInForeground) {
                        return;
                    }

                    // The flag is sent to MainActivity.onMessage under the key
                    // "dispatch_back_key_event".
                    boolean flag;
                    try {
                        // args[0] is read as a boolean; org.json also accepts the strings "true"
                        // and "false" here, and other values throw JSONException.
                        flag = args.getBoolean(0) ;
                        ((MainActivity)cordova.getActivity()).onMessage("dispatch_back_key_event", flag);
                        callbackContext.success("");

                    } catch (JSONException e) {
                        if (doLog) {
                            NgaLog.w(TAG, "Error sending the dispatch back key flag: " + e, e);
                        }
                        callbackContext.error("");
                    } catch (ClassCastException e) {
                        if (doLog) {
                            NgaLog.w(TAG, "Could not cast activity: " + e, e);
                        }
                        callbackContext.error("");
                    }
                }
            });
            return true;

        } else if ("setDebugLevel".equals(action)) {

            this.cordova.getThreadPool().execute(new Runnable() {

                @Override
                public void run() {

                    // Do not call our methods if the activity is not in foreground
                    if (!NgaTouchscreen.isInForeground) {
                        return;
                    }

                    int debugLevel = 0;
                    try {
                        // getInt turns a number into an int by truncation, e.g. 2.7 gives 2, and
                        // throws JSONException for a value that cannot be read as a number.
                        debugLevel = args.getInt(0);

                        // The level is clamped to 0..4: -2 becomes 0, 7 becomes 4, and 3 stays 3.
                        if (debugLevel < 0) {
                            debugLevel = 0;
                        }
                        else if (debugLevel> 4) {
                            debugLevel = 4;
                        }
                        NgaLog.setDebugLevel(debugLevel);

                        // The clamped level is what gets stored under "debugLevel", so the saved
                        // value always lies in 0..4.
                        SharedPrefsManager.getInstance(cordova.getActivity().getBaseContext()).putInt("debugLevel", debugLevel);

                        callbackContext.success("");
                    } catch (JSONException ex) {
                        if (doLog) {
                            NgaLog.w(TAG, "Could not parse debug level: " + ex, ex);
                        }
                        callbackContext.error("Failed to get debug level");
                    }

                }
            });

            return true;
        } else if ("setDebugLevel".equals(action)) {
            this.cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    // Do not call our methods if the activity is not in foreground
                    if (!NgaTouchscreen.isInForeground) {
                        return;
                    }

                    int debugLevel = 0;
                    try {
                        debugLevel = args.getInt(0);

                        if (debugLevel < 0) {
                            debugLevel = 0;
                        }
                        else if (debugLevel> 4) {
                            debugLevel = 4;
                        }
                        NgaLog.setDebugLevel(debugLevel);
                        SharedPrefsManager.getInstance(cordova.getActivity().getBaseContext()).putInt("debugLevel", debugLevel);
                        callbackContext.success("");
                    } catch (JSONException ex) {
                        if (doLog) {
                            NgaLog.w(TAG, "Could not parse debug level: " + ex, ex);
                        }
                        callbackContext.error("Failed to get debug level");
                    }
                }
            });
            return true;
        }
        else if ("getDeviceType".equals(action)) {
            this.cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    // Do not call our methods if the activity is not in foreground
                    if (!NgaTouchscreen.isInForeground) {
                        return;
                    }
                    // The boolean resource is resolved for the current configuration; true yields
                    // "phone" and false yields "tablet".
                    boolean isDevicePhone = cordova.getActivity().getResources().getBoolean(R.bool.screen_small);
                    callbackContext.success(isDevicePhone ? DEVICE_TYPE_PHONE : DEVICE_TYPE_TABLET);
                }
            });
            return true;
        } else if ("setTrackingId".equals(action)) {
            this.cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    // Do not call our methods if the activity is not in foreground
                    if (!NgaTouchscreen.isInForeground) {
                        return;
                    }

                    String key = null;
                    try {
                        // The tracking id is args[0], and it is passed to IcAnalytics together
                        // with the application context instead of the activity.
                        key = args.getString(0);
                        IcAnalytics.INSTANCE.init(cordova.getActivity().getApplicationContext(), key);
                        callbackContext.success("");
                    } catch (JSONException e) {
                        if (doLog) {
                            NgaLog.w(TAG, "Could not retrieve trackingId: " + e, e);
                        }
                        callbackContext.error("Could not retrieve trackingId");
                    }

                }
            });

            return true;
        } else if ("setPushNotificationParam".equals(action)) {

            this.cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    // Do not call our methods if the activity is not in foreground
                    if (!NgaTouchscreen.isInForeground) {
                        return;
                    }
                    try {
                        // Unlike setConfig, args[0] must already be a JSON object; a plain string
                        // in that slot throws JSONException.
                        JSONObject param = args.getJSONObject(0);
                        SharedPrefsManager preferences = SharedPrefsManager.getInstance(cordova.getActivity().getApplication());
                        // Each key is optional and only keys that are present are changed; e.g.
                        // {"pushEnabled":false} stores false and disables user notifications, but
                        // leaves autoPushRegistered as it was.
                        if (param.has("pushEnabled")){
                            boolean pushEnabled = param.getBoolean("pushEnabled");
                            preferences.putBoolean("pushEnabled",pushEnabled);
                            // The stored flag and the push manager's setting are updated together,
                            // so both report the same state.
                            UAirship.shared().getPushManager().setUserNotificationsEnabled(pushEnabled);
                        }

                        if (param.has("autoPushRegistered")) {
                            // This flag is only stored and is not passed to the push manager; a
                            // value that is not a boolean throws JSONException after pushEnabled
                            // may already have been written.
                            boolean pushRegistered  = param.getBoolean("autoPushRegistered");
                            preferences.putBoolean("autoPushRegistered", pushRegistered);
                        }
                        callbackContext.success("");

                    } catch (JSONException e) {
                        if (doLog) {
                            NgaLog.w(TAG, "Could not set: " + e, e);
                        }
                        // The error message includes the exception text, so JavaScript can see
                        // which value failed to parse.
                        callbackContext.error("Could not set param:"+e);
                    }
                }
            });
            return true;
        }

        else if ("getPushNotificationParam".equals(action)) {

            this.cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    // Do not call our methods if the activity is not in foreground
                    if (!NgaTouchscreen.isInForeground) {
                        return;
                    }
                    try {

                        JSONObject param = new JSONObject();
                        SharedPrefsManager preferences = SharedPrefsManager.getInstance(cordova.getActivity().getApplication());
                        // args lists the names of the flags to return; e.g. ["pushEnabled","foo"]
                        // returns only pushEnabled, because unknown names fall through to the
                        // default case.
                        if (args != null && args.length() > 0) {
                            for (int i = 0; i < args.length(); i++) {
                                String key = args.getString(i);
                                switch (key) {
                                    case "pushEnabled":
                                        param.put("pushEnabled",
                                                preferences.getBoolean("pushEnabled", false));
                                        break;

                                    case "autoPushRegistered":
                                        param.put("autoPushRegistered",
                                                preferences.getBoolean("autoPushRegistered", false));
                                        break;
                                    // Unrecognized names are skipped without an error, so the
                                    // result may be an empty object.
                                    default:
                                        break;
                                }
                            }
                        }else{
                            param.put("pushEnabled",
                                    preferences.getBoolean("pushEnabled", false));

                            param.put("autoPushRegistered",
                                    preferences.getBoolean("autoPushRegistered", false));
                        }
                        // The result is sent as a serialized JSON string, not as an object, so
                        // JavaScript has to parse it.
                        callbackContext.success(param.toString());

                    } catch (Exception e) {
                        if (doLog) {
                            NgaLog.w(TAG, "Could not set: " + e, e);
                        }
                        callbackContext.error("Could get return params: "+e);
                    }
                }
            });
            return true;
        }
        else {
            // Returning false tells Cordova that this plugin does not handle the action, and
            // Cordova then reports an invalid action to JavaScript.
            return false;
        }
    }
}
