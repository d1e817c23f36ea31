/*
 * Holds the fields of an audio init reply, filled by Gson from the JSON keys named in the
 * annotations, and lets the reply pass between Android components as a Parcelable. Parcel order is
 * upstreamURL, username, password, timeoutSeconds, audioStreamId. The reading constructor must
 * keep the same order as writeToParcel, or fields shift into each other.
 */
package com.elnotra.plugin.videoplayer.doorbell.rra.model.group.camera.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AudioInitResponse implements Parcelable {
    /**
     * Used by the Android framework to rebuild instances from a Parcel and to size arrays of them.
     */
    public static final Creator<AudioInitResponse> CREATOR = new Creator<AudioInitResponse>() {
        public final AudioInitResponse createFromParcel(Parcel parcel) {
            return new AudioInitResponse(parcel);
        }

        public final AudioInitResponse[] newArray(int size) {
            return new AudioInitResponse[size];
        }
    };
    @SerializedName(value = "audioStreamId")
    private String audioStreamId;
    @SerializedName(value = "password")
    private String password;
    @SerializedName(value = "timeoutSeconds")
    private long timeoutSeconds;
    @SerializedName(value = "upstreamURL")
    private String upstreamURL;
    @SerializedName(value = "username")
    private String username;

    /**
     * No-argument constructor for Gson. All fields stay null or zero until deserialization sets
     * them.
     */
    public AudioInitResponse() {
    }

    protected AudioInitResponse(Parcel parcel) {
        this.upstreamURL = parcel.readString();
        this.username = parcel.readString();
        this.password = parcel.readString();
        this.timeoutSeconds = parcel.readLong();
        this.audioStreamId = parcel.readString();
    }

    public int describeContents() {
        // The parcel holds no file descriptors, so there are no content flags to report.
        return 0;
    }

    public String getAudioStreamId() {
        return this.audioStreamId;
    }

    public String getPassword() {
        return this.password;
    }

    public long getTimeoutSeconds() {
        return this.timeoutSeconds;
    }

    public String getUpstreamURL() {
        return this.upstreamURL;
    }

    public String getUsername() {
        return this.username;
    }

    /**
     * Multi-line dump of all five fields in alphabetical order, including the password. Null
     * fields print as null.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("AudioInitResponse");
        sb.append('\n');
        sb.append("{");
        sb.append('\n');
        sb.append("    audioStreamId='" + this.audioStreamId + "',");
        sb.append('\n');
        sb.append("    password='" + this.password + "',");
        sb.append('\n');
        sb.append("    timeoutSeconds=" + this.timeoutSeconds + ",");
        sb.append('\n');
        sb.append("    upstreamURL='" + this.upstreamURL + "',");
        sb.append('\n');
        sb.append("    username='" + this.username + "'");
        sb.append('\n');
        sb.append("}");
        return sb.toString();
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.upstreamURL);
        parcel.writeString(this.username);
        parcel.writeString(this.password);
        parcel.writeLong(this.timeoutSeconds);
        parcel.writeString(this.audioStreamId);
    }
}
