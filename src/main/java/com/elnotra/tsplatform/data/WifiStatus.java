/*
 * Pairs an InterfaceInfo with a Details of three strings and parcels them as one flat stream. The
 * interface goes first through its own writeToParcel, followed by macAddress, bssid and ssid.
 * Details is not Parcelable, so its strings are written and read one by one. equals and hashCode
 * compare both parts field by field.
 */
package com.elnotra.tsplatform.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * Wi-Fi link state the platform service sends (MSG_WIFI_STATUS): the interface and the access
 * point it is joined to.
 */
public class WifiStatus implements Parcelable {

  public final InterfaceInfo interfaceInfo;
  public final Details details;

  public WifiStatus(InterfaceInfo interfaceInfo, Details details) {
    this.interfaceInfo = interfaceInfo;
    this.details = details;
  }

  protected WifiStatus(Parcel in) {
    interfaceInfo = InterfaceInfo.CREATOR.createFromParcel(in);
    // Java evaluates arguments left to right, so the three reads yield macAddress, bssid and ssid
    // in the order they were written. Splitting this line must keep that order.
    details = new Details(in.readString(), in.readString(), in.readString());
  }

  public static final Creator<WifiStatus> CREATOR = new Creator<WifiStatus>() {
    @Override
    public WifiStatus createFromParcel(Parcel in) {
      return new WifiStatus(in);
    }

    @Override
    public WifiStatus[] newArray(int size) {
      return new WifiStatus[size];
    }
  };

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Both interfaceInfo and details must be non-null here. The read side always builds a Details,
    // whose strings may be null.
    interfaceInfo.writeToParcel(dest, flags);
    dest.writeString(details.macAddress);
    dest.writeString(details.bssid);
    dest.writeString(details.ssid);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof WifiStatus)) {
      return false;
    }
    WifiStatus other = (WifiStatus) o;
    return Objects.equals(interfaceInfo, other.interfaceInfo) && Objects.equals(details, other.details);
  }

  @Override
  public int hashCode() {
    return Objects.hash(interfaceInfo, details);
  }

  /**
   * The device's Wi-Fi MAC address and the joined network's BSSID and SSID.
   */
  public static class Details {

    /**
     * Details overrides equals and hashCode because WifiStatus compares details with
     * Objects.equals; without them, identical strings would not count as equal.
     */
    public final String macAddress;
    public final String bssid;
    public final String ssid;

    public Details(String macAddress, String bssid, String ssid) {
      this.macAddress = macAddress;
      this.bssid = bssid;
      this.ssid = ssid;
    }

    @Override
    public boolean equals(Object o) {
      if (!(o instanceof Details)) {
        return false;
      }
      Details other = (Details) o;
      return Objects.equals(macAddress, other.macAddress) && Objects.equals(bssid, other.bssid)
          && Objects.equals(ssid, other.ssid);
    }

    @Override
    public int hashCode() {
      // A null string counts as 0, consistent with the null-tolerant equals above.
      return Objects.hash(macAddress, bssid, ssid);
    }
  }
}
