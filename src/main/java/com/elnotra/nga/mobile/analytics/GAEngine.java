/*
 * Turns Google Analytics events, exceptions, screen views and properties into Runnables that send
 * hits through a Tracker. Each Runnable goes through handleTask, which hands it to the event cache
 * while there is no tracker. Once a tracker exists, handleTask flushes the cache instead.
 * initTracker creates the tracker from init or setTrackerId, marks the engine initialized and
 * replays the cached work. The caller runs the returned Runnables, except in dispatchProperty,
 * which runs its own Runnable when a tracker exists.
 */
package com.elnotra.nga.mobile.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

public class GAEngine extends BaseAnalyticsEngine<Tracker> {

    public static final String PROPERTY_DRY_RUN = "dryRun";
    public static final String PROPERTY_ENABLE_ADVERTISING = "enableAdvertising";
    public static final String PROPERTY_ENABLE_AUTO_ACTIVITY_TRACKING = "autoActivityTracking";

    private Tracker tracker;

    private void handleTask(Runnable runnable) {
        // With a tracker, the given runnable is not run here; the caller runs it after the flush.
        if (tracker != null) {
            // check if we have cached anything in the meantime and send it
            sendCachedData();
        } else {
            getEventCache().onEventCached(runnable);
        }
    }

    private void initTracker(String id) {
        // Does nothing without a context, which init sets, or without an id, so setTrackerId
        // before init leaves the engine uninitialized.
        if (context != null && id != null) {
            tracker = GoogleAnalytics.getInstance(context).newTracker(id);
            tracker.enableExceptionReporting(true);
            // make sure to indicate that we have initialized the engine
            setInitialized(true);
            // send any cached data
            sendCachedData();
        }
    }

    @Override
    public AnalyticsEngine dispatchProperty(String key, Object value) {
        Runnable runnable = null;
        // An unknown key leaves runnable null, so no property is set; a null key throws here,
        // because a switch on a String calls hashCode.
        switch (key) {
            case PROPERTY_ENABLE_AUTO_ACTIVITY_TRACKING:
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        // value must be a Boolean; anything else throws a ClassCastException when
                        // the runnable runs.
                        tracker.enableAutoActivityTracking((Boolean) value);
                    }
                };
                break;
            case PROPERTY_ENABLE_ADVERTISING:
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        tracker.enableAdvertisingIdCollection((Boolean) value);
                    }
                };
                break;
            case PROPERTY_DRY_RUN:
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        GoogleAnalytics.getInstance(context).setDryRun((Boolean) value);
                    }
                };
                break;
        }
        handleTask(runnable);
        // Before a tracker exists, the property waits in the cache and runs during initTracker's
        // replay.
        if (tracker != null && runnable != null) {
            runnable.run();
        }
        return this;
    }

    @Override
    public GAEngine dispose() {
        // Clearing tracker makes later handleTask calls cache their work again.
        this.tracker = null;
        super.dispose();
        return this;
    }

    @Override
    public GAEngine enable(boolean enable) {
        // TODO not implemented yet
        return this;
    }

    @Override
    public Runnable event(final Bundle bundle) {
        if (bundle == null) {
            return null;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder(bundle
                        .getString(KEY_CATEGORY), bundle.getString(KEY_ACTION));
                if (bundle.getString(KEY_LABEL) != null) {
                    builder.setLabel(bundle.getString(KEY_LABEL));
                }

                // Using NO_VALUE as the default tells an absent value apart from a real 0; a value
                // equal to NO_VALUE is never sent.
                if (bundle.getLong(KEY_VALUE, IcAnalytics.NO_VALUE) != IcAnalytics.NO_VALUE) {
                    builder.setValue(bundle.getLong(KEY_VALUE));
                }
                // tracker is read when the runnable runs, not when it is built, so a cached
                // runnable uses whichever tracker exists at replay.
                tracker.send(builder.build());
            }
        };

        handleTask(runnable);
        return runnable;
    }

    @Override
    public Runnable exception(final Throwable throwable, final boolean isFatal) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                StandardExceptionParser exceptionParser = new StandardExceptionParser(context, null);
                tracker.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(exceptionParser
                                .getDescription(Thread.currentThread().getName(), throwable))
                        .setFatal(isFatal)
                        .build());
            }
        };

        handleTask(runnable);
        return runnable;
    }

    @Override
    public Tracker getTracker() {
        return tracker;
    }

    @Override
    public GAEngine init(Context context, String id, Object... properties) {
        // super.init calls dispose, which this class overrides to clear tracker, so a new tracker
        // is always created.
        super.init(context, id, properties);

        initTracker(id);

        return this;
    }

    @Override
    public Runnable screenView(final String screenName) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                tracker.setScreenName(screenName);
                tracker.send(new HitBuilders.ScreenViewBuilder().build());
            }
        };

        handleTask(runnable);
        return runnable;
    }

    @Override
    public GAEngine setTrackerId(final String id) {
        initTracker(id);
        return this;
    }
}
