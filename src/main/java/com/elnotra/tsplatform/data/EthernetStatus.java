/*
 * Parcelable wrapper around one InterfaceInfo. Parceling, equality and hashing all delegate to the
 * wrapped object.
 */
package com.elnotra.tsplatform.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * Ethernet link state the platform service sends (MSG_ETHERNET_STATUS).
 */
public class EthernetStatus implements Parcelable {

  public final InterfaceInfo interfaceInfo;

  public EthernetStatus(InterfaceInfo interfaceInfo) {
    this.interfaceInfo = interfaceInfo;
  }

  protected EthernetStatus(Parcel in) {
    // Reads the nested object directly through its CREATOR. The bytes are therefore exactly what
    // InterfaceInfo.writeToParcel wrote, with no type header.
    interfaceInfo = InterfaceInfo.CREATOR.createFromParcel(in);
  }

  public static final Creator<EthernetStatus> CREATOR = new Creator<EthernetStatus>() {
    @Override
    public EthernetStatus createFromParcel(Parcel in) {
      return new EthernetStatus(in);
    }

    @Override
    public EthernetStatus[] newArray(int size) {
      return new EthernetStatus[size];
    }
  };

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // interfaceInfo must be non-null to write, while equals and hashCode accept null.
    interfaceInfo.writeToParcel(dest, flags);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof EthernetStatus && Objects.equals(interfaceInfo, ((EthernetStatus) o).interfaceInfo);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(interfaceInfo);
  }
}
