/*
 * Request engine whose submit returns an id for get and cancel, or feeds a DataListener.
 */
package com.elnotra.plugin.videoplayer.network;

import java.util.concurrent.Future;

public interface Core<T> {

    void cancel(String requestId);

    void dispose(boolean force);

    Future<T> get(String requestId);

    String submit(Request r);

    void submit(Request r, DataListener<T> listener);
}
