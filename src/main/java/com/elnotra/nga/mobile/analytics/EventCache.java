/*
 * Holds deferred Runnables that an engine adds to and later replays.
 */
package com.elnotra.nga.mobile.analytics;

import java.util.List;

interface EventCache {
    List<Runnable> getCachedData();
    void onEventCached(Runnable runnable);
}
