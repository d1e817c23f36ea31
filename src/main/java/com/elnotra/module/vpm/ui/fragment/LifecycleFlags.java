package com.elnotra.module.vpm.ui.fragment;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

/**
 * appStarted is true between ON_START and ON_STOP of the observed lifecycle. paused changes only
 * through setPaused, which the surface callbacks call: true once the surface exists.
 */
class LifecycleFlags implements LifecycleObserver {

    private final static String TAG = LifecycleFlags.class.getSimpleName();

    private boolean paused;
    private boolean appStarted;

    void setPaused(boolean paused) {
        this.paused = paused;
    }

    boolean isAppResumed() {
        return appStarted;
    }

    boolean isSurfaceReady() {
        return paused;
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_STOP)
    public void resetAppStarted() {
        this.appStarted = false;
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_START)
    public void setAppStarted() {
        this.appStarted = true;
    }
}
