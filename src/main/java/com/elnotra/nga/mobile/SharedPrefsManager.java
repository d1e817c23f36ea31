/*
 * Process-wide wrapper around the ngaTouchScreen SharedPreferences file: getInstance builds one
 * lazily with double-checked locking, typed getters pass defaults straight through, and every put
 * commits with apply. loadStrings and persistStrings move STR-prefixed string entries between the
 * file and a JSONObject, the type NgaTouchscreen.setStringBundle takes.
 */
package com.elnotra.nga.mobile;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnotra.nga.mobile.log.NgaLog;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SharedPrefsManager {
  private final static String TAG = SharedPrefsManager.class.getName();
  /**
   * volatile makes the double-checked read in getInstance see a fully built instance.
   */
  private static volatile SharedPrefsManager instance;

  private SharedPreferences prefs;

  public static final String SHARED_PREFS_NAME = "ngaTouchScreen";
  public static final String SHOW_DEBUG = "showDebug";
  public static final String DEBUG_LEVEL = "debugLevel";
  public static final String KEY_ASKED_FOR_OVERLAY_PERMISSION = "overlayPermissionAsked";

  private static final String STRING_PREFIX = "STR";
  public static final String KEY_PUSH_ENABLED = "pushEnabled";
  public static final String KEY_AUTO_PUSH_REGISTERED = "autoPushRegistered";

 private SharedPrefsManager(Context context) {
    // The same file is opened with MODE_PRIVATE by NgaTouchscreen.initSalt.
    prefs = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_MULTI_PROCESS);
  }

  public static void dispose(){
   // The next getInstance call creates a fresh wrapper from whatever context it is given.
   instance = null;
  }

  /**
   * Only the context of the call that creates the instance is used; later contexts are ignored
   * until dispose.
   */
  public static SharedPrefsManager getInstance(Context context){
    if (instance == null){
      synchronized(SharedPrefsManager.class){
        if (instance == null){
          instance = new SharedPrefsManager(context);
        }
      }
    }

    return instance;
  }

  // clear all previous preferences
  public void clear(){
    SharedPreferences.Editor editor = prefs.edit();
    editor.clear();
    // apply writes to disk asynchronously; the in-memory values change at once.
    editor.apply();
  }

  public void putString(String key, String value){
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString(key, value);
    editor.apply();
  }

  public String getString(String key, String defValue){
    return prefs.getString(key, defValue);
  }

  public boolean getBoolean(final String key, final boolean defValue) {
    return prefs.getBoolean(key, defValue);
  }

  public void putBoolean(final String key, final boolean value) {
    final SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean(key, value);
    editor.apply();
  }

  public void putInt(final String key, final int value) {
    final SharedPreferences.Editor editor = prefs.edit();
    editor.putInt(key, value);
    editor.apply();
  }

  public int getInt(final String key, final int defValue) {
    return prefs.getInt(key, defValue);
  }

  public long getLong(final String key, final long defValue) {
    return prefs.getLong(key, defValue);
  }

  public void putLong(final String key, final long value) {
    final SharedPreferences.Editor editor = prefs.edit();
    editor.putLong(key, value);
    editor.apply();
  }

  public void putFloat(final String key, final float value) {
    final SharedPreferences.Editor editor = prefs.edit();
    editor.putFloat(key, value);
    editor.apply();
  }

  public float getFloat(final String key, final float defValue) {
    return prefs.getFloat(key, defValue);
  }

  public Map<String, ?> getAll() {
    return prefs.getAll();
  }

  // returns a JSON representation of all the private STR keys and values
 public JSONObject loadStrings() {
    // Keeps entries whose key starts with STR, for example STR_ALERT_TOAST_CONFIRMEXIT, and skips
    // keys such as showDebug or pushEnabled.
    final Map<String, ?> localKeys = getAll();
    final JSONObject localJObj = new JSONObject();

    for (final Map.Entry<String, ?> localEntry : localKeys.entrySet()) {
      if (localEntry.getKey().startsWith(STRING_PREFIX)) {
        try {
          localJObj.put(localEntry.getKey(), localEntry.getValue());
        } catch (JSONException e) {
          NgaLog.w(TAG, "Could not load persisted string: " + e, e);
        }
      }
    }

    return localJObj;
  }

  // it accepts JSON with STR keys and values and store it locally if possible
  public void persistStrings(final JSONObject STR_BUNDLE) {
    // Each key is stored with its own putString call and apply; keys without the STR prefix are
    // stored too but loadStrings will not return them.
    final Iterator<?> localKeys = STR_BUNDLE.keys();
    String localNextKey = null;
    String localValue = null;

    while (localKeys.hasNext()) {
      localNextKey = (String) localKeys.next();

      try {
        // A value that is not a String throws ClassCastException, is logged and skipped, and the
        // loop goes on with the next key.
        localValue = (String) STR_BUNDLE.get(localNextKey);
        putString(localNextKey, localValue);
      } catch (JSONException e) {
        NgaLog.w(TAG, "Could not retrieve string: " + e, e);
      } catch (ClassCastException e) {
        NgaLog.w(TAG, "The value is not a string: " + e, e);
      }
    }
  }
}
