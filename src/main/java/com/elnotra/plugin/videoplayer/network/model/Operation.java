/*
 * Holds one operation record from JSON: an id, a timestamp and a status string, with SUCCESS,
 * FAILED and PENDING as named status values. A PendingOperation holds one of these. Parcelable
 * round-trips the three fields in order. equals and hashCode both use id, ts and status, so they
 * stay consistent.
 */
package com.elnotra.plugin.videoplayer.network.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Operation implements Parcelable {
    public static final String SUCCESS = "success";
    public static final String FAILED = "failed";
    public static final String PENDING = "pending";
    public static final Parcelable.Creator<Operation> CREATOR = new Parcelable.Creator<Operation>() {
        @Override
        public Operation createFromParcel(Parcel source) {
            return new Operation(source);
        }

        @Override
        public Operation[] newArray(int size) {
            return new Operation[size];
        }
    };
    @SerializedName("id")
    private String id;

    @SerializedName("ts")
    private long ts;

    @SerializedName("status")
    private String status;

    public Operation() {
    }

    /**
     * This constructor is reachable only through CREATOR, and it reads in writeToParcel's order:
     * id, ts, status.
     */
    private Operation(Parcel in) {
        this.id = in.readString();
        this.ts = in.readLong();
        this.status = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Operation operation = (Operation) o;

        // The cheap long comparison runs first. The calls to id.equals and status.equals need a
        // non-null id and status on this instance, or they throw NullPointerException.
        if (ts != operation.ts) return false;
        if (!id.equals(operation.id)) return false;
        return status.equals(operation.status);

    }

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public long getTs() {
        return ts;
    }

    @Override
    public int hashCode() {
        int result = id.hashCode();
        // Folds the 64-bit timestamp into an int by XORing its high and low halves. For example,
        // ts = 2^32 + 5 gives (2^32 + 5) ^ 1 = 2^32 + 4, which casts to 4.
        result = 31 * result + (int) (ts ^ (ts >>> 32));
        result = 31 * result + status.hashCode();
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeLong(this.ts);
        dest.writeString(this.status);
    }
}
