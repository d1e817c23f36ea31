/*
 * Client-side singleton that starts and binds a separately installed platform service, keeps the
 * latest status values the service pushes, and passes changes on to weakly held listeners. All
 * service traffic goes through a private HandlerThread. startService and stopService post local
 * messages, PlatformServiceConnection turns bind callbacks into MSG_SERVICE_CONNECTED or
 * MSG_SERVICE_DISCONNECTED, and messages the service sends to the replyTo Messenger land on the
 * same handler, so handleMessage sees these events in order. Status that arrives before
 * MSG_SERVICE_READY is stored without callbacks; after that, each update is compared with the
 * stored value and only a difference is reported. Internet state comes from a connectivity
 * broadcast receiver, and device security state is set by the app itself.
 */
package com.elnotra.tsplatform;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.elnotra.tsplatform.data.DeviceInfo;
import com.elnotra.tsplatform.data.DeviceSecurityInfo;
import com.elnotra.tsplatform.data.EthernetStatus;
import com.elnotra.tsplatform.data.PowerInfo;
import com.elnotra.tsplatform.data.SandboxConfig;
import com.elnotra.tsplatform.data.WifiSignal;
import com.elnotra.tsplatform.data.WifiStatus;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class PlatformManager implements Handler.Callback, TSPlatform {

  /**
   * Local ids start above 16, so 17 to 20 cannot clash with the service ids in
   * PlatformServiceMessages (2 to 11 and 256 to 258), which arrive at the same handleMessage.
   */
  private static final int MSG_BASE = 16;
  /**
   * Public so that PlatformServiceConnection can post them: 19 on connect, 20 on disconnect.
   */
  public static final int MSG_SERVICE_CONNECTED = MSG_BASE + 3;
  public static final int MSG_SERVICE_DISCONNECTED = MSG_BASE + 4;
  private static final String LOG_TAG = "PlatformManager";
  private static final String PLATFORM_SERVICES = "com.elnotra.tsplatform.services";
  private static final int MSG_START_SERVICE = MSG_BASE + 1;
  private static final int MSG_STOP_SERVICE = MSG_BASE + 2;
  private static PlatformManager instance;
  /**
   * True only for debuggable builds; it gates the warnings logged here, except the fingerprint
   * one.
   */
  private final boolean doLog;
  private final KeyguardManager keyguardManager;
  private HandlerThread thread;
  private Context context;
  private Handler handler;
  /**
   * Set once in the constructor from whether the service package is installed; startService
   * refuses to run without it.
   */
  private boolean serviceAvailable;
  /**
   * Becomes true on MSG_SERVICE_READY and false on disconnect; it decides whether getters and
   * commands throw and whether updateInfo notifies.
   */
  private boolean serviceReady;
  private SandboxConfig sandboxConfig;
  private WifiStatus wifiStatus;
  private EthernetStatus ethernetStatus;
  private DeviceInfo deviceInfo;
  private PowerInfo powerInfo;
  private WifiSignal wifiSignal;
  PlatformServiceConnection serviceConnection;

  private ConnectivityManager connectivityManager;
  /**
   * Cached connectivity, flipped by the receiver and re-queried by isInternetConnected while it is
   * false.
   */
  private boolean internetConnected;
  private BroadcastReceiver connectivityReceiver;

  private DeviceSecurityInfo dsInfo;

  /**
   * Every listener set holds weak references, so a listener that nothing else references can be
   * collected and then silently gets no more callbacks; copy-on-write sets let callbacks iterate
   * while other threads add entries.
   */
  private Set<WeakReference<PlatformServicesStatusListener>> platformServicesStatusListener =
      new CopyOnWriteArraySet<>();
  private Set<WeakReference<NetworkStatusListener>> networkStateListener =
      new CopyOnWriteArraySet<>();
  private Set<WeakReference<PowerStateListener>> powerStateListener = new CopyOnWriteArraySet<>();
  private Set<WeakReference<SandboxConfigListener>> sandboxConfigListener =
      new CopyOnWriteArraySet<>();
  private Set<WeakReference<InternetStatusListener>> internetStatusListener =
      new CopyOnWriteArraySet<>();

  private Set<WeakReference<DeviceSecurityStatusListener>> deviceSecurityStatusListener =
      new CopyOnWriteArraySet<>();

  private PlatformManager(Context context) {

    this.context = context;
    doLog = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

    // The thread must be running before the handler and connection are built, because the
    // connection posts to this handler and wraps it in its reply Messenger.
    thread = new HandlerThread("PlatformManager");
    thread.start();
    handler = new Handler(thread.getLooper(), this);
    serviceConnection = new PlatformServiceConnection(context, handler);

    PackageManager pm = context.getPackageManager();
    try {
      // Only checks that the package is installed; NameNotFoundException means it is not, and
      // startService will then return false.
      pm.getPackageInfo(PLATFORM_SERVICES, PackageManager.GET_SERVICES);
      serviceAvailable = true;
    } catch (PackageManager.NameNotFoundException e) {
      serviceAvailable = false;
    }
    serviceReady = false;

    connectivityManager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // Seeded directly, so the first broadcast notifies only if it differs from this value.
    internetConnected = isActiveNetworkConnected();
    connectivityReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        boolean isFailover = intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);
        boolean newConnected = isActiveNetworkConnected();
        // A failover broadcast is followed by another one once the new network is up
        if (isFailover) {
          return;
        }
        // The receiver runs on the main thread by default, so it takes the same lock as
        // handleMessage and isInternetConnected; listeners are called only on a real flip, such as
        // false to true.
        synchronized (PlatformManager.this) {
          if (internetConnected != newConnected) {
            internetConnected = newConnected;
            for (WeakReference<InternetStatusListener> ref : internetStatusListener) {
              if (ref.get() != null) {
                ref.get().onInternetStatus(internetConnected);
              }
            }
          }
        }
      }
    };
    IntentFilter filter = new IntentFilter();
    filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    // Registered for the singleton's lifetime; destroy unregisters it.
    context.registerReceiver(connectivityReceiver, filter);
    keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

    // Seeded from the local keyguard and fingerprint checks, so updateDSInfo has a real value to
    // compare against before the app calls setDeviceSecurityInfo.
    dsInfo = new DeviceSecurityInfo(isDeviceSecurityEnabled(), isFingerprintIdEnabled());
  }

  /**
   * WeakReference compares by identity, so each call adds a new entry; registering the same
   * listener twice makes it receive each event twice.
   */
  private <T> void addListener(Set<WeakReference<T>> set, T listener) {
    set.add(new WeakReference<T>(listener));
  }

  /**
   * Only the first call's context matters, and only its application context is kept, so the
   * singleton does not hold the caller's Activity or Service. Once destroy clears instance, the
   * next call builds a fresh manager.
   */
  public static synchronized PlatformManager getInstance(Context context) {
    if (instance == null) {
      instance = new PlatformManager(context.getApplicationContext());
    }
    return instance;
  }

  private <T> void removeListener(Set<WeakReference<T>> set, T listener) {
    Iterator<WeakReference<T>> iterator = set.iterator();
    while (iterator.hasNext()) {
      WeakReference<T> ref = iterator.next();
      if (ref.get() == listener || ref.get() == null) {
        iterator.remove();
      }
    }
  }

  /**
   * IllegalArgumentException means the receiver is not registered, for example on a second
   * destroy; it is logged only in debuggable builds.
   */
  private void unregisterReceiver() {
    try {
      context.unregisterReceiver(connectivityReceiver);
    } catch (IllegalArgumentException e) {
      if (doLog) {
        Log.w(LOG_TAG, "Could not unregister receiver: " + e, e);
      }
    }
  }

  /**
   * Relies on DeviceSecurityInfo.equals, so setting an equal value calls no listener. It is
   * reached from setDeviceSecurityInfo, so callbacks run on that caller's thread.
   */
  private void updateDSInfo(DeviceSecurityInfo info) {
    if (dsInfo == null || !dsInfo.equals(info)) {
      dsInfo = info;
      for (WeakReference<DeviceSecurityStatusListener> ref : deviceSecurityStatusListener) {
        if (ref.get() != null) {
          ref.get().onUpdate(info);
        }
      }
    }
  }

  /**
   * Device info has no listener; it is just replaced and read through getDeviceInfo.
   */
  private void updateInfo(DeviceInfo info) {
    deviceInfo = info;
  }

  /**
   * Before ready, the value becomes the baseline with no callback. After ready, a value equal by
   * EthernetStatus.equals is dropped, and a different one replaces the stored value and goes to
   * every live NetworkStatusListener.
   */
  private void updateInfo(EthernetStatus info) {
    if (!serviceReady) {
      ethernetStatus = info;
    } else {
      if (ethernetStatus.equals(info)) {
        return;
      }

      ethernetStatus = info;

      for (WeakReference<NetworkStatusListener> ref : networkStateListener) {
        if (ref.get() != null) {
          ref.get().onEthernetStatus(info);
        }
      }
    }
  }

  /**
   * After ready, the stored object is changed in place, so an instance returned earlier by
   * getPowerInfo changes too. Source and battery level are compared separately: an update that
   * moves the level from 80 to 79 with the same source fires only onBatteryLevel(79).
   */
  private void updateInfo(PowerInfo info) {
    if (!serviceReady) {
      powerInfo = info;
    } else {
      if (powerInfo.source != info.source) {
        powerInfo.source = info.source;
        for (WeakReference<PowerStateListener> ref : powerStateListener) {
          if (ref.get() != null) {
            ref.get().onPowerSource(powerInfo.source);
          }
        }
      }

      if (powerInfo.batteryLevel != info.batteryLevel) {
        powerInfo.batteryLevel = info.batteryLevel;
        for (WeakReference<PowerStateListener> ref : powerStateListener) {
          if (ref.get() != null) {
            ref.get().onBatteryLevel(info.batteryLevel);
          }
        }
      }
    }
  }

  /**
   * Same in-place pattern for the network id and the auth token. Each is compared with
   * String.equals and has its own callback.
   */
  private void updateInfo(SandboxConfig info) {
    if (!serviceReady) {
      sandboxConfig = info;
    } else {
      if (!sandboxConfig.networkId.equals(info.networkId)) {
        sandboxConfig.networkId = info.networkId;
        for (WeakReference<SandboxConfigListener> ref : sandboxConfigListener) {
          if (ref.get() != null) {
            ref.get().onNetworkId(sandboxConfig.networkId);
          }
        }
      }

      if (!sandboxConfig.authToken.equals(info.authToken)) {
        sandboxConfig.authToken = info.authToken;
        for (WeakReference<SandboxConfigListener> ref : sandboxConfigListener) {
          if (ref.get() != null) {
            ref.get().onAuthToken(sandboxConfig.authToken);
          }
        }
      }
    }
  }

  /**
   * Same store-then-compare pattern as the Ethernet variant, reported through onWifiSignal.
   */
  private void updateInfo(WifiSignal signal) {
    if (!serviceReady) {
      wifiSignal = signal;
    } else {
      if (wifiSignal.equals(signal)) {
        return;
      }

      wifiSignal = signal;

      for (WeakReference<NetworkStatusListener> ref : networkStateListener) {
        if (ref.get() != null) {
          ref.get().onWifiSignal(signal);
        }
      }
    }
  }

  /**
   * Same pattern again, reported through onWifiStatus.
   */
  private void updateInfo(WifiStatus info) {
    if (!serviceReady) {
      wifiStatus = info;
    } else {
      if (wifiStatus.equals(info)) {
        return;
      }

      wifiStatus = info;

      for (WeakReference<NetworkStatusListener> ref : networkStateListener) {
        if (ref.get() != null) {
          ref.get().onWifiStatus(info);
        }
      }
    }
  }

  @Override
  public void addListener(DeviceSecurityStatusListener listener) {
    addListener(deviceSecurityStatusListener, listener);
  }

  @Override
  public void addListener(InternetStatusListener listener) {
    addListener(internetStatusListener, listener);
  }

  @Override
  public void addListener(NetworkStatusListener listener) {
    addListener(networkStateListener, listener);
  }

  @Override
  public void addListener(PlatformServicesStatusListener listener) {
    addListener(platformServicesStatusListener, listener);
  }

  @Override
  public void addListener(PowerStateListener listener) {
    addListener(powerStateListener, listener);
  }

  @Override
  public void addListener(SandboxConfigListener listener) {
    addListener(sandboxConfigListener, listener);
  }

  /**
   * First drops any pending start, including the 5000 ms reconnect queued after a disconnect. Then
   * it runs the stop case directly on the caller's thread, so the unregister and unbind happen
   * before quit; a posted stop message could be discarded by quit.
   */
  @Override
  public void destroy() {
    handler.removeMessages(MSG_START_SERVICE);
    handleMessage(Message.obtain(null, MSG_STOP_SERVICE));
    thread.quit();
    unregisterReceiver();
    // The thread has quit, so messages posted to this object's handler afterwards are not handled.
    instance = null;
  }

  @Override
  public synchronized DeviceInfo getDeviceInfo() throws ServiceNotReadyException {
    if (!serviceReady) {
      throw new ServiceNotReadyException();
    }
    return deviceInfo;
  }

  @Override
  public synchronized EthernetStatus getEthernetStatus() throws ServiceNotReadyException {
    if (!serviceReady) {
      throw new ServiceNotReadyException();
    }
    return ethernetStatus;
  }

  @Override
  public synchronized PowerInfo getPowerInfo() throws ServiceNotReadyException {
    if (!serviceReady) {
      throw new ServiceNotReadyException();
    }
    return powerInfo;
  }

  @Override
  public synchronized SandboxConfig getSandboxConfig() throws ServiceNotReadyException {
    if (!serviceReady) {
      throw new ServiceNotReadyException();
    }
    return sandboxConfig;
  }

  @Override
  public synchronized WifiSignal getWifiSignal() throws ServiceNotReadyException {
    if (!serviceReady) {
      throw new ServiceNotReadyException();
    }
    return wifiSignal;
  }

  @Override
  public synchronized WifiStatus getWifiStatus() throws ServiceNotReadyException {
    if (!serviceReady) {
      throw new ServiceNotReadyException();
    }
    return wifiStatus;
  }

  @Override
  public synchronized boolean handleMessage(Message msg) {
    switch (msg.what) {
      case MSG_START_SERVICE: {
        Intent serviceIntent = new Intent(PLATFORM_SERVICES);
        // Android 5+ only starts and binds services by explicit intents.
        serviceIntent.setPackage(PLATFORM_SERVICES);
        // The service is started as well as bound, so it keeps running after the binding is
        // dropped; the binding supplies the Messenger used for every exchange.
        context.startService(serviceIntent);
        serviceConnection.doBindService(serviceIntent);
        break;
      }

      case MSG_STOP_SERVICE: {
        // Unregisters while still bound. sendMessage drops the message if the service Messenger is
        // already gone, and the unbind happens either way.
        Message outboundMsg =
            Message.obtain(null,
                PlatformServiceMessages.MSG_UNREGISTER_LISTENER);
        serviceConnection.sendMessage(outboundMsg);
        serviceConnection.doUnbindService();
        break;
      }

      case MSG_SERVICE_CONNECTED: {
        // sendMessage sets replyTo to this handler's Messenger, which gives the service an address
        // for its status messages.
        Message outboundMsg =
            Message.obtain(null,
                PlatformServiceMessages.MSG_REGISTER_LISTENER);
        serviceConnection.sendMessage(outboundMsg);
        break;
      }

      case MSG_SERVICE_DISCONNECTED: {
        // Listeners hear false even if ready was never reported for this connection.
        serviceReady = false;
        for (WeakReference<PlatformServicesStatusListener> ref : platformServicesStatusListener) {
          if (ref.get() != null) {
            ref.get().onPlatformServicesStatus(false);
          }
        }
        // Try to reconnect to the platform service after a delay
        handler.sendEmptyMessageDelayed(MSG_START_SERVICE, 5000);
        break;
      }

      case PlatformServiceMessages.MSG_SERVICE_READY: {
        // Ready is set before notifying, so a listener can call the getters from its callback; the
        // lock is reentrant on this thread.
        msg.getData().setClassLoader(PlatformManager.class.getClassLoader());
        serviceReady = true;
        for (WeakReference<PlatformServicesStatusListener> ref : platformServicesStatusListener) {
          if (ref.get() != null) {
            ref.get().onPlatformServicesStatus(true);
          }
        }
        break;
      }

      case PlatformServiceMessages.MSG_SANDBOX_CONFIG: {
        // The class loader lets the Bundle unparcel these data classes, which its default loader
        // may not find; each payload is read under the key "data".
        msg.getData().setClassLoader(PlatformManager.class.getClassLoader());
        SandboxConfig info = msg.getData().getParcelable("data");
        updateInfo(info);
        break;
      }

      case PlatformServiceMessages.MSG_DEVICE_INFO: {
        msg.getData().setClassLoader(PlatformManager.class.getClassLoader());
        DeviceInfo info = msg.getData().getParcelable("data");
        updateInfo(info);
        break;
      }

      case PlatformServiceMessages.MSG_WIFI_STATUS: {
        Bundle data = msg.getData();
        data.setClassLoader(PlatformManager.class.getClassLoader());
        WifiStatus info = data.getParcelable("data");
        updateInfo(info);
        break;
      }

      case PlatformServiceMessages.MSG_WIFI_SIGNAL: {
        Bundle data = msg.getData();
        data.setClassLoader(PlatformManager.class.getClassLoader());
        WifiSignal info = data.getParcelable("data");
        updateInfo(info);
        break;
      }

      case PlatformServiceMessages.MSG_ETHERNET_STATUS: {
        Bundle data = msg.getData();
        data.setClassLoader(PlatformManager.class.getClassLoader());
        EthernetStatus info = data.getParcelable("data");
        updateInfo(info);
        break;
      }

      case PlatformServiceMessages.MSG_POWER_INFO: {
        Bundle data = msg.getData();
        data.setClassLoader(PlatformManager.class.getClassLoader());
        PowerInfo info = data.getParcelable("data");
        updateInfo(info);
        break;
      }

      default:
        // Unknown ids are logged only in debuggable builds and are otherwise ignored.
        if (doLog) {
          Log.w(LOG_TAG, "Invalid msg id: " + msg.what);
        }
    }
    return true;
  }

  /**
   * getActiveNetworkInfo returns null when there is no default network, which counts as
   * disconnected.
   */
  boolean isActiveNetworkConnected() {
    NetworkInfo info = connectivityManager.getActiveNetworkInfo();
    return info != null && info.isConnected();
  }

  @Override
  public boolean isDeviceSecurityEnabled() {
    return keyguardManager.isKeyguardSecure();
  }

  @Override
  public boolean isFingerprintIdEnabled() {
    // Stays false unless the keyguard is secure, the API level is at least 23, and fingerprint
    // hardware is present with at least one enrolled print. A SecurityException, such as one
    // raised when the fingerprint permission is missing, also leaves it false.
    boolean result = false;
    if (isDeviceSecurityEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      try {
        FingerprintManager fingerPrintManager =
            context.getSystemService(FingerprintManager.class);
        if (fingerPrintManager != null) {
          if (fingerPrintManager.isHardwareDetected()) {
            result = fingerPrintManager.hasEnrolledFingerprints();
          }
        }
      } catch (SecurityException e) {
        Log.w(LOG_TAG, "Wasn't able to check if fingerprint hardware is available");
      }
    }
    return result;
  }

  @Override
  public synchronized boolean isInternetConnected() {
    // Re-queries only when the cache says false, so a true value stays until the receiver sees the
    // network drop.
    if (!internetConnected) {
      internetConnected = isActiveNetworkConnected();
    }
    return internetConnected;
  }

  @Override
  public boolean isServiceAvailable() {
    return serviceAvailable;
  }

  @Override
  public boolean isServiceReady() {
    return serviceReady;
  }

  @Override
  public void removeListener(DeviceSecurityStatusListener listener) {
    removeListener(deviceSecurityStatusListener, listener);
  }

  @Override
  public void removeListener(InternetStatusListener listener) {
    removeListener(internetStatusListener, listener);
  }

  @Override
  public void removeListener(NetworkStatusListener listener) {
    removeListener(networkStateListener, listener);
  }

  @Override
  public void removeListener(PlatformServicesStatusListener listener) {
    removeListener(platformServicesStatusListener, listener);
  }

  @Override
  public void removeListener(PowerStateListener listener) {
    removeListener(powerStateListener, listener);
  }

  @Override
  public void removeListener(SandboxConfigListener listener) {
    removeListener(sandboxConfigListener, listener);
  }

  @Override
  public void setBacklight(boolean state) throws ServiceNotReadyException {
    // The flag travels as arg1: 1 for on, 0 for off.
    if (!serviceReady) {
      throw new ServiceNotReadyException();
    }
    Message msg = Message.obtain(null, PlatformServiceMessages.MSG_SET_BACKLIGHT);
    msg.arg1 = state ? 1 : 0;
    serviceConnection.sendMessage(msg);
  }

  @Override
  public void setBrightness(int level) throws ServiceNotReadyException {
    if (!serviceReady) {
      throw new ServiceNotReadyException();
    }
    Message msg = Message.obtain(null, PlatformServiceMessages.MSG_SET_BRIGHTNESS);
    msg.arg1 = level;
    serviceConnection.sendMessage(msg);
  }

  @Override
  public void setDeviceSecurityInfo(DeviceSecurityInfo info) {
    // Unlike the other setters, there is no ready check. Local listeners are updated first, and
    // only on a change; then the info goes out as a Parcelable under "data".
    updateDSInfo(info);
    // The service hears it too; dropped while not connected.
    Message msg = Message.obtain(null, PlatformServiceMessages.MSG_DEVICE_SECURITY);
    msg.getData().putParcelable("data", info);
    serviceConnection.sendMessage(msg);
  }

  @Override
  public void setVolume(int level) throws ServiceNotReadyException {
    if (!serviceReady) {
      throw new ServiceNotReadyException();
    }
    Message msg = Message.obtain(null, PlatformServiceMessages.MSG_SET_VOLUME);
    msg.arg1 = level;
    serviceConnection.sendMessage(msg);
  }

  @Override
  public boolean startService() {
    if (serviceAvailable) {
      handler.sendEmptyMessage(MSG_START_SERVICE);
      return true;
    }
    return false;
  }

  @Override
  public void stopService() {
    handler.sendEmptyMessage(MSG_STOP_SERVICE);
  }
}
