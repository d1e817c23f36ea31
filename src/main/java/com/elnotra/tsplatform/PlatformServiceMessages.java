/*
 * Message ids shared with the platform service. Register, unregister, device security and the
 * three set commands are sent by PlatformManager; 4 to 10 are the status messages it handles on
 * arrival.
 */
package com.elnotra.tsplatform;

public final class PlatformServiceMessages {

  public static final int MSG_BASE = 0;
  public static final int MSG_REGISTER_LISTENER = MSG_BASE + 2;
  public static final int MSG_UNREGISTER_LISTENER = MSG_BASE + 3;
  public static final int MSG_SERVICE_READY = MSG_BASE + 4;
  public static final int MSG_SANDBOX_CONFIG = MSG_BASE + 5;
  public static final int MSG_DEVICE_INFO = MSG_BASE + 6;
  public static final int MSG_WIFI_STATUS = MSG_BASE + 7;
  public static final int MSG_ETHERNET_STATUS = MSG_BASE + 8;
  public static final int MSG_WIFI_SIGNAL = MSG_BASE + 9;
  public static final int MSG_POWER_INFO = MSG_BASE + 10;
  public static final int MSG_DEVICE_SECURITY = MSG_BASE + 11;
  /**
   * Commands start at 256, leaving a gap after the status ids that end at 11.
   */
  public static final int MSG_SET_BRIGHTNESS = MSG_BASE + 256;
  public static final int MSG_SET_VOLUME = MSG_BASE + 257;
  public static final int MSG_SET_BACKLIGHT = MSG_BASE + 258;

  private PlatformServiceMessages() {
  }
}
