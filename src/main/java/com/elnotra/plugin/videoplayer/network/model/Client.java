/*
 * Holds a camera and a completion flag that Gson reads from the "camera" and "complete" JSON keys.
 * The object can be passed between Android components as a Parcelable. The camera field is tagged
 * with the Synchronizer key KEY_CAMERA.
 */
package com.elnotra.plugin.videoplayer.network.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.elnotra.plugin.videoplayer.network.model.cameragroup.Camera;
import com.elnotra.plugin.videoplayer.network.sync.Synchronizer;

public class Client implements Parcelable {
    public static final Parcelable.Creator<Client> CREATOR = new Parcelable.Creator<Client>() {
        @Override
        public Client createFromParcel(Parcel source) {
            return new Client(source);
        }

        @Override
        public Client[] newArray(int size) {
            return new Client[size];
        }
    };
    public static final String KEY_CAMERA = "client.camera";
    @SerializedName("camera")
    @Synchronizer(key = KEY_CAMERA)
    private Camera camera;

    @SerializedName("complete")
    private boolean complete;

    public Client() {
    }

    /**
     * The read order must match writeToParcel: the camera first, then one byte for complete.
     * Changing one side without the other corrupts unparceling.
     */
    protected Client(Parcel in) {
        this.camera = in.readParcelable(Camera.class.getClassLoader());
        this.complete = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Camera getCamera() {
        return camera;
    }

    public boolean isComplete() {
        return complete;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.camera, flags);
        // The boolean is stored as a byte of 1 or 0, and the constructor reads any nonzero byte as
        // true.
        dest.writeByte(this.complete ? (byte) 1 : (byte) 0);
    }
}
