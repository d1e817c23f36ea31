/*
 * Gson-mapped group of camera entries with an id, icon and trouble count, parcelable so it can
 * pass between Android components. Entries may arrive under either the "items" or the "cameraList"
 * key, and getItems picks whichever is present.
 */
package com.elnotra.plugin.videoplayer.network.model.cameragroup;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Camera implements Parcelable {
    @SerializedName(value = "items")
    private List<CameraItem> items;
    @SerializedName(value = "numTrouble")
    private int numTrouble;
    @SerializedName(value = "icon")
    private String icon;
    @SerializedName(value = "id")
    private String id;
    @SerializedName(value = "cameraList")
    private List<CameraItem> cameraList;

    public static final Creator<Camera> CREATOR = new Creator<Camera>() {
        @Override
        public Camera createFromParcel(Parcel source) {
            return new Camera(source);
        }

        @Override
        public Camera[] newArray(int size) {
            return new Camera[size];
        }
    };

    public Camera() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them. A null list is written as a -1
     * count and comes back null, so the choice between items and cameraList survives the round
     * trip.
     */
    protected Camera(Parcel in) {
        this.items = in.createTypedArrayList(CameraItem.CREATOR);
        this.cameraList = in.createTypedArrayList(CameraItem.CREATOR);
        this.id = in.readString();
        this.numTrouble = in.readInt();
        this.icon = in.readString();
    }

    public String getId() {
        return id;
    }

    public int getNumTrouble() {
        return numTrouble;
    }

    public List<CameraItem> getItems() {
        // A non-null items wins even when it is empty: JSON with "items": [] and a filled
        // "cameraList" yields an empty list.
        return items != null ? items : cameraList;
    }

    public String getIcon() {
        return icon;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.items);
        dest.writeTypedList(this.cameraList);
        dest.writeString(this.id);
        dest.writeInt(this.numTrouble);
        dest.writeString(this.icon);
    }
}
