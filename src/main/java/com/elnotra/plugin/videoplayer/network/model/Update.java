/*
 * Holds one update entry: a Data payload, a timestamp and a type string. The public constants name
 * the type values replace object, merge, replace all, sound and replace item. Parcelable
 * round-trips data, ts and type in that order.
 */
package com.elnotra.plugin.videoplayer.network.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Update implements Parcelable {
    public static final String TYPE_REPLACE = "replaceobject";
    public static final String TYPE_MERGE = "merge";
    public static final String TYPE_REPLACE_ALL = "replaceall";
    public static final String TYPE_SOUND = "sound";
    public static final String TYPE_REPLACE_ITEM = "replaceitem";
    public static final Parcelable.Creator<Update> CREATOR = new Parcelable.Creator<Update>() {
        @Override
        public Update createFromParcel(Parcel source) {
            return new Update(source);
        }

        @Override
        public Update[] newArray(int size) {
            return new Update[size];
        }
    };
    /**
     * Data holds the client, history events and operations carried by this update.
     */
    @SerializedName("data")
    private Data data;

    @SerializedName("ts")
    private long ts;

    @SerializedName("type")
    private String type;

    public Update() {
    }

    /**
     * The order must mirror writeToParcel: data first, then ts, then type.
     */
    protected Update(Parcel in) {
        this.data = in.readParcelable(Data.class.getClassLoader());
        this.ts = in.readLong();
        this.type = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Data getData() {
        return data;
    }

    public long getTs() {
        return ts;
    }

    public String getType() {
        return type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.data, flags);
        dest.writeLong(this.ts);
        dest.writeString(this.type);
    }
}
