package com.elnotra.nga.mobile.analytics;

import androidx.annotation.Nullable;

/**
 * Return an {@link AnalyticsEngine}
 *
 */
public class AnalyticsFactory {
    public enum ENGINE_TYPE {
        GA
        // add more if necessary
    }

    /**
     * Gets a new {@link BaseAnalyticsEngine} depending on the {@link ENGINE_TYPE}. Will return
     * null if type is not handled.
     */
    @Nullable
    public static BaseAnalyticsEngine getEngine(ENGINE_TYPE type) {
        // A null type throws NullPointerException here. default is reached only by constants that
        // have no case.
        switch (type) {
            case GA:
                return new GAEngine();
            default:
                return null;
        }
    }
}
