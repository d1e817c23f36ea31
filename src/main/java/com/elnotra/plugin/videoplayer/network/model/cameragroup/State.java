/*
 * Gson-mapped, parcelable status of a camera entry: an icon, status and trouble texts, a
 * background image reference, a list of LiveVideoURL streams and a count of available audio
 * streams. CameraItem holds one and folds it into its own equals and hashCode. The stream list is
 * parcelled with writeList, which records each element's class, and the constructor reads it back
 * into a fresh ArrayList.
 */
package com.elnotra.plugin.videoplayer.network.model.cameragroup;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class State implements Parcelable {
    @SerializedName(value = "icon")
    private String icon;
    @SerializedName(value = "statusTxt")
    private String statusTxt;
    @SerializedName(value = "troubleTxt")
    private String troubleTxt;
    @SerializedName(value = "bgImage")
    private String bgImage;
    /**
     * Null when the JSON lacks the key, but always a list after unparcelling, because the
     * constructor creates one before reading.
     */
    @SerializedName(value = "liveVideoURLs")
    private List<LiveVideoURL> liveVideoURLs;
    @SerializedName(value = "audioStreamsAvailable")
    private int audioStreamsAvailable;

    public static final Creator<State> CREATOR = new Creator<State>() {
        @Override
        public State createFromParcel(Parcel source) {
            return new State(source);
        }

        @Override
        public State[] newArray(int size) {
            return new State[size];
        }
    };

    public State() {
    }

    protected State(Parcel in) {
        this.icon = in.readString();
        this.statusTxt = in.readString();
        this.troubleTxt = in.readString();
        this.bgImage = in.readString();
        // The list must exist before readList, which fills a given list rather than creating one.
        // A list written as null leaves it empty here.
        this.liveVideoURLs = new ArrayList<LiveVideoURL>();
        in.readList(this.liveVideoURLs, LiveVideoURL.class.getClassLoader());
        this.audioStreamsAvailable = in.readInt();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        State state = (State) o;

        // All six fields take part: the int first, then the five references, each counting as
        // equal when both are null.
        if (audioStreamsAvailable != state.audioStreamsAvailable) return false;
        if (icon != null ? !icon.equals(state.icon) : state.icon != null) return false;
        if (statusTxt != null ? !statusTxt.equals(state.statusTxt) : state.statusTxt != null)
            return false;
        if (troubleTxt != null ? !troubleTxt.equals(state.troubleTxt) : state.troubleTxt != null)
            return false;
        if (bgImage != null ? !bgImage.equals(state.bgImage) : state.bgImage != null) return false;
        return liveVideoURLs != null ? liveVideoURLs.equals(state.liveVideoURLs) : state.liveVideoURLs == null;
    }

    @Override
    public int hashCode() {
        // Combines the same six fields as equals, using 0 for null and 31 as the multiplier, and
        // ends with the audio count.
        int result = icon != null ? icon.hashCode() : 0;
        result = 31 * result + (statusTxt != null ? statusTxt.hashCode() : 0);
        result = 31 * result + (troubleTxt != null ? troubleTxt.hashCode() : 0);
        result = 31 * result + (bgImage != null ? bgImage.hashCode() : 0);
        result = 31 * result + (liveVideoURLs != null ? liveVideoURLs.hashCode() : 0);
        result = 31 * result + audioStreamsAvailable;
        return result;
    }

    public String getIcon() {
        return icon;
    }

    public String getStatusTxt() {
        return statusTxt;
    }

    public String getTroubleTxt() {
        return troubleTxt;
    }

    public String getBgImage() {
        return bgImage;
    }

    /**
     * Returns the list itself, so a caller's changes to it alter this State.
     */
    public List<LiveVideoURL> getLiveVideoURLs() {
        return liveVideoURLs;
    }

    public int getAudioStreamsAvailable() {
        return audioStreamsAvailable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.icon);
        dest.writeString(this.statusTxt);
        dest.writeString(this.troubleTxt);
        dest.writeString(this.bgImage);
        // writeList stores each element with its class name, which is why the constructor passes
        // LiveVideoURL's class loader to resolve it on reading.
        dest.writeList(this.liveVideoURLs);
        dest.writeInt(this.audioStreamsAvailable);
    }

    @Override
    public String toString() {
        return "State{" +
                "icon='" + icon + '\'' +
                ", statusTxt='" + statusTxt + '\'' +
                ", troubleTxt='" + troubleTxt + '\'' +
                ", bgImage='" + bgImage + '\'' +
                ", liveVideoURLs=" + liveVideoURLs +
                ", audioStreamsAvailable=" + audioStreamsAvailable +
                '}';
    }
}
