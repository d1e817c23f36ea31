package com.elnotra.plugin.videoplayer.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * While running, this service sends a local keep-alive broadcast every five seconds.
 *
 */
public class KeepAliveService extends Service {
	public static final String TAG = KeepAliveService.class.getCanonicalName();
	private boolean doLog = false;

	// Handler that receives messages from the thread
	private ServiceHandler mServiceHandler;

	public KeepAliveService() {
	}

	private AtomicBoolean threadKilled = new AtomicBoolean(false);

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		// Start up the thread running the service.  Note that we create a separate thread because the service normally runs in the process's main looper thread, which we don't want to block.
		// runs at background priority
		doLog = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;// app Debuggable
		HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();

		// Get the HandlerThread's Looper and use it for our Handler 
		mLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mLooper);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();

		threadKilled.set(true);
		mLooper.quit();
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// For each start request, send a message to start a job and deliver the start ID so we know which request we're stopping when we finish the job
		Message msg = mServiceHandler.obtainMessage();
		msg.arg1 = startId;
		mServiceHandler.sendMessage(msg);

		//The started service will be "sticky", meaning that, if its process is killed while it is started (after returning from onStartCommand(Intent, int, int)), then leave it in the started state but don't retain this delivered intent.
		// Later the system will try to re-create the service.  Because it is in the started state, it will guarantee to call onStartCommand(Intent, int, int) after creating the new service instance; if there are not any may intents waiting to be delivered to the service, it will be called with a null intent object, so you must take care to check for this.
		return Service.START_STICKY;
	}
	/*
	 * ================================================================================= Threads
	 */
	private Looper mLooper;
	final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}
		@Override
		public final void handleMessage(Message msg) {
			// broadcast a keep-alive every 5 seconds until the service is destroyed
			while (!threadKilled.get()) {
				synchronized (this) {
					try {
						Thread.sleep(5000);
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.elnotra.plugin.keepalive.broadcast");
						LocalBroadcastManager.getInstance(KeepAliveService.this).sendBroadcast(broadcastIntent);

					} catch (Exception ex) {
						// ignore
					}
				}

			}
		}
	}
}
