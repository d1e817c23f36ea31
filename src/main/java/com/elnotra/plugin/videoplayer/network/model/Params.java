/*
 * Groups the named parameters of a command: start and end timestamps, channel, upstream audio
 * codec, device id and audio stream id. Each one is a Param mapped from its JSON key. Parcelable
 * writes the six nullable Params in a fixed order and reads them back in that order. equals and
 * hashCode go through the same six fields null-safely, and Command.equals and Command.hashCode
 * rely on them.
 */
package com.elnotra.plugin.videoplayer.network.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Params implements Parcelable {
    /**
     * These constants are also the JSON key names for the two audio fields below.
     */
    public static final String AUDIO_UPSTREAM_CODEC = "upstreamAudioCodec";
    public static final String AUDIO_STREAM_ID = "audioStreamId";
    public static final Parcelable.Creator<Params> CREATOR = new Parcelable.Creator<Params>() {
        @Override
        public Params createFromParcel(Parcel source) {
            return new Params(source);
        }

        @Override
        public Params[] newArray(int size) {
            return new Params[size];
        }
    };
    @SerializedName("startTs")
    private Param startTs;
    @SerializedName("endTs")
    private Param endTs;
    @SerializedName("channel")
    private Param channel;
    /**
     * This field and deviceID are public while the others are private, so they can be read either
     * directly or through their getters.
     */
    @SerializedName(AUDIO_UPSTREAM_CODEC)
    public Param upstreamAudioCodec;
    /**
     * The JSON key is "deviceID" with a capital ID, not "deviceId".
     */
    @SerializedName("deviceID")
    public Param deviceID;
    @SerializedName(AUDIO_STREAM_ID)
    private Param audioStreamId;

    public Params() {
    }

    /**
     * The read order mirrors writeToParcel. readParcelable returns null for any Param that was
     * written as null, so absent parameters round-trip as null.
     */
    protected Params(Parcel in) {
        this.startTs = in.readParcelable(Param.class.getClassLoader());
        this.endTs = in.readParcelable(Param.class.getClassLoader());
        this.channel = in.readParcelable(Param.class.getClassLoader());
        this.upstreamAudioCodec = in.readParcelable(Param.class.getClassLoader());
        this.deviceID = in.readParcelable(Param.class.getClassLoader());
        this.audioStreamId = in.readParcelable(Param.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Params params = (Params) o;

        // The same null-safe pattern applies to each field. When both are null, they match; when
        // only one is null, the result is false; otherwise Param.equals decides.
        if (startTs != null ? !startTs.equals(params.startTs) : params.startTs != null)
            return false;
        if (endTs != null ? !endTs.equals(params.endTs) : params.endTs != null) return false;
        if (channel != null ? !channel.equals(params.channel) : params.channel != null)
            return false;
        if (upstreamAudioCodec != null ? !upstreamAudioCodec.equals(params.upstreamAudioCodec) : params.upstreamAudioCodec != null)
            return false;
        if (deviceID != null ? !deviceID.equals(params.deviceID) : params.deviceID != null)
            return false;
        return audioStreamId != null ? audioStreamId.equals(params.audioStreamId) : params.audioStreamId == null;

    }

    public Param getAudioStreamId() {
        return audioStreamId;
    }

    public Param getChannel() {
        return channel;
    }

    public Param getDeviceID() {
        return deviceID;
    }

    public Param getEndTs() {
        return endTs;
    }

    public Param getStartTs() {
        return startTs;
    }

    public Param getUpstreamAudioCodec() {
        return upstreamAudioCodec;
    }

    @Override
    public int hashCode() {
        // Null fields add 0 and every step multiplies by 31. For example, if only channel is set
        // and its hash is h, the result goes 0, 0, h, 31h, 961h, 29791h.
        int result = startTs != null ? startTs.hashCode() : 0;
        result = 31 * result + (endTs != null ? endTs.hashCode() : 0);
        result = 31 * result + (channel != null ? channel.hashCode() : 0);
        result = 31 * result + (upstreamAudioCodec != null ? upstreamAudioCodec.hashCode() : 0);
        result = 31 * result + (deviceID != null ? deviceID.hashCode() : 0);
        result = 31 * result + (audioStreamId != null ? audioStreamId.hashCode() : 0);
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Changing this order requires the same change in the Parcel constructor.
        dest.writeParcelable(this.startTs, flags);
        dest.writeParcelable(this.endTs, flags);
        dest.writeParcelable(this.channel, flags);
        dest.writeParcelable(this.upstreamAudioCodec, flags);
        dest.writeParcelable(this.deviceID, flags);
        dest.writeParcelable(this.audioStreamId, flags);
    }
}
