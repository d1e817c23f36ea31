/*
 * Public contract of the platform client. startService, stopService and destroy control the
 * lifecycle. The getters return the last values the service sent and throw
 * ServiceNotReadyException until it reports ready. The setters send hardware commands, and the
 * listener interfaces receive pushed changes. Internet state, keyguard and fingerprint checks are
 * answered locally, so they work without the service.
 */
package com.elnotra.tsplatform;

import com.elnotra.tsplatform.data.DeviceInfo;
import com.elnotra.tsplatform.data.DeviceSecurityInfo;
import com.elnotra.tsplatform.data.EthernetStatus;
import com.elnotra.tsplatform.data.PowerInfo;
import com.elnotra.tsplatform.data.SandboxConfig;
import com.elnotra.tsplatform.data.WifiSignal;
import com.elnotra.tsplatform.data.WifiStatus;

public interface TSPlatform {

  void addListener(PlatformServicesStatusListener listener);

  void addListener(InternetStatusListener listener);

  void addListener(NetworkStatusListener listener);

  void addListener(PowerStateListener listener);

  void addListener(SandboxConfigListener listener);

  void addListener(DeviceSecurityStatusListener listener);

  /**
   * In PlatformManager this also unregisters the connectivity receiver and clears the singleton.
   */
  void destroy();

  DeviceInfo getDeviceInfo() throws ServiceNotReadyException;

  EthernetStatus getEthernetStatus() throws ServiceNotReadyException;

  PowerInfo getPowerInfo() throws ServiceNotReadyException;

  SandboxConfig getSandboxConfig() throws ServiceNotReadyException;

  WifiSignal getWifiSignal() throws ServiceNotReadyException;

  WifiStatus getWifiStatus() throws ServiceNotReadyException;

  boolean isInternetConnected();

  boolean isServiceAvailable();

  boolean isServiceReady();

  void removeListener(PlatformServicesStatusListener listener);

  void removeListener(InternetStatusListener listener);

  void removeListener(NetworkStatusListener listener);

  void removeListener(PowerStateListener listener);

  void removeListener(SandboxConfigListener listener);

  void removeListener(DeviceSecurityStatusListener listener);

  void setBacklight(boolean state) throws ServiceNotReadyException;

  void setBrightness(int level) throws ServiceNotReadyException;

  void setVolume(int level) throws ServiceNotReadyException;

  void setDeviceSecurityInfo(DeviceSecurityInfo info);

  /**
   * Returns false when the service package is not installed; true does not mean the service is
   * already connected.
   */
  boolean startService();

  void stopService();

  boolean isDeviceSecurityEnabled();

  boolean isFingerprintIdEnabled();

  /**
   * In PlatformManager this gets true when the service reports ready and false on each disconnect,
   * on the manager's thread.
   */
  interface PlatformServicesStatusListener {

    void onPlatformServicesStatus(boolean status);
  }

  /**
   * In PlatformManager this is called from the connectivity broadcast receiver, so on the main
   * thread, and only when the state flips.
   */
  interface InternetStatusListener {

    void onInternetStatus(boolean status);
  }

  interface NetworkStatusListener {

    void onEthernetStatus(EthernetStatus status);

    void onWifiSignal(WifiSignal signal);

    void onWifiStatus(WifiStatus status);
  }

  /**
   * Each callback fires separately, only for the field that changed after the service is ready.
   */
  interface PowerStateListener {

    void onBatteryLevel(int level);

    void onPowerSource(int status);
  }

  interface SandboxConfigListener {

    void onAuthToken(String token);

    void onNetworkId(String nid);
  }

  interface DeviceSecurityStatusListener {

      /**
       * Called with the new info only when it differs from the stored one by equals.
       */
      void onUpdate(DeviceSecurityInfo deviceSecurityInfo);

  }
}
