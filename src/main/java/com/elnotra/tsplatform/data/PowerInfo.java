/*
 * Parcelable pair of ints for power source and battery level. The fields are public and mutable,
 * so an instance can be updated in place. equals and hashCode read both fields.
 */
package com.elnotra.tsplatform.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Power state the platform service sends (MSG_POWER_INFO): the source (1 = AC) and the battery
 * level in percent. PlatformManager updates the cached instance in place.
 */
public class PowerInfo implements Parcelable {

  /**
   * Not final, so the hash changes when a field changes. A changed instance may no longer be found
   * as a key in a hash-based collection.
   */
  public int source;
  public int batteryLevel;

  public PowerInfo(int source, int batteryLevel) {
    this.source = source;
    this.batteryLevel = batteryLevel;
  }

  protected PowerInfo(Parcel in) {
    // Read in the same order writeToParcel writes.
    source = in.readInt();
    batteryLevel = in.readInt();
  }

  public static final Creator<PowerInfo> CREATOR = new Creator<PowerInfo>() {
    @Override
    public PowerInfo createFromParcel(Parcel in) {
      return new PowerInfo(in);
    }

    @Override
    public PowerInfo[] newArray(int size) {
      return new PowerInfo[size];
    }
  };

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(source);
    dest.writeInt(batteryLevel);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof PowerInfo)) {
      return false;
    }
    PowerInfo other = (PowerInfo) o;
    return source == other.source && batteryLevel == other.batteryLevel;
  }

  @Override
  public int hashCode() {
    // Example: source 1 and batteryLevel 80 give 31 + 80 = 111.
    return source * 31 + batteryLevel;
  }
}
