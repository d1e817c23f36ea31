/*
 * Immutable identity record of three strings that crosses process boundaries as a Parcelable.
 * writeToParcel writes serialNum, modelNumber and firmwareVersion in that order, and the Parcel
 * constructor, reached through CREATOR, reads them back in the same order. equals and hashCode
 * cover all three fields and accept nulls.
 */
package com.elnotra.tsplatform.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * Device identity the platform service sends (MSG_DEVICE_INFO).
 */
public class DeviceInfo implements Parcelable {

  public final String serialNum;
  public final String modelNumber;
  public final String firmwareVersion;

  public DeviceInfo(String serialNum, String modelNumber, String firmwareVersion) {
    this.serialNum = serialNum;
    this.modelNumber = modelNumber;
    this.firmwareVersion = firmwareVersion;
  }

  /**
   * A Parcel carries no field names, so this read order must match writeToParcel; swapping two
   * lines would silently swap the values.
   */
  protected DeviceInfo(Parcel in) {
    serialNum = in.readString();
    modelNumber = in.readString();
    firmwareVersion = in.readString();
  }

  /**
   * Android unparcels a type only through a public static field named CREATOR.
   */
  public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
    @Override
    public DeviceInfo createFromParcel(Parcel in) {
      return new DeviceInfo(in);
    }

    @Override
    public DeviceInfo[] newArray(int size) {
      return new DeviceInfo[size];
    }
  };

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(serialNum);
    dest.writeString(modelNumber);
    dest.writeString(firmwareVersion);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object o) {
    // instanceof also rejects null.
    if (!(o instanceof DeviceInfo)) {
      return false;
    }
    DeviceInfo other = (DeviceInfo) o;
    return Objects.equals(serialNum, other.serialNum) && Objects.equals(modelNumber, other.modelNumber)
        && Objects.equals(firmwareVersion, other.firmwareVersion);
  }

  @Override
  public int hashCode() {
    return Objects.hash(serialNum, modelNumber, firmwareVersion);
  }
}
