/*
 * Gson-mapped wrapper that holds the history command set under the JSON key "commands" and carries
 * it through an Android Parcel as a single nested HistoryCommands object.
 */
package com.elnotra.plugin.videoplayer.network.model.history;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class History implements Parcelable {
    @SerializedName(value = "commands")
    private HistoryCommands commands;

    protected History(Parcel in) {
        // Mirrors the single writeParcelable call in writeToParcel and uses HistoryCommands' class
        // loader; a null written there is read back as null.
        commands = in.readParcelable(HistoryCommands.class.getClassLoader());
    }

    public static final Creator<History> CREATOR = new Creator<History>() {
        @Override
        public History createFromParcel(Parcel in) {
            return new History(in);
        }

        @Override
        public History[] newArray(int size) {
            return new History[size];
        }
    };

    public History() {

    }

    public HistoryCommands getCommands() {
        return commands;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(commands, i);
    }
}
