/*
 * Parcelable single int level, whose value is both its equality and its hash.
 */
package com.elnotra.tsplatform.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Wi-Fi signal strength the platform service sends (MSG_WIFI_SIGNAL), as a percentage.
 */
public class WifiSignal implements Parcelable {

  public final int level;

  public WifiSignal(int level) {
    this.level = level;
  }

  protected WifiSignal(Parcel in) {
    // The one int written by writeToParcel.
    level = in.readInt();
  }

  public static final Creator<WifiSignal> CREATOR = new Creator<WifiSignal>() {
    @Override
    public WifiSignal createFromParcel(Parcel in) {
      return new WifiSignal(in);
    }

    @Override
    public WifiSignal[] newArray(int size) {
      return new WifiSignal[size];
    }
  };

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(level);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof WifiSignal && level == ((WifiSignal) o).level;
  }

  @Override
  public int hashCode() {
    // The level itself is the hash, so equal levels always hash equally.
    return level;
  }
}
