/*
 * Callback that receives each typed Response a request produces.
 */
package com.elnotra.plugin.videoplayer.network;

public interface DataListener<T> {

    public void onDataReceived(Response<T> t);
}
