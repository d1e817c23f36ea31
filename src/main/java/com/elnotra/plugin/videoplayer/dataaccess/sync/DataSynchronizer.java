package com.elnotra.plugin.videoplayer.dataaccess.sync;

import android.content.Context;

import com.elnotra.plugin.videoplayer.dataaccess.DataAccess;
import com.elnotra.plugin.videoplayer.network.sync.Syncable;

/**
 * Each constructor sets only one of context and dataAccess; a subclass may set the other.
 */
public abstract class DataSynchronizer<T> implements Syncable {

    protected DataAccess<T> dataAccess;
    protected Context context;

    public DataSynchronizer(Context context) {

        this.context = context;
    }

    public DataSynchronizer(DataAccess<T> dataAccess) {

        this.dataAccess = dataAccess;
    }
}
