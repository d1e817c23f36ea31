/*
 * Holds the state that analytics engines share: an application context, an event cache and an
 * initialized flag. init clears earlier state and stores the application context but leaves the
 * flag false. A subclass sets the flag once its tracker exists, and only then do dispatch and
 * sendCachedData run anything. sendCachedData replays the cached Runnables in order and empties
 * the cache afterwards.
 */
package com.elnotra.nga.mobile.analytics;

import android.content.Context;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;

import com.elnotra.nga.mobile.log.NgaLog;

import java.util.Collections;
import java.util.List;

abstract class BaseAnalyticsEngine<T> implements AnalyticsEngine<T> {

    private static final String TAG = BaseAnalyticsEngine.class.getName();

    protected Context context;

    private EventCache eventCache;

    /**
     * Starts false and is reset by dispose, so dispatch drops runnables until a subclass calls
     * setInitialized(true).
     */
    private boolean isInitialized;

    @Override
    public void dispatch(@Nullable Runnable runnable) {
        if (isInitialized && runnable != null) {
            runnable.run();
        }
    }

    /**
     * Free resources, state is reset.
     */
    @Override
    public AnalyticsEngine dispose() {
        this.isInitialized = false;
        this.context = null;
        return this;
    }

    protected EventCache getEventCache() {
        return eventCache;
    }

    /**
     * If the {@link AnalyticsFactory} returned a valid {@link BaseAnalyticsEngine}, call this
     * method to scope down to a certain tracking id. Resets the previous state first.
     */
    @CallSuper
    @Override
    public AnalyticsEngine init(Context context, String id, Object... properties) {
        dispose();
        this.context = context.getApplicationContext();
        return this;
    }

    protected boolean isInitialized() {
        return isInitialized;
    }

    public void sendCachedData() {
        if (!isInitialized) {
            return;
        }
        // Requires setEventCache to have been called first; with a null cache this line throws.
        List<Runnable> cachedData = eventCache.getCachedData();
        if (cachedData == null || cachedData.isEmpty()) {
            return;
        }

        try {
            // If any runnable throws, the loop stops and the cache is kept, so the whole list runs
            // again next time, including entries already sent.
            for (Runnable runnable : Collections.unmodifiableList(cachedData)) {
                runnable.run();
            }
            // only empty the cache once all cached events were sent
            eventCache.getCachedData().clear();
        } catch (Exception e) {
            NgaLog.w(TAG, "Could not send cached data ", e);
        }
    }

    @Override
    public AnalyticsEngine setEventCache(EventCache eventCache) {
        this.eventCache = eventCache;
        return this;
    }

    protected void setInitialized(boolean isInitialized) {
        this.isInitialized = isInitialized;
    }
}
