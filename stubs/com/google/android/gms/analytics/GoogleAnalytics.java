/*
 * Stand-in for Google Analytics v4 (com.google.android.gms.analytics.GoogleAnalytics, not served
 * by Maven Central): one instance per application, handing out Trackers by tracking id.
 */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {

  private static GoogleAnalytics instance;

  private final Context appContext;
  private final Map<String, Tracker> trackers = new HashMap<>();
  private boolean dryRun;

  private GoogleAnalytics(Context appContext) {
    this.appContext = appContext;
  }

  public static synchronized GoogleAnalytics getInstance(Context context) {
    // One instance per application (process).
    if (instance == null || instance.appContext != context.getApplicationContext()) {
      instance = new GoogleAnalytics(context.getApplicationContext());
    }
    return instance;
  }

  public synchronized Tracker newTracker(String trackingId) {
    Tracker tracker = trackers.get(trackingId);
    if (tracker == null) {
      tracker = new Tracker(trackingId);
      trackers.put(trackingId, tracker);
    }
    return tracker;
  }

  public void setDryRun(boolean dryRun) {
    this.dryRun = dryRun;
  }

  public boolean isDryRun() {
    return dryRun;
  }
}
