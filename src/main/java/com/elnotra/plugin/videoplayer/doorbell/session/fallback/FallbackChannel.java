/*
 * Node in a singly linked chain of stream options, each pointing to the option to try next; the
 * option is fixed at construction while the link can change.
 */
package com.elnotra.plugin.videoplayer.doorbell.session.fallback;

import com.elnotra.plugin.videoplayer.network.model.cameragroup.Option;

public class FallbackChannel {
    private final Option mOption;
    private FallbackChannel mFallback;

    public FallbackChannel(Option option) {
        mOption = option;
    }

    public FallbackChannel getFallback() {
        return mFallback;
    }

    /**
     * Returns the new next node, not this, so a.setFallback(b).setFallback(c) builds a, then b,
     * then c.
     */
    public FallbackChannel setFallback(FallbackChannel fallback) {
        mFallback = fallback;
        return mFallback;
    }

    public Option getOption() {
        return mOption;
    }

    @Override
    public String toString() {
        return "FallbackChannel{" +
                "mOption=" + mOption +
                '}';
    }
}
