/*
 * Parcelable pair of strings, authToken and networkId. The public fields are mutable, so an
 * instance can be updated in place. equals and hashCode cover both fields and accept nulls.
 */
package com.elnotra.tsplatform.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * Sandbox configuration the platform service sends (MSG_SANDBOX_CONFIG): the gateway auth token
 * and the network id. PlatformManager updates the cached instance in place.
 */
public class SandboxConfig implements Parcelable {

  /**
   * Mutable like the fields of PowerInfo, so hashCode follows the current values.
   */
  public String authToken;
  public String networkId;

  public SandboxConfig(String authToken, String networkId) {
    this.authToken = authToken;
    this.networkId = networkId;
  }

  protected SandboxConfig(Parcel in) {
    // The read order matches the writeToParcel order: token first, then network id.
    authToken = in.readString();
    networkId = in.readString();
  }

  public static final Creator<SandboxConfig> CREATOR = new Creator<SandboxConfig>() {
    @Override
    public SandboxConfig createFromParcel(Parcel in) {
      return new SandboxConfig(in);
    }

    @Override
    public SandboxConfig[] newArray(int size) {
      return new SandboxConfig[size];
    }
  };

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(authToken);
    dest.writeString(networkId);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof SandboxConfig)) {
      return false;
    }
    SandboxConfig other = (SandboxConfig) o;
    return Objects.equals(authToken, other.authToken) && Objects.equals(networkId, other.networkId);
  }

  @Override
  public int hashCode() {
    // A null field counts as 0 in Objects.hash.
    return Objects.hash(authToken, networkId);
  }
}
