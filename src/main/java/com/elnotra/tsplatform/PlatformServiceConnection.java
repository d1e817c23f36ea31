/*
 * Binds to the platform service and forwards its connect and disconnect callbacks into
 * PlatformManager's handler as local message ids. It holds the remote Messenger only while
 * connected and sends each outgoing message with replyTo set to a Messenger on that same handler.
 */
package com.elnotra.tsplatform;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

public class PlatformServiceConnection implements ServiceConnection {

  private static final String LOG_TAG = "PlatformManager";
  protected final Context context;
  protected final Handler handler;
  protected final Messenger messenger;
  protected Messenger service = null;
  protected boolean isBound = false;

  public PlatformServiceConnection(Context context, Handler handler) {
    this.context = context;
    this.handler = handler;
    messenger =
        new Messenger(handler);
  }

  public void doBindService(Intent intent) {
    context.bindService(intent, this, Context.BIND_AUTO_CREATE);
    isBound = true;
  }

  public void doUnbindService() {
    // The isBound guard makes a repeated unbind a no-op instead of an IllegalArgumentException
    // from unbindService.
    if (isBound) {
      context.unbindService(this);
      isBound = false;
    }
  }

  @Override
  public void onServiceConnected(ComponentName cn, IBinder iBinder) {
    service = new Messenger(iBinder);
    handler.sendEmptyMessage(PlatformManager.MSG_SERVICE_CONNECTED);
  }

  @Override
  public void onServiceDisconnected(ComponentName cn) {
    // The binding itself stays registered, so isBound remains true.
    service = null;
    handler.sendEmptyMessage(PlatformManager.MSG_SERVICE_DISCONNECTED);
  }

  public void sendMessage(Message msg) {
    // Messages sent while disconnected are dropped without notice.
    if (service != null) {
      msg.replyTo = messenger;
      try {
        service.send(msg);
      } catch (RemoteException e) {
        Log.w(LOG_TAG, "failed to send status to CoreSocket");
      }
    }
  }
}
