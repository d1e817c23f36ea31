package com.elnotra.nga.mobile.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Central entry point for analytics tracking. Events are cached until the engine is initialized.
 */
public enum IcAnalytics implements EventCache {
    INSTANCE;

    public static final String BLACKLIST_KEY_CATEGORY = "blacklist_category";
    public static final String BLACKLIST_KEY_ACTION = "blacklist_action";
    public static final String BLACKLIST_KEY_LABEL = "blacklist_label";
    public static final String BLACKLIST_KEY_VALUE = "blacklist_value";
    public static final String BLACKLIST_KEY_SCREEN = "blacklist_screen";
    public static final String BLACKLIST_KEY_EXCEPTION = "blacklist_non_fatal_exception";

    /**
     * A value equal to this is treated as absent, so it can never be sent as a real event value.
     */
    public static final long NO_VALUE = -1011L;

    /**
     * Helper action intent that can be used to indicate to an AnalyticsReceiver that an event needs
     * to be sent.
     */
    public static final String ACTION_ANALYTICS_EVENT = "com.elnotra.nga.mobile.analytics.IC_ANALYTICS_MESSAGE";

    /**
     * Key indicating analytics type.
     */
    public static final String EXTRA_TYPE = "type";

    /**
     * Analytics event type.
     */
    public static final int TYPE_EVENT = 0;

    /**
     * Analytics screen view type.
     */
    public static final int TYPE_SCREEN = 1;

    /**
     * Analytics exception type.
     */
    public static final int TYPE_EXCEPTION = 2;

    /**
     * Key indicating analytics category.
     */
    public static final String EXTRA_CATEGORY = "category";

    /**
     * Key indicating analytics action.
     */
    public static final String EXTRA_ACTION = "action";

    /**
     * Key indicating analytics label.
     * <seealso>{@link com.google.android.gms.analytics.Tracker#send(Map)}</seealso>
     */
    public static final String EXTRA_LABEL = "label";

    /**
     * Key indicating analytics value.
     * <seealso>{@link com.google.android.gms.analytics.Tracker#send(Map)}</seealso>
     */
    public static final String EXTRA_VALUE = "value";

    /**
     * Key indicating analytics throwable.
     * <seealso>{@link IcAnalytics#exception}</seealso>
     */
    public static final String EXTRA_THROWABLE = "throwable";

    /**
     * Key indicating whether the exception is fatal.
     * <seealso>{@link IcAnalytics#exception}</seealso>
     */
    public static final String EXTRA_IS_FATAL = "is_fatal";

    /**
     * Key indicating analytics screen name.
     * <seealso>{@link IcAnalytics#screenView}</seealso>
     */
    public static final String EXTRA_SCREEN_NAME = "screen_name";

    private BaseAnalyticsEngine engine;

    private BroadcastReceiver receiver;

    private Context context;

    private boolean isReceiverRegistered;

    private boolean isTrackingEnabled = true;

    private List<Runnable> cachedData;

    private static boolean isBlackListingEnabled = true;

    private Map<String, Set<Object>> blackList;

    IcAnalytics() {
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only ACTION_ANALYTICS_EVENT is handled. A missing type or an unknown type is
                // ignored, and any failure while handling is swallowed.
                if (!intent.getAction().equals(ACTION_ANALYTICS_EVENT)) {
                    return;
                }

                try {
                    int analyticsType = intent.getIntExtra(EXTRA_TYPE, -1);
                    if (analyticsType == -1) {
                        return;
                    }

                    switch (analyticsType) {
                        case TYPE_EVENT:
                            handleEventIntent(intent);
                            break;
                        case TYPE_EXCEPTION:
                            handleExceptionIntent(intent);
                            break;
                        case TYPE_SCREEN:
                            handleScreenIntent(intent);
                            break;
                    }
                } catch (Exception e) {
                    // no-op
                }
            }
        };

        // install the default engine
        this.engine = AnalyticsFactory.getEngine(AnalyticsFactory.ENGINE_TYPE.GA);
        // The factory always returns a GAEngine for GA, so engine is non-null here.
        engine.setEventCache(this);
    }

    private Map<String, Set<Object>> getBlackList() {
        if (blackList == null) {
            blackList = new HashMap<>();
        }
        return blackList;
    }

    private void handleEventIntent(Intent intent) {
        String category = intent.getStringExtra(EXTRA_CATEGORY);
        String action = intent.getStringExtra(EXTRA_ACTION);
        String label = intent.getStringExtra(EXTRA_LABEL);
        long value = intent.getLongExtra(EXTRA_VALUE, NO_VALUE);
        event(category, action, label, value);
    }

    private void handleExceptionIntent(Intent intent) {
        Throwable throwable = (Throwable) intent.getSerializableExtra(EXTRA_THROWABLE);
        boolean isFatal = intent.getBooleanExtra(EXTRA_IS_FATAL, false);
        exception(throwable, isFatal);
    }

    private void handleScreenIntent(Intent intent) {
        String screenName = intent.getStringExtra(EXTRA_SCREEN_NAME);
        screenView(screenName);
    }

    /**
     * While disabled or uninitialized, events are queued, not dropped. Otherwise older cached
     * events are flushed first, so order is kept.
     */
    private void handleTask(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        if (!isTrackingEnabled || !engine.isInitialized()) {
            // An engine without a tracker has already cached it through onEventCached.
            if (!getCachedData().contains(runnable)) {
                getCachedData().add(runnable);
            }
        } else {
            engine.sendCachedData();
            engine.dispatch(runnable);
        }
    }

    /**
     * Matching uses equals, so types must match. A long value boxes to Long (add 5L, not 5), and
     * the exception key uses a Boolean.
     */
    private static boolean isBlackListed(Map<String, Set<Object>> blackList, String key, Object value) {
        if (!isBlackListingEnabled || blackList == null || blackList.isEmpty()
                || key == null || value == null) {
            return false;
        }
        Set<Object> values = blackList.get(key);
        if (values == null) {
            return false;
        }

        return values.contains(value);
    }

    private void unregisterReceiver() {
        if (isReceiverRegistered) {
            try {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
                isReceiverRegistered = false;
            } catch (Exception e) {
                // no-op
            }
        }
    }

    /**
     * A repeated value for the same key is stored only once.
     */
    public final IcAnalytics addToBlackList(String key, Object value) {
        Set<Object> values = getBlackList().get(key);
        if (values == null) {
            values = new HashSet<>();
        }
        values.add(value);
        blackList.put(key, values);
        return this;
    }

    /**
     * Cached events and blacklist entries are discarded. The engine keeps this as its cache, so
     * later events queue until init runs again.
     */
    public final IcAnalytics dispose() {
        unregisterReceiver();
        if (cachedData != null)
            this.cachedData.clear();
        if (blackList != null) {
            blackList.clear();
        }
        this.context = null;
        engine.dispose();
        return this;
    }

    /**
     * Enables/disables analytics tracking. While disabled, events are cached.
     *
     * @param enable When false, tracking will stop.
     */
    public final IcAnalytics enable(boolean enable) {
        // Re-enabling does not flush by itself; the queue is sent with the next tracked call.
        this.isTrackingEnabled = enable;
        engine.enable(enable);
        return this;
    }

    public final IcAnalytics event(Bundle bundle) {
        if (isBlackListed(blackList, BLACKLIST_KEY_CATEGORY, bundle.getString(EXTRA_CATEGORY))
                || isBlackListed(blackList, BLACKLIST_KEY_ACTION, bundle.getString(EXTRA_ACTION))
                || isBlackListed(blackList, BLACKLIST_KEY_LABEL, bundle.getString(EXTRA_LABEL))
                || isBlackListed(blackList, BLACKLIST_KEY_VALUE, bundle.get(EXTRA_VALUE))) {
            return this;
        }
        handleTask(engine.event(bundle));
        return this;
    }

    /**
     * Sends an event. The label is only set if not null, the value only if it differs from
     * {@link #NO_VALUE}.
     */
    public final IcAnalytics event(String category, String action, String label, long value) {
        if (isBlackListed(blackList, BLACKLIST_KEY_CATEGORY, category)
                || isBlackListed(blackList, BLACKLIST_KEY_ACTION, action)
                || isBlackListed(blackList, BLACKLIST_KEY_LABEL, label)
                || isBlackListed(blackList, BLACKLIST_KEY_VALUE, value)) {
            return this;
        }

        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_CATEGORY, category);
        bundle.putString(EXTRA_ACTION, action);
        if (label != null) {
            bundle.putString(EXTRA_LABEL, label);
        }
        if (value != NO_VALUE) {
            bundle.putLong(EXTRA_VALUE, value);
        }
        handleTask(engine.event(bundle));
        return this;
    }

    /**
     * Reports an exception.
     *
     * @param throwable throwable to report
     * @param isFatal <code>true</code> if it's marked as a fatal exception,
     *                <code>false</code> otherwise.
     */
    public final IcAnalytics exception(Throwable throwable, boolean isFatal) {
        if (isBlackListed(blackList, BLACKLIST_KEY_EXCEPTION, isFatal)) {
            return this;
        }

        handleTask(engine.exception(throwable, isFatal));
        return this;
    }

    @Override
    public final List<Runnable> getCachedData() {
        if (cachedData == null) {
            cachedData = new ArrayList<>();
        }
        return cachedData;
    }

    public final Object getTracker() {
        return engine.getTracker();
    }

    /**
     * If the {@link AnalyticsFactory} returned a valid {@link BaseAnalyticsEngine}, call this
     * method.
     */
    public final IcAnalytics init(Context context, String id, Object... properties) {
        // Once the engine has a tracker, it flushes the events cached so far.
        engine.init(context, id, properties);
        return this;
    }

    @Override
    public final void onEventCached(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        getCachedData().add(runnable);
    }

    /**
     * Special method that is called to register a broadcast receiver. This is ONLY required if your
     * app makes use of broadcast-intents to send exceptions, screen views & co.
     *
     * @param context Application Context.
     */
    public final IcAnalytics registerReceiver(final Context context) {
        // The application context is kept so unregisterReceiver can use it later. Repeated calls
        // register the receiver only once.
        this.context = context.getApplicationContext();
        if (!isReceiverRegistered) {
            isReceiverRegistered = true;
            final IntentFilter filter = new IntentFilter(ACTION_ANALYTICS_EVENT);
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        }
        return this;
    }

    /**
     * Records a screen view.
     */
    public final IcAnalytics screenView(String screenName) {
        if (isBlackListed(blackList, BLACKLIST_KEY_SCREEN, screenName)) {
            return this;
        }
        handleTask(engine.screenView(screenName));
        return this;
    }

    /**
     * Install a new engine.
     *
     * @param engine engine to use
     */
    public final IcAnalytics setEngine(BaseAnalyticsEngine engine) {
        // The new engine is not initialized here; call init before events are sent. Passing null
        // throws.
        if (this.engine != null) {
            this.engine.setEventCache(null);
        }
        this.engine = engine;
        this.engine.setEventCache(this);
        return this;
    }

    public final IcAnalytics setProperty(String property, Object value) {
        engine.dispatchProperty(property, value);
        return this;
    }

    public final IcAnalytics setTrackerId(String id) {
        this.engine.setTrackerId(id);
        return this;
    }
}
