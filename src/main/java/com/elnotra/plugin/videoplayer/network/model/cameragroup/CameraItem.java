/*
 * Gson-mapped, parcelable camera entry holding its channel, a State, a CameraItemCommands and
 * identifying strings. equals and hashCode cover all seven fields and delegate to State and
 * CameraItemCommands, so two entries match only when their nested objects match too. The static
 * isAudioDownstreamSupported walks the live-video command's channel options and reads each
 * Option's audio field to decide whether a channel carries audio. isTwoWayVoiceSupported only
 * checks for an audioInitialize command.
 */
package com.elnotra.plugin.videoplayer.network.model.cameragroup;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CameraItem implements Parcelable {
    private static final String TAG = CameraItem.class.getName();

    @SerializedName(value = "clipChannel")
    private int clipChannel;
    @SerializedName(value = "state")
    private State state;
    @SerializedName(value = "commands")
    private CameraItemCommands commands;
    @SerializedName(value = "id")
    private String id;
    @SerializedName(value = "devIndex")
    private String devIndex;
    @SerializedName(value = "name")
    private String name;
    @SerializedName(value = "tags")
    private String tags;

    public static final Creator<CameraItem> CREATOR = new Creator<CameraItem>() {
        @Override
        public CameraItem createFromParcel(Parcel source) {
            return new CameraItem(source);
        }

        @Override
        public CameraItem[] newArray(int size) {
            return new CameraItem[size];
        }
    };

    public CameraItem() {
    }

    /**
     * Field order here must mirror writeToParcel. state and commands are written as parcelables
     * with their class names, so either may be null and reads back as null.
     */
    protected CameraItem(Parcel in) {
        this.clipChannel = in.readInt();
        this.state = in.readParcelable(State.class.getClassLoader());
        this.commands = in.readParcelable(CameraItemCommands.class.getClassLoader());
        this.id = in.readString();
        this.devIndex = in.readString();
        this.name = in.readString();
        this.tags = in.readString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CameraItem that = (CameraItem) o;

        if (clipChannel != that.clipChannel) return false;
        if (state != null ? !state.equals(that.state) : that.state != null) return false;
        if (commands != null ? !commands.equals(that.commands) : that.commands != null)
            return false;
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (devIndex != null ? !devIndex.equals(that.devIndex) : that.devIndex != null)
            return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        return tags != null ? tags.equals(that.tags) : that.tags == null;
    }

    @Override
    public int hashCode() {
        // Folds the fields in the same order that equals checks them, using 31 as the multiplier
        // and 0 for null, so equal items hash alike.
        int result = clipChannel;
        result = 31 * result + (state != null ? state.hashCode() : 0);
        result = 31 * result + (commands != null ? commands.hashCode() : 0);
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (devIndex != null ? devIndex.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (tags != null ? tags.hashCode() : 0);
        return result;
    }

    public int getClipChannel() {
        return clipChannel;
    }

    public State getState() {
        return state;
    }

    @Nullable
    public CameraItemCommands getCommands() {
        return commands;
    }

    public String getId() {
        return id;
    }

    public String getDevIndex() {
        return devIndex;
    }

    public String getName() {
        return name;
    }

    public String getTags() {
        return tags;
    }

    /**
     * True whenever an audioInitialize command is present, whatever it contains; a null commands
     * object gives false.
     */
    public boolean isTwoWayVoiceSupported() {
        return commands != null && commands.getAudioInitialize() != null;
    }

    public void setCommands(CameraItemCommands commands) {
        this.commands = commands;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.clipChannel);
        dest.writeParcelable(this.state, flags);
        dest.writeParcelable(this.commands, flags);
        dest.writeString(this.id);
        dest.writeString(this.devIndex);
        dest.writeString(this.name);
        dest.writeString(this.tags);
    }

    /**
     * Overload with no channel: true if any option of the live-video command carries audio.
     */
    public static boolean isAudioDownstreamSupported(CameraItem cameraItem) {
        return isAudioDownstreamSupported(cameraItem, null);

    }

    /**
     * Asks the live-video command's channel options. With channel null, the first option whose
     * audio string is non-empty makes the result true. With a channel, the option whose value
     * equals the channel's decimal text decides: channel 2 with options "1" (audio "aac") and "2"
     * (audio "") gives false. No matching option, null commands or any exception gives false.
     */
    public static boolean isAudioDownstreamSupported(CameraItem cameraItem, @Nullable Integer channel) {
        try {
            CameraItemCommands commands = cameraItem.getCommands();

            if (commands != null) {
                // A null anywhere along this chain throws, and the catch below turns that into a
                // logged warning and false.
                List<Option> cameraOptions = commands.getGetLiveVideoURL().getParams().getChannel().getOptions();

                for (Option option : cameraOptions) {
                    // TextUtils.isEmpty treats null and "" alike, so an absent audio field means
                    // no audio.
                    boolean audioSupported = !TextUtils.isEmpty(option.getAudio());

                    if (channel == null) {
                        if (audioSupported) {
                            return true;
                        }
                    } else if (String.valueOf(channel).equals(option.getValue())) {
                        return audioSupported;
                    }
                }
            } else {
                // The log message reports the camera as possibly offline and appends the item's
                // toString.
                Log.w(TAG, "Camera might be offline" + cameraItem);
            }
        } catch (Exception exception) {
            Log.w(TAG, "Could not detect if camera supports audio downstream: ", exception);
        }

        return false;
    }

    @Override
    public String toString() {
        return "CameraItem{" +
                "clipChannel=" + clipChannel +
                ", state=" + state +
                ", commands=" + commands +
                ", id='" + id + '\'' +
                ", devIndex='" + devIndex + '\'' +
                ", name='" + name + '\'' +
                ", tags='" + tags + '\'' +
                '}';
    }
}
