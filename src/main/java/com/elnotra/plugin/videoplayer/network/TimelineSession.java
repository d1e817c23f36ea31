/*
 * Holds process-wide session state for the video player timeline in a lazily created singleton:
 * parsed server connection data, parsed timeline data, a camera map keyed by item id, a map of
 * pending operations and a Bundle of loose values. Callers feed it JSON through setServerData and
 * setTimelineData. They then derive request URLs and headers from the server part, and site-time
 * calendars from the timeline part. The history query id is written to both the Bundle and shared
 * preferences, so it can still be read after the Bundle loses it. clear drops all state and the
 * singleton reference, so the next getInstance builds a fresh session.
 */
package com.elnotra.plugin.videoplayer.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;
import com.elnotra.plugin.videoplayer.dataaccess.TimelineIntervalsDataAccess;
import com.elnotra.plugin.videoplayer.dataaccess.sync.CameraSynchronizer;
import com.elnotra.plugin.videoplayer.dataaccess.sync.ClientSynchronizer;
import com.elnotra.plugin.videoplayer.dataaccess.sync.HistoryEventSynchronizer;
import com.elnotra.plugin.videoplayer.network.criteria.PendingOperation;
import com.elnotra.plugin.videoplayer.network.model.cameragroup.Camera;
import com.elnotra.plugin.videoplayer.network.model.cameragroup.CameraItem;
import com.elnotra.plugin.videoplayer.network.model.history.History;
import com.elnotra.plugin.videoplayer.network.sync.SynchronizerManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Initialized when session starts with data parsed from the server and timeline
 */
public class TimelineSession {
    private static final String TAG = TimelineSession.class.getName();
    /**
     * When true, parse failures and device-change failures are logged; otherwise they are
     * swallowed silently.
     */
    public static boolean doLog;

    /**
     * Keys into the session Bundle; KEY_QUERY_ID is also the shared preferences key under which
     * the query id is persisted.
     */
    public static final String KEY_OPEN_ENDED_QUERY_TS = "open_ended_query_ts";
    public static final String KEY_QUERY_ID = "query_id";
    public static final String KEY_GET_EVENTS = "get_events_for_device";
    public static final String KEY_STOP_HISTORY_EVENTS = "stop_history_events";
    public static final String KEY_DEVICE_ID = "device_id";

    private static final String SHARED_PREFS_NAME = "ngaTouchScreen";
    /**
     * Volatile so the unsynchronized first read in getInstance sees a fully constructed session.
     */
    private static volatile TimelineSession instance;
    private Bundle bundle;
    private TimelineData timelineData;
    private ServerData serverData;
    private String operationsUrl;
    private String updatesUrl;
    private Gson gson;
    private Map<String, CameraItem> cameraMap;
    private Map<String, PendingOperation> pendingOps;
    private TimelineIntervalsDataAccess tida;
    /**
     * Retention used when the timeline JSON has no retentionDays field.
     */
    private static final int NUMBER_OF_DAYS = 30;// default retention days

    /**
     * Each new session registers the three synchronizer classes under their string keys, so a
     * session rebuilt after clear registers them again.
     */
    private TimelineSession() {
        operationsUrl = "/operations";
        updatesUrl = "/updates";
        gson = new Gson();
        cameraMap = new LinkedHashMap<String, CameraItem>();
        pendingOps = new ArrayMap<String, PendingOperation>();//fast performance for low data
        bundle = new Bundle();

        SynchronizerManager.getInstance().put("historyEvents", HistoryEventSynchronizer.class);
        SynchronizerManager.getInstance().put("client", ClientSynchronizer.class);
        SynchronizerManager.getInstance().put("client.camera", CameraSynchronizer.class);
    }

    /**
     * Requires timeline data to be set. The offset is the site offset minus the device's current
     * offset (raw plus any DST in effect), so the calendar's fields show site wall-clock time.
     */
    public static Calendar generateCurrentDateUTC() {
        TimeZone tz = TimeZone.getDefault();
        long offSet = -tz.getOffset(System.currentTimeMillis()) + TimelineSession.getInstance().getTimelineData().getSiteTimeZoneOffset();
        Calendar cal = Calendar.getInstance();
        // Integer division truncates toward zero, so the hour and minute parts keep the same sign.
        // For a site at -28800000 ms on a device at +3600000 ms, offSet is -32400000, giving hours
        // -9 and minutes 0. For 19800000 ms, the remainder 1800000 gives minutes 30 and hours 5.
        int minutes = (int) ((offSet % 3600000) * 60 / 3600000);
        int hours = (int) ((offSet / 3600000));
        cal.add(Calendar.HOUR_OF_DAY, hours);
        cal.add(Calendar.MINUTE, minutes);
        return cal;
    }

    /**
     * Counts back whole days from the site-local now. For example, days = 30 moves the calendar 30
     * days earlier and keeps the same time of day.
     */
    public static Calendar generateStartDate(int days) {
        Calendar startCal = generateCurrentDateUTC();
        startCal.add(Calendar.DAY_OF_YEAR, -days);
        return startCal;
    }

    public static String generateUrl(String url, String action) {
        String httpUrl = null;
        if (TextUtils.isEmpty(url)) {
            return httpUrl;
        }

        if (TextUtils.isEmpty(action)) {
            return httpUrl;
        }
        httpUrl = url;
        if (!url.endsWith("/") && !action.startsWith("/")) {
            httpUrl += "/";
        }
        httpUrl += action;
        httpUrl = httpUrl.replaceAll("((/+)ng)+", "/ng");
        return httpUrl;
    }

    /**
     * Double-checked locking: the local copy avoids a second volatile read on the fast path, and
     * the recheck inside the lock stops two threads from each creating a session.
     */
    public static TimelineSession getInstance() {
        TimelineSession result = instance;
        if (result == null) {
            synchronized (TimelineSession.class) {
                result = instance;
                if (result == null) {
                    result = new TimelineSession();
                    instance = result;
                }
            }
        }
        return result;
    }

    /**
     * Returns "" when the key has never been stored.
     */
    private String getString(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    /**
     * Created on first use with the context of that first caller, and reused until clear drops it.
     */
    private TimelineIntervalsDataAccess getTimelineIntervalDataAccess(Context context) {
        if (tida == null) {
            tida = new TimelineIntervalsDataAccess(context);
        }
        return tida;
    }

    /**
     * Null or empty values are stored as "", so a cleared query id reads back as empty, not as the
     * earlier value.
     */
    private void putString(Context context, String key, String value) {
        if (TextUtils.isEmpty(value)) {
            value = "";
        }
        SharedPreferences sp = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Callers still holding this instance afterwards see null maps and a null Gson; the Bundle
     * object is emptied but kept. Only a later getInstance returns a usable session.
     */
    public synchronized void clear() {
        serverData = null;
        timelineData = null;
        cameraMap = null;
        gson = null;
        tida = null;
        if (pendingOps != null) {
            pendingOps.clear();
            pendingOps = null;
        }

        if (bundle != null) {
            bundle.clear();
        }

        instance = null;
    }

    // Parse the cameragroup response to create a camera map for easy access later
    public synchronized TimelineSession generateCameraMap(final Camera cameragroup) {
        // A null group leaves the existing map untouched.
        if (cameragroup == null) {
            return this;
        }
        // The map is rebuilt from scratch. LinkedHashMap keeps the response order, and a duplicate
        // id keeps its first position but holds the later item.
        cameraMap.clear();
        for (CameraItem ci : cameragroup.getItems()) {
            cameraMap.put(ci.getId(), ci);
        }
        return this;
    }

    public String getAction() {
        return serverData.getAction();
    }

    /**
     * Returns the actionURI exactly as received, still including any "/operations" part and
     * "action=" query; returns "" when no server data is set.
     */
    public String getActionURI() {
        if (serverData != null) {
            return serverData.getInitialActionUri();
        }

        return "";
    }

    public Bundle getBundle() {
        return bundle;
    }

    public Map<String, CameraItem> getCameraMap() {
        return cameraMap;
    }

    public synchronized Map<String, String> getHeaders() {
        if (serverData != null) {
            return serverData.getHeaders();
        }
        return null;
    }

    /**
     * Reads the Bundle first and falls back to shared preferences. After
     * setHistoryQueryId(context, null), both hold an empty value, so this returns "".
     */
    public String getHistoryQueryId(Context context) {
        String value = bundle.getString(KEY_QUERY_ID);
        if (TextUtils.isEmpty(value)) {
            value = getString(context, KEY_QUERY_ID);
        }
        return value;
    }

    /**
     * Returns 0 when no timestamp has been set.
     */
    public long getOpenEndedQueryTs() {
        return bundle.getLong(KEY_OPEN_ENDED_QUERY_TS);
    }

    public synchronized String getOperationsUrl() {
        if (serverData == null) {
            return null;
        }
        return TimelineSession.generateUrl(serverData.getBaseUrl(), serverData.getActionUri()) + operationsUrl;
    }

    public Map<String, PendingOperation> getPendingOps() {
        return pendingOps;
    }

    public ServerData getServerData() {
        return serverData;
    }

    public String getServerUrl() {
        if (serverData != null) {
            return serverData.getBaseUrl();
        }
        return null;
    }

    public TimelineData getTimelineData() {
        return timelineData;
    }

    public synchronized String getUpdatesUrl() {
        if (serverData == null) {
            return null;
        }
        return TimelineSession.generateUrl(serverData.getBaseUrl(), serverData.getActionUri()) + updatesUrl;
    }

    /**
     * Unchecked cast: the caller's assignment chooses T, and a stored value of another type fails
     * with ClassCastException at that assignment.
     */
    public <T> T getValue(String key) {
        return (T) bundle.get(key);
    }

    /**
     * Gson returns null for an empty response, and the Bundle is then left unchanged. Otherwise
     * both command objects are stored as parcelables under their keys, replacing earlier ones.
     */
    public synchronized TimelineSession historyCommands(String response) {
        History history = gson.fromJson(response, History.class);
        if (history != null) {
            this.bundle.putParcelable(KEY_STOP_HISTORY_EVENTS, history.getCommands().getStopEventUpdates());
            this.bundle.putParcelable(KEY_GET_EVENTS, history.getCommands().getGetEventsForDevice());
        }
        return this;
    }

    /**
     * Does nothing until timeline data is set. It deletes pending intervals stored for the
     * previous device id at the session's site, records the new id, and clears the persisted query
     * id. An exception in any step skips the steps after it, including storing the new device id.
     */
    public void onDeviceIdChanged(Context context, String newDeviceId) {
        if (timelineData == null) {
            return;
        }

        try {
            String site = timelineData.getSite();
            String oldDeviceId = bundle.getString(KEY_DEVICE_ID);
            TimelineIntervalsDataAccess tida = getTimelineIntervalDataAccess(context);
            tida.deletePending(oldDeviceId, site);
            tida.deletePending(oldDeviceId, timelineData.getSite());
            bundle.putString(KEY_DEVICE_ID, newDeviceId);
            setHistoryQueryId(context, null);
        } catch (Exception ex) {
            if (doLog) Log.w(TAG, "Could not properly handle camera change ", ex);
        }
    }

    /**
     * A non-empty id also stamps the open-ended query time with the current time. A null or empty
     * id clears the stored id but keeps the previous timestamp.
     */
    public void setHistoryQueryId(Context context, String queryId) {
        this.bundle.putString(KEY_QUERY_ID, queryId);
        putString(context, KEY_QUERY_ID, queryId);
        if (!TextUtils.isEmpty(queryId)) {
            setOpenEndedQueryTs(System.currentTimeMillis());
        }
    }

    public void setOpenEndedQueryTs(long ts) {
        bundle.putLong(KEY_OPEN_ENDED_QUERY_TS, ts);
    }

    /**
     * Replaces any previous server data completely; nothing is merged.
     */
    public synchronized TimelineSession setServerData(final JSONObject dataObject) {
        serverData = new ServerData(dataObject);
        return this;
    }

    public synchronized TimelineSession setTimelineData(final JSONObject dataObject) {
        timelineData = new TimelineData(dataObject);
        return this;
    }

    /**
     * Splits the server JSON into a base URL, an action URI trimmed at "/operations", the action
     * name and a header map.
     */
    public static class ServerData {
        private static final String TAG = ServerData.class.getName();
        private Map<String, String> headers;
        private String action;
        private String actionUri;
        private String initialActionUri;
        private String xLogin;

        private String serverBaseUrl;
        private static final String FIELD_BASE_URL = "baseUrl";
        private static final String FIELD_ACTION_URI = "actionURI";
        private static final String FIELD_HEADERS = "headers";

        public ServerData(final JSONObject dataObject) {
            try {
                serverBaseUrl = dataObject.optString(FIELD_BASE_URL, "");
                actionUri = dataObject.optString(FIELD_ACTION_URI, "");
                // Keeps the untrimmed URI for getActionURI before actionUri is shortened below.
                initialActionUri = new String(actionUri);
                int actionIndex = actionUri.indexOf("action=");
                // Takes everything after the first "action="; for "x/operations?action=get" the
                // action is "get".
                action = actionIndex >= 0 ? actionUri.substring(actionIndex + 7) : "";
                int operationsIndex = actionUri.indexOf("/operations");
                if (operationsIndex >= 0) {
                    // Cuts at "/operations", so "x/operations?action=get" becomes "x";
                    // getOperationsUrl and getUpdatesUrl append their own suffix.
                    actionUri = actionUri.substring(0, operationsIndex);
                }
                // The headers value is a JSON object encoded as a string. When it is missing or
                // empty, headers stays null.
                String headersString = dataObject.optString(FIELD_HEADERS, "");
                headers = parseHeaders(headersString);
            } catch (JSONException e) {
                if (doLog) Log.w(TAG, "Could not parse server data: " + e, e);
            }
        }

        /**
         * Every listed header key is required: getString throws JSONException on a missing key,
         * the constructor catches it, and xLogin is then never set.
         */
        private Map<String, String> parseHeaders(final String response) throws JSONException {
            if (TextUtils.isEmpty(response)) {
                return null;
            }

            JSONObject jsonObject = new JSONObject(response);
            headers = new HashMap<>();
            headers.put("Content-Type", jsonObject.getString("Content-Type"));

            headers.put("X-appKey", jsonObject.getString("X-appKey"));
            headers.put("X-appVersion", jsonObject.getString("X-appVersion"));
            headers.put("X-clientType", jsonObject.getString("X-clientType"));
            headers.put("X-format", jsonObject.getString("X-format"));
            headers.put("X-locale", jsonObject.getString("X-locale"));
            headers.put("X-login", jsonObject.getString("X-login"));
            headers.put("X-version", jsonObject.getString("X-version"));
            headers.put("X-token", jsonObject.getString("X-token"));
            xLogin = jsonObject.getString("X-login");
            return headers;
        }

        public String getAction() {
            return action;
        }

        public String getActionUri() {
            return actionUri;
        }

        public String getBaseUrl() {
            return serverBaseUrl;
        }

        public Map<String, String> getHeaders() {
            return headers;
        }

        public String getInitialActionUri() {
            return initialActionUri;
        }

        public String getxLogin() {
            return xLogin;
        }
    }

    /**
     * Holds the timeline's selection, time range, site, locale, time zone and retention settings,
     * read once from JSON.
     */
    public static class TimelineData {
        private String partner;
        private String locale;
        private long endTs;
        private long startTs;
        private String site;
        private int currentCameraIndex;
        private long currentEventTS;
        private long siteTimeZoneOffset;
        private String tz;
        private int retentionDays;

        private static final String FIELD_CAMERA_INDEX = "selectedCameraIndex";
        private static final String FIELD_SELECTED_EVENT_TS = "selectedEventTs";
        private static final String FIELD_START_TS = "startTs";
        private static final String FIELD_END_TS = "endTs";
        private static final String FIELD_TIMEZONE_OFFSET = "siteTimeZoneOffsetMillis";
        private static final String FIELD_TZ = "timeZoneIdentifier";
        private static final String FIELD_SITE = "site";
        private static final String FIELD_PARTNER = "partner";
        private static final String FIELD_LOCALE = "locale";
        private static final String FIELD_RETENTION_DAYS = "retentionDays";

        /**
         * The five required fields are read first with getInt and getLong. A missing one throws
         * before the optional fields are read, so locale, partner, site and tz stay null and
         * retentionDays stays 0 instead of taking their defaults.
         */
        public TimelineData(final JSONObject dataObject) {
            try {
                currentCameraIndex = dataObject.getInt(FIELD_CAMERA_INDEX);
                currentEventTS = dataObject.getLong(FIELD_SELECTED_EVENT_TS);
                siteTimeZoneOffset = dataObject.getLong(FIELD_TIMEZONE_OFFSET);
                startTs = dataObject.getLong(FIELD_START_TS);
                endTs = dataObject.getLong(FIELD_END_TS);
                retentionDays = dataObject.optInt(FIELD_RETENTION_DAYS, NUMBER_OF_DAYS);
                locale = dataObject.optString(FIELD_LOCALE, "en_US");
                partner = dataObject.optString(FIELD_PARTNER, "");
                site = dataObject.optString(FIELD_SITE, "");
                tz = dataObject.optString(FIELD_TZ, "US/Pacific");
            } catch (JSONException e) {
                if (doLog) e.printStackTrace();
            }
        }

        public int getCurrentCameraIndex() {
            return this.currentCameraIndex;
        }

        public long getCurrentEventTS() {
            return this.currentEventTS;
        }

        public long getEndTs() {
            return endTs;
        }

        /**
         * "en_us" gives Locale("en", "US"). A value without an underscore, such as "en", or a null
         * locale (whose exception is caught) falls back to Locale.US.
         */
        public Locale getLocale() {
            Locale l = Locale.US;
            try {
                String[] array = locale.split("_");
                if (array.length > 1) {
                    l = new Locale(array[0], array[1].toUpperCase());
                }
            } catch (Exception ignored) {
            }
            return l;
        }

        public String getLocaleString() {
            return locale;
        }

        public String getPartner() {
            return partner;
        }

        public int getRetentionDays() {
            return retentionDays;
        }

        public String getSite() {
            return site;
        }

        public long getSiteTimeZoneOffset() {
            return siteTimeZoneOffset;
        }

        /**
         * The width counts the minus sign, so negative hours get three characters. For example,
         * -28800000 gives "GMT-08:00", and 19800000 gives hours 5 and minutes 30, producing
         * "GMT05:30" with no plus sign.
         */
        public String getSiteTimeZoneOffsetAsGmt() {
            int minutes = (int) Math.abs(((siteTimeZoneOffset % 3600000) * 60 / 3600000));
            int hours = (int) ((siteTimeZoneOffset / 3600000));
            int num = hours < 0 ? 3 : 2;
            return String.format("GMT%0" + num + "d:%02d", hours, minutes);
        }

        public long getStartTs() {
            return startTs;
        }

        public String getTz() {
            return tz;
        }

    }
}
