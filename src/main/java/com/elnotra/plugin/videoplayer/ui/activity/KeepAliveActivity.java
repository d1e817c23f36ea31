package com.elnotra.plugin.videoplayer.ui.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elnotra.plugin.videoplayer.R;
import com.elnotra.plugin.videoplayer.service.KeepAliveService;

import org.apache.cordova.CordovaWebView;

/**
 * Runs the keep-alive service while on screen and forwards its broadcasts to the Cordova web view
 * as a JavaScript keep-alive call. Schedules its own closing 10 seconds after being stopped.
 *
 */
public abstract class KeepAliveActivity extends FragmentActivity {

	public static final String ACTION_FINISH_ACTIVITY = "com.elnotra.plugin.videoplayer.ACTION_FINISH_ACTIVITY";
	public static final String PARAM_KEEP_ALIVE_JS_CALL = "keep_alive_js_call";
	public static final String EMPTY_KEEP_ALIVE_JS_CALL = "javascript: ;";
	public static final String ANGULAR_KEEP_ALIVE_JS_CALL = "javascript: angular.element(document).injector().get('cordovaMaster').keepAlive(_forced_);";
	public static final int FINISH_ACTIVITY_TIMEOUT = 10000;
	protected static CordovaWebView cordovaWebView;
	private static String TAG = KeepAliveActivity.class.getSimpleName();
	protected boolean doLog = false;
	protected AlarmManager alarmManager;
	protected PendingIntent pendingIntent;
	protected CloseActivityReceiver closeActivityReceiver;
	private KeepAliveBroadcastReceiver mKeepAliveBroadcastReceiver = new KeepAliveBroadcastReceiver();
	protected String mKeepAliveJsCall = ANGULAR_KEEP_ALIVE_JS_CALL;

	private void cancelCloseActivityIntent() {
		if (pendingIntent != null) {
			alarmManager.cancel(pendingIntent);
		}
	}

	private void scheduleCloseActivityIntent() {
		alarmManager.cancel(pendingIntent); // reset
		final long closeTimeout = System.currentTimeMillis() + FINISH_ACTIVITY_TIMEOUT;
		alarmManager.set(AlarmManager.RTC_WAKEUP, closeTimeout, pendingIntent);
	}

	public static void setCordovaWebView(CordovaWebView cordovaWebView) { 
		KeepAliveActivity.cordovaWebView = null;
		KeepAliveActivity.cordovaWebView = cordovaWebView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		doLog = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;// app Debuggable
		// a keep-alive call passed with the intent replaces the default one
		if (getIntent() != null && getIntent().getExtras() != null)
			mKeepAliveJsCall = ((getIntent().getStringExtra(PARAM_KEEP_ALIVE_JS_CALL) != null) ? getIntent().getStringExtra(PARAM_KEEP_ALIVE_JS_CALL) : mKeepAliveJsCall);

		// if forced to a specific orientation
		setScreenOrientation();

		// alarm and receiver that close the activity 10 seconds after it was stopped
		alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		final Intent closeActivityIntent = new Intent();
		closeActivityIntent.setAction(ACTION_FINISH_ACTIVITY);
		closeActivityIntent.setPackage(getPackageName());
		pendingIntent = PendingIntent.getBroadcast(KeepAliveActivity.this, 0, closeActivityIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		closeActivityReceiver = new CloseActivityReceiver();
		final IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_FINISH_ACTIVITY);
		// the alarm sends a (package-scoped) global broadcast, so the receiver is registered with the context
		ContextCompat.registerReceiver(this, closeActivityReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		cancelCloseActivityIntent();
		if (closeActivityReceiver != null) unregisterReceiver(closeActivityReceiver);
		cordovaWebView = null;
	}

	@Override
	public void onPause() {
		super.onPause();

		stopService(new Intent(KeepAliveActivity.this, KeepAliveService.class));
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mKeepAliveBroadcastReceiver);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		cancelCloseActivityIntent();
	}

	@Override
	public void onResume() {
		super.onResume();

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.elnotra.plugin.keepalive.broadcast");
		LocalBroadcastManager.getInstance(this).registerReceiver(mKeepAliveBroadcastReceiver, filter);

		// A started service can use the startService method to start a service, which allows you to specify a certain Intent, which could set any extra data that it needs to carry out its tasks
		// if the service is not already running, Android will start it.
		// Once started, the service can run for as long as its needed, even if the application that invoked it is no longer running.		
		// keep app alive as long as it is on screen
		startService(new Intent(KeepAliveActivity.this, KeepAliveService.class));
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();

		if (!isFinishing()) {
			scheduleCloseActivityIntent();
		}
	}

	protected void setScreenOrientation() {
		if (getResources().getBoolean(R.bool.screen_small)) { 
			// for small screens lock to landscape
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
	}

	/**
	 * Finishes the activity when the close action is received.
	 * 
	 *
	 */
	public class CloseActivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			KeepAliveActivity.this.finish();
		}
	}

	/**
	 * Calls the keep-alive JavaScript in the Cordova web view on each keep-alive broadcast.
	 * 
	 *
	 */
	public class KeepAliveBroadcastReceiver extends BroadcastReceiver {
		public static final String ACTION = "com.elnotra.plugin.keepalive.broadcast";
		public static final String PARAM_FORCED = "_forced_";

		@Override
		public void onReceive(Context context, Intent intent) {
			// get parameters
			boolean forced = intent.getBooleanExtra(PARAM_FORCED, false);

			// handle
			if (cordovaWebView != null) {
				cordovaWebView.loadUrl(mKeepAliveJsCall.replace(PARAM_FORCED, String.valueOf(forced)));
			}
		}
	}
}
