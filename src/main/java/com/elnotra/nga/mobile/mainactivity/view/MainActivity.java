/*
 * Hosts the single-page web app in a Cordova WebView and bridges it to native Android. It picks a
 * device profile, builds the start URL with a language parameter, and loads it. It passes
 * lifecycle, keyboard, back-key and local-broadcast events to the page's Angular 'cordovaMaster'
 * service as javascript: URLs, and exposes native calls through the IamDevice object. onCreate
 * must build the URL before the profile is applied: phone and tablet profiles load it at once,
 * while the touchscreen profile waits for the platform service. A bound StatusCheckerService
 * reports responsiveness through applicationStatusHandler, and an unresponsive page is reloaded
 * from the static appUrl.
 */
package com.elnotra.nga.mobile.mainactivity.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.XmlResourceParser;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elnotra.module.vpm.VideoPlayerModule;
import com.elnotra.nga.mobile.HookService;
import com.elnotra.nga.mobile.NgaTouchscreen;
import com.elnotra.nga.mobile.PatchService;
import com.elnotra.nga.mobile.R;
import com.elnotra.nga.mobile.SharedPrefsManager;
import com.elnotra.nga.mobile.StatusCheckerService;
import com.elnotra.nga.mobile.analytics.IcAnalytics;
import com.elnotra.nga.mobile.log.NgaLog;
import com.elnotra.nga.mobile.mainactivity.model.BuildInfoProviderImpl;
import com.elnotra.nga.mobile.mainactivity.model.SettingsProviderImpl;
import com.elnotra.nga.mobile.mainactivity.presenter.MainActivityPresenter;
import com.elnotra.plugin.videoplayer.network.NetworkEngine;
import com.elnotra.tsplatform.PlatformManager;
import com.elnotra.ui.rest.nga.LocalRestHost;
import com.elnotra.tsplatform.ServiceNotReadyException;
import com.elnotra.tsplatform.TSPlatform;
import com.elnotra.tsplatform.data.DeviceSecurityInfo;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xmlpull.v1.XmlPullParserException;

public class MainActivity extends CordovaActivity implements DialogInterface.OnClickListener,
        NgaTouchscreen.ApplicationStatusListener,
        MainActivityView,
        TSPlatform.PlatformServicesStatusListener,
        TSPlatform.SandboxConfigListener {
    public static final String TAG = MainActivity.class.getName();
    /**
     * Start URL followed by "?lang=" and a locale code, for example start URL plus "?lang=en_US".
     * It is empty until generateDefaultAppUrl runs in onCreate, and static so getAppUrl can return
     * it without an instance.
     */
    private static String appUrl = "";
    /**
     * Means no back press is pending; any other value in backBtnPressedTimestamp is the time of
     * the first press in a double-press exit.
     */
    private static final long INITIAL_TIMESTAMP = -1L;
    private static final String KEY_BACK_PRESS_TIMESTAMP = "first_back_press_timestamp";
    /**
     * Window in milliseconds for the second back press; when it ends, closeAppRunnable clears the
     * pending press, so the next press shows the toast again.
     */
    private static final long CLOSE_APP_DELAY = 2500;
    /**
     * Key in the private "ngaTouchScreen" preferences that holds the version name last seen by
     * clearDataIfUpgraded.
     */
    private static final String PREF_APP_VERSION = "app_version";
    /**
     * Preference key for the locale the page chose through setLocale; generateDefaultAppUrl reads
     * it before falling back to the system locale.
     */
    private static final String USER_LOCALE = "user_locale";
    private static final String SCREEN_NAME = "main_screen";

    /**
     * Request code passed with the overlay-permission settings screen in
     * startPermissionSettingsActivity.
     */
    private int CODE_DRAW_OVER_OTHER_APP_PERMISSION = 1001;
    /**
     * Name under which IamDevice is visible to page scripts; handleShellDestroy uses the same name
     * to remove it.
     */
    private static final String JS_INTERFACE_NAME = "ic_android";
    /**
     * Message id whose Boolean data decides whether back-key events reach the page or drive the
     * double-press exit; see onMessage and dispatchKeyEvent.
     */
    public static final String MESSAGE_DISPATCH_BACK_KEY_EVENT = "dispatch_back_key_event";

    /**
     * Evaluated on each KEEP_ALIVE broadcast; it goes through the page's Angular injector, so it
     * only has an effect once Angular has booted.
     */
    private static final String JS_APP_KEEP_ALIVE_CALL = "javascript: "
            + "angular.element(document).injector().get('cordovaMaster')" + ".keepAlive" + "(true);";

    /**
     * Set on every back-key ACTION_DOWN this activity sees and cleared on ACTION_UP while the page
     * owns the key; an ACTION_UP without a matching down here means the press began in another
     * window.
     */
    private boolean backKeyActionDownReceived;

    /**
     * {@code paused} should be true, when specified activity goes to background
     * (paused)
     */
    private boolean paused;
    /**
     * {@code resumed} should be true, when specified activity goes to foreground
     * (resumed)
     */
    private boolean resumed;

    /**
     * True lets back-key events pass on to the WebView; false makes the activity consume them for
     * the double-press exit. It changes only through onMessage.
     */
    private boolean dispatchBackKeyEvent;
    /**
     * Public and static so other code can set it to false to skip pausing the page once.
     * onBackground resets it to true on every call, so a single false covers only one background
     * transition.
     */
    public static boolean pauseWebviewJavascript = true;
    private MainActivityPresenter mPresenter;

    /**
     * Application object cast in onCreate; this activity registers with it as an
     * ApplicationStatusListener and unregisters in onDestroy.
     */
    private NgaTouchscreen ngaTouchscreen;

    /**
     * Wrapper through which every page load and javascript: call goes. It is created in onCreate
     * around appView, told by onAngularReady when the page is ready, and set to null in onDestroy.
     */
    private URLLoader mURLLoader;
    private Toast toast;
    private long backBtnPressedTimestamp;
    private Handler closeAppHandler;
    private Runnable closeAppRunnable;

    /**
     * At most one error report runs at a time: reportError cancels the previous task before
     * creating a new one, and handleShellDestroy cancels it too.
     */
    private AsyncTask<Void, Void, Intent> reportErrorTask;
    private Dialog splashDialog;
    private ImageView splashScreen;

    /**
     * Profile chosen in initConfiguration; handleShellDestroy clears it, which stops the platform
     * service for the touchscreen profile.
     */
    private DeviceConfig deviceConfig;
    TSPlatform tsPlatform;
    TSPlatform.PlatformServicesStatusListener platformServicesStatusListener;
    TSPlatform.SandboxConfigListener sandboxConfigListener;

    /**
     * Incremented in onCreate and in each onNewIntent; the value is only logged.
     */
    int startCount = 0;

    ServiceConnection connection = null;
    StatusCheckerService statusCheckerService = null;

    /**
     * Set in onStop when the service connection has not arrived yet, so a later onServiceConnected
     * unbinds instead of starting the life check. onStart resets it before each bind.
     */
    boolean needsToUnbind;
    /**
     * True only between a successful onServiceConnected and the next onStop or disconnect; the
     * status handler acts on responsiveness codes only while it is set.
     */
    boolean mBound = false;

    View debugWindow = null;
    /**
     * Receives status codes from StatusCheckerService, which gets this handler through
     * startAppLifeCheck. Every message is dropped while the app is in the background, and the two
     * responsiveness codes also need an active binding. The callback always returns true, so the
     * message counts as handled.
     */
    protected Handler applicationStatusHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (!NgaTouchscreen.isInForeground) {
                return true;
            }

            switch (message.what) {
                case StatusCheckerService.APP_RESPONSIVE:
                    Log.w(TAG, "APP_RESPONSIVE");
                    if (mBound) {
                        // Holds the service's shared status lock while building the debug text,
                        // which reads AppJsStatus.nodeNum.
                        synchronized (StatusCheckerService.AppJsStatus.obj) {
                            if (debugWindow != null) {
                                TextView txt = (TextView) debugWindow.findViewById(R.id.txtDebugInfo);
                                txt.setText(getDebugInfo());
                            }
                        }
                    }
                    break;
                case StatusCheckerService.APP_NOT_RESPONSIVE:
                    Log.w(TAG, "APP_NOT_RESPONSIVE");
                    if (mBound) {
                        // Reloads the page from appUrl after dropping history and child views, so
                        // the life check starts again from a fresh page.
                        freeWebViewMemory();
                        StatusCheckerService.AppJsStatus.resetStatus();
                    }
                    break;
                case StatusCheckerService.APP_SHOW_DEBUG_WINDOW:
                    if (debugWindow != null)
                        debugWindow.setVisibility(View.VISIBLE);
                    break;
                case StatusCheckerService.APP_HIDE_DEBUG_WINDOW:
                    if (debugWindow != null)
                        debugWindow.setVisibility(View.GONE);
                    break;
            }
            return true;
        }
    });

    /**
     * Handles the local broadcasts registered in registerMessageReceiver. Nothing is done while
     * the app is in the background, so card messages and visibility changes that arrive then are
     * lost.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!NgaTouchscreen.isInForeground) {
                return;
            }
            if ("com.elnotra.plugin.shellservices.action.KEEP_ALIVE"
                    .equals(intent.getAction()) && appView != null) {
                // Pings the page's keep-alive hook; appView is checked because the receiver can
                // outlive the WebView teardown in onDestroy until it is unregistered.
                mURLLoader.loadUrl(JS_APP_KEEP_ALIVE_CALL);
            }
            if ("com.elnotra.plugin.shellservices.action.CARD_WV_TO_MAIN_WV"
                    .equals(intent.getAction()) && appView != null) {
                try {
                    // Passes the card WebView's message to window.fromCardWebView as a JavaScript
                    // literal; text that is not valid JSON makes toScriptValue throw, and the
                    // message is then only logged.
                    mURLLoader.loadUrl("javascript:window.fromCardWebView("
                            + toScriptValue(intent.getStringExtra(
                            "message").toString())
                            + ");");
                } catch (JSONException ex) {
                    NgaLog.w(TAG, "Could not parse card webview message: " + String.valueOf(ex), ex);
                }
            }
            if ("com.elnotra.plugin.shellservices.action.APP_VISIBILITY".equals(intent
                    .getAction())) {
                // Reports the visibility flag to the presenter; a missing extra counts as not
                // visible.
                mPresenter
                        .viewChangedForegroundState(intent
                                .getBooleanExtra(
                                        "message",
                                        false));
            }
        }
    };
    /**
     * Tells the page when the soft keyboard opens or closes by comparing the screen height with
     * the bottom of the visible window frame. It is added to the WebView's tree observer at the
     * end of onCreate and removed in onPause when the activity is finishing.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mKeyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        // A gap larger than 15% of the screen height counts as an open keyboard; smaller gaps,
        // such as system bars, report a close.
        private static final double KEYBOARD_HEIGHT_SCREEN_RATIO = 0.15;
        private static final int EXECUTE_JS = 194;

        private Object mWebViewCore;
        private Method sendMessageMethod;

        private void initReflection() {
            View webView = appView.getView();
            Object webViewProvider = null;
            Class webViewCoreClass = null;

            try {
                Field f = WebView.class.getDeclaredField("mProvider");
                f.setAccessible(true);
                webViewProvider = f.get(webView);
                try {
                    webViewCoreClass = webViewProvider.getClass();
                } catch (Throwable ex) {
                    webViewCoreClass = WebView.class;
                }
            } catch (Throwable ex) {
                webViewCoreClass = WebView.class;
                webViewProvider = webView;
            }

            try {
                Field field = webViewCoreClass.getDeclaredField("mWebViewCore");
                field.setAccessible(true);
                mWebViewCore = field.get(webViewProvider);
                if (mWebViewCore != null) {
                    sendMessageMethod = mWebViewCore.getClass().getDeclaredMethod("sendMessage", Message.class);
                    sendMessageMethod.setAccessible(true);
                }
            } catch (Throwable ex) {
                Log.e(TAG, "PrivateApiBridgeMode failed to find the expected APIs.", ex);
            }
        }

        @Override
        public void onGlobalLayout() {
            // Skips layout passes once appView is null, as it is after onDestroy.
            if (appView == null) {
                return;
            }

            final View contentView = MainActivity.this.getWindow().getDecorView().findViewById(android.R.id.content);

            View rootView = contentView.getRootView();
            if (rootView == null) {
                return;
            }
            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);
            int rootViewHeight = rootView.getRootView().getHeight();
            int visibleDisplayFrameBottom = r.bottom;
            // From Lollipop on, the display's full height replaces the root view height as the
            // reference.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Display display = MainActivity.this.getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                rootViewHeight = size.y;
            }

            // Example: a display 1920 pixels high whose visible frame ends at 1100 gives a gap of
            // 820, above the 288 threshold, so the page gets nativeAndroidKeyboardOpen(820); a gap
            // of 100 sends a close instead. One of the two calls is sent on every layout pass, not
            // only when the state changes.
            int heightDiff = rootViewHeight - visibleDisplayFrameBottom;
            if (heightDiff > rootViewHeight * KEYBOARD_HEIGHT_SCREEN_RATIO) {
                mURLLoader.loadUrl("javascript:angular.element(document).injector().get('cordovaMaster')"
                        + ".nativeAndroidKeyboardOpen(" + heightDiff + ");");
            } else {
                mURLLoader.loadUrl("javascript:angular.element(document).injector().get('cordovaMaster')"
                        + ".nativeAndroidKeyboardClose();");
            }
        }
    };

    private static String toScriptValue(String message) throws JSONException {
        Object value = new JSONTokener(message).nextValue();
        String json;
        if (value instanceof String) {
            json = JSONObject.quote((String) value);
        } else {
            json = String.valueOf(value);
        }
        return json.replace("%", "\\u0025");
    }

    /**
     * Cancels with interruption and forgets the task, so a later reportError or destroy does not
     * cancel it twice.
     */
    private void cancelErrorReportingTask() {
        if (reportErrorTask != null) {
            reportErrorTask.cancel(true);
            reportErrorTask = null;
        }
    }

    /**
     * In case of upgrade scenario we will clear data to provide clean
     * installation.
     */
    private void clearDataIfUpgraded() {
        SharedPreferences preferences = getSharedPreferences("ngaTouchScreen", Context.MODE_PRIVATE);
        String storedAppVersionName = preferences.getString(PREF_APP_VERSION, null);
        String currentAppVersionName;
        try {
            currentAppVersionName = getPackageManager()
                    .getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            NgaLog.w(TAG, "Cannot get app version name!");
            return;
        }

        // A missing stored version, as on a first launch, counts as a change, so a fresh install
        // is wiped once as well. If the version lookup above fails, nothing is cleared and the
        // stored value stays as it was.
        boolean isVersionEqual = storedAppVersionName != null && storedAppVersionName.equals(currentAppVersionName);
        if (!isVersionEqual) {
            // Wipes WebView cache, history, form data, SSL choices, Web Storage and cookies. The
            // new version is stored only after this, so a start that is interrupted before then
            // clears again on the next launch.
            appView.clearCache();
            appView.clearHistory();
            if (appView.getView() != null && appView.getView() instanceof SystemWebView) {
                ((SystemWebView) appView.getView()).clearFormData();
                ((SystemWebView) appView.getView()).clearSslPreferences();
            }
            WebStorage.getInstance().deleteAllData();
            NgaTouchscreen.removeAllCookies();

            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(PREF_APP_VERSION, currentAppVersionName);
            editor.apply();
        } else {
            NgaLog.d(TAG, "No update." + " Current Version : " + currentAppVersionName + " , "
                    + "Previous Version : " + storedAppVersionName);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void enableWebViewDebugging() {
        // Remote web debugging follows the debuggable boolean resource and is only available from
        // KitKat on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                boolean isDebuggable = getResources().getBoolean(R.bool.debuggable);
                WebView.setWebContentsDebuggingEnabled(isDebuggable);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "You have one job! To turn on Remote Web Debugging!", e);
            }
        }
    }

    /**
     * Recovers from an unresponsive page or low memory. It drops history and child views, applies
     * the device-specific layer type again and reloads appUrl. The JS status is reset even when
     * there is no WebView.
     */
    private void freeWebViewMemory() {
        System.gc();
        if (appView != null) {
            appView.clearHistory();
            if (appView.getView() != null && appView.getView() instanceof SystemWebView) {
                ((SystemWebView) appView.getView()).removeAllViews();
            }

            SetWebViewIfHardwareAccelerated();
            mURLLoader.loadUrl(appUrl);
        }
        StatusCheckerService.AppJsStatus.resetStatus();
    }

    private void generateAppUrl(String stringExtra) {
        // Example: a start URL of index.html and "de_DE" give "index.html?lang=de_DE". Only the
        // field changes; the page keeps its URL until the next load.
        appUrl = Config.getStartUrl() + "?lang=" + stringExtra;
    }

    private void generateDefaultAppUrl() {
        // Joins language and country with "_", for example "en_US", or "en_" when the locale has
        // no country. A locale saved under USER_LOCALE takes precedence.
        String defaultLanguage = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
        generateAppUrl(SharedPrefsManager.getInstance(getBaseContext()).getString(USER_LOCALE, defaultLanguage));
    }

    public static String getAppUrl() {
        return appUrl;
    }

    /**
     * Builds the debug overlay text from three figures: the status checker's node count, the
     * system's available memory, and the process's Dalvik private-dirty plus PSS values. Each
     * memory figure is divided down to be shown in Mb.
     */
    private String getDebugInfo() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);

        String debugInfo = "System availMem: " + String.format("%.2f", Double.valueOf(mi.availMem / 1000l / 1000l)) + "Mb" + "\n";

        int pids[] = new int[1];
        pids[0] = android.os.Process.myPid();
        Debug.MemoryInfo[] meminfo = activityManager.getProcessMemoryInfo(pids);
        int memory = 0;

        for (Debug.MemoryInfo pidMemoryInfo : meminfo) {
            memory += pidMemoryInfo.dalvikPrivateDirty + pidMemoryInfo.dalvikPss;
        }

        debugInfo += "App memory: " + String.format("%.2f", Double.valueOf(memory / 1000)) + "Mb" + " " + "\n";
        return "NodeNum: " + StatusCheckerService.AppJsStatus.nodeNum + "\n" + debugInfo;

    }

    /**
     * Looks up a layer type for the identifier built in SetWebViewIfHardwareAccelerated. Keys
     * match as substrings, and the first entry in list order wins, so a key without the trailing
     * SDK number applies to that model on every SDK level. It returns a copy of the matched entry,
     * or null when none matches; finally clears the list on both paths.
     */
    private final HAParameters getHAParameters(String deviceIdentifier) {
        List<HAParameters> list = new ArrayList<>();
        try {
            list.add(new HAParameters("kyocera_C5170_15", View.LAYER_TYPE_SOFTWARE));
            list.add(new HAParameters("LGE_LGL39C_16", View.LAYER_TYPE_SOFTWARE));
            list.add(new HAParameters("HTC_VLE_U_15", View.LAYER_TYPE_SOFTWARE));
            list.add(new HAParameters("samsung_Nexus S 4G_16", View.LAYER_TYPE_SOFTWARE));
            list.add(new HAParameters("Huawei_Nexus 6P", View.LAYER_TYPE_HARDWARE));

            for (HAParameters current : list) {
                if (deviceIdentifier.contains(current.deviceKey)) {
                    return new HAParameters(current);
                }
            }
            return null;
        } finally {
            list.clear();
        }
    }


    /**
     * All the required steps when Shell receives the callback method for
     * onDestroy
     */
    private void handleShellDestroy() {
        // Cancels the pending double-press reset, stops the platform service through
        // deviceConfig.clear, detaches the JS bridge and key listener, stops HookService and drops
        // any error report. All of this runs before onDestroy tears the WebView down.
        if (closeAppHandler != null) {
            closeAppHandler.removeCallbacks(closeAppRunnable);
            closeAppHandler = null;
        }

        if (deviceConfig != null) {
            deviceConfig.clear();
            deviceConfig = null;
        }

        if (appView != null && appView.getView() != null && appView.getView() instanceof SystemWebView) {
            ((SystemWebView) appView.getView()).removeJavascriptInterface(JS_INTERFACE_NAME);
            appView.getView().setOnKeyListener(null);
        }

        stopService(new Intent(this, HookService.class));

        cancelErrorReportingTask();
        IcAnalytics.INSTANCE.dispose();
    }

    private void hideSplashScreen() {
        if (splashDialog != null) {
            splashDialog.dismiss();
            splashDialog = null;
        }
    }

    private void initConfiguration() {
        tsPlatform = PlatformManager.getInstance(this);

        // When the platform service is available, the device gets the fullscreen landscape
        // touchscreen profile. Otherwise the screen_small resource picks the portrait phone
        // profile or the tablet profile. apply then sets fullscreen, orientation, and either loads
        // the page or starts the platform service.
        if (tsPlatform.isServiceAvailable()) {
            deviceConfig = new TouchscreenConfig(tsPlatform);
        } else {
            deviceConfig = getResources().getBoolean(R.bool.screen_small) ? new PhoneConfig() : new TabletConfig();
        }

        deviceConfig.apply();
    }

    private void registerMessageReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.elnotra.plugin.shellservices.action.KEEP_ALIVE");
        filter.addAction("com.elnotra.plugin.shellservices.action.CARD_WV_TO_MAIN_WV");
        filter.addAction("com.elnotra.plugin.shellservices.action.APP_VISIBILITY");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(messageReceiver, filter);
    }

    /**
     * Removes the listener from the WebView's tree observer, the one it was added to in onCreate;
     * nothing happens once the WebView or its observer is gone.
     */
    private void removeGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener) {
        if (keyboardLayoutListener == null) {
            return;
        }
        if (appView != null) {
            View contentView = appView.getView();
            if (contentView != null) {
                ViewTreeObserver observer = contentView.getViewTreeObserver();
                if (observer != null) {
                    observer.removeOnGlobalLayoutListener(keyboardLayoutListener);
                }
            }
        }
    }

    public static void restartActivity(Context context) {
        Intent mStartActivity = new Intent(context, MainActivity.class);
        // CLEAR_TASK together with NEW_TASK discards the existing task so the activity starts
        // fresh; NEW_TASK also lets a non-activity context such as the base context used by reset
        // start it.
        mStartActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(mStartActivity);
    }

    private void sendDeviceSecurityUpdate() {
        // Reads both security flags from the platform and hands them back as one
        // DeviceSecurityInfo; onForeground calls this on each return to the foreground.
        tsPlatform.setDeviceSecurityInfo(new DeviceSecurityInfo(tsPlatform.isDeviceSecurityEnabled(), tsPlatform
                .isFingerprintIdEnabled()));
    }

    private void sendIntend(String intendAction) {
        // A null action sends nothing; otherwise an intent with only the action is broadcast
        // locally.
        if (intendAction == null) {
            return;
        }
        Intent intent = new Intent(intendAction);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    private void sendMessage(String message) {
        // Counterpart of the CARD_WV_TO_MAIN_WV action handled in messageReceiver: carries page
        // text to the card WebView in the "message" extra.
        Intent intent = new Intent("com.elnotra.plugin.shellservices.action.MAIN_WV_TO_CARD_WV");
        intent.putExtra("message", message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendVPMVersionToShellServices() {
        // Sends the video player module version to the shell services; onMessage calls this once
        // the page reports initialization completed with true.
        Intent messageForShellServices = new Intent("com.elnotra.plugin.shellservices.ShellServices.ACTION_MESSAGE");
        messageForShellServices.putExtra("shell_vpm_version", VideoPlayerModule
                .getVersion());
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(messageForShellServices);
    }

    private void showSplashScreen() {
        // The splash dialog takes key focus while it is shown, so back presses are passed to the
        // owner activity and the double-press exit still works during startup.
        splashDialog = new Dialog(this, R.style.Theme_Ic_SplashScreen) {

            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    return getOwnerActivity().dispatchKeyEvent(event);
                }
                return super.dispatchKeyEvent(event);
            }
        };
        splashDialog.setOwnerActivity(this);
        splashDialog.setContentView(R.layout.splash_dialog);

        // The animation style goes into the window attributes before show so the first appearance
        // uses it.
        splashDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        splashDialog.show();
    }

    public void SetWebViewIfHardwareAccelerated() {
        // Identifier is manufacturer, model and SDK level joined by "_"; for example maker "acme",
        // model "X1" and SDK 16 give "acme_X1_16".
        String appNameVersion = Build.MANUFACTURER + "_" + Build.MODEL + "_" + String.valueOf(Build.VERSION.SDK_INT);

        new StringBuilder().append("Build.VERSION.SDK_INT ").append(String.valueOf(Build.VERSION.SDK_INT));
        new StringBuilder().append("Build.MODEL ").append(String.valueOf(Build.MODEL));
        new StringBuilder().append("Build.MANUFACTURER ").append(String.valueOf(Build.MANUFACTURER));

        HAParameters params = getHAParameters(appNameVersion);
        // Devices not in the table keep whatever layer type the WebView already has.
        if (params == null) {
            return;
        }

        try {
            if (appView.getView() != null) {
                // Errors from setLayerType are logged, and callers go on to load the page anyway.
                appView.getView().setLayerType(params.layerType, null);

                String setLayerTypeLog = String.format("Setting hardware acceleration properties for %s, layer type: %d, ",
                        appNameVersion, params.layerType);
            }
        } catch (Exception ex) {
            Log.e(TAG, "Error when trying to set Layer Type for WebView", ex);
        }
    }

    public void buttonClick(View v) {
        freeWebViewMemory();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key has two modes, chosen by dispatchBackKeyEvent: either the page receives it
        // through super, or the activity consumes it for a double-press exit.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                backKeyActionDownReceived = true;
            }
            if (dispatchBackKeyEvent) {
                // let the JS widget handle the back key press event
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    // The back key press may have come from the card webview. The paused and resumed
                    // conditions check for this; in that case backKeyActionDownReceived
                    // will be false
                    if (paused && resumed && !backKeyActionDownReceived) {
                        // Swallows an ACTION_UP that has no matching down after the activity has
                        // paused and resumed, and clears paused so that only one such event is
                        // dropped.
                        paused = false;
                        return true;
                    }
                    backKeyActionDownReceived = false;
                }
            } else {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    appView.clearHistory();
                    // The first press shows the confirm toast and schedules closeAppRunnable after
                    // 2500 ms; a second down before it runs finishes the activity. Example:
                    // presses at 0 ms and 1800 ms exit, while presses at 0 ms and 3000 ms just
                    // show the toast twice.
                    if (backBtnPressedTimestamp == INITIAL_TIMESTAMP) {
                        String backbuttonmessage = NgaTouchscreen.getString("STR_ALERT_TOAST_CONFIRMEXIT", "");
                        toast = Toast.makeText(this, backbuttonmessage, Toast.LENGTH_SHORT);
                        toast.show();
                        backBtnPressedTimestamp = System.currentTimeMillis();
                        // Removing first keeps an earlier scheduled reset from ending the new
                        // window early.
                        closeAppHandler.removeCallbacks(closeAppRunnable);
                        closeAppHandler.postDelayed(closeAppRunnable, CLOSE_APP_DELAY);
                    } else {
                        if (toast != null) {
                            toast.cancel();
                        }
                        finish();
                    }
                }
                // Both down and up are consumed, so in this mode the WebView never sees the back
                // key.
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    protected void initService() {
        // Only builds the connection; onStart binds with it and onStop unbinds, with needsToUnbind
        // covering a connection that arrives after onStop.
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                // if onStop called before connection, unbind from the service
                if (needsToUnbind) {
                    unbindService(this);
                    needsToUnbind = false;
                    return;
                }

                // The binder is cast without a check, so only StatusCheckerService's BackendBinder
                // may reach this connection; a null service leaves mBound false.
                StatusCheckerService.BackendBinder binder = (StatusCheckerService.BackendBinder) service;
                statusCheckerService = binder.getService();
                if (statusCheckerService == null) {
                    return;
                }
                mBound = true;
                // From here on the service reports through applicationStatusHandler.
                statusCheckerService.startAppLifeCheck(applicationStatusHandler);
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                mBound = false;
            }
        };
    }

    @Override
    public synchronized void onAuthToken(String authToken) {
        NgaLog.i(TAG, "Received authToken");
        // The page load that waited for the touchscreen platform starts here; it is posted to the
        // UI thread because WebView calls must run there, and file-scheme cookies are allowed
        // again before loading.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CookieManager.setAcceptFileSchemeCookies(true);
                SetWebViewIfHardwareAccelerated();
                mURLLoader.loadUrl(appUrl);
            }
        });
    }

    @Override
    public void onBackground() {
        // When allowed, tells shell services and the page that the app went to the background and
        // pauses WebView timers; the flag is set back to true afterwards either way.
        if (pauseWebviewJavascript) {
            sendIntend("com.elnotra.plugin.shellservices.ShellServices.ACTION_APP_BACKGROUND");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mURLLoader.loadUrl("javascript:angular.element(document)"
                            + ".injector().get('cordovaMaster').suspendApp();");
                    if (appView.getView() != null && appView.getView() instanceof SystemWebView) {
                        ((SystemWebView) appView.getView()).pauseTimers();
                    }
                }
            });
        }
        pauseWebviewJavascript = true;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Forwards the pressed button of the permission disclaimer, built with this activity as
        // listener, to the presenter, then closes the dialog.
        mPresenter.userClickedDialogButton(which);
        dialog.dismiss();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A showing splash is rebuilt so it is laid out again for the new configuration; nothing
        // happens when it is already gone.
        if (splashDialog != null) {
            hideSplashScreen();
            showSplashScreen();
        }
    }

    @SuppressLint("AddJavascriptInterface")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        new StringBuilder().append("MainActivity -> SDK Version : ").append(String.valueOf(Build.VERSION.SDK_INT));
        // File-scheme cookies are switched on before super.onCreate and init create the WebView
        // and its cookie store.
        CookieManager.setAcceptFileSchemeCookies(true);
        super.onCreate(savedInstanceState);
        // init creates appView, which everything below relies on.
        super.init();

        mPresenter = new MainActivityPresenter(this,
                SharedPrefsManager.getInstance(this),
                new SettingsProviderImpl(getApplicationContext()),
                new BuildInfoProviderImpl());

        // Must exist before initConfiguration, because the phone and tablet profiles load the page
        // through it.
        mURLLoader = new URLLoader(appView);

        backBtnPressedTimestamp = INITIAL_TIMESTAMP;
        // Clears the pending back press once the 2500 ms window ends.
        closeAppRunnable = new Runnable() {
            @Override
            public void run() {
                backBtnPressedTimestamp = INITIAL_TIMESTAMP;
                toast = null;
            }
        };

        if (appView.getView() != null && appView.getView() instanceof SystemWebView) {
            // Makes the WebView transparent, installs the JS bridge and the local REST client, and
            // resumes timers that an earlier onBackground may have paused.
            appView.getView().setBackgroundColor(0x00000000);
            ((SystemWebView) appView.getView()).addJavascriptInterface(new IamDevice(), JS_INTERFACE_NAME);
            ((SystemWebView) appView.getView()).setWebViewClient(new LocalRestHost.RestWebViewClient((SystemWebViewEngine) appView.getEngine()));
            ((SystemWebView) appView.getView()).resumeTimers();
        }
        // Must come before initConfiguration: the phone and tablet profiles load appUrl inside
        // apply.
        generateDefaultAppUrl();
        // Restores the string bundle the page last sent through setStrings.
        NgaTouchscreen.setStringBundle(SharedPrefsManager.getInstance(getApplicationContext()).loadStrings());
        clearDataIfUpgraded();
        initConfiguration();
        initService();
        startCount = startCount + 1;
        closeAppHandler = new Handler();
        // Restores a pending back press after recreation. Example: a press saved at T and restored
        // at T+1000 gives a delay of 1500 ms. With no press pending the saved value is -1, the
        // delay is negative, and the reset runs at once.
        if (savedInstanceState != null) {
            backBtnPressedTimestamp = savedInstanceState.getLong(KEY_BACK_PRESS_TIMESTAMP, INITIAL_TIMESTAMP);
            closeAppHandler.postDelayed(closeAppRunnable, CLOSE_APP_DELAY + backBtnPressedTimestamp - System.currentTimeMillis());
        }

        showSplashScreen();

        // The activity registers with the application for onForeground and onBackground.
        ngaTouchscreen = (NgaTouchscreen) getApplication();
        ngaTouchscreen.addListener(this);

        registerMessageReceiver();

        // patch should be executed once application starts
        PatchService.patch(getApplicationContext());
        IcAnalytics.INSTANCE.registerReceiver(getApplicationContext());

        final View webView = appView.getView();

        // On the phone profile, each layout pass is checked until the WebView is taller than wide.
        // Its width and height are then fixed at those values, and the listener removes itself.
        if (deviceConfig instanceof PhoneConfig) {
            ViewTreeObserver viewTreeObserver = webView.getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    try {
                        if (webView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                            int width = webView.getWidth();
                            int height = webView.getHeight();
                            if (height > width) {
                                ViewTreeObserver viewTreeObserver = webView.getViewTreeObserver();
                                viewTreeObserver.removeOnGlobalLayoutListener(this);
                                webView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
                            }
                        }
                    } catch (Exception ex) {
                        Log.e(TAG, "Error when setting fixed size for WebView");
                    }
                }
            });
        }

        enableWebViewDebugging();

        // Registered on every profile; onPause removes it when the activity is finishing.
        webView.getViewTreeObserver().addOnGlobalLayoutListener(mKeyboardLayoutListener);
    }

    @Override
    public void onDestroy() {
        NgaLog.d(TAG, "onDestroy");
        hideSplashScreen();
        handleShellDestroy();

        // Tears the WebView down. Failures are caught so the listener removal, receiver
        // unregistration and platform teardown below still run.
        if (appView != null) {
            try {
                appView.clearHistory();
                appView.clearCache();

                if (appView.getView() != null && appView.getView() instanceof SystemWebView) {
                    ((SystemWebView) appView.getView()).removeAllViews();
                    ((ViewGroup) appView.getView().getParent()).removeView(appView.getView());
                }

                appView.handleDestroy();
                mURLLoader = null;
                appView = null;
            } catch (Exception ex) {
                NgaLog.w(TAG, "Something went wrong when clearing the webview");
            }
        }
        ngaTouchscreen.removeListener(this);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(messageReceiver);

        NetworkEngine.getInstance().dispose(false);

        super.onDestroy();

        // The platform object is destroyed only after super.onDestroy; its service was already
        // stopped through deviceConfig.clear in handleShellDestroy.
        if (tsPlatform != null) {
            tsPlatform.destroy();
            tsPlatform = null;
        }
    }

    @Override
    public void onForeground() {
        // Unlike onBackground this has no flag check: it always announces the foreground, resumes
        // WebView timers, refreshes the security info and wakes the page.
        sendIntend("com.elnotra.plugin.shellservices.ShellServices.ACTION_APP_FOREGROUND");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (appView.getView() != null && appView.getView() instanceof SystemWebView) {
                    ((SystemWebView) appView.getView()).resumeTimers();
                }
                sendDeviceSecurityUpdate();
                mURLLoader.loadUrl("javascript:angular.element(document)"
                        + ".injector().get('cordovaMaster').wakeApp();");
            }
        });
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        // Reloads the page from appUrl after dropping history and child views, the same recovery
        // used for an unresponsive page.
        freeWebViewMemory();
    }

    @Override
    public Object onMessage(String id, Object data) {
        // A "spinner" message with data "stop" dismisses the splash. Data for that id is cast to
        // String, and every message is still passed on to super afterwards.
        if (id.equals("spinner") && ((String) data).equals("stop")) {
            hideSplashScreen();
        } else if (MESSAGE_DISPATCH_BACK_KEY_EVENT.equals(id)) {
            // The data for this id is cast straight to Boolean.
            dispatchBackKeyEvent = (Boolean) data;
        } else if ("message_initialization_completed".equals(id)) {
            if (data != null && data instanceof Boolean && ((Boolean) data)) {
                sendVPMVersionToShellServices();
            }
        }

        return super.onMessage(id, data);
    }

    @Override
    public synchronized void onNetworkId(String networkId) {
        NgaLog.i(TAG, "Received networkId: " + String.valueOf(networkId));
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        NgaLog.d(TAG, "onNewIntent " + startCount++);
    }

    @Override
    public void onPause() {
        NgaLog.d(TAG, "onPause ");
        super.onPause();
        // Read by dispatchKeyEvent to recognise a back-key up that follows a return to this
        // activity.
        paused = true;
        // Only a finishing activity drops the keyboard listener; an ordinary pause keeps it.
        if (isFinishing()) {
            removeGlobalLayoutListener(mKeyboardLayoutListener);
        }
    }


    @Override
    public synchronized void onPlatformServicesStatus(boolean connected) {
        NgaLog.i(TAG, "onPlatformServicesStatus: " + String.valueOf(connected));

        // An empty auth token means the load waits for onAuthToken. A ServiceNotReadyException is
        // logged only, leaving the load to a later status or token callback.
        if (connected) {
            try {
                String authToken = tsPlatform.getSandboxConfig().authToken;
                if (authToken.length() == 0) {
                    NgaLog.i(TAG, "No auth token yet. wait for it");
                } else {
                    NgaLog.i(TAG, "loading main url");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SetWebViewIfHardwareAccelerated();
                            mURLLoader.loadUrl(appUrl);
                        }
                    });
                }
            } catch (ServiceNotReadyException e) {
                // service not ready yet. does not matter
                NgaLog.w(TAG, "Platform Service is not ready yet");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        NgaLog.d(TAG, "onReStart ");
        // The version check runs again on each restart from the stopped state, not only in
        // onCreate.
        clearDataIfUpgraded();
    }

    @Override
    public void onResume() {
        super.onResume();
        NgaLog.d(TAG, "onResume");
        // Together with paused, lets dispatchKeyEvent recognise a back-key up that follows a
        // return to this activity.
        resumed = true;
        IcAnalytics.INSTANCE.screenView(SCREEN_NAME);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The pending back-press time survives recreation and is restored in onCreate.
        outState.putLong(KEY_BACK_PRESS_TIMESTAMP, backBtnPressedTimestamp);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        mPresenter.onViewStarted();

        NgaLog.d(TAG, "onStart");

        needsToUnbind = false;
        // Binds on each start; onServiceConnected starts the life check unless onStop already ran.
        bindService(new Intent(this, StatusCheckerService.class), connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        super.onStop();
        mPresenter.viewChangedForegroundState(false);

        NgaLog.d(TAG, "onStop");

        // If the connection has not arrived yet, there is nothing to unbind now, so the flag
        // defers it to onServiceConnected.
        if (mBound) {
            mBound = false;
            unbindService(connection);
        } else {
            // if onServiceConnected not called we should unbind in onServiceConnected
            needsToUnbind = true;
        }
    }

    @Override
    public void sendStartHookServiceCommand(boolean isInForeground) {
        // Starts HookService with the foreground state in the "isInForeground" extra;
        // handleShellDestroy stops it.
        Intent intent = new Intent(this, HookService.class);
        intent.putExtra("isInForeground", isInForeground);
        startService(intent);
    }

    @Override
    public void showPermissionDisclaimer() {
        // Both buttons report to onClick, which passes the chosen button on to the presenter.
        new AlertDialog.Builder(this)
                .setMessage(R.string.draw_over_other_apps_permission_message)
                .setPositiveButton(R.string.yes, this)
                .setNegativeButton(R.string.no, this)
                .show();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void startPermissionSettingsActivity() {
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        // The package: URI opens the overlay permission entry for this app; the result comes back
        // with request code 1001.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, CODE_DRAW_OVER_OTHER_APP_PERMISSION);
    }

    /**
     * A device profile: apply sets the fullscreen flags, fixes the orientation and starts either
     * the page load or the platform service; clear undoes what the profile started, and
     * handleShellDestroy calls it.
     */
    abstract class DeviceConfig {

        private void enableFullscreen(boolean enable) {
            // The opposite flag is cleared first so the window never carries both.
            if (enable) {
                MainActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                MainActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                MainActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                MainActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            }
        }

        public void apply() {
            enableFullscreen(isFullscreen());
            handleScreenOrientation();
            initPlatform();
        }

        public abstract void clear();

        public abstract void handleScreenOrientation();

        public abstract void initPlatform();

        public abstract boolean isFullscreen();
    }

    class TabletConfig extends MobileConfig {

        /**
         * The tablet profile leaves orientation to the system.
         */
        public void handleScreenOrientation() {
        }
    }

    class PhoneConfig extends MobileConfig {

        public void handleScreenOrientation() {
            MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Shared by phone and tablet: not fullscreen, nothing to clear, and the page loads at once
     * without waiting for a platform service.
     */
    abstract class MobileConfig extends DeviceConfig {

        public void clear() {
        }

        public void initPlatform() {
            SetWebViewIfHardwareAccelerated();
            mURLLoader.loadUrl(appUrl);
        }

        public boolean isFullscreen() {
            return false;
        }
    }

    /**
     * Profile for devices with the platform service: fullscreen landscape, and the page load waits
     * for onPlatformServicesStatus or onAuthToken.
     */
    class TouchscreenConfig extends DeviceConfig {

        private TSPlatform tsPlatform;

        public TouchscreenConfig(TSPlatform tsPlatform) {
            this.tsPlatform = tsPlatform;
        }

        public void clear() {
            // The field is null afterwards, so clear can only run once.
            tsPlatform.stopService();
            tsPlatform = null;
        }

        public void handleScreenOrientation() {
            MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        public void initPlatform() {
            // Both listeners are registered, and the local REST host started, before startService.
            tsPlatform.addListener((TSPlatform.PlatformServicesStatusListener) MainActivity.this);
            tsPlatform.addListener((TSPlatform.SandboxConfigListener) MainActivity.this);
            LocalRestHost.start(MainActivity.this);
            tsPlatform.startService();
        }

        public boolean isFullscreen() {
            return true;
        }
    }

    /**
     * Exposed to page scripts under ic_android. WebView calls these methods on a background
     * thread, so any method that touches the WebView posts its work to the UI thread.
     */
    public class IamDevice {

        /**
         * Matched as a substring of Build.PRODUCT or Build.DEVICE in isTouchscreen.
         */
        public static final String TOUCHSCREEN_DEVICE_NAME = "ventana";

        @JavascriptInterface
        public boolean isActive() {
            return true;
        }

        @JavascriptInterface
        public boolean isPluginPresent(String name) {
            String configTag = "config";
            String xmlType = "xml";

            String packageName = MainActivity.this.getClass().getPackage().getName();
            int id = MainActivity.this.getResources().getIdentifier(configTag, xmlType, packageName);
            if (id == 0) {
                packageName = getPackageName();
                id = MainActivity.this.getResources().getIdentifier(configTag, xmlType, packageName);
            }

            if (id != 0) {
                XmlResourceParser xml = MainActivity.this.getResources().getXml(id);

                List<String> plugins = new ArrayList<String>();
                // -1 is not a parser event, so the first pass only advances to the first event.
                int eventType = -1;
                while (eventType != XmlResourceParser.END_DOCUMENT) {
                    if (eventType == XmlResourceParser.START_TAG &&
                            xml.getName().equals("feature")) {
                        String pluginName = xml.getAttributeValue(null, "name");
                        if (!pluginName.equals("App")) {
                            plugins.add(xml.getAttributeValue(null, "name").trim());
                        }
                    }
                    try {
                        eventType = xml.next();
                    } catch (XmlPullParserException e) {
                        NgaLog.w(TAG, "config.xml is invalid!");
                        xml.close();
                        return false;
                    } catch (IOException e) {
                        NgaLog.w(TAG, "failed to open config.xml");
                        xml.close();
                        return false;
                    }
                }

                xml.close();
                // The parser is closed on every exit path before returning.
                return plugins.contains(name);
            }

            return false;
        }

        @JavascriptInterface
        public boolean isTouchscreen() {
            return Build.PRODUCT.contains(TOUCHSCREEN_DEVICE_NAME) || Build.DEVICE.contains(TOUCHSCREEN_DEVICE_NAME);
        }

        @JavascriptInterface
        public void onAngularReady() {
            // Lets the URL loader know the page's Angular app can now receive javascript: calls.
            mURLLoader.setAngularReady(true);
        }

        @JavascriptInterface
        public void refresh() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (appView != null && appView.getView() != null && appView.getView() instanceof SystemWebView) {
                        ((SystemWebView) appView.getView()).reload();
                    }
                }
            });
        }

        @JavascriptInterface
        public void reload() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (appView != null) {
                        appView.clearHistory();
                        if (appView.getView() != null && appView.getView() instanceof SystemWebView) {
                            ((SystemWebView) appView.getView()).removeAllViews();
                        }
                        NgaTouchscreen.removeAllCookies();

                        SetWebViewIfHardwareAccelerated();
                        mURLLoader.loadUrl(getAppUrl());
                    }
                }
            });
        }

        @JavascriptInterface
        public void reportError(final String errorString) {
            final JSONObject jsonData;
            try {
                jsonData = new JSONObject(errorString);
                cancelErrorReportingTask();
                reportErrorTask = new AsyncTask<Void, Void, Intent>() {
                    @Override
                    protected Intent doInBackground(Void... params) {
                        return NgaLog.getEngine().reportLog(getApplicationContext(), jsonData, true);
                    }

                    @Override
                    protected void onPostExecute(Intent emailIntent) {
                        // NEW_TASK is needed because the base context used to start it is not an
                        // activity.
                        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getBaseContext().startActivity(emailIntent);
                    }
                };
                reportErrorTask.execute();
            } catch (JSONException ex) {
                NgaLog.w(TAG, "Could not parse string into log data model: " + String.valueOf(ex), ex);
            }
        }

        @JavascriptInterface
        public void reset() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (appView != null) {
                        appView.clearHistory();
                        appView.clearCache(true);
                        if (appView.getView() != null && appView.getView() instanceof SystemWebView) {
                            ((SystemWebView) appView.getView()).clearFormData();
                        }

                        SharedPrefsManager.getInstance(getBaseContext()).clear();
                        NgaTouchscreen.removeAllCookies();
                        restartActivity(getBaseContext());
                    }
                }
            });
        }

        @JavascriptInterface
        public void setLocale(String localeString) {
            final SharedPrefsManager prefs = SharedPrefsManager.getInstance(getBaseContext());
            // Saves the locale and rebuilds appUrl without reloading; the new language shows on
            // the next load, for example after reload().
            prefs.putString(USER_LOCALE, localeString);
            generateAppUrl(localeString);
        }

        @JavascriptInterface
        public void setStrings(String stringBundle) {
            try {
                // Applies the bundle in memory and persists it, so onCreate can restore it on the
                // next start; invalid JSON changes neither.
                JSONObject strings = new JSONObject(stringBundle);
                NgaTouchscreen.setStringBundle(strings);
                SharedPrefsManager.getInstance(getApplicationContext()).persistStrings(strings);
            } catch (JSONException ex) {
                NgaLog.w(TAG, "Could not parse & persist strings: " + String.valueOf(ex), ex);
            }
        }

        @JavascriptInterface
        public void toCardWebView(String message) {
            // Null or empty messages are dropped; anything else is broadcast to the card WebView.
            if (message != null && !message.isEmpty()) {
                sendMessage(message);
            }
        }

    }

    /**
     * One row of the layer-type table: deviceKey is matched as a substring of the device
     * identifier, and layerType is passed to setLayerType.
     */
    final class HAParameters {

        private final String deviceKey;
        private final int layerType;

        HAParameters(String deviceKey, int layerType) {
            this.deviceKey = deviceKey;
            this.layerType = layerType;
        }

        HAParameters(HAParameters orig) {
            this(orig.deviceKey, orig.layerType);
        }

    }
}
