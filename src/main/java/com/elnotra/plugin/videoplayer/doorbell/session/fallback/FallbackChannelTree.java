/*
 * Cursor over a FallbackChannel chain that starts at the root and moves one link per fallback()
 * call.
 */
package com.elnotra.plugin.videoplayer.doorbell.session.fallback;

public class FallbackChannelTree {
    private FallbackChannel mRoot;
    private FallbackChannel mCurrentChannel;

    public FallbackChannelTree(FallbackChannel rootChannel) {
        mRoot = rootChannel;
        mCurrentChannel = mRoot;
    }

    /**
     * Returns null once the last channel has been passed, and the current channel is then null as
     * well.
     */
    public FallbackChannel fallback() {
        mCurrentChannel = mCurrentChannel.getFallback();
        return mCurrentChannel;
    }

    public FallbackChannel getCurrentFallbackChannel() {
        return mCurrentChannel;
    }

    @Override
    public String toString() {
        return "FallbackChannelTree{" +
                "mCurrentChannel=" + mCurrentChannel +
                '}';
    }
}
