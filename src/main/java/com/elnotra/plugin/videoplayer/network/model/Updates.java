package com.elnotra.plugin.videoplayer.network.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a batch of Update entries with a timestamp and a count, read from JSON keys "ts",
 * "count" and "update". Parcelable writes the two numbers and then the list, and it reads them
 * back in that order.
 */
public class Updates implements Parcelable {
    public static final Parcelable.Creator<Updates> CREATOR = new Parcelable.Creator<Updates>() {
        @Override
        public Updates createFromParcel(Parcel source) {
            return new Updates(source);
        }

        @Override
        public Updates[] newArray(int size) {
            return new Updates[size];
        }
    };
    @SerializedName("ts")
    private long ts;
    /**
     * count is read from JSON as its own value and is not computed from updateList, so the two can
     * differ.
     */
    @SerializedName("count")
    private int count;

    @SerializedName("update")
    private List<Update> updateList;


    public Updates() {
    }

    protected Updates(Parcel in) {
        this.ts = in.readLong();
        this.count = in.readInt();
        // readList fills an existing list, so the list is created first. The Update class loader
        // lets the list entries rebuild as Update objects. A null list on the writing side comes
        // back as an empty list.
        this.updateList = new ArrayList<Update>();
        in.readList(this.updateList, Update.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getCount() {
        return count;
    }

    public long getTs() {
        return ts;
    }

    public List<Update> getUpdateList() {
        return updateList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.ts);
        dest.writeInt(this.count);
        dest.writeList(this.updateList);
    }
}
