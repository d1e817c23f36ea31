/*
 * Forwards a client's camera to whichever syncable SynchronizerManager returns for the
 * "client.camera" key, looked up with this object's own context field.
 */
package com.elnotra.plugin.videoplayer.dataaccess.sync;

import android.content.Context;

import com.elnotra.plugin.videoplayer.dataaccess.DataAccess;
import com.elnotra.plugin.videoplayer.network.model.Client;
import com.elnotra.plugin.videoplayer.network.sync.Syncable;
import com.elnotra.plugin.videoplayer.network.sync.SynchronizerManager;

public class ClientSynchronizer extends DataSynchronizer {

    private static final String TAG = ClientSynchronizer.class.getName();
    private static final int INDEX_CLIENT_MODEL = 0;

    /**
     * Hides the inherited context field. Only the Context constructor sets it, so after the
     * DataAccess constructor it is null when passed to getSyncable.
     */
    private Context context;

    public ClientSynchronizer(Context context) {

        super(context);
        this.context = context;
    }

    public ClientSynchronizer(DataAccess dataAccess) {

        super(dataAccess);
    }

    @Override
    public void sync(Object...objects) throws Exception {

        Client client = (Client)objects[INDEX_CLIENT_MODEL];
        Syncable syncable = SynchronizerManager.getInstance().getSyncable("client.camera", context);

        // Without a registered syncable the client is skipped. A null client throws
        // NullPointerException at getCamera.
        if(syncable != null) {
            syncable.sync(client.getCamera());
        }
    }
}
