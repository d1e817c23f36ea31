/*
 * Holds the two server-described history commands, one that fetches events for a device and one
 * that stops event updates. Gson fills them from JSON, and the Parcelable methods write and read
 * them in a fixed order.
 */
package com.elnotra.plugin.videoplayer.network.model.history;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.elnotra.plugin.videoplayer.network.model.Command;

public class HistoryCommands implements Parcelable {
    @SerializedName(value = "getEventsForDevice")
    private Command getEventsForDevice;
    @SerializedName(value = "stopEventUpdates")
    private Command stopEventUpdates;

    protected HistoryCommands(Parcel in) {
        // The read order must match writeToParcel (getEventsForDevice, then stopEventUpdates);
        // because both values are Commands, reordering one side would silently swap them.
        getEventsForDevice = in.readParcelable(Command.class.getClassLoader());
        stopEventUpdates = in.readParcelable(Command.class.getClassLoader());
    }

    public static final Creator<HistoryCommands> CREATOR = new Creator<HistoryCommands>() {
        @Override
        public HistoryCommands createFromParcel(Parcel in) {
            return new HistoryCommands(in);
        }

        @Override
        public HistoryCommands[] newArray(int size) {
            return new HistoryCommands[size];
        }
    };

    /**
     * No-argument constructor for Gson, which then sets the fields by reflection from the
     * annotated JSON keys.
     */
    public HistoryCommands() {

    }

    public Command getGetEventsForDevice() {
        return getEventsForDevice;
    }

    public Command getStopEventUpdates() {
        return stopEventUpdates;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(getEventsForDevice, i);
        parcel.writeParcelable(stopEventUpdates, i);
    }
}
