/*
 * Gson-mapped, parcelable record of one live stream: a channel number, the stream URL, and the
 * username and password fields that come with it. State carries these in a list parcelled with
 * writeList/readList. The parcel constructor reads the four fields in the order writeToParcel
 * writes them.
 */
package com.elnotra.plugin.videoplayer.network.model.cameragroup;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LiveVideoURL implements Parcelable {
    @SerializedName(value = "channel")
    private int channel;
    /**
     * The JSON key is the upper-case "URL", and the field keeps that spelling, so the getter is
     * getURL.
     */
    @SerializedName(value = "URL")
    private String URL;
    @SerializedName(value = "username")
    private String username;
    @SerializedName(value = "password")
    private String password;

    public static final Parcelable.Creator<LiveVideoURL> CREATOR = new Parcelable.Creator<LiveVideoURL>() {
        @Override
        public LiveVideoURL createFromParcel(Parcel source) {
            return new LiveVideoURL(source);
        }

        @Override
        public LiveVideoURL[] newArray(int size) {
            return new LiveVideoURL[size];
        }
    };

    public LiveVideoURL() {
    }

    protected LiveVideoURL(Parcel in) {
        this.channel = in.readInt();
        this.URL = in.readString();
        this.username = in.readString();
        this.password = in.readString();
    }

    public int getChannel() {
        return channel;
    }

    public String getURL() {
        return URL;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.channel);
        dest.writeString(this.URL);
        dest.writeString(this.username);
        dest.writeString(this.password);
    }
}
