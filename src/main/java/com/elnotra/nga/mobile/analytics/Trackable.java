package com.elnotra.nga.mobile.analytics;

import android.os.Bundle;

import androidx.annotation.Nullable;

interface Trackable {
    /**
     * Dispatches an event. Implementations should just trigger the
     * {@link Runnable#run()} method, no queuing required.
     *
     * @param runnable runnable that needs to be executed
     */
    void dispatch(@Nullable Runnable runnable);

    Runnable event(Bundle bundle);

    Runnable exception(Throwable throwable, boolean isFatal);

    Runnable screenView(String screen);
}
