/*
 * Describes the constraints on one command parameter: allowed options, a regular expression, a
 * type name, minimum and maximum character counts, and a default value, all read by Gson.
 * Parcelable writes these six values and reads them back in the same order.
 */
package com.elnotra.plugin.videoplayer.network.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.elnotra.plugin.videoplayer.network.model.cameragroup.Option;

import java.util.List;

public class Param implements Parcelable {
    public static final Parcelable.Creator<Param> CREATOR = new Parcelable.Creator<Param>() {
        @Override
        public Param createFromParcel(Parcel source) {
            return new Param(source);
        }

        @Override
        public Param[] newArray(int size) {
            return new Param[size];
        }
    };
    @SerializedName("options")
    private List<Option> options;

    @SerializedName("regExp")
    private String regExp;

    @SerializedName("type")
    private String type;

    /**
     * When JSON omits these limits, they stay at the int default of 0.
     */
    @SerializedName("minChars")
    private int minChars;

    @SerializedName("maxChars")
    private int maxChars;

    /**
     * Unlike the int character limits, the default value is a long.
     */
    @SerializedName("defaultValue")
    private long defaultValue;


    public Param() {
    }

    /**
     * The order must mirror writeToParcel: options, regExp, type, minChars, maxChars,
     * defaultValue.
     */
    protected Param(Parcel in) {
        this.options = in.createTypedArrayList(Option.CREATOR);
        this.regExp = in.readString();
        this.type = in.readString();
        this.minChars = in.readInt();
        this.maxChars = in.readInt();
        this.defaultValue = in.readLong();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public long getDefaultValue() {
        return defaultValue;
    }

    public int getMaxChars() {
        return maxChars;
    }

    public int getMinChars() {
        return minChars;
    }

    public List<Option> getOptions() {
        return options;
    }

    public String getRegExp() {
        return regExp;
    }

    public String getType() {
        return type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList records each Option through its own writeToParcel, matching
        // createTypedArrayList(Option.CREATOR) on the read side.
        dest.writeTypedList(this.options);
        dest.writeString(this.regExp);
        dest.writeString(this.type);
        dest.writeInt(this.minChars);
        dest.writeInt(this.maxChars);
        dest.writeLong(this.defaultValue);
    }
}
