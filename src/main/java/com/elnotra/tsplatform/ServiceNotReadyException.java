package com.elnotra.tsplatform;

/**
 * Thrown by PlatformManager's status getters and its backlight, brightness and volume setters
 * while serviceReady is false.
 */
public class ServiceNotReadyException extends Exception {

  public ServiceNotReadyException() {
    super("TSPlatform service not ready yet");
  }
}
