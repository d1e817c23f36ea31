/*
 * Application class that prepares process-wide state at startup and tracks whether any activity is
 * visible. onCreate clears web cookies, applies PRNGFixes, loads or creates a persisted salt and
 * IV, caches the device id, configures NgaLog from stored preferences, registers a lifecycle
 * counter and finally starts the UAirship push library. The counter flips the static
 * isInForeground flag and notifies weakly held ApplicationStatusListeners on the first start and
 * last stop of an activity. Static helpers expose the device id, a JSON string bundle with
 * defaults, and cookie removal to the rest of the app.
 */
package com.elnotra.nga.mobile;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.webkit.CookieManager;

import androidx.multidex.MultiDex;

import com.elnotra.nga.mobile.log.NgaLog;
import com.elnotra.nga.mobile.mainactivity.view.MainActivity;
import com.elnotra.nga.mobile.notification.IcNotificationFactory;
import com.urbanairship.UAirship;

import java.lang.ref.WeakReference;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NgaTouchscreen extends Application {
    private final static String TAG = NgaTouchscreen.class.getName();
    public static final String STR_ALERT_TOAST_CONFIRMEXIT = "STR_ALERT_TOAST_CONFIRMEXIT";
    static final String PREF_SALT = "pref_salt";
    static final String PREF_IVPARAM = "pref_ivparam";
    static final String PREF_TOKEN = "pref_token";

    /**
     * Set by setStringBundle; while null, getString returns the caller's default for every key.
     */
    private static JSONObject stringBundle;
    private ActivityLifecycleCallbacks activityLifecycleCallbacks;
    private IcNotificationFactory notificationFactory = null;
    public static boolean isInForeground = false;
    private boolean bInitFlag = false;
    /**
     * Holds weak references so a registered listener can still be garbage collected; cleared
     * entries are skipped when notifying and purged by removeListener.
     */
    private List<WeakReference<ApplicationStatusListener>> applicationStatusListener = new ArrayList<>();

    public static String DeviceId;
    /**
     * Filled by initSalt from the shared preferences file, so the same bytes survive restarts.
     */
    public static byte[] tokenSalt;
    public static byte[] ivParam;

    public static String getDeviceId(Application context) {
        // Read once from Settings.Secure.ANDROID_ID and cached for the life of the process.
        if (DeviceId == null){
            DeviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        return DeviceId;
    }

    public static String getString(final String SINGLE_STR_KEY, final String DEFAULT_STR) {
        // A null bundle or key gives the default; a key missing from the bundle makes getString
        // throw JSONException, which also yields the default.
        if ((stringBundle != null) && (SINGLE_STR_KEY != null)) {
            String localString;
            try {
                localString = stringBundle.getString(SINGLE_STR_KEY);
            } catch (JSONException e) {
                localString = DEFAULT_STR;
                NgaLog.e(TAG, "Could not retrieve string ", e);
            }

            return localString;
        }

        return DEFAULT_STR;
    }

    private void initAirship(){
        // The callback applies the stored push preference and installs IcNotificationFactory once
        // the library is ready.
        UAirship.takeOff(this, new UAirship.OnReadyCallback() {
            @Override
            public void onAirshipReady(UAirship airship) {
                boolean isPushEnabled = SharedPrefsManager.getInstance(getApplicationContext()).getBoolean(SharedPrefsManager.KEY_PUSH_ENABLED, false);
                airship.getPushManager().setUserNotificationsEnabled(isPushEnabled);
                notificationFactory = new IcNotificationFactory(getApplicationContext());
                airship.getPushManager().setNotificationFactory(notificationFactory);
                initNotifications(airship);
            }
        });
        // Applies the same settings again on the shared instance right after takeOff returns;
        // initNotifications catches and logs any exception.
        initNotifications(UAirship.shared());
    }

    private void initNotifications(UAirship airship) {
        try {
            // by default the push notifications are not enabled
            boolean isPushEnabled = SharedPrefsManager.getInstance(getApplicationContext()).getBoolean(SharedPrefsManager.KEY_PUSH_ENABLED, false);
            airship.getPushManager().setUserNotificationsEnabled(isPushEnabled);
            // Replaces any factory the ready callback created; notificationFactory being non-null
            // is what onActivityResumed waits for.
            notificationFactory = new IcNotificationFactory(getApplicationContext());
            airship.getPushManager().setNotificationFactory(notificationFactory);
        } catch (Exception e){
            Log.w(TAG, "Could not init push notifications", e);
        }
    }

    /**
     * Loads the token salt and IV from preferences, creating and storing each on first run as
     * Base64 without line breaks, so decoding later returns the exact bytes. If
     * NoSuchAlgorithmException is thrown, the field being built and any after it are left as they
     * were, null in a fresh process.
     */
    private void initSalt() {
        try {
            final SharedPreferences prefs = getSharedPreferences(SharedPrefsManager.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
            final String saltString = prefs.getString(PREF_SALT, null);
            if (saltString == null) {
                tokenSalt = TokenHandler.DecriptorEncriptor.generateSalt().getEncoded();
                final SharedPreferences.Editor edit = prefs.edit();
                edit.putString(PREF_SALT, Base64.encodeToString(tokenSalt, Base64.NO_WRAP));
                edit.apply();
            } else {
                tokenSalt = Base64.decode(saltString, Base64.NO_WRAP);
            }

            final String ivParamString = prefs.getString(PREF_IVPARAM, null);
            if (ivParamString == null) {
                ivParam = TokenHandler.DecriptorEncriptor.generateIvParameter();
                final SharedPreferences.Editor edit = prefs.edit();
                edit.putString(PREF_IVPARAM, Base64.encodeToString(ivParam, Base64.NO_WRAP));
                edit.apply();
            } else {
                ivParam = Base64.decode(ivParamString, Base64.NO_WRAP);
            }
        } catch (NoSuchAlgorithmException e) {
            NgaLog.w(TAG, "Cannot find the algorithm: ", e);
        }
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // MultiDex must be installed here, before onCreate, so classes in secondary dex files can
        // load on older platform versions.
        MultiDex.install(this);
    }

    /**
     * Each call appends a new entry, so adding the same listener twice makes it notified twice
     * until removed.
     */
    public void addListener (ApplicationStatusListener listener) {
        synchronized (applicationStatusListener) {
            applicationStatusListener.add(new WeakReference <> (listener));
        }
    }

    public void removeListener (ApplicationStatusListener listener) {
        synchronized (applicationStatusListener) {
            Iterator<WeakReference <ApplicationStatusListener>> i = applicationStatusListener.iterator();
            while (i.hasNext()) {
                WeakReference <ApplicationStatusListener> item = i.next();
                // Also drops entries whose referent has been collected, pruning the list as a side
                // effect.
                if (item.get() == listener || item.get() == null) {
                    i.remove();
                }
            }

        }
    }

    /**
     * Copies the list under the lock so notification runs outside it, letting a listener add or
     * remove itself from inside a callback.
     */
    private List<WeakReference<ApplicationStatusListener>> snapshotListeners() {
        synchronized (applicationStatusListener) {
            return new ArrayList<>(applicationStatusListener);
        }
    }

    public interface ApplicationStatusListener {
        void onForeground ();
        void onBackground ();
    }

    public static void removeAllCookies() {
        try {
            // Below Lollipop only the older synchronous removeAllCookie exists; newer versions
            // take a callback, here null.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) { // Pre L
                CookieManager.getInstance().removeAllCookie();
            } else {
                CookieManager.getInstance().removeAllCookies(null);
            }
        } catch (Exception e) {
            NgaLog.w(TAG, "Exception while removing cookies: " + e.getMessage(), e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        removeAllCookies();

        // Applied before initSalt so that any random bytes generated there come after PRNGFixes
        // has run.
        PRNGFixes.apply();

        initSalt();
        DeviceId = getDeviceId(this);
        NgaLog.enable(SharedPrefsManager.getInstance(this).getBoolean(SharedPrefsManager.SHOW_DEBUG, false));
        NgaLog.setDebugLevel(SharedPrefsManager.getInstance(this).getInt(SharedPrefsManager.DEBUG_LEVEL, NgaLog.WARNING));

        activityLifecycleCallbacks = new ActivityLifecycleCallbacks() {
            // Counts started minus stopped activities; for example starting A then B gives 2,
            // stopping A gives 1, and stopping B gives 0, which signals background.
            int numStartedActivities = 0;

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }
            @Override
            public void onActivityStarted(Activity activity) {
                NgaLog.i(TAG, "Started activity:" + activity.getLocalClassName());
                numStartedActivities++;
                NgaLog.i(TAG, "numStartedActivities: " + numStartedActivities);
                // Only the 0 to 1 transition counts as going foreground, so switching between
                // activities does not notify listeners again.
                if (numStartedActivities == 1) {
                    isInForeground = true;
                    NgaLog.i(TAG, "App going foreground");
                    for (WeakReference<ApplicationStatusListener> item : snapshotListeners()) {
                        if (item.get() != null) {
                            item.get().onForeground();
                        }
                    }
                }
            }
            @Override
            public void onActivityResumed(Activity activity) {
                // Runs once per process: the first MainActivity resume after a notification
                // factory exists sets the foreground flag and bInitFlag.
                if ((activity instanceof MainActivity) && (!bInitFlag) && (notificationFactory != null)) {
                    NgaLog.i(TAG, "===>Init notif with right state of activity");
                    isInForeground = true;
                    bInitFlag = true;
                }
            }
            @Override
            public void onActivityStopped(Activity activity) {
                NgaLog.i(TAG, "Stopped activity:" + activity.getLocalClassName());
                --numStartedActivities;
                NgaLog.i(TAG, "numStartedActivities: " + numStartedActivities);
                if (numStartedActivities  == 0) {
                    isInForeground = false;
                    // When the last stop is MainActivity finishing, the user is leaving the app
                    // and listeners get no onBackground call; isInForeground is still cleared.
                    if (activity instanceof MainActivity && activity.isFinishing()) {
                        NgaLog.i(TAG, "User exiting the app");
                    } else {
                        NgaLog.i(TAG, "App going background");
                        for (WeakReference<ApplicationStatusListener> item : snapshotListeners()) {
                            if (item.get() != null) {
                                item.get().onBackground();
                            }
                        }
                    }
                }
            }
            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
            @Override
            public void onActivityPaused(Activity activity) {}
            @Override
            public void onActivityDestroyed(Activity activity) {}
        };
        this.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);

        initAirship();
    }

    /**
     * Replaces the bundle read by getString; null makes every lookup return its default.
     */
    public static void setStringBundle(final JSONObject STR_BUNDLE) {
        stringBundle = STR_BUNDLE;
    }
}
