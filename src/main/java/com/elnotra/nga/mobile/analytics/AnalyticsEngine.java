package com.elnotra.nga.mobile.analytics;

import android.content.Context;

import androidx.annotation.NonNull;

interface AnalyticsEngine<T> extends Trackable {

    /**
     * Bundle keys read by engine runnables. They equal IcAnalytics' EXTRA_ names, so bundles built
     * there are read as-is.
     */
    String KEY_CATEGORY = "category";
    String KEY_ACTION = "action";
    String KEY_LABEL = "label";
    String KEY_VALUE = "value";

    /**
     * Initialize with a certain tracking ID.
     *
     * @param id the id to track the app at.
     * @param properties A set of properties/keys that the analytics engine can handle.
     */
    AnalyticsEngine init(@NonNull Context context, String id, Object... properties);

    /**
     * @param id tracking id to use
     */
    AnalyticsEngine setTrackerId(String id);

    AnalyticsEngine setEventCache(EventCache eventCache);

    AnalyticsEngine dispatchProperty(String key, Object value);

    /**
     * Free resources, reset state
     */
    AnalyticsEngine dispose();

    AnalyticsEngine enable(boolean enable);

    /**
     * The underlying tracker object; GAEngine returns null until initialized.
     */
    T getTracker();
}
