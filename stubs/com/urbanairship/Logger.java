/*
 * Stand-in for the push SDK's com.urbanairship.Logger: writes to android.util.Log.
 */
package com.urbanairship;

import android.util.Log;

public class Logger {

  private static final String TAG = "UALib";

  public static void warn(String message, Throwable t) {
    Log.w(TAG, message, t);
  }
}
