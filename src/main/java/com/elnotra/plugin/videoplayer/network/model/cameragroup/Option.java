/*
 * Gson-mapped, parcelable description of one channel option: a value string, a codec, maximum
 * width, height and bitrate, and an audio string. CameraItem.isAudioDownstreamSupported matches
 * value against a channel number's decimal text and treats a non-empty audio string as audio
 * support.
 */
package com.elnotra.plugin.videoplayer.network.model.cameragroup;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Option implements Parcelable {
    /**
     * Kept as text, so a channel int is turned into a string before comparison, and "02" would not
     * match channel 2.
     */
    @SerializedName(value = "value")
    private String value;
    @SerializedName(value = "codec")
    private String codec;
    @SerializedName(value = "maxWidth")
    private int maxWidth;
    @SerializedName(value = "maxHeight")
    private int maxHeight;
    @SerializedName(value = "maxBitrateKb")
    private int maxBitrateKb;
    /**
     * Null and empty both count as no audio in CameraItem's check.
     */
    @SerializedName(value = "audio")
    private String audio;

    public static final Creator<Option> CREATOR = new Creator<Option>() {
        @Override
        public Option createFromParcel(Parcel source) {
            return new Option(source);
        }

        @Override
        public Option[] newArray(int size) {
            return new Option[size];
        }
    };

    public Option() {
    }

    /**
     * Strings and ints are read in exactly the order writeToParcel writes them; any mismatch would
     * misread every later field.
     */
    protected Option(Parcel in) {
        this.value = in.readString();
        this.codec = in.readString();
        this.maxWidth = in.readInt();
        this.maxHeight = in.readInt();
        this.maxBitrateKb = in.readInt();
        this.audio = in.readString();
    }

    public String getValue() {
        return value;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public String getCodec() {
        return codec;
    }

    public int getMaxBitrateKb() {
        return maxBitrateKb;
    }

    public String getAudio() {
        return audio;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.value);
        dest.writeString(this.codec);
        dest.writeInt(this.maxWidth);
        dest.writeInt(this.maxHeight);
        dest.writeInt(this.maxBitrateKb);
        dest.writeString(this.audio);
    }

    @Override
    public String toString() {
        // Prints all six fields for log output.
        return "Option{" +
                "value='" + value + '\'' +
                ", codec='" + codec + '\'' +
                ", maxWidth=" + maxWidth +
                ", maxHeight=" + maxHeight +
                ", maxBitrateKb=" + maxBitrateKb +
                ", audio='" + audio + '\'' +
                '}';
    }
}
