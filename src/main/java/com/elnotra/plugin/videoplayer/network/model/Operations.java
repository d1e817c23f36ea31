/*
 * Wraps the list of Operation records that Gson reads from the JSON key "operation", and parcels
 * it as a typed list using Operation.CREATOR.
 */
package com.elnotra.plugin.videoplayer.network.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Operations implements Parcelable {
    public static final Parcelable.Creator<Operations> CREATOR = new Parcelable.Creator<Operations>() {
        @Override
        public Operations createFromParcel(Parcel source) {
            return new Operations(source);
        }

        @Override
        public Operations[] newArray(int size) {
            return new Operations[size];
        }
    };
    @SerializedName("operation")
    private List<Operation> operationList;

    public Operations() {
    }

    protected Operations(Parcel in) {
        // Reads what writeTypedList wrote. A null list written on the other side comes back as
        // null, not as an empty list.
        this.operationList = in.createTypedArrayList(Operation.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<Operation> getOperationList() {
        return operationList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.operationList);
    }
}
