/*
 * Stand-in for the push SDK's com.urbanairship.UAirship (takeOff, shared, getPushManager): no push
 * cloud is reachable here, so a push arrives through PushManager.deliverPush.
 */
package com.urbanairship;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.urbanairship.push.PushManager;

public class UAirship {

  private static UAirship sharedAirship;

  private final Application application;
  private final PushManager pushManager;

  public interface OnReadyCallback {
    void onAirshipReady(UAirship airship);
  }

  private UAirship(Application application) {
    this.application = application;
    this.pushManager = new PushManager(application);
  }

  /**
   * Creates the shared instance at once and tells the callback on the main thread, once the
   * caller's own start-up has run.
   */
  public static synchronized void takeOff(Application application, final OnReadyCallback readyCallback) {
    // One instance per application (process); a second takeOff of the same one keeps it.
    if (sharedAirship == null || sharedAirship.application != application) {
      sharedAirship = new UAirship(application);
    }
    final UAirship airship = sharedAirship;
    if (readyCallback != null) {
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          readyCallback.onAirshipReady(airship);
        }
      });
    }
  }

  public static synchronized UAirship shared() {
    if (sharedAirship == null) {
      throw new IllegalStateException("Take off must be called before shared()");
    }
    return sharedAirship;
  }

  public PushManager getPushManager() {
    return pushManager;
  }

  public Application getApplication() {
    return application;
  }
}
