/*
 * Pushes a camera model into the timeline session. The first argument is cast to Camera, the
 * session builds its camera map from it, and ACTION_CAMERA_DATA_PARSED is broadcast locally. A
 * null camera does nothing. A null context skips only the broadcast, which is the case when the
 * object was built from a DataAccess.
 */
package com.elnotra.plugin.videoplayer.dataaccess.sync;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elnotra.plugin.videoplayer.dataaccess.DataAccess;
import com.elnotra.plugin.videoplayer.network.TimelineSession;
import com.elnotra.plugin.videoplayer.network.model.cameragroup.Camera;

public class CameraSynchronizer extends DataSynchronizer {

    private static final String TAG = CameraSynchronizer.class.getName();
    public static final String ACTION_CAMERA_DATA_PARSED =
            "com.elnotra.plugin.videoplayer.network.request.ACTION_CAMERA_DATA_PARSED";
    public static final String ACTION_CAMERA_AUDIO_DATA_PARSED =
            "com.elnotra.plugin.videoplayer.network.request.ACTION_CAMERA_AUDIO_DATA_PARSED";

    private static final int INDEX_CAMERA_MODEL = 0;

    public CameraSynchronizer(Context context) {

        super(context);
    }

    public CameraSynchronizer(DataAccess dataAccess) {

        super(dataAccess);
    }

    @Override
    public void sync(Object...objects) throws Exception {

        // An empty argument array throws ArrayIndexOutOfBoundsException, and a first argument that
        // is not a Camera throws ClassCastException; either one propagates out of sync.
        Camera camera = (Camera)objects[INDEX_CAMERA_MODEL];

        if(camera != null) {
            TimelineSession.getInstance().generateCameraMap(camera);
            Intent intent = new Intent(ACTION_CAMERA_DATA_PARSED);
            if(context != null) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }
    }
}
