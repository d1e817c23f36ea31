/*
 * Stand-in for Google Analytics v4 com.google.android.gms.analytics.HitBuilders: each builder
 * makes the parameter map of one hit (type &t, event &ec/&ea/&el/&ev, exception &exd/&exf).
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

  protected static class HitBuilder<T extends HitBuilder<T>> {

    final Map<String, String> map = new HashMap<>();

    @SuppressWarnings("unchecked")
    public T set(String key, String value) {
      // A null value is dropped here, so its key stays unset; the real HitBuilder stores the key
      // even when the value is null.
      if (value != null) {
        map.put(key, value);
      }
      return (T) this;
    }

    public Map<String, String> build() {
      return new HashMap<>(map);
    }
  }

  public static class EventBuilder extends HitBuilder<EventBuilder> {

    public EventBuilder(String category, String action) {
      set("&t", "event");
      set("&ec", category);
      set("&ea", action);
    }

    public EventBuilder setLabel(String label) {
      return set("&el", label);
    }

    public EventBuilder setValue(long value) {
      return set("&ev", Long.toString(value));
    }
  }

  public static class ExceptionBuilder extends HitBuilder<ExceptionBuilder> {

    public ExceptionBuilder() {
      set("&t", "exception");
    }

    public ExceptionBuilder setDescription(String description) {
      return set("&exd", description);
    }

    public ExceptionBuilder setFatal(boolean fatal) {
      return set("&exf", fatal ? "1" : "0");
    }
  }

  public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {

    public ScreenViewBuilder() {
      set("&t", "screenview");
    }
  }
}
