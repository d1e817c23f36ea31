/*
 * Stand-in for the touchscreen's platform-services app (package and action
 * com.elnotra.tsplatform.services), which is not part of this project. Like that app it is a
 * Messenger service speaking PlatformServiceMessages: a registered listener gets the sandbox
 * config, device info, Wi-Fi, Ethernet, Wi-Fi signal and power state (each a Parcelable under the
 * Bundle key "data"), then MSG_SERVICE_READY, and later every change; it takes the brightness,
 * volume and backlight commands (value in arg1) and the device security state. The state is read
 * from this device (Build, WifiManager, ConnectivityManager, the sticky battery broadcast); the
 * sandbox config (gateway auth token, network id) is what the installer gave the touchscreen,
 * here set through setSandboxConfig.
 */
package com.elnotra.stubs.platform;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.Log;

import com.elnotra.tsplatform.PlatformServiceMessages;
import com.elnotra.tsplatform.data.DeviceInfo;
import com.elnotra.tsplatform.data.DeviceSecurityInfo;
import com.elnotra.tsplatform.data.EthernetStatus;
import com.elnotra.tsplatform.data.InterfaceInfo;
import com.elnotra.tsplatform.data.PowerInfo;
import com.elnotra.tsplatform.data.SandboxConfig;
import com.elnotra.tsplatform.data.WifiSignal;
import com.elnotra.tsplatform.data.WifiStatus;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class PlatformServicesService extends Service implements Handler.Callback {

  public static final String PACKAGE = "com.elnotra.tsplatform.services";
  private static final String TAG = "PlatformServices";

  private final Set<Messenger> listeners = new CopyOnWriteArraySet<>();
  private HandlerThread thread;
  private Messenger messenger;

  private SandboxConfig sandboxConfig = new SandboxConfig("", "");
  private volatile int brightness = -1;
  private volatile int volume = -1;
  private volatile boolean backlight = true;
  private volatile DeviceSecurityInfo deviceSecurity;

  @Override
  public void onCreate() {
    super.onCreate();
    // Its own thread, as the real app runs in its own process.
    thread = new HandlerThread(TAG);
    thread.start();
    messenger = new Messenger(new Handler(thread.getLooper(), this));
  }

  @Override
  public IBinder onBind(Intent intent) {
    return messenger.getBinder();
  }

  @Override
  public void onDestroy() {
    thread.quitSafely();
    super.onDestroy();
  }

  @Override
  public boolean handleMessage(Message msg) {
    switch (msg.what) {
      case PlatformServiceMessages.MSG_REGISTER_LISTENER:
        if (msg.replyTo != null) {
          listeners.add(msg.replyTo);
          sendState(msg.replyTo);
          send(msg.replyTo, PlatformServiceMessages.MSG_SERVICE_READY, null);
        }
        break;
      case PlatformServiceMessages.MSG_UNREGISTER_LISTENER:
        listeners.remove(msg.replyTo);
        break;
      case PlatformServiceMessages.MSG_SET_BRIGHTNESS:
        brightness = msg.arg1;
        break;
      case PlatformServiceMessages.MSG_SET_VOLUME:
        volume = msg.arg1;
        break;
      case PlatformServiceMessages.MSG_SET_BACKLIGHT:
        backlight = msg.arg1 != 0;
        break;
      case PlatformServiceMessages.MSG_DEVICE_SECURITY: {
        Bundle data = msg.getData();
        data.setClassLoader(DeviceSecurityInfo.class.getClassLoader());
        deviceSecurity = data.getParcelable("data");
        break;
      }
      default:
        Log.w(TAG, "Unknown message " + msg.what);
    }
    return true;
  }

  /**
   * Sets the sandbox config (auth token, network id) and sends it to the listeners, as the real
   * app does once the touchscreen is paired with its gateway.
   */
  public void setSandboxConfig(String authToken, String networkId) {
    sandboxConfig = new SandboxConfig(authToken, networkId);
    broadcast(PlatformServiceMessages.MSG_SANDBOX_CONFIG, sandboxConfig);
  }

  /**
   * Reads the device state again and sends it to every listener (the app drops unchanged values).
   */
  public void refreshState() {
    for (Messenger listener : listeners) {
      sendState(listener);
    }
  }

  public int getBrightness() {
    return brightness;
  }

  public int getVolume() {
    return volume;
  }

  public boolean isBacklightOn() {
    return backlight;
  }

  public DeviceSecurityInfo getDeviceSecurity() {
    return deviceSecurity;
  }

  public int getListenerCount() {
    return listeners.size();
  }

  private void sendState(Messenger to) {
    send(to, PlatformServiceMessages.MSG_SANDBOX_CONFIG, sandboxConfig);
    send(to, PlatformServiceMessages.MSG_DEVICE_INFO,
        new DeviceInfo(Build.SERIAL, Build.MODEL, Build.DISPLAY));
    WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    WifiInfo info = wifi.getConnectionInfo();
    boolean wifiUp = info != null && info.getNetworkId() != -1;
    send(to, PlatformServiceMessages.MSG_WIFI_STATUS, new WifiStatus(
        new InterfaceInfo(wifiUp, wifiUp ? ipString(info.getIpAddress()) : null),
        new WifiStatus.Details(info == null ? null : info.getMacAddress(),
            info == null ? null : info.getBSSID(), info == null ? null : info.getSSID())));
    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo ethernet = cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
    send(to, PlatformServiceMessages.MSG_ETHERNET_STATUS, new EthernetStatus(
        new InterfaceInfo(ethernet != null && ethernet.isConnected(), null)));
    send(to, PlatformServiceMessages.MSG_WIFI_SIGNAL,
        new WifiSignal(info == null ? 0 : WifiManager.calculateSignalLevel(info.getRssi(), 101)));
    Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    int plugged = battery == null ? 0 : battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
    int level = battery == null ? 0 : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
    send(to, PlatformServiceMessages.MSG_POWER_INFO,
        new PowerInfo(plugged == BatteryManager.BATTERY_PLUGGED_AC ? 1 : 0, level));
  }

  private void broadcast(int what, Parcelable data) {
    for (Messenger listener : listeners) {
      send(listener, what, data);
    }
  }

  private void send(Messenger to, int what, Parcelable data) {
    Message msg = Message.obtain(null, what);
    if (data != null) {
      msg.getData().putParcelable("data", data);
    }
    try {
      to.send(msg);
    } catch (RemoteException e) {
      listeners.remove(to);
    }
  }

  private static String ipString(int ip) {
    return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
  }
}
