/*
 * Models a command parsed from JSON: method, action, a directResponse flag, a plug-in name and
 * nested Params. Parcelable reads and writes the fields in the same fixed order. equals and
 * hashCode use all five fields with null-safe checks, so two separately parsed commands with equal
 * contents compare equal and hash alike.
 */
package com.elnotra.plugin.videoplayer.network.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Command implements Parcelable {
    public static final Parcelable.Creator<Command> CREATOR = new Parcelable.Creator<Command>() {
        @Override
        public Command createFromParcel(Parcel source) {
            return new Command(source);
        }

        @Override
        public Command[] newArray(int size) {
            return new Command[size];
        }
    };

    /**
     * These constants double as the JSON key names in the SerializedName annotations below.
     */
    private static final String METHOD = "method";
    private static final String ACTION = "action";
    private static final String PARAMS = "params";

    @SerializedName(METHOD)
    private String method;

    @SerializedName(ACTION)
    private String action;

    @SerializedName("directResponse")
    private boolean directResponse;

    @SerializedName("usePlugIn")
    private String usePlugIn;

    @SerializedName(PARAMS)
    private Params params;

    public Command() {
    }

    /**
     * The order must mirror writeToParcel exactly: method, action, the flag byte, usePlugIn, then
     * params.
     */
    protected Command(Parcel in) {
        this.method = in.readString();
        this.action = in.readString();
        this.directResponse = in.readByte() != 0;
        this.usePlugIn = in.readString();
        this.params = in.readParcelable(Params.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison, rather than instanceof, means an instance of a subclass never
        // equals a plain Command.
        if (o == null || getClass() != o.getClass()) return false;

        Command command = (Command) o;

        if (directResponse != command.directResponse) return false;
        // When both are null, they count as equal; when only one side is null, the result is
        // false.
        if (method != null ? !method.equals(command.method) : command.method != null) return false;
        if (action != null ? !action.equals(command.action) : command.action != null) return false;
        if (usePlugIn != null ? !usePlugIn.equals(command.usePlugIn) : command.usePlugIn != null)
            return false;
        // Delegates the nested comparison to Params.equals.
        return params != null ? params.equals(command.params) : command.params == null;

    }

    public String getAction() {
        return action;
    }

    public String getMethod() {
        return method;
    }

    public Params getParams() {
        return params;
    }

    public String getUsePlugIn() {
        return usePlugIn;
    }

    @Override
    public int hashCode() {
        // Each null field adds 0 and directResponse adds 1 or 0, with each step multiplied by 31.
        // For example, with every field null and directResponse true, the result goes 0, 0, 1, 31,
        // 961.
        int result = method != null ? method.hashCode() : 0;
        result = 31 * result + (action != null ? action.hashCode() : 0);
        result = 31 * result + (directResponse ? 1 : 0);
        result = 31 * result + (usePlugIn != null ? usePlugIn.hashCode() : 0);
        result = 31 * result + (params != null ? params.hashCode() : 0);
        return result;
    }

    public boolean isDirectResponse() {
        return directResponse;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.method);
        dest.writeString(this.action);
        dest.writeByte(this.directResponse ? (byte) 1 : (byte) 0);
        dest.writeString(this.usePlugIn);
        dest.writeParcelable(this.params, flags);
    }
}
