package com.elnotra.plugin.videoplayer.network.sync;

/**
 * Interface to be used to implement a sync class. The class is matched to a field through the {@link Synchronizer} annotation.<br/>
 * The class must provide a public constructor with a {@link android.content.Context} as parameter.
 */
public interface Syncable {

    /**
     * Arguments are whatever the caller passes, and any exception goes back to the caller.
     */
    void sync(Object... param) throws Exception;

}
