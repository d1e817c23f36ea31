/*
 * Gson-mapped, parcelable set of nine optional Command objects keyed by their JSON names. A field
 * stays null when its key is absent from the JSON, and callers test for presence directly.
 * CameraItem treats a non-null audioInitialize as two-way voice support, and it drills into
 * getLiveVideoURL for per-channel audio options. equals, hashCode, toString and the parcel methods
 * all visit the same nine fields in the same order.
 */
package com.elnotra.plugin.videoplayer.network.model.cameragroup;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.elnotra.plugin.videoplayer.network.model.Command;

public class CameraItemCommands implements Parcelable {
    /**
     * Holds the command whose params list per-channel Option entries;
     * CameraItem.isAudioDownstreamSupported reaches them through
     * getParams().getChannel().getOptions().
     */
    @SerializedName(value = "getLiveVideoURL")
    private Command getLiveVideoURL;
    @SerializedName(value = "captureClip")
    private Command captureClip;
    @SerializedName(value = "captureSnapshot")
    private Command captureSnapshot;
    @SerializedName(value = "populateBgImage")
    private Command populateBgImage;

    /**
     * Its presence alone makes CameraItem.isTwoWayVoiceSupported return true.
     */
    @SerializedName(value = "audioInitialize")
    private Command audioInitialize;
    @SerializedName(value = "audioKeepalive")
    private Command audioKeepalive;
    @SerializedName(value = "audioRelease")
    private Command audioRelease;
    @SerializedName(value = "linkDevice")
    private Command linkDevice;
    @SerializedName(value = "unlinkDevice")
    private Command unlinkDevice;

    public static final Creator<CameraItemCommands> CREATOR = new Creator<CameraItemCommands>() {
        @Override
        public CameraItemCommands createFromParcel(Parcel source) {
            return new CameraItemCommands(source);
        }

        @Override
        public CameraItemCommands[] newArray(int size) {
            return new CameraItemCommands[size];
        }
    };

    public CameraItemCommands() {
    }

    /**
     * Reads nine nullable Command values in the order writeToParcel writes them. Parcel data
     * carries no field names, so reordering either side shifts every later field.
     */
    protected CameraItemCommands(Parcel in) {
        this.getLiveVideoURL = in.readParcelable(Command.class.getClassLoader());
        this.captureClip = in.readParcelable(Command.class.getClassLoader());
        this.captureSnapshot = in.readParcelable(Command.class.getClassLoader());
        this.populateBgImage = in.readParcelable(Command.class.getClassLoader());
        this.audioInitialize = in.readParcelable(Command.class.getClassLoader());
        this.audioKeepalive = in.readParcelable(Command.class.getClassLoader());
        this.audioRelease = in.readParcelable(Command.class.getClassLoader());
        this.linkDevice = in.readParcelable(Command.class.getClassLoader());
        this.unlinkDevice = in.readParcelable(Command.class.getClassLoader());
    }

    /**
     * Two instances are equal when each of the nine commands is equal, or null on both sides. Each
     * comparison is delegated to Command.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CameraItemCommands that = (CameraItemCommands) o;

        if (getLiveVideoURL != null ? !getLiveVideoURL.equals(that.getLiveVideoURL) : that.getLiveVideoURL != null)
            return false;
        if (captureClip != null ? !captureClip.equals(that.captureClip) : that.captureClip != null)
            return false;
        if (captureSnapshot != null ? !captureSnapshot.equals(that.captureSnapshot) : that.captureSnapshot != null)
            return false;
        if (populateBgImage != null ? !populateBgImage.equals(that.populateBgImage) : that.populateBgImage != null)
            return false;
        if (audioInitialize != null ? !audioInitialize.equals(that.audioInitialize) : that.audioInitialize != null)
            return false;
        if (audioKeepalive != null ? !audioKeepalive.equals(that.audioKeepalive) : that.audioKeepalive != null)
            return false;
        if (audioRelease != null ? !audioRelease.equals(that.audioRelease) : that.audioRelease != null)
            return false;
        if (linkDevice != null ? !linkDevice.equals(that.linkDevice) : that.linkDevice != null)
            return false;
        return unlinkDevice != null ? unlinkDevice.equals(that.unlinkDevice) : that.unlinkDevice == null;
    }

    @Override
    public int hashCode() {
        // Starts from the first field's hash rather than a constant, then multiplies by 31 per
        // field with 0 for null, which keeps the hash consistent with equals.
        int result = getLiveVideoURL != null ? getLiveVideoURL.hashCode() : 0;
        result = 31 * result + (captureClip != null ? captureClip.hashCode() : 0);
        result = 31 * result + (captureSnapshot != null ? captureSnapshot.hashCode() : 0);
        result = 31 * result + (populateBgImage != null ? populateBgImage.hashCode() : 0);
        result = 31 * result + (audioInitialize != null ? audioInitialize.hashCode() : 0);
        result = 31 * result + (audioKeepalive != null ? audioKeepalive.hashCode() : 0);
        result = 31 * result + (audioRelease != null ? audioRelease.hashCode() : 0);
        result = 31 * result + (linkDevice != null ? linkDevice.hashCode() : 0);
        result = 31 * result + (unlinkDevice != null ? unlinkDevice.hashCode() : 0);
        return result;
    }

    /**
     * The doubled "get" comes from putting the usual getter prefix in front of the JSON key
     * getLiveVideoURL.
     */
    public Command getGetLiveVideoURL() {
        return getLiveVideoURL;
    }

    public Command getCaptureClip() {
        return captureClip;
    }

    public Command getCaptureSnapshot() {
        return captureSnapshot;
    }

    public Command getPopulateBgImage() {
        return populateBgImage;
    }

    public Command getAudioInitialize() {
        return audioInitialize;
    }

    public Command getAudioKeepalive() {
        return audioKeepalive;
    }

    public Command getAudioRelease() {
        return audioRelease;
    }

    public Command getLinkDevice() {
        return linkDevice;
    }

    public Command getUnlinkDevice() {
        return unlinkDevice;
    }

    @Override
    public String toString() {
        // Nested Command values print through their own toString.
        return "CameraItemCommands{" +
                "getLiveVideoURL=" + getLiveVideoURL +
                ", captureClip=" + captureClip +
                ", captureSnapshot=" + captureSnapshot +
                ", populateBgImage=" + populateBgImage +
                ", audioInitialize=" + audioInitialize +
                ", audioKeepalive=" + audioKeepalive +
                ", audioRelease=" + audioRelease +
                ", linkDevice=" + linkDevice +
                ", unlinkDevice=" + unlinkDevice +
                '}';
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each writeParcelable records the class name before the data, or writes a null marker, so
     * absent commands come back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.getLiveVideoURL, flags);
        dest.writeParcelable(this.captureClip, flags);
        dest.writeParcelable(this.captureSnapshot, flags);
        dest.writeParcelable(this.populateBgImage, flags);
        dest.writeParcelable(this.audioInitialize, flags);
        dest.writeParcelable(this.audioKeepalive, flags);
        dest.writeParcelable(this.audioRelease, flags);
        dest.writeParcelable(this.linkDevice, flags);
        dest.writeParcelable(this.unlinkDevice, flags);
    }
}
