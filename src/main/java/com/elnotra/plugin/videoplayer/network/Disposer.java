/*
 * Cancels all pending work, or one request by its id.
 */
package com.elnotra.plugin.videoplayer.network;

public interface Disposer {

    void cancel();
    void cancel(String requestId);
}
