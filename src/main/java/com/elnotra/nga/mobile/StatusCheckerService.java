/*
 * Bound service that polls shared status every 30 seconds and posts the result to a caller's
 * Handler. startAppLifeCheck resets AppJsStatus, stores the handler, stops any earlier polling
 * thread and starts a new one; each round sends APP_RESPONSIVE or APP_NOT_RESPONSIVE from the
 * timestamp check and APP_SHOW_DEBUG_WINDOW or APP_HIDE_DEBUG_WINDOW from AppJsConfig. The static
 * status fields are guarded by their obj locks, and unbinding stops the thread through destroy.
 */
package com.elnotra.nga.mobile;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.elnotra.nga.mobile.log.NgaLog;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The class is to monitor the health of the web side (the javascript part of the application is alive or not).
 * Additionally it handles UI data exchange for debug purposes.
 */

@SuppressLint("Registered")
public class StatusCheckerService extends Service {
  public static final int APP_RESPONSIVE = 1000;
  public static final int APP_NOT_RESPONSIVE = 1001;
  public static final int APP_SHOW_DEBUG_WINDOW = 1002;
  public static final int APP_HIDE_DEBUG_WINDOW = 1003;

  /**
   * In milliseconds; a timestamp older than this, for example 70000 ms at poll time, makes the
   * check report not responsive.
   */
  public static final int JSAPP_RESPONSE_TIMEOUT = 60000;

  public static final String TAG = StatusCheckerService.class.getName();

  public static class AppJsStatus {
    public static volatile Object obj = new Object();

    public static int userActivityTimeout = 0;
    public static int nodeNum = 0;
    public static int runningTimeouts = 0;
    public static int angularActivity = 0;
    public static long timestamp = System.currentTimeMillis();
    public static boolean appIsDead = true;

    public static void resetStatus(){
      synchronized (obj) {
        NgaLog.d(TAG, "AppJsStatus.resetStatus");
        userActivityTimeout = 0;
        // A fresh timestamp gives the app a full 60 s window before it counts as unresponsive.
        timestamp = System.currentTimeMillis();
      }
    }

    public static void clearStatus(){
      synchronized (obj) {
        NgaLog.d(TAG, "AppJsStatus.clearStatus");
        // -1 is the sentinel that both dead checks treat as dead at once.
        userActivityTimeout = -1;
        timestamp = -1;
      }
    }
  }

  public static class AppJsConfig {
    public static volatile Object obj = new Object();

    public static boolean showDebug = false;
  }

  public class BackendBinder extends Binder {
    public StatusCheckerService getService() {
      return StatusCheckerService.this;
    }
  }

  private final IBinder binder = new BackendBinder();

  private Handler applicationStatusHandler = null;
  protected Thread keepalive;

  /**
   * Set true to stop the polling thread; destroy also uses it to skip a second stop.
   */
  protected final AtomicBoolean destroyThread = new AtomicBoolean(false);

  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }

  @Override
  public boolean onUnbind(Intent intent) {
    destroy();
    return super.onUnbind(intent);
  }

  public void startAppLifeCheck(final Handler APPLICATION_HANDLER) {
    AppJsStatus.resetStatus();
    applicationStatusHandler = APPLICATION_HANDLER;

    // The earlier thread is flagged and interrupted first, then the flag is reset so the new
    // thread does not stop at once.
    stopThread();
    destroyThread.set(false);

    keepalive = new Thread(new Runnable() {
      @Override
      public void run() {
        Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
        while (true) {
          try {
            Thread.sleep(30000);
            // The flag is read only after each sleep; interrupt is what ends a sleeping thread
            // without waiting.
            if (destroyThread.get()) {
              break;
            } else {
              // A null handler sends nothing but the loop keeps going.
              if (applicationStatusHandler != null) {
                if (isApplicationDeadByTimestampTimeout()) {
                  applicationStatusHandler.sendEmptyMessage(APP_NOT_RESPONSIVE);
                } else {
                  applicationStatusHandler.sendEmptyMessage(APP_RESPONSIVE);
                }

                if (isDebguWindowToBeShown()) {
                  applicationStatusHandler.sendEmptyMessage(APP_SHOW_DEBUG_WINDOW);
                } else {
                  applicationStatusHandler.sendEmptyMessage(APP_HIDE_DEBUG_WINDOW);
                }
              }
            }
          } catch (InterruptedException e) {
            break;
          } catch (Exception e) {
            // keep polling; the destroy flag ends the loop
          }
        }
      }
    });
    keepalive.start();

    NgaLog.d(TAG, "StatusCheckerService started");
  }

  public static boolean isApplicationDeadByTimestampTimeout() {
    synchronized (AppJsStatus.obj) {
      long tsDiff = System.currentTimeMillis() - AppJsStatus.timestamp;
      return AppJsStatus.timestamp == -1 || tsDiff > JSAPP_RESPONSE_TIMEOUT;
    }
  }

  public static boolean isApplicationDeadByUserActivityTimeout() {
    synchronized (AppJsStatus.obj) {
      // userActivityTimeout 19 counts as alive, 20 or more or the -1 sentinel as dead.
      return AppJsStatus.userActivityTimeout == -1 || AppJsStatus.userActivityTimeout >= 20;
    }
  }

  public static boolean isDebguWindowToBeShown() {
    synchronized (AppJsConfig.obj) {
      return AppJsConfig.showDebug;
    }
  }

  private void stopThread() {
    if (keepalive != null) {
      destroyThread.set(true);
      keepalive.interrupt();
      keepalive = null;
    }
  }

  public void destroy() {
    applicationStatusHandler = null;
    // A set flag means the thread was already stopped, so only the handler is dropped.
    if (destroyThread.get()) {
      return;
    }
    stopThread();
    NgaLog.d(TAG, "StatusCheckerService destroyed");
  }
}
