package com.elnotra.plugin.videoplayer.utils;

import android.util.Log;

import com.elnotra.plugin.videoplayer.analytics.AnalyticsHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide holder of localized strings loaded from JSON through setStrings. Lookups use the
 * key constants below.
 */
public class VPPStrings {
    private static final String TAG = VPPStrings.class.getCanonicalName();
    public static final String UTF_8 = "UTF-8";

    private static VPPStrings instance;

    private JSONObject json;

    // String constant keys.
    public static final String STR_CAMERA_SESSION_TALK = "STR.CAMERA.SESSION.TALK";
    public static final String STR_CAMERA_SESSION_END = "STR.CAMERA.SESSION.END";
    public static final String STR_CAMERA_SESSION_STATE_CONNECTING = "STR.CAMERA.SESSION.STATE.CONNECTING";
    public static final String STR_CAMERA_SESSION_STATE_DISCONNECTING = "STR.CAMERA.SESSION.STATE.DISCONNECTING";
    public static final String STR_CAMERA_SESSION_STATE_UNAVAILABLE = "STR.CAMERA.SESSION.STATE.UNAVAILABLE";
    public static final String STR_CAMERA_SESSION_STATE_RECONNECTING = "STR.CAMERA.SESSION.STATE.RECONNECTING";
    public static final String STR_MOBILE_MIC_ENABLE_ACCESS = "STR.MOBILE.MIC.ENABLE_ACCESS";
    public static final String STR_MOBILE_MIC_ENABLE_ACCESS_FEATURE = "STR.MOBILE.MIC.ENABLE_ACCESS_FEATURE";
    public static final String STRING_RESET_IDLE_TIME = "resetIdleTimeoutURL";
    public static final String STRING_CANNOT_CONNECT_CAMERA = "strCannotConnectToCameraPlain";
    public static final String STRING_RECONNECTING = "strReconnecting";
    public static final String STRING_CONNECTING_SECURELY = "strConnectingSecurely";
    public static final String STRING_BTN_DONE = "strButtonDone";
    public static final String STRING_ERROR_CAMERA_OFFLINE = "strErrorCameraOffline";
    public static final String STRING_ERROR_CAMERA_UNKNOWN = "strErrorCameraUnknown";

    public static final String STRING_VPP_UNSUPPORTED_FORMAT = "STR.VPP.UNSUPPORTED_FORMAT";
    public static final String STRING_VPP_NO_INTERNET_CONNECTION_MESSAGE = "STR.NO_INTERNET_CONNECTION_MESSAGE";
    public static final String STRING_VPP_CONNECTION_ERROR = "STR.VPP.CONNECTION_ERROR";

    //Video Timeline controller
    public static final String STRING_BTN_CAPTURE = "strButtonCapture";
    public static final String STRING_BTN_CAPTURE_VIDEOCLIP = "strButtonCaptureVideoclip";
    public static final String STRING_BTN_CAPTURE_PICTURE = "strButtonCapturePicture";
    public static final String STRING_ALERT_TOAST_TAKE_VID = "strAlertToastTakeVid";
    public static final String STRING_ALERT_TOAST_TAKE_PIC = "strAlertToastTakePic";
    public static final String STRING_VIDEO_TIMELINE_TEXT_LIVE = "STR.CAMERA.LIVE_VIDEO.SHORT.CAPS";
    public static final String STRING_TODAY = "STR.TODAY";
    public static final String STRING_YESTERDAY = "STR.YESTERDAY";
    public static final String STRING_CALENDAR_MINI_TIME = "STR.CALENDAR.MINI.TIME";
    public static final String STRING_VIDEO_TIMELINE_HELP_MESSAGE = "STR.VIDEO_TIMELINE.HELP_MESSAGE";
    public static final String STRING_HELP_MESSAGE_TIMELINE = "STR.VIDEO_TIMELINE.HELP_MESSAGE_TIMELINE";
    public static final String STRING_HELP_MESSAGE_MEDIA = "STR.VIDEO_TIMELINE.HELP_MESSAGE_MEDIA";
    public static final String STRING_BUFFERING = "strBuffering";

    public static final String STR_CAMERA_AUDIO_UNAVAILABLE = "STR.CAMERA.AUDIO.UNAVAILABLE";
    public static final String STR_CAMERA_AUDIO_CONNECTION_LOST = "STR.CAMERA.AUDIO.CONNECTION_LOST";

    // Empty private constructor for single instance.
    private VPPStrings() { }

    // This will clear the instances memory
    public static void dispose() {
        // The next getInstance call creates an empty instance. Until setStrings runs again,
        // getString returns "" or the given default.
        instance = null;
    }

    /**
     * Get single instance of VPPStrings within the system.
     *
     * @return The single instance of VPPStrings.
     */
    public static VPPStrings getInstance() {
        // The lock is taken only while no instance exists yet.
        if (instance == null) {
            synchronized (VPPStrings.class) {
                if (instance == null) {
                    instance = new VPPStrings();
                }
            }
        }

        return instance;
    }

    /**
     * Retrieves a string value from a JSONObject. The value is URL decoded using {@link VPPStrings#UTF_8}
     *
     * @param json         the JSONObject to retrieve the string from.
     * @param name         the key to find object in json.
     * @param defaultValue the default if object of name does not exist in json, or the json cannot be decoded.
     * @return the URL decoded string from the json, if it exists, 'defaultValue' otherwise
     */
    public static String getString(JSONObject json, String name, final String defaultValue) {
        return getString(json, name, defaultValue, true);
    }

    /**
     * With isUrlDecode, '+' turns into a space and %XX escapes are decoded. This also applies to
     * defaultValue when the key is missing, since optString returns it in that case.
     */
    public static String getString(JSONObject json, String name, final String defaultValue, boolean isUrlDecode) {
        String value = defaultValue;

        // A null json or name returns defaultValue unchanged.
        if (json != null && name != null) {
            try {
                value = isUrlDecode ? URLDecoder.decode(json.optString(name, defaultValue), UTF_8) : json.optString(name, defaultValue);
            } catch (UnsupportedEncodingException e) {
                Log.w(TAG, "Could not UTF-8 convert string: " + e, e);
                AnalyticsHelper.newThrowableIntent(e, false);
            }
        }

        return value;
    }

    /**
     * @param key localized string referenced by
     * @return string
     */
    public String getString(String key) {
        // Returns "" without logging when no strings are set. A missing key throws JSONException,
        // which is logged, reported to analytics, and also yields "".
        try {
            if (json != null) {
                return json.getString(key);
            }
        } catch (JSONException e) {
            Log.w(TAG, "Could not retrieve strings: " + e, e);
            AnalyticsHelper.newThrowableIntent(e, false);
        }

        return "";
    }

    /**
     * @param key          localized string referenced by
     * @param defaultValue default value if no strings are set or the key is missing
     * @return string
     */
    public String getString(String key, String defaultValue) {
        // Same lookup as getString(key), but falls back to defaultValue. A missing key is still
        // logged and reported.
        try {
            if (json != null) {
                return json.getString(key);
            }
        } catch (JSONException e) {
            Log.w(TAG, "Could not retrieve strings: " + e, e);
            AnalyticsHelper.newThrowableIntent(e, false);
        }

        return defaultValue;
    }

    /**
     * A null content is ignored. On invalid JSON the assignment never happens, so in both cases
     * the previously set strings stay in use.
     */
    public void setStrings(String content) {

        if (content == null) {
            return;
        }

        try {
            json = new JSONObject(content);
        } catch (JSONException e) {
            Log.w(TAG, "Could not set json strings: " + e, e);
            AnalyticsHelper.newThrowableIntent(e, false);
        }
    }

}
