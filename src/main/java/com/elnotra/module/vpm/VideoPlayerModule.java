/*
 * Hosts a live video player as a fragment placed inside this FrameLayout, which serves as the
 * fragment container, and drives microphone upload through AudioUploader. playLiveVideo picks an
 * RTSP or HTTP stream fragment from the start URL and hands it the params Bundle, so options given
 * to initialize or setOutputAudioMuteStatus must come before that call to reach a new fragment.
 * Video errors and status are forwarded on the caller's thread, while audio ones are first posted
 * to the view's thread. Certificate data is static and so shared by every instance, and detaching
 * from the window drops all listeners.
 */
package com.elnotra.module.vpm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elnotra.module.vpm.audio.AudioUploader;
import com.elnotra.module.vpm.ui.fragment.RtspVideoFragment;
import com.elnotra.module.vpm.ui.fragment.StreamPlayerFragment;
import com.elnotra.module.vpm.ui.fragment.BasePlayerFragment;
import com.elnotra.module.vpm.utils.AbstractZoomMath;
import com.elnotra.module.vpm.utils.SnapshotFetcher;
import com.elnotra.module.vpm.utils.VideoPlayerInterfaces;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicInteger;

public class VideoPlayerModule extends FrameLayout implements VideoPlayerInterfaces.AudioErrorListener, VideoPlayerInterfaces.AudioStatusListener, VideoPlayerInterfaces.ErrorListener, VideoPlayerInterfaces.InjectorInterface, VideoPlayerInterfaces.StatusListener {

	private static final String TAG = VideoPlayerModule.class.getName();

	/**
	 * The Bundle holding these keys is passed whole to the player fragment; of them, this class
	 * itself reads only PARAM_MUTE_AUDIO_DOWNSTREAM.
	 */
	public static final String PARAM_DEFAULT_RTSP_VIDEO_HEIGHT = "recv_height";
	public static final String PARAM_DEFAULT_RTSP_VIDEO_WIDTH = "recv_width";
	public static final String PARAM_MUTE_AUDIO_DOWNSTREAM = "MuteAudioOutputOnStartPlayback";
	public static final String PARAM_USE_TEXTURE_VIEW = "use_texture_view";

	private static final boolean LOGGING_ENABLED = true;

	/**
	 * Set in setup only when the context is an Activity whose application is debuggable; it gates
	 * the warning logs in playLiveVideo and stopLiveVideo.
	 */
	private boolean debuggable;

	/**
	 * Taken lazily from AudioUploader.getInstance() on first use by any audio method; it stays
	 * null until then, which onClose checks.
	 */
	private AudioUploader micManager = null;

	/**
	 * Weak, so holding it does not keep a removed fragment alive; playLiveVideo sets it, onClose
	 * clears it, and setOutputAudioMuteStatus uses it to reach the playing fragment.
	 */
	private WeakReference<Fragment> fragmentRef;
	/**
	 * Optional override set by setFragmentManager; when null, every fragment operation casts the
	 * context to FragmentActivity and uses its support manager.
	 */
	private FragmentManager fragmentManager;

	/**
	 * Static, so one certificate set through setCertificate applies to all instances; -1 means
	 * none has been set.
	 */
	private static int certificateResId = -1;
	private static String certificatePwd;

	private VideoPlayerInterfaces.AudioErrorListener audioErrorListener;
	private VideoPlayerInterfaces.AudioStatusListener audioStatusListener;
	private VideoPlayerInterfaces.ErrorListener errorListener;
	private VideoPlayerInterfaces.StatusListener statusListener;

	/**
	 * Options for the next fragment; created lazily by ensureParams with downstream audio muted by
	 * default, and in this class only added to, never cleared.
	 */
	private Bundle params;

	public VideoPlayerModule(Context context) {
		super(context);
		setup();
	}

	public VideoPlayerModule(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	public VideoPlayerModule(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup();
	}

	@SuppressLint("NewApi")
	private void setup() {

		// Fragment transactions need a container ID, so one is generated when the view has none.
		if (getId() == View.NO_ID)
			setId(generateViewId());

		Context context = getContext();
		// Any other context, such as an application context, leaves debuggable false.
		if (context != null && context instanceof Activity) {

			int flags = ((Activity) context).getApplicationInfo().flags;
			debuggable = (flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

		}

		// Makes params exist from construction on, so the mute default is present even if
		// initialize is never called.
		ensureParams();

	}

	private void addParams(Bundle params) {

		ensureParams();
		this.params.putAll(params);

	}

	private void putFlag(String name, boolean value) {

		ensureParams();
		this.params.putBoolean(name, value);

	}

	/**
	 * Every reader and writer of params calls this first, so params is never null when used; the
	 * mute default is written only when the Bundle is first made, so later puts override it.
	 */
	private void ensureParams() {

		if (params == null) {

			params = new Bundle();

			params.putBoolean(PARAM_MUTE_AUDIO_DOWNSTREAM, true);

		}

	}

	/**
	 * Returns defaultValue when name is absent or holds a non-boolean value.
	 */
	private boolean readFlag(String name, boolean defaultValue) {

		ensureParams();

		return params.getBoolean(name, defaultValue);

	}

	/**
	 * Shared by all instances and starting at 1, so the first ID handed out is 1.
	 */
	private static final AtomicInteger nextViewId = new AtomicInteger(1);

	/**
	 * Generate a value suitable for use in
	 * {@link #setId(int)}. This value will not collide with ID values generated
	 * at build time by aapt for R.id.
	 * 
	 * @return a generated ID value
	 */
	public static int generateViewId() {
		for (;;) {
			final int result = nextViewId.get();
			// aapt-generated IDs have the high byte nonzero; clamp to the range
			// under that.
			int newValue = result + 1;
			// E.g. result 0x00FFFFFF gives newValue 0x01000000, which is reset to 1, and
			// 0x00FFFFFF itself is returned.
			if (newValue > 0x00FFFFFF)
				newValue = 1; // Roll over to 1, not 0.
			// If another thread moved the counter since the read, compareAndSet fails and the loop
			// retries with the fresh value, so no two callers get the same ID.
			if (nextViewId.compareAndSet(result, newValue)) {
				return result;
			}
		}
	}

	/**
	 * Returns null until setCertificate is called.
	 */
	public static String getCertificatePwd() {
		return certificatePwd;
	}

	public static int getCertificateResId() {
		return certificateResId;
	}

	/**
	 * Builds a signed camera URL: the expiry is now plus TokenConfig.ttlMillis, certificate and
	 * username both get a -m suffix before signing, and the VideoToken2 signature is joined with
	 * app, login and ts fields into one token.
	 */
	public static String getMjpegSessionUrl(String certificate, String cameraUrl, String username) {

		long tokouto = System.currentTimeMillis() + com.elnotra.module.vpm.token.TokenConfig.ttlMillis;

		username += "-m";
		certificate += "-m";

		com.elnotra.module.vpm.token.VideoToken2 v2 = new com.elnotra.module.vpm.token.VideoToken2(certificate, username);

		String token = v2.buildToken(tokouto);
		token = "app=" + certificate + ";login=" + username + ";ts=" + tokouto + ";sig=" + token;

		String url = "";
		try {
			// The token is URL-encoded and joined with an ampersand, so cameraUrl is expected to
			// already carry a query string; if the encoding exception is thrown the method returns
			// an empty string.
			url = cameraUrl + "&X-videoToken=" + URLEncoder.encode(token, "utf-8");
		} catch (UnsupportedEncodingException e) {
			// utf-8 is always supported
		}

		return url;

	}

	public static String getVersion() {
		return BuildConfig.SDK_VERSION;
	}

	/**
	 * Stores a certificate resource ID and password statically for all instances; nothing here
	 * validates them.
	 */
	public static void setCertificate(int certificate, String certificatePwd) {
		VideoPlayerModule.certificateResId = certificate;
		VideoPlayerModule.certificatePwd = certificatePwd;
	}

	/**
	 * Null is ignored; otherwise the keys are merged into params, overwriting equal keys, and take
	 * effect in the next fragment that playLiveVideo creates.
	 */
	public void initialize(Bundle properties) {

		if (properties == null) {
			return;
		}

		addParams(properties);

	}

	/**
	 * Reads the uploader's downsample flag, which setMicMuteStatus writes, creating the uploader
	 * reference on first use.
	 */
	public boolean isMicMute() {

		if (this.micManager == null) {
			micManager = AudioUploader.getInstance();
		}

		return micManager.isDownsample();

	}

	/**
	 * Reports the stored flag, true by default; it reflects setOutputAudioMuteStatus and
	 * initialize, not the fragment's own state.
	 */
	public boolean isOutputAudioMute() {
		return readFlag(PARAM_MUTE_AUDIO_DOWNSTREAM, true);
	}

	/**
	 * Drops the uploader's listeners, all four of this view's listeners and the fragment
	 * reference, so later callbacks are ignored and setOutputAudioMuteStatus only updates params;
	 * the fragment itself stays in the manager.
	 */
	public void onClose() {

		if(micManager != null) {
			this.micManager.clearListeners();
		}

		this.errorListener = null;
		this.statusListener = null;
		this.audioErrorListener = null;
		this.audioStatusListener = null;

		fragmentRef = null;

	}

	@Override
	protected void onDetachedFromWindow() {
		// Runs before the superclass detaches, so no listener outlives the view's attachment.
		onClose();
		super.onDetachedFromWindow();
	}

	@Override
	public void onError(final VideoPlayerInterfaces.AudioErrorCode error) {
		// Audio callbacks come from the uploader, which receives this view in startSendingAudio,
		// and are posted so the listener runs on the view's thread; the listener is read when the
		// runnable runs, so one cleared in between gets nothing.
		post(new Runnable() {
			@Override
			public void run() {
				if (audioErrorListener != null) {
					audioErrorListener.onError(error);
				}
			}
		});
	}

	@Override
	public void onError(VideoPlayerInterfaces.ErrorCode error) {
		// Video errors are forwarded on the calling thread without posting, unlike the audio
		// overloads.
		if (errorListener != null) {
			errorListener.onError(error);
		}
	}

	@Override
	public void onStatusChange(final VideoPlayerInterfaces.AudioStatusCode status) {
		post(new Runnable() {
			@Override
			public void run() {
				if (audioStatusListener != null) {
					audioStatusListener.onStatusChange(status);
				}
			}
		});
	}

	@Override
	public void onStatusChange(VideoPlayerInterfaces.StatusCode status) {
		if (statusListener != null) {
			statusListener.onStatusChange(status);
		}
	}

	/**
	 * Swaps in a new player fragment for startUrl; the listeners are set first so an INVALID_URL
	 * report for an unsupported scheme reaches them.
	 */
	public void playLiveVideo(final String appname, final String startUrl, final String prefix, final String mediaUrl, final String username, VideoPlayerInterfaces.ErrorListener errorListener, VideoPlayerInterfaces.StatusListener statusListener) {

		try {

			setErrorListener(errorListener);
			setStatusListener(statusListener);

			FragmentManager fm = null;
			if (fragmentManager != null) {
				fm = fragmentManager;
			} else {
				// Without setFragmentManager the context must be a FragmentActivity; otherwise the
				// cast throws and the catch below only logs.
				fm = ((FragmentActivity) getContext()).getSupportFragmentManager();
			}
			FragmentTransaction tx = fm.beginTransaction();
			// Any fragment already in this container is removed before the new one replaces it.
			if (fm.findFragmentById(getId()) != null)
				tx.remove(fm.findFragmentById(getId()));

			// tempUrl is Y when appname is null or empty and N otherwise, e.g. an empty appname
			// gives Y; it reaches the fragment as the last factory argument.
			String token = appname;
			String tempUrl = "N";

			if (token == null || token.isEmpty()) {
				tempUrl = "Y";
			}

			// Argument order matters: FragmentFactory reads startUrl as index 0 and tempUrl as
			// index 5.
			Fragment fragment = FragmentFactory.create(params, startUrl, appname, prefix, mediaUrl, username, tempUrl);

			if (fragment != null) {
				fragmentRef = new WeakReference<Fragment>(fragment);
				tx.replace(getId(), fragment);
			} else {
				// The removal of the old fragment is still committed, so an unsupported URL leaves
				// the container empty.
				onError(VideoPlayerInterfaces.ErrorCode.INVALID_URL);
			}

			// Plain commit throws IllegalStateException after the activity's state is saved; that
			// is caught below and logged only when debuggable.
			tx.commit();

		} catch (Exception e) {
			if (debuggable) {
				Log.w(TAG, "Could not play live video: ", e);
			}
		}
	}

	/**
	 * Forwards to whichever fragment currently occupies this container, if it implements the
	 * injector interface; with no fragment the listener is dropped, and here a
	 * non-FragmentActivity context throws to the caller.
	 */
	@Override
	public void setAspectRatioListener(VideoPlayerInterfaces.AspectRatioListener listener) {

		FragmentManager fm;
		if (fragmentManager != null) {
			fm = fragmentManager;
		} else {
			fm = ((FragmentActivity) getContext()).getSupportFragmentManager();
		}

		Fragment fragment = fm.findFragmentById(getId());

		if (fragment != null && fragment instanceof VideoPlayerInterfaces.InjectorInterface)
			((VideoPlayerInterfaces.InjectorInterface) fragment).setAspectRatioListener(listener);

	}

	public void setAudioErrorListener(VideoPlayerInterfaces.AudioErrorListener audioErrorListener) {
		this.audioErrorListener = audioErrorListener;
	}

	public void setAudioStatusListener(VideoPlayerInterfaces.AudioStatusListener audioStatusListener) {
		this.audioStatusListener = audioStatusListener;
	}

	public void setErrorListener(VideoPlayerInterfaces.ErrorListener errorListener) {
		this.errorListener = errorListener;
	}

	public void setFragmentManager(FragmentManager fm) {
		this.fragmentManager = fm;
	}

	/**
	 * Writes the mute state into the uploader's downsample flag, which isMicMute reads back.
	 */
	public void setMicMuteStatus(boolean mute) {

		if (this.micManager == null) {
			micManager = AudioUploader.getInstance();
		}

		micManager.setDownsample(mute);

	}

	public void setOutputAudioMuteStatus(boolean mute) {

		// Stored in params so the next fragment made by playLiveVideo starts with this setting. It
		// also reaches the current fragment, but only while that fragment is still referenced and
		// is a BasePlayerFragment.
		putFlag(PARAM_MUTE_AUDIO_DOWNSTREAM, mute);

		if (fragmentRef != null) {

			Fragment fragment = fragmentRef.get();

			if (fragment != null && fragment instanceof BasePlayerFragment) {
				((BasePlayerFragment) fragment).setMuteAudioOutput(mute);
			}

		}

	}

	public void setStatusListener(VideoPlayerInterfaces.StatusListener statusListener) {
		this.statusListener = statusListener;
	}

	@Override
	public void setSurfaceTouchListener(VideoPlayerInterfaces.SurfaceTouchListener onTouchListener) {
		FragmentManager fm;
		if (fragmentManager != null) {
			fm = fragmentManager;
		} else {
			fm = ((FragmentActivity) getContext()).getSupportFragmentManager();
		}

		Fragment fragment = fm.findFragmentById(getId());

		if (fragment != null && fragment instanceof VideoPlayerInterfaces.InjectorInterface) {
			((VideoPlayerInterfaces.InjectorInterface) fragment).setSurfaceTouchListener(onTouchListener);
		}
	}

	@Override
	public void setZoomMath(AbstractZoomMath zoomMath) {
		FragmentManager fm;
		if (fragmentManager != null) {
			fm = fragmentManager;
		} else {
			fm = ((FragmentActivity) getContext()).getSupportFragmentManager();
		}

		Fragment fragment = fm.findFragmentById(getId());

		if (fragment != null && fragment instanceof VideoPlayerInterfaces.InjectorInterface)
			((VideoPlayerInterfaces.InjectorInterface) fragment).setZoomMath(zoomMath);
	}

	/**
	 * Initialises the uploader with the application context and appname, replaces each audio
	 * listener only when a non-null one is given, and signs an audio token from appname and
	 * prefix. This view is passed as both callback targets, so uploader events reach the stored
	 * listeners through the posted audio overloads of onError and onStatusChange.
	 */
	public void startSendingAudio(String appname, String startUrl, String prefix, String audioUrl, String user, VideoPlayerInterfaces.AudioErrorListener errorListener, VideoPlayerInterfaces.AudioStatusListener statusListener) {

		if (this.micManager == null) {
			micManager = AudioUploader.getInstance();
		}

		this.micManager.init(getContext().getApplicationContext(), appname);
		if (errorListener != null) {
			this.audioErrorListener = errorListener;
		}

		if (statusListener != null) {
			this.audioStatusListener = statusListener;
		}

		com.elnotra.module.vpm.token.VideoToken2 v2 = new com.elnotra.module.vpm.token.VideoToken2(appname, prefix);
		String audioToken = v2.getVideoToken();

		this.micManager.startUpload(startUrl, audioUrl, user, audioToken, this, this);

	}

	/**
	 * Listeners are cleared before the fragment is removed, so any video callback during or after
	 * teardown reaches nothing.
	 */
	public void stopLiveVideo() {

		try {

			this.errorListener = null;
			this.statusListener = null;

			FragmentManager fm = null;
			if (fragmentManager != null) {
				fm = fragmentManager;
			} else {
				fm = ((FragmentActivity) getContext()).getSupportFragmentManager();
			}
			FragmentTransaction tx = fm.beginTransaction();
			if (fm.findFragmentById(getId()) != null)
				tx.remove(fm.findFragmentById(getId()));
			// Allowing state loss lets the removal run even after state is saved, and
			// executePendingTransactions makes it complete before this method returns.
			tx.commitAllowingStateLoss();
			fm.executePendingTransactions();

		} catch (Exception e) {
			if (debuggable) {
				Log.w(TAG, "Could not stop live video: ", e);
			}
		}

	}

	/**
	 * Stops the upload but leaves the audio listeners in place; onClose is what drops them.
	 */
	public void stopSendingAudio() {
		if (this.micManager == null) {
			micManager = AudioUploader.getInstance();
		}
		this.micManager.stopUpload();
	}

	/**
	 * Fetches one still image synchronously through SnapshotFetcher, holding only the application
	 * context so no Activity is retained; failures propagate as exceptions.
	 */
	public static class Snapshot {

		private Context appContext;

		public Snapshot(Context context) {
			this.appContext = context.getApplicationContext();
		}

		public byte[] getCameraSnapshot(String token, String startUrl, String prefix, String mediaUrl, String username) throws Exception {
			return new SnapshotFetcher(appContext.getApplicationContext()).getSnapshot(token, startUrl, prefix, mediaUrl, username);
		}

	}

	static class FragmentFactory {

		private FragmentFactory() {
			// Hidden constructor
		}

		// Picks the player fragment by the scheme of the first URL
		public static Fragment create(Bundle properties, String... strings) {
			if (strings[0].startsWith("rtsps://") || strings[0].startsWith("rtsp://")) {
				return RtspVideoFragment.newInstance(properties, strings[0], strings[1], strings[2], strings[3], strings[4], strings[5]);
			} else if (strings[0].startsWith("http")) {
				return StreamPlayerFragment.newInstance(properties, strings[0], strings[1], strings[2], strings[3], strings[4], strings[5]);
			} else {
				return null;
			}
		}

	}

}
