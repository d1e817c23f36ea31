/*
 * Parcelable link state of one interface: a connected flag and an ip string. Value equality covers
 * both fields.
 */
package com.elnotra.tsplatform.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * Link state of one network interface (Ethernet or Wi-Fi): connected and its IP address.
 */
public class InterfaceInfo implements Parcelable {

  public final boolean connected;
  public final String ip;

  public InterfaceInfo(boolean connected, String ip) {
    this.connected = connected;
    this.ip = ip;
  }

  protected InterfaceInfo(Parcel in) {
    // connected travels as 1 or 0; ip is read second, matching the write order.
    connected = in.readInt() != 0;
    ip = in.readString();
  }

  public static final Creator<InterfaceInfo> CREATOR = new Creator<InterfaceInfo>() {
    @Override
    public InterfaceInfo createFromParcel(Parcel in) {
      return new InterfaceInfo(in);
    }

    @Override
    public InterfaceInfo[] newArray(int size) {
      return new InterfaceInfo[size];
    }
  };

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(connected ? 1 : 0);
    dest.writeString(ip);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof InterfaceInfo)) {
      return false;
    }
    InterfaceInfo other = (InterfaceInfo) o;
    return connected == other.connected && Objects.equals(ip, other.ip);
  }

  @Override
  public int hashCode() {
    // Objects.hash boxes connected, and a null ip counts as 0.
    return Objects.hash(connected, ip);
  }
}
