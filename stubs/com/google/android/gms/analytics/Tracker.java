/*
 * Stand-in for Google Analytics v4 com.google.android.gms.analytics.Tracker: instead of sending
 * hits to the analytics server it records them (with the tracker's own parameters) in order.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

  private final Map<String, String> params = new HashMap<>();
  private final List<Map<String, String>> hits = new ArrayList<>();
  private boolean exceptionReporting;
  private boolean autoActivityTracking;
  private boolean advertisingIdCollection;

  Tracker(String trackingId) {
    params.put("&tid", trackingId);
  }

  public synchronized void send(Map<String, String> hit) {
    Map<String, String> sent = new HashMap<>(params);
    sent.putAll(hit);
    hits.add(Collections.unmodifiableMap(sent));
  }

  public void setScreenName(String screenName) {
    params.put("&cd", screenName);
  }

  public void enableExceptionReporting(boolean enable) {
    exceptionReporting = enable;
  }

  public void enableAutoActivityTracking(boolean enable) {
    autoActivityTracking = enable;
  }

  public void enableAdvertisingIdCollection(boolean enable) {
    advertisingIdCollection = enable;
  }

  /**
   * The hits sent so far, oldest first.
   */
  public synchronized List<Map<String, String>> getHits() {
    return new ArrayList<>(hits);
  }
}
