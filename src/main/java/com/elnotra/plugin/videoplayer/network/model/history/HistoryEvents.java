/*
 * One page of history events for a query, with the query id and the start and end timestamps it
 * covers. Gson fills it from JSON, and it can be written to and restored from an Android Parcel.
 */
package com.elnotra.plugin.videoplayer.network.model.history;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.elnotra.plugin.videoplayer.model.HistoryEvent;

import java.util.List;

public class HistoryEvents implements Parcelable {
    @SerializedName(value = "events")
    private List<HistoryEvent> events;
    @SerializedName(value = "id")
    private String id;
    @SerializedName(value = "startTs")
    private long startTs;
    @SerializedName(value = "endTs")
    private long endTs;

    /**
     * Fields are positional, so the order here (event list, id, startTs, endTs) must match
     * writeToParcel; swapping the two reads of longs would exchange the timestamps with no error.
     */
    protected HistoryEvents(Parcel in) {
        // Relies on HistoryEvent.CREATOR; a null list written by writeTypedList comes back as
        // null, not as an empty list.
        events = in.createTypedArrayList(HistoryEvent.CREATOR);
        id = in.readString();
        startTs = in.readLong();
        endTs = in.readLong();
    }

    public static final Creator<HistoryEvents> CREATOR = new Creator<HistoryEvents>() {
        @Override
        public HistoryEvents createFromParcel(Parcel in) {
            return new HistoryEvents(in);
        }

        @Override
        public HistoryEvents[] newArray(int size) {
            return new HistoryEvents[size];
        }
    };

    public HistoryEvents() {

    }

    public long getEndTs() {
        return endTs;
    }

    public List<HistoryEvent> getEvents() {
        return events;
    }

    public String getId() {
        return id;
    }

    public long getStartTs() {
        return startTs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(events);
        dest.writeString(id);
        dest.writeLong(startTs);
        dest.writeLong(endTs);
    }
}
