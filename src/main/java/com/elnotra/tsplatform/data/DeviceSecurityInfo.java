/*
 * Parcelable pair of flags, sent as two ints, with value equality over both.
 */
package com.elnotra.tsplatform.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Whether the device has a secure lock screen (dsEnabled) and an enrolled fingerprint (fpEnabled).
 */
public class DeviceSecurityInfo implements Parcelable {

  public final boolean dsEnabled;
  public final boolean fpEnabled;

  public DeviceSecurityInfo(boolean dsEnabled, boolean fpEnabled) {
    this.dsEnabled = dsEnabled;
    this.fpEnabled = fpEnabled;
  }

  protected DeviceSecurityInfo(Parcel in) {
    // Written as 1 or 0; any nonzero int reads back as true.
    dsEnabled = in.readInt() != 0;
    fpEnabled = in.readInt() != 0;
  }

  public static final Creator<DeviceSecurityInfo> CREATOR = new Creator<DeviceSecurityInfo>() {
    @Override
    public DeviceSecurityInfo createFromParcel(Parcel in) {
      return new DeviceSecurityInfo(in);
    }

    @Override
    public DeviceSecurityInfo[] newArray(int size) {
      return new DeviceSecurityInfo[size];
    }
  };

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The write order must match the read order in the Parcel constructor.
    dest.writeInt(dsEnabled ? 1 : 0);
    dest.writeInt(fpEnabled ? 1 : 0);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof DeviceSecurityInfo)) {
      return false;
    }
    DeviceSecurityInfo other = (DeviceSecurityInfo) o;
    return dsEnabled == other.dsEnabled && fpEnabled == other.fpEnabled;
  }

  @Override
  public int hashCode() {
    // Packs the flags into 0 to 3. For example, dsEnabled true and fpEnabled false gives 2, so
    // each of the four states has its own hash.
    return (dsEnabled ? 2 : 0) + (fpEnabled ? 1 : 0);
  }
}
