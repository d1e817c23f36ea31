/*
 * Helpers that read a push message's bundle. parseValue returns one entry as a string, or an empty
 * string for a null message or a missing key. toJSONObject packs the alert and every bundle entry
 * into an object shaped like {"message": alert, "extras": {key: value}}.
 */
package com.elnotra.nga.mobile.notification;

import android.os.Bundle;

import com.urbanairship.Logger;
import com.urbanairship.push.PushMessage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IcNotificationUtils {

    private static final String TAG = IcNotificationUtils.class.getCanonicalName();

    public static final String EXTRA_TITLE = "title";

    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";

    public static CharSequence parseValue(PushMessage pushMessage, String key) {
        if (pushMessage == null) {
            return "";
        }

        String value = "";

        Bundle bundle = pushMessage.getPushBundle();
        if (bundle != null && bundle.containsKey(key)) {
            // String.valueOf turns a key stored with a null value into the text "null".
            value = String.valueOf(bundle.get(key));
        }

        return value;
    }

    public static JSONObject toJSONObject(PushMessage pushMessage) {
        JSONObject msgJson = new JSONObject();
        if (pushMessage == null) {
            return msgJson;
        }

        Map<String, String> extrasMap = new HashMap<>();
        for (String key : pushMessage.getPushBundle().keySet()) {
            // Every value is stored as a string, so numbers and booleans in the bundle appear as
            // JSON strings.
            extrasMap.put(key, String.valueOf(pushMessage.getPushBundle().get(key)));
        }

        try {
            // putOpt skips a null value, so "message" is left out when the push has no alert.
            msgJson.putOpt(KEY_MESSAGE, pushMessage.getAlert());
            msgJson.putOpt(KEY_EXTRAS, new JSONObject(extrasMap));
        } catch (JSONException e) {
            Logger.warn("Error constructing notification object", e);
        }


        return msgJson;
    }
}
