/*
 * Carries the payload of an update: a Client, HistoryEvents and an Operations list, each mapped
 * from its JSON key by Gson. client and historyEvents carry Synchronizer keys that equal their
 * JSON names; operations carries none. Parcelable writes and reads the three nested objects in one
 * fixed order.
 */
package com.elnotra.plugin.videoplayer.network.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.elnotra.plugin.videoplayer.network.model.history.HistoryEvents;
import com.elnotra.plugin.videoplayer.network.sync.Synchronizer;

public class Data implements Parcelable {
    public static final String KEY_HISTORY_EVENTS = "historyEvents";
    public static final String KEY_CLIENT = "client";
    public static final Parcelable.Creator<Data> CREATOR = new Parcelable.Creator<Data>() {
        @Override
        public Data createFromParcel(Parcel source) {
            return new Data(source);
        }

        @Override
        public Data[] newArray(int size) {
            return new Data[size];
        }
    };
    @SerializedName("client")
    @Synchronizer(key = KEY_CLIENT)
    private Client client;
    @SerializedName("historyEvents")
    @Synchronizer(key = KEY_HISTORY_EVENTS)
    private HistoryEvents historyEvents;

    /**
     * Unlike the two fields above, this one has no Synchronizer annotation.
     */
    @SerializedName("operations")
    private Operations operations;

    public Data() {
    }

    /**
     * The read order is historyEvents, operations, client, which differs from the field
     * declaration order. It must mirror writeToParcel, not the declarations.
     */
    protected Data(Parcel in) {
        this.historyEvents = in.readParcelable(HistoryEvents.class.getClassLoader());
        this.operations = in.readParcelable(Operations.class.getClassLoader());
        this.client = in.readParcelable(Client.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Client getClient() {
        return client;
    }

    public HistoryEvents getHistoryEvents() {
        return historyEvents;
    }

    public Operations getOperations() {
        return operations;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.historyEvents, flags);
        dest.writeParcelable(this.operations, flags);
        dest.writeParcelable(this.client, flags);
    }
}
