/*
 * Bridges a Cordova JavaScript app to native Android services. execute maps each action name to a
 * handler, and most handlers run on the UI thread and answer through the given CallbackContext.
 * initialize must run first: it gets the TSPlatform instance, builds a ShellServicesDataModel tied
 * to this plugin, registers status listeners on the platform, and registers a local broadcast
 * receiver for foreground, background and version messages. updateApp wraps the data model's
 * current ShellServices object in an Updates payload and sends it on the callback stored by the
 * getShellServicesInfo action; that callback is kept open so later pushes reach it. onDestroy
 * unregisters the receiver, stops the platform service and clears stored dialog callbacks.
 */
package com.elnotra.plugin.shellservices;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elnotra.data.bind.DataBinder;
import com.elnotra.plugin.shellservices.dialog.ShellDialogActivity;
import com.elnotra.tsplatform.PlatformManager;
import com.elnotra.tsplatform.ServiceNotReadyException;
import com.elnotra.tsplatform.TSPlatform;
import com.elnotra.ui.rest.nga.data.Update;
import com.elnotra.ui.rest.nga.data.Updates;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShellServices extends CordovaPlugin {

    private static final String TAG = ShellServices.class.getName();

    /**
     * Static, so it is shared by all instances and readable from the static helpers. initialize
     * sets it from the app's FLAG_DEBUGGABLE bit, and it gates every log call as well as the
     * debug-only read of the first getShellServicesInfo argument.
     */
    private static boolean doLog = false;

    private TSPlatform tsPlatform;
    private ShellServicesDataModel shellServicesDataModel;
    /**
     * Set by the getShellServicesInfo action and used by updateApp for every later push; while it
     * is null, updateApp builds the payload but sends it nowhere.
     */
    private CallbackContext connectionCallbackContext;
    private CordovaWebView cordovaWebView;

    /**
     * Stays empty until setIhubToken is called, and getTokenForiHub returns null while it is
     * empty.
     */
    private String iHubToken = "";
    /**
     * Replaced with a fresh MD5 instance on every getTokenForiHub call, so no hashing state
     * carries over between calls.
     */
    private MessageDigest digest;
    private NetworkStatusListener networkStatusListener;
    private PowerStateListener powerStateListener;
    private InternetStatusListener internetStatusListener;
    private DeviceSecurityStatusListener deviceSecurityStatusListener;
    public static final String PREFS_NAME = "ngaTouchScreen";
    public static final String KEY_VPM_VERSION = "shell_vpm_version";
    /**
     * Format string whose %s receives a JSON payload, handed to the page's Angular injector
     * service 'cordovaMaster'.
     */
    private static final String ANGULAR_SHELLSERVICES_UPDATE_CALL =
            "javascript: angular.element(document).injector().get('cordovaMaster').updateDataModel(%s)";
    /**
     * Local broadcast actions handled by foregroundReceived: background and foreground toggle
     * isAppInForeground, and message carries the VPM version extra.
     */
    public static final String ACTION_APP_BACKGROUND = "com.elnotra.plugin.shellservices.ShellServices.ACTION_APP_BACKGROUND";
    public static final String ACTION_APP_FOREGROUND = "com.elnotra.plugin.shellservices.ShellServices.ACTION_APP_FOREGROUND";
    public static final String ACTION_MESSAGE = "com.elnotra.plugin.shellservices.ShellServices.ACTION_MESSAGE";
    /**
     * Posted through the Cordova web view, with Boolean.TRUE as data, as the last step of
     * initialize.
     */
    public static final String MESSAGE_SHELL_SERVICES_INITIALISED = "message_initialization_completed";

    private static final String HEXES = "0123456789abcdef"; // just a helper for encoding md5 in hex

    /**
     * Starts true and is flipped only by foregroundReceived; while it is false, showDialogConfirm
     * returns without launching a dialog or sending any result.
     */
    private boolean isAppInForeground = true;

    /**
     * Deletes depth-first: children are removed before their parent, because File.delete fails on
     * a non-empty directory. For example, a/b/c.txt is deleted as c.txt, then b, then a. The walk
     * stops at the first failed child and returns false, which leaves that directory and any later
     * siblings in place. A plain file skips the loop and is deleted directly.
     */
    private static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * Writes each byte as two lowercase hex digits, high nibble first, so the output is twice the
     * input length (a 16-byte MD5 digest gives 32 characters). Masking before the shift removes
     * the sign extension of negative bytes: byte -1 is 0xFF and gives "ff", and 0x0A gives "0a".
     */
    public static String encodeByteInHEX(final byte[] raw) {
        final StringBuilder hex = new StringBuilder(2 * raw.length);
        for (final byte b : raw) {
            hex.append(HEXES.charAt((b & 0xF0) >> 4))
                    .append(HEXES.charAt((b & 0x0F)));
        }
        return hex.toString();
    }

    /**
     * Ignores uuid and returns {"status":"200"}. If building that object throws, it returns a "500
     * Internal Server error" object carrying the exception message instead, and null if even that
     * fails.
     */
    private JSONObject getShellServicesInfo(final String uuid) {
        JSONObject ret = null;
        try {
            ret = new JSONObject();

            ret.put("status", "200");

        } catch (Exception e) {
            try {
                ret = new JSONObject();
                ret.put("status", "500 Internal Server error");
                ret.put("error", e.getMessage());
            } catch (Exception e1) {
                ret = null;
            }
        }
        return ret;
    }

    /**
     * URL-decodes the value as UTF-8, so "a%20b+c" becomes "a b c". Null or empty input, and
     * malformed escapes such as "%zz" that make decode throw IllegalArgumentException, all give an
     * empty string rather than an exception.
     */
    private static String getUTFString(String value) {
        String utfString = "";
        if (TextUtils.isEmpty(value)) {
            return utfString;
        }
        try {
            utfString = URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            if (doLog) {
                Log.w(TAG, "Could not UTF decode string: " + value, e);
            }
        } catch (IllegalArgumentException e) {
            if (doLog) {
                Log.w(TAG, "Could not UTF decode string: " + value, e);
            }
        }
        return utfString;
    }

    /**
     * True only when the Cordova web view is backed by an android.webkit.WebView; a null web view
     * gives false.
     */
    private static boolean isWebView(CordovaWebView cordovaWebView) {
        if (cordovaWebView != null) {
            View vw = cordovaWebView.getView();
            return vw instanceof WebView;
        }
        return false;

    }

    /**
     * All three values are URL-decoded first, so JavaScript can send them encoded. ACTION_SENDTO
     * with mailto: data limits the chooser to apps that handle email, and the chooser is given a
     * null title.
     */
    private void launchAppSupportMail(final String email, final String subject, final String message) {
        final Context act = this.cordova.getActivity();

        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:" + getUTFString(email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, getUTFString(subject));
        intent.putExtra(Intent.EXTRA_TEXT, getUTFString(message));
        act.startActivity(Intent.createChooser(intent,null));
    }

    /**
     * Opens the market: details URI for this app's own package name; the action and URI are the
     * same as in launchStoreForThisApp.
     */
    private void launchRateThisAppUrl() {
        final Context act = this.cordova.getActivity();

        Uri uriOfThisApp = Uri.parse("market://details?id=" + act.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uriOfThisApp);
        act.startActivity(intent);

    }

    private void launchStoreForThisApp() {
        final Context act = this.cordova.getActivity();

        Uri uriOfThisApp = Uri.parse("market://details?id=" + act.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uriOfThisApp);
        act.startActivity(intent);
    }

    /**
     * The URL is parsed as given and not decoded. If no app can handle it, startActivity throws,
     * and the calling action turns that into an ERROR result.
     */
    private void launchUrlInBrowser(String url) {
        final Context act = this.cordova.getActivity();

        Uri uriURL = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uriURL);
        act.startActivity(intent);
    }

    /**
     * Sends a bare status with no message and without keepCallback, so the JavaScript callback
     * finishes; a null context is skipped.
     */
    private void sendResult(CallbackContext callbackContext, PluginResult.Status status) {
        if (callbackContext != null) {
            callbackContext.sendPluginResult(new PluginResult(status));
        }
    }

    /**
     * Expects the action's argument array with a JSONObject as its first element. Each of the keys
     * url, cookie, closeOnMatch, orientation and title that is present is copied as a string extra
     * into the WebViewActivity intent, and absent keys add no extra. A ClassCastException is
     * rethrown and a JSONException is wrapped in a RuntimeException, so the caller's catch sends
     * the error callback.
     */
    private void startWebviewScreen(final Object data) {
        try {
            Activity act = cordova.getActivity();
            if (act != null) {
                JSONArray jsonArray = (JSONArray) data;
                JSONObject jsonObject = (JSONObject) jsonArray.get(0);

                Intent intent = new Intent(act, WebViewActivity.class);

                if (jsonObject.has("url")) {
                    intent.putExtra("url", jsonObject.getString("url"));
                }

                if (jsonObject.has("cookie")) {
                    intent.putExtra("cookie", jsonObject.getString("cookie"));
                }

                if (jsonObject.has("closeOnMatch")) {
                    intent.putExtra("closeOnMatch", jsonObject.getString("closeOnMatch"));
                }

                if (jsonObject.has("orientation")) {
                    intent.putExtra("orientation", jsonObject.getString("orientation"));
                }

                if (jsonObject.has("title")) {
                    intent.putExtra("title", jsonObject.getString("title"));
                }

                act.startActivity(intent);
                // Must follow startActivity to apply the fade animations to that transition.
                act.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        } catch (ClassCastException e) {
            if (doLog) {
                Log.w(TAG, "Could not parse received data: " + e, e);
            }
            throw e;
        } catch (JSONException e) {
            if (doLog) {
                Log.w(TAG, "Could not get jsonArray data: " + e, e);
            }
            throw new RuntimeException(e);
        }
    }

    /**
     * Executes the request.
     *
     * @param action          The action to execute.
     * @param args            JSONArry of arguments for the plugin.
     * @param callbackContext The callback id used when calling back into JavaScript.
     * @return True if the action was valid, false if not.
     */
    @Override
    public boolean execute(String action, JSONArray args,
                           CallbackContext callbackContext) throws JSONException {

        // Stores the callback so updateApp can keep sending data on it. The work goes to the
        // thread pool and then back to the UI thread, and execute returns true at once.
        if ("getShellServicesInfo".equals(action)) {
            this.connectionCallbackContext = callbackContext;
            // the uuid argument is only read in debuggable builds
            if (doLog) {
                // The value is discarded, but getString throws JSONException out of execute when
                // the first argument is missing, and only in debuggable builds.
                args.getString(0);
            }
            cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    try {
                        cordova.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (shellServicesDataModel == null) {
                                        throw new ServiceNotReadyException();
                                    }
                                    // Refreshes the model before checking it, since shellServices
                                    // may only be filled in by this update.
                                    shellServicesDataModel.updateMobile();
                                    if (shellServicesDataModel.shellServices == null) {
                                        throw new ServiceNotReadyException();
                                    }
                                    // Sends the whole ShellServices object as a "replaceall"
                                    // update on the stored callback. If the model is not ready,
                                    // the exception is swallowed and no result is sent, so the
                                    // JavaScript callback stays pending until a later push.
                                    updateApp("replaceall");
                                } catch (ServiceNotReadyException e) {
                                    // service not ready yet, nothing to push
                                } catch (Exception e) {
                                    if (doLog) {
                                        Log.e(TAG, "", e);
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        if (doLog) {
                            Log.e(TAG, "", e);
                        }
                        // Runs only if posting to the UI thread fails. The ERROR result keeps the
                        // callback alive so that later updates can still reach it.
                        cordova.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PluginResult.Status.ERROR.ordinal();
                                PluginResult result = new PluginResult(PluginResult.Status.ERROR);
                                result.setKeepCallback(true);
                                callbackContext.sendPluginResult(result);
                            }
                        });
                    }
                }
            });
            return true;
        } else if ("getTokenForiHub".equals(action)) {
            // The first argument is a JSON string rather than a JSON object, and a missing "path"
            // is treated as "".
            String jsonData = args.getString(0);
            JSONObject dataObject = new JSONObject(jsonData);
            String path = dataObject.optString("path", "");
            Map<String, String> headers = getTokenForiHub(path);
            JSONObject result = new JSONObject(headers);
            // The header map is returned as a serialized JSON string in the success message, not
            // as a JSON object.
            callbackContext.success(result.toString());
            return true;
        } else if ("resetAppData".equals(action)) {
            // Wipes the app's state in order: cookies, the shared preferences file, web view
            // history, form data and cache, and then the app's data directory on disk. Any
            // exception stops the remaining steps and gives an ERROR result.
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Before Lollipop only the synchronous removeAllCookie exists.
                        // removeAllCookies(null) runs asynchronously with no completion callback.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            CookieManager.getInstance().removeAllCookie();
                        } else {
                            CookieManager.getInstance().removeAllCookies(null);
                        }

                        Context context = cordova.getActivity();
                        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
                        editor.clear();
                        // commit writes synchronously, so the cleared preferences are on disk
                        // before the directory wipe below runs.
                        editor.commit();
                        cordovaWebView.clearHistory();
                        if (cordovaWebView.getView() != null && cordovaWebView.getView() instanceof SystemWebView) {
                            ((SystemWebView) cordovaWebView.getView()).clearFormData();
                        }
                        cordovaWebView.clearCache();

                        // The parent of the cache directory is the app's private data directory,
                        // so the loop below removes every entry in it (cache, files, databases,
                        // shared preferences and so on) except "lib".
                        File cacheDir = cordova.getActivity().getCacheDir();

                /* Now we're going to actually try deleting the parent directory... */
                        File dir = new File(cacheDir.getParent());
                        if (dir.exists()) {
                            String[] children = dir.list();

                            for (String name : children) {
                                // we don't actually need to delete the lib folder => it contains the native libs
                                // and it is safe to keep it
                                if (!name.equals("lib")) {
                                    // The result is ignored, so a failed entry does not stop the
                                    // other entries from being deleted.
                                    deleteDir(new File(dir, name));
                                }
                            }
                        }

                        // OK with the message "200" is the only success result of this action.
                        PluginResult result = new PluginResult(PluginResult.Status.OK, "200");
                        callbackContext.sendPluginResult(result);
                    } catch (Exception e) {
                        if (doLog) {
                            Log.e(TAG, "", e);
                        }
                        sendResult(callbackContext, PluginResult.Status.ERROR);
                    }
                }
            });
            return true;
        } else if ("launchInMail".equals(action)) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // The arguments are read inside the UI-thread task, so a missing argument
                        // ends up as an ERROR result rather than an exception out of execute.
                        final String email = args.getString(0);
                        final String subject = args.getString(1);
                        final String message = args.getString(2);
                        launchAppSupportMail(email, subject, message);
                        sendResult(callbackContext, PluginResult.Status.OK);
                    } catch (Exception e) {
                        if (doLog) {
                            Log.e(TAG, "", e);
                        }
                        sendResult(callbackContext, PluginResult.Status.ERROR);
                    }

                }
            });
            return true;
        } else if ("launchInBrowser".equals(action)) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        final String url = args.getString(0);
                        launchUrlInBrowser(url);
                        sendResult(callbackContext, PluginResult.Status.OK);
                    } catch (Exception e) {
                        if (doLog) {
                            Log.w(TAG, "Could not open browser url: " + e, e);
                        }
                        sendResult(callbackContext, PluginResult.Status.ERROR);
                    }
                }
            });
            return true;
        } else if ("launchStoreForThisApp".equals(action)) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        launchStoreForThisApp();
                        sendResult(callbackContext, PluginResult.Status.OK);
                    } catch (Exception e) {
                        if (doLog) {
                            Log.w(TAG, "Couldn't launch the market: " + e, e);
                        }
                        sendResult(callbackContext, PluginResult.Status.ERROR);
                    }
                }
            });
            return true;
        } else if ("rateThisApp".equals(action)) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        launchRateThisAppUrl();
                        sendResult(callbackContext, PluginResult.Status.OK);
                    } catch (Exception e) {
                        if (doLog) {
                            Log.w(TAG, "Couldn't rate the app: " + e, e);
                        }
                        sendResult(callbackContext, PluginResult.Status.ERROR);
                    }
                }
            });
            return true;
        } else if ("launchInWebview".equals(action)) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        startWebviewScreen(args);
                        // Success means only that the activity was started, not that the page
                        // loaded.
                        callbackContext.success("Launching webview");
                    } catch (Exception e) {
                        if (doLog) {
                            Log.w(TAG, "Couldn't launch webview", e);
                        }
                        callbackContext.error("Couldn't launch webview");
                    }
                }
            });
            return true;
        } else if ("closeWebview".equals(action)) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // Sent through LocalBroadcastManager, so only receivers registered with it
                        // in this process can get it; success means the broadcast was sent, not
                        // that a web view closed.
                        Intent intent = new Intent("com.elnotra.plugin.shellservices.action.CLOSE_ACTIVITY");
                        LocalBroadcastManager.getInstance(cordova.getActivity().getApplicationContext()).sendBroadcast(intent);
                        callbackContext.success("Closing webview");
                    } catch (Exception e) {
                        if (doLog) {
                            Log.w(TAG, "Couldn't send the close webview command", e);
                        }
                        callbackContext.error("Couldn't send the close webview command");
                    }
                }
            });
            return true;
        } else if ("showDialogConfirm".equals(action)) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (!isAppInForeground) return;

                    // The same key stores the callback in CordovaCallbackManager and goes into the
                    // intent as "activity_id", which pairs the stored callback with the launched
                    // dialog; no result is sent here.
                    final int key = ShellDialogActivity.id;

                    try {
                        Activity act = cordova.getActivity();
                        if (act != null) {
                            ShellDialogActivity.CordovaCallbackManager.getInstance(act).put(key, callbackContext);

                            Intent intent = new Intent(act, ShellDialogActivity.class);
                            intent.setFlags(PendingIntent.FLAG_UPDATE_CURRENT);
                            intent.putExtra("dialog_json", args.getJSONObject(0).toString());
                            intent.putExtra("activity_id", key);
                            act.startActivity(intent);
                        }
                    } catch (Exception e) {
                        // If anything fails, the stored callback is removed so that it does not
                        // stay in the manager, and the error goes straight to JavaScript.
                        ShellDialogActivity.CordovaCallbackManager.getInstance(cordovaWebView.getContext()).remove(key);
                        callbackContext.error("Could not start native dialog: " + e);
                        if (doLog) {
                            Log.w(TAG, "ShowDialog # Could not parse jsonArray data: " + e, e);
                        }
                    }
                }
            });
            return true;
        } else if (action.startsWith("setShellHardwareControl")) {
            // The state model offers brightness and volume as params, LED and night mode as a
            // query on the action; each goes to the platform service.
            try {
                // The action string itself is parsed as a relative URI so its query can be read.
                // For example, "setShellHardwareControl?led=on" calls setBacklight(true). Checks
                // run in a fixed order: led, then nightMode, then the brightness parameter, then
                // volume, and the first match wins.
                Uri control = Uri.parse(action);
                JSONObject params = args.optJSONObject(0);
                if (control.getQueryParameter("led") != null) {
                    tsPlatform.setBacklight("on".equals(control.getQueryParameter("led")));
                } else if (control.getQueryParameter("nightMode") != null) {
                    // Night mode inverts the backlight: "true" in any case turns it off, and any
                    // other value turns it on.
                    tsPlatform.setBacklight(!Boolean.parseBoolean(control.getQueryParameter("nightMode")));
                } else if (params != null && params.has("brightness")) {
                    // A non-numeric value makes getInt throw JSONException, which leaves execute
                    // because only ServiceNotReadyException is caught here.
                    tsPlatform.setBrightness(params.getInt("brightness"));
                } else if (params != null && params.has("volume")) {
                    tsPlatform.setVolume(params.getInt("volume"));
                } else {
                    callbackContext.error("Unsupported hardware control: " + action);
                    return true;
                }
                callbackContext.success();
            } catch (ServiceNotReadyException e) {
                callbackContext.error("Platform services not ready");
            }
            return true;
        } else {
            // False tells Cordova that the action is unknown.
            return false;
        }
    }

    /**
     * Null until initialize has run.
     */
    public TSPlatform getPlatformManager() {
        return tsPlatform;
    }

    /**
     * The data argument is ignored and true is always returned. On the UI thread it sends a
     * "replaceall" update only when the model and its shellServices exist, and unlike
     * getShellServicesInfo it does not call updateMobile first.
     */
    public boolean pushUpdate(Object data) {
        cordova.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (shellServicesDataModel == null) {
                        throw new ServiceNotReadyException();
                    }
                    if (shellServicesDataModel.shellServices == null) {
                        throw new ServiceNotReadyException();
                    }
                    updateApp("replaceall");
                } catch (ServiceNotReadyException e) {
                    if (doLog) {
                        Log.e(TAG, "", e);
                    }
                } catch (Exception e) {
                    if (doLog) {
                        Log.e(TAG, "", e);
                    }
                }
            }
        });
        return true;
    }

    /**
     * Returns null when no token is set or MD5 is unavailable. Otherwise it cuts the path at the
     * first "?", drops one trailing "/", and hashes the current UTC milliseconds, the token and
     * the path joined in that order. For example, path "/api/items/?x=1" at time 1000 with token
     * "t" hashes "1000t/api/items". The nonce header carries the same timestamp that was hashed.
     */
    public Map<String, String> getTokenForiHub(String path) {
        try {
            digest = MessageDigest.getInstance("MD5");
            if (!TextUtils.isEmpty(iHubToken)) {
                int i = path.indexOf("?");
                if (i >= 0) {
                    path = path.substring(0, i);
                }
                // Removing / from the end
                if (path.endsWith("/")) {
                    // Only one slash is removed, so "/a//" becomes "/a/".
                    path = path.substring(0, path.length() - 1);
                }
                // message: timestamp (UTC milliseconds) + shared token + path

                long currentlTime = System.currentTimeMillis();
                String msg = currentlTime + iHubToken + path;
                // getBytes uses the platform default charset.
                final byte[] bytesOfMessage = msg.getBytes();

                // Get a md5 hash from bytes
                final byte[] bytes = digest.digest(bytesOfMessage);

                final String convString = encodeByteInHEX(bytes);
                Map<String, String> map = new HashMap<>();
                map.put("X-token", convString);
                map.put("X-token-type", "gateway-touchscreen");
                map.put("X-token-nonce", java.lang.Long.toString(currentlTime));

                return map;
            }
        } catch (NoSuchAlgorithmException e) {
            if (doLog) {
                Log.e(TAG, "MD5 digest is not available");
            }
        }

        return null;
    }

    public void setIhubToken(String iHubToken) {
        this.iHubToken = iHubToken;
    }

    /**
     * Sets the context of the Command. This can then be used to do things like
     * get file paths associated with the Activity.
     *
     * @param cordova The context of the main Activity.
     * @param webView The CordovaWebView Cordova is running in.
     */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        // Stored before super.initialize because the rest of this method uses it for its context.
        this.cordovaWebView = webView;
        super.initialize(cordova, webView);

        doLog = (((cordova.getActivity().getApplicationInfo().flags) &
                ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        tsPlatform = PlatformManager.getInstance(cordovaWebView.getContext());
        shellServicesDataModel = new ShellServicesDataModel(tsPlatform, this);
        // The sandbox, services status, network and power listeners are added only when the
        // platform service is available. The internet and security listeners below are added
        // either way, and the data model is cast to both listener interfaces it implements.
        if (tsPlatform.isServiceAvailable()) {
            tsPlatform.addListener((TSPlatform.SandboxConfigListener) shellServicesDataModel);
            tsPlatform.addListener((TSPlatform.PlatformServicesStatusListener) shellServicesDataModel);
            networkStatusListener = new NetworkStatusListener(shellServicesDataModel);
            powerStateListener = new PowerStateListener(shellServicesDataModel);

            tsPlatform.addListener(networkStatusListener);
            tsPlatform.addListener(powerStateListener);
        }

        internetStatusListener = new InternetStatusListener(shellServicesDataModel);
        tsPlatform.addListener(internetStatusListener);

        deviceSecurityStatusListener = new DeviceSecurityStatusListener(shellServicesDataModel);
        tsPlatform.addListener(deviceSecurityStatusListener);

        IntentFilter intentFilter = new IntentFilter(ACTION_APP_BACKGROUND);
        intentFilter.addAction(ACTION_APP_FOREGROUND);
        intentFilter.addAction(ACTION_MESSAGE);

        // Registered with the local manager, so only broadcasts sent through LocalBroadcastManager
        // in this process reach it; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(cordovaWebView.getContext()).
                registerReceiver(foregroundReceived, intentFilter);

        // Last step, so the message is posted only after the model, listeners and receiver are in
        // place.
        cordovaWebView.postMessage(MESSAGE_SHELL_SERVICES_INITIALISED, Boolean.TRUE);
    }

    /**
     * Other action values are ignored. For ACTION_MESSAGE, a missing version extra is passed to
     * the data model as "".
     */
    private BroadcastReceiver foregroundReceived = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case ACTION_APP_FOREGROUND:
                        isAppInForeground = true;
                        break;
                    case ACTION_APP_BACKGROUND:
                        isAppInForeground = false;
                        break;
                    case ACTION_MESSAGE:
                        Bundle extras = intent.getExtras();
                        if (extras != null) {
                            String vpmVersion = extras.getString(KEY_VPM_VERSION, "");
                            shellServicesDataModel.setVpmVersion(vpmVersion);
                        }
                        break;
                }
            }
        }
    };

    /**
     * The final call you receive before your activity is destroyed.
     */
    @Override
    public void onDestroy() {
        // Steps run in one try, so an exception stops the rest; for example, if unregisterReceiver
        // throws, stopService and clear are skipped and the failure is only logged.
        try {
            LocalBroadcastManager.getInstance(cordovaWebView.getContext()).
                    unregisterReceiver(foregroundReceived);

            tsPlatform.stopService();
            ShellDialogActivity.CordovaCallbackManager.getInstance(cordovaWebView.getContext()).clear();

        } catch (Exception e) {
            if (doLog) {
                Log.w(TAG, "Could not  properly dispose ShellServices: ", e);
            }
        }
    }

    /**
     * Builds one Update with the given type, the current time and the model's shellServices, as in
     * the payload example below. DataBinder serializes it, and the text is reparsed into a
     * JSONObject so PluginResult sends it as an object. keepCallback leaves the JavaScript
     * callback registered for later pushes. Any failure is swallowed and only logged in debuggable
     * builds.
     */
    public void updateApp(String type) {
        try {
            com.elnotra.ui.rest.nga.data.ShellServices shellServices = shellServicesDataModel.shellServices;
            // This is an example of the message payload that we are going to produce:
            //  {
            //      "updates": {
            //          "update": [
            //                  {
            //                      "type": "update",
            //                      "ts": "1470365024809",
            //                      "data": {
            //                          "ShellServices": [{
            //                                                "wifi": {
            //                                                               "ssid": "staff",
            //                                                               "signalLevel": 0,
            //                                                               "numdb": 24,
            //                                                               "counter": 24},
            //                                                "location": "The-Location",
            //                                                "power": "-1",
            //                                                "alive": 1470366203
            //                                                }]
            //                            }
            //                   }
            // ]
            // }
            Updates updates = new Updates();
            Update update = new Update();
            Update.Data data = new Update.Data();
            data.setShellServices(shellServices);
            update.setTs(System.currentTimeMillis());
            update.setData(data);
            update.setType(type);
            updates.getUpdate().add(update);
            String updateNotification = DataBinder.toJSON(updates);
            JSONObject updateNotificationObject = new JSONObject(updateNotification);
            PluginResult result = new PluginResult(PluginResult.Status.OK, updateNotificationObject);
            result.setKeepCallback(true);
            if (this.connectionCallbackContext != null) {
                this.connectionCallbackContext.sendPluginResult(result);
            }
        } catch (Exception e) {
            if (doLog) {
                Log.e(TAG, "", e);
            }
        }
    }
}
