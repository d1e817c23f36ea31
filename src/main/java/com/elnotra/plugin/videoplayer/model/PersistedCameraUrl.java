/*
 * Caches camera URLs in the "ngaTouchScreen" shared preferences, keyed by camera id and the site
 * of the current TimelineSession, and gives each entry a ten-minute lifetime. persistUrl stamps
 * the expiry and writes an entry only when the key is absent, getPersistedUrl returns it while
 * still valid and deletes it once expired, and removeUrl and clearAllExpiredPersistedUrls delete
 * entries explicitly. Reads, writes and single removals do nothing when no site is available from
 * the session, and each change is saved at once with commit. The stored value is the CameraUrl's
 * toString form, rebuilt with CameraUrl's String constructor.
 */
package com.elnotra.plugin.videoplayer.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.elnotra.plugin.videoplayer.network.TimelineSession;

import java.util.Map;

public class PersistedCameraUrl {
    /**
     * 10 * 60 * 1000 = 600000 milliseconds, added to the current time when an entry is first
     * persisted.
     */
    public static final long URL_VALIDITY = 10 * 60 * 1000L; // url will be valid for 10 minutes.
    public static final String SHARED_PREFS = "ngaTouchScreen";
    private static final String TAG = PersistedCameraUrl.class.getCanonicalName();
    /**
     * Every cache key starts with this marker, which is how clearAllExpiredPersistedUrls tells
     * cache entries apart from other keys in the same preferences file.
     */
    private static String cameraUrlDelimiter = "||##";

    private final CameraUrl cameraUrl;
    /**
     * Copied once from TimelineSession.doLog when this class initializes, and gates only the
     * stack-trace printing in the catch blocks.
     */
    public static boolean doLog = TimelineSession.doLog;

    public PersistedCameraUrl(CameraUrl cameraUrl) {
        this.cameraUrl = cameraUrl;
    }

    /**
     * Scans the whole preferences file regardless of site, so expired entries for every site are
     * removed.
     */
    public static void clearAllExpiredPersistedUrls(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        Map<String, ?> allEntries = prefs.getAll();
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            // Each entry has its own try, so a value that fails to parse is skipped and the scan
            // goes on with the next key.
            try {
                //just process cameraURL key
                if (entry.getKey().startsWith(cameraUrlDelimiter)) {
                    String cameraURL = entry.getValue().toString();
                    CameraUrl url = new CameraUrl(cameraURL);
                    // An entry counts as expired once the current time reaches its validity stamp,
                    // the same boundary getPersistedUrl uses.
                    if (System.currentTimeMillis() >= url.getURLValidity()) {
                        editor.remove(entry.getKey());
                        editor.commit();
                    }
                }
            } catch (Exception e) {
                if (doLog) e.printStackTrace();
            }
        }
    }

    /**
     * For id "cam1" and site "s9" this gives "||##cam1||##s9".
     */
    private static String generateCameraUrlKey(String id, String site) {
        return cameraUrlDelimiter + id + cameraUrlDelimiter + site;
    }

    /**
     * Returns null when no site is known, no entry exists, the entry is expired or parsing fails;
     * an expired entry is also deleted so the next call sees none.
     */
    public static PersistedCameraUrl getPersistedUrl(Context ctx, String id) {
        SharedPreferences prefs = ctx.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);

        String site = getSite();

        if (!TextUtils.isEmpty(site)) {
            try {
                String cameraURL = prefs.getString(generateCameraUrlKey(id, site), "");
                if (cameraURL != null && cameraURL.length() > 0) {
                    CameraUrl url = new CameraUrl(cameraURL);
                    if (System.currentTimeMillis() < url.getURLValidity()) {
                        return new PersistedCameraUrl(url);
                    } else {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.remove(generateCameraUrlKey(id, site));
                        editor.commit();
                    }
                }
            } catch (Exception e) {
                if (doLog) e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Returns null when there is no session instance or it holds no timeline data, which makes
     * every caller skip its storage work.
     */
    private static String getSite() {
        return TimelineSession.getInstance() != null && TimelineSession.getInstance().getTimelineData() != null ? TimelineSession.getInstance().getTimelineData().getSite() : null;
    }

    /**
     * Stamps the validity on the passed CameraUrl itself before storing it, so the caller's object
     * carries the new expiry afterwards.
     */
    public static void persistUrl(Context ctx, CameraUrl cameraUrl) {
        String site = getSite();

        if (!TextUtils.isEmpty(site)) {
            SharedPreferences prefs = ctx.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE); //getPreferences
            SharedPreferences.Editor editor = prefs.edit(); //edit preference

            // An existing entry for this id and site is left untouched, so its expiry is not
            // extended; the caller must remove it first to store a fresh one.
            if (!prefs.contains(generateCameraUrlKey(cameraUrl.getId(), site))) {
                cameraUrl.setURLValidity(System.currentTimeMillis() + URL_VALIDITY);

                editor.putString(generateCameraUrlKey(cameraUrl.getId(), site), cameraUrl.toString());
                editor.commit();
                if (doLog)
                    new StringBuilder("==>Persisting cameraURL: Shared Pref:").append(cameraUrl.getId())
                            .append(cameraUrl.getUrl()).append(cameraUrlDelimiter)
                            .append(cameraUrl.getChannel()).append(cameraUrlDelimiter)
                            .append(cameraUrl.getUser()).append(cameraUrlDelimiter)
                            .append(cameraUrl.getPwd()).append(cameraUrlDelimiter)
                            .append(System.currentTimeMillis()).append(cameraUrlDelimiter)
                            .append(Integer.toString(cameraUrl.getOrdinalNumber())).append(cameraUrlDelimiter)
                            .append(cameraUrl.getStatusTxt());
            } else {
                if (doLog)
                    new StringBuilder("==>Not Persisting cameraURL: Shared Pref:").append(cameraUrl.getId())
                            .append(cameraUrl.getUrl()).append(cameraUrlDelimiter)
                            .append(cameraUrl.getChannel()).append(cameraUrlDelimiter)
                            .append(cameraUrl.getUser()).append(cameraUrlDelimiter)
                            .append(cameraUrl.getPwd()).append(cameraUrlDelimiter)
                            .append(System.currentTimeMillis()).append(cameraUrlDelimiter)
                            .append(cameraUrl.getOrdinalNumber()).append(cameraUrlDelimiter)
                            .append(cameraUrl.getStatusTxt());
            }
        }
    }

    /**
     * Deletes only the entry for the current site; entries stored under other sites for the same
     * id stay.
     */
    public static void removeUrl(Context ctx, String id) {
        String site = getSite();
        if (!TextUtils.isEmpty(site)) {
            SharedPreferences prefs = ctx.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(generateCameraUrlKey(id, site));
            editor.commit();
        }
    }

    public CameraUrl getCameraUrl() {
        return cameraUrl;
    }
}
