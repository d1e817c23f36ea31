/*
 * Shows one camera page of a pager: a live stream, a recorded clip or a picture, chosen by local
 * broadcasts that carry the page position. For live video it resolves a URL for the current
 * channel from the CameraUrl and plays it through VideoPlayerModule. On failure it either asks a
 * service for a fresh URL or moves to the next channel, and once every channel has been tried it
 * waits 1, 2, 5 and then 10 seconds between rounds. A camera session, created once the page is
 * visible, drives a connecting dialog, the microphone permission and two-way audio. Touches on the
 * video feed gesture detectors that share one ZoomMath.
 */
package com.elnotra.plugin.videoplayer.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.elnotra.module.vpm.VideoPlayerModule;
import com.elnotra.module.vpm.ui.view.zoommap.ZoomMapControllerView;
import com.elnotra.module.vpm.utils.VideoPlayerInterfaces;
import com.elnotra.module.vpm.utils.ZoomMath;
import com.elnotra.module.vpm.utils.gesture.TwoFingersTapDetector;
import com.elnotra.module.vpm.utils.gesture.ZoomPanGestureDetector;
import com.elnotra.plugin.videoplayer.R;
import com.elnotra.plugin.videoplayer.analytics.AnalyticsHelper;
import com.elnotra.plugin.videoplayer.doorbell.audio.controller.AudioDownstreamStateListener;
import com.elnotra.plugin.videoplayer.doorbell.audio.controller.AudioUpstreamStateListener;
import com.elnotra.plugin.videoplayer.doorbell.audio.controller.DoorbellSessionStateListener;
import com.elnotra.plugin.videoplayer.doorbell.rra.model.group.camera.response.AudioInitResponse;
import com.elnotra.plugin.videoplayer.doorbell.session.AudioDownstreamCameraSession;
import com.elnotra.plugin.videoplayer.doorbell.session.BaseCameraSession;
import com.elnotra.plugin.videoplayer.doorbell.session.CameraLiveStatus;
import com.elnotra.plugin.videoplayer.doorbell.session.CameraSession;
import com.elnotra.plugin.videoplayer.doorbell.session.DoorbellSession;
import com.elnotra.plugin.videoplayer.doorbell.session.HistoryEventSelectListener;
import com.elnotra.plugin.videoplayer.doorbell.session.SessionFactory;
import com.elnotra.plugin.videoplayer.doorbell.session.SessionService;
import com.elnotra.plugin.videoplayer.doorbell.session.fallback.FallbackChannelLogic;
import com.elnotra.plugin.videoplayer.doorbell.session.fallback.FallbackChannelLogicCallback;
import com.elnotra.plugin.videoplayer.doorbell.session.fallback.FallbackChannelLogicImpl;
import com.elnotra.plugin.videoplayer.doorbell.ui.fragment.CameraSessionDialogFragment;
import com.elnotra.plugin.videoplayer.model.CameraUrl;
import com.elnotra.plugin.videoplayer.model.HistoryEvent;
import com.elnotra.plugin.videoplayer.model.PersistedCameraUrl;
import com.elnotra.plugin.videoplayer.model.ResourceUrlManager;
import com.elnotra.plugin.videoplayer.network.GetLiveUrlServiceRRA;
import com.elnotra.plugin.videoplayer.network.TimelineSession;
import com.elnotra.plugin.videoplayer.network.model.cameragroup.CameraItem;
import com.elnotra.plugin.videoplayer.ui.activity.MediaHostActivity;
import com.elnotra.plugin.videoplayer.ui.view.ProgressIndicatorView;
import com.elnotra.plugin.videoplayer.utils.VPPStrings;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both the video and the audio listener interfaces, so onError and onStatusChange each
 * exist twice: one overload takes video player codes and the other takes audio upstream codes.
 */
public class MediaHostFragment extends Fragment implements VideoPlayerInterfaces.StatusListener, VideoPlayerInterfaces.ErrorListener, VideoPlayerInterfaces.SurfaceTouchListener, ZoomPanGestureDetector.ZoomListener, ZoomPanGestureDetector.SimpleOnSingleTapListener, HistoryEventSelectListener, FallbackChannelLogicCallback,
		VideoPlayerInterfaces.AudioErrorListener, VideoPlayerInterfaces.AudioStatusListener

{
	private static final String TAG = MediaHostFragment.class.getSimpleName();
	public static final String PARAM_POSITION = "position";
	public static final String PARAM_ZOOMMAPVIEW_OFFSET = "zoommapview_offset";
	public static final String PARAM_HISTORY_EVENT = "history_event";
	public static final String PARAM_CAMERA_ITEM = "camera_item";
	/**
	 * The receiver built in onAttach handles these actions. Each intent carries PARAM_POSITION,
	 * and only the page whose mPosition matches acts on it.
	 */
	public static final String ACTION_START_ACTIVITIES = "com.elnotra.plugin.videoplayer.ACTION_START_ACTIVITIES";
	public static final String ACTION_STOP_ACTIVITIES = "com.elnotra.plugin.videoplayer.ACTION_STOP_ACTIVITIES";
	public static final String ACTION_NAVIGATION_OVERLAY_VISIBILITY_CHANGE = "com.elnotra.plugin.videoplayer.ACTION_NAVIGATION_OVERLAY_VISIBILITY_CHANGE";
	private static final String TAG_FRAGMENT_CONNECTING = "fragment_connecting";
	/**
	 * Milliseconds before mInitSessionRunnable runs. It is posted on this fragment's view, so it
	 * never runs while the view does not exist.
	 */
	private static final long DELAY_CAMERA_SESSION_INIT = 75L;
	private int mChannel = 1; // 1= camera's channels. 0 reserved for OpenWRT NVR
	/**
	 * Seconds to wait before performFallback retries. 0 means retry at once;
	 * stopFragmentActivities and the PLAYING status put it back to 0.
	 */
	private int mRetryInterval = 0;
	private AudioManager mAudioManager;
	private String mJsonStrings;
	private int mPosition;
	/**
	 * Set when an INVALID_URL error starts a live URL request. While it is set, a second
	 * INVALID_URL falls back instead of requesting again. The camera-data broadcast plays the new
	 * URL only if this is still true.
	 */
	private boolean mIsWaitingForUrl = false;
	private Handler mLiveUrlRequestTimeoutHandler = new Handler();
	/**
	 * Armed for 30 seconds after a live URL request. If no camera-data broadcast cancels it first,
	 * it stops the wait and moves on to the next channel.
	 */
	private Runnable mLiveUrlRequestTimeoutRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			mIsWaitingForUrl = false;
			if (getActivity() == null || getActivity().isFinishing())
				return;

			if (doLog)
				if (mCameraUrl != null)
					new StringBuilder().append("No LiveUrl from server, fallback for camera:").append(mCameraUrl.getId()).append(", channel:").append(mChannel).toString();
			performFallback(strConnectionError);

		}
	};
	private String strErrorCameraUnknown;
	private String strConnectingSecurely;
	private String strConnectionError;
	private String strBuffering;
	private String strReconnecting;
	private String strUnsupportedFormat;
	private String strNoInternetConnection;
	private String strConnecting;
	private String strDisconnecting;
	private GestureDetector mGestureDetector;
	private ZoomPanGestureDetector mCustomGestureDetector;
	private TwoFingersTapDetector mTwoFingersTapDetector;
	private ScaleGestureDetector mScaleDetector;
	private ZoomMapControllerView mZoomMapControllerView;
	private ProgressIndicatorView mProgressIndicatorView;
	private VideoPlayerModule mVideoPlayerModule;
	private HistoryEvent mHistoryEvent;
	private CameraUrl mCameraUrl;
	private CameraItem mCameraItem;
	private CameraSession<String, AudioInitResponse> mCameraSession;
	private ImageView mFabMic;
	/**
	 * Shared zoom and pan state. The map view, all three gesture detectors and the player or child
	 * fragment all read and move this same object.
	 */
	private ZoomMath mZoomMath = new ZoomMath();
	private VideoPlayerInterfaces.AspectRatioListener mAspectRatioListener = new VideoPlayerInterfaces.AspectRatioListener() {

		// The center is recalculated from the ratios saved by onConfigurationChanged, not from
		// wRatio and hRatio. Both saved ratios stay 0 until a configuration change has happened.
		@Override
		public void onAspectRatioChange(float wRatio, float hRatio)
		{
			mZoomMath.recalculateCenterPoint(mPrevWidthRatio, mPrevHeightRatio);
			mZoomMapControllerView.invalidateMap();
		}
	};

	private float mPrevWidthRatio = 0;
	private float mPrevHeightRatio = 0;
	private boolean doLog = false;
	private BroadcastReceiver mStateBroadcastReceiver;
	private boolean mLastXState = false;
	/**
	 * When false, showProgressBar shows an empty message. It is cleared when a clip or picture is
	 * shown and set again by onFragmentChanged.
	 */
	private boolean mShowLoadingText = true;
	/**
	 * Time in milliseconds when the player reported PREPARED. PLAYING turns it into the seconds
	 * sent to analytics; 0 means nothing is being timed.
	 */
	private long mVideoPlayTime = 0;
	/**
	 * This fragment is the callback of the fallback logic, which reports back through
	 * updateIsAudioChannel. The session receives the same instance in mInitSessionRunnable.
	 */
	private FallbackChannelLogic mFallbackChannelLogic = new FallbackChannelLogicImpl(this);
	/**
	 * Set by onActivityStop. The next performFallback steps mChannel back by one before clearing,
	 * so the channel that was playing gets retried. Example: mChannel 2 becomes 1, channel 1's URL
	 * is cleared, then the increment brings it back to 2.
	 */
	private boolean mResetVideoChannel;
	/**
	 * Last audio upstream status. It is null before any status arrives and after an audio error;
	 * null makes the next mic enable open a new upload instead of just unmuting.
	 */
	private VideoPlayerInterfaces.AudioStatusCode mAudioUploadStatus;
	private boolean mIsAudioChannel;
	/**
	 * True between onSaveInstanceState and onResume. While it is set, applyEventUI and playVideo
	 * return early, so no child fragment transaction or playback starts after state has been
	 * saved.
	 */
	private boolean isSavedInstanceCalled;
	private TextView mTxtCameraLiveStatus;

	private static final int REQUEST_MIC_PERMISSION = 2;

	private AudioUpstreamStateListener mAudioUpstreamStateListener = new AudioUpstreamStateListener()
	{
		// Runs when the mic is switched on or off. The mic button follows the state on the UI
		// thread, and the voice-call volume drops one step when the mic is enabled and rises one
		// step when it is disabled. Enabling starts a new upload when none is known to be working;
		// otherwise it unmutes the open one. Disabling only mutes a working upload on an active
		// session; otherwise it stops the upload.
		@Override
		public void onAudioUpstreamStateChanged(final boolean enabled)
		{
			if(mVideoPlayerModule==null)
			{
				return;
			}
			final FragmentActivity activity = getActivity();
			if (activity != null)
			{
				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						mFabMic.setSelected(enabled);
					}
				});
			}
			lowerVolume(enabled);
			if (enabled)
			{
				// The cast holds because mInitSessionRunnable registers this listener only on
				// DoorbellSession instances. No upload is started while the session is shutting
				// down.
				if (((DoorbellSession) mCameraSession).isReleasing() || ((DoorbellSession) mCameraSession).isAborting())
				{
					return;
				}

				if (mAudioUploadStatus == null || mAudioUpstreamFail || !mAudioSocketOpened)
				{
					startAudioUpload();
				}
				else
				{
					mVideoPlayerModule.setMicMuteStatus(false);
				}

			}
			else
			{
				if (!(mAudioUploadStatus == null || mAudioUpstreamFail) && mCameraSession.isActive())
				{
					mVideoPlayerModule.setMicMuteStatus(true);
				}
				else
				{
					stopAudioUpload();
				}
			}
		}
	};

	private AudioDownstreamStateListener mAudioDownstreamStateListener = new AudioDownstreamStateListener()
	{
		// Mutes or unmutes sound from whatever is on screen: the player module for live video, the
		// child VideoClipFragment for a clip. Pictures have no sound and are ignored.
		@Override
		public void onAudioDownstreamStateChanged(boolean enabled)
		{

			if (mHistoryEvent != null && mHistoryEvent.getType() != null)
			{

				switch (mHistoryEvent.getType())
				{
					case LIVE:
						if (mVideoPlayerModule != null)
						{
							mVideoPlayerModule.setOutputAudioMuteStatus(!enabled);
						}
						break;
					case CLIP:
						FragmentManager fm = getChildFragmentManager();
						Fragment fragment = fm.findFragmentById(R.id.media_fragment);
						if (fragment instanceof VideoClipFragment)
						{
							((VideoClipFragment) fragment).setOutputAudioMuteStatus(!enabled);
						}
						break;
				}
			}
		}
	};

	private Runnable mInitSessionRunnable = new Runnable()
	{
		// Creates the session lazily on its first run. It takes the camera item from the arguments
		// if none is set, registers the fallback logic, the state listener and the current event,
		// and adds the session to SessionService. If SessionFactory returns null, the runnable
		// stops there. Every run marks the session active and initializes it if it is not
		// initialized yet.
		@Override
		public void run()
		{
			/******  START or CONTINUE THE CURRENT SESSION ******/
			if (mCameraSession == null)
			{
				if (mCameraItem == null)
				{
					// The arguments always hold the camera item, because newInstance stores it,
					// while a restored saved state does not.
					mCameraItem = getArguments().getParcelable(PARAM_CAMERA_ITEM);
				}

				mCameraSession = SessionFactory.getSession(mCameraItem);
				if (mCameraSession == null)
				{
					return;
				}

				mCameraSession.setChannelFallbackLogic(mFallbackChannelLogic);
				mCameraSession.add(mCameraSessionStateListener);
				mCameraSession.onHistoryEventSelected(mHistoryEvent);
				SessionService.getInstance().add(mCameraSession);
			}

			mCameraSession.setActive(true);

			if (!mCameraSession.isInit())
			{
				mCameraSession.init(getActivity());
				// The audio listeners are attached right after init, by session type: doorbell
				// sessions get both the speaker and the mic listener, downstream-only sessions get
				// only the speaker listener.
				if (mCameraSession instanceof DoorbellSession)
				{
					mCameraSession.add(mAudioDownstreamStateListener);
					mCameraSession.add(mAudioUpstreamStateListener);
				}
				else if (mCameraSession instanceof AudioDownstreamCameraSession)
				{
					mCameraSession.add(mAudioDownstreamStateListener);
				}
			}
			else
			{
			}

			// Recomputed on every run because the channel may have changed since the last run.
			mIsAudioChannel = CameraItem.isAudioDownstreamSupported(mCameraItem,mChannel);
		}
	};

	/**
	 * Set by the audio onError and cleared when the audio status is CONNECTED. While it is true,
	 * enabling the mic restarts the upload instead of unmuting.
	 */
	private boolean mAudioUpstreamFail;
	private DoorbellSessionStateListener mCameraSessionStateListener = new DoorbellSessionStateListener()
	{
		@Override
		public void onSessionStateChanged(BaseCameraSession.STATE state)
		{
			switch (state)
			{
				case REQUEST_PERMISSION:
					// The answer arrives in onRequestPermissionsResult under
					// REQUEST_MIC_PERMISSION and is passed back to the session.
					requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_MIC_PERMISSION);
					break;
				case IDLE:
					break;
				case INITIALIZING:
					// Resets the upload tracking so the next mic enable opens a new upload. The
					// dialog needs mCameraItem because showDialog reads its id.
					mAudioUploadStatus = null;
					mAudioUpstreamFail = false;
					if (mCameraItem != null)
					{
						showDialog(getActivity(), strConnecting);
						if(mCameraSession!=null)
							mCameraSession.playAudioDownstream(true);
					}
					setCameraLiveStatus(null);
					break;
				case INITIALIZE_RESPONSE:
					// Only for a doorbell session that is neither releasing nor aborting. The mic
					// is muted first, so the upload started next sends nothing until INITIALIZED
					// unmutes it.
					if (mCameraSession == null || !(mCameraSession instanceof DoorbellSession) || ((DoorbellSession) mCameraSession).isReleasing() || ((DoorbellSession) mCameraSession).isAborting())
					{
						return;
					}
					if (mVideoPlayerModule != null)
					{
						mVideoPlayerModule.setMicMuteStatus(true);
					}
					startAudioUpload();
					break;
				case AUDIO_UPLOAD_RETRY:
					showDialog(getActivity(), strConnecting);
					break;
				case RELEASING:
					// The upload always stops. The disconnecting dialog is shown only when the
					// release is not part of an abort.
					stopAudioUpload();
					if (mCameraSession==null || !(mCameraSession instanceof DoorbellSession) || ((DoorbellSession) mCameraSession).isAborting())
					{
						return;
					}
					showDialog(getActivity(), strDisconnecting);
					break;
				case ABORTING:
					// An abort puts the label back to LIVE and closes any dialog.
					setCameraLiveStatus(CameraLiveStatus.LIVE);
					stopAudioUpload();
					removeDialog(getActivity());
					break;
				case INITIALIZED:
					// Enables the upstream controls, starts the upstream, unmutes the mic and
					// closes the connecting dialog.
					if(mCameraSession!=null)
					{
						mCameraSession.enableAudioUpstreamControls(true);
						mCameraSession.playAudioUpstream(true);
						if(mVideoPlayerModule!=null)
							mVideoPlayerModule.setMicMuteStatus(false);

					}
					removeDialog(getActivity());
					break;
				case RELEASED:
					removeDialog(getActivity());
					setCameraLiveStatus(CameraLiveStatus.LIVE);
					break;
			}
		}

	};


	/**
	 * The JSON strings are stored under Intent.EXTRA_TEXT, where restoreState reads them into
	 * mJsonStrings for overrideStrings. No history event is stored here, so the first event comes
	 * from an ACTION_START_ACTIVITIES broadcast.
	 */
	public static MediaHostFragment newInstance(int position, String jsonStrings, CameraItem cameraItem)
	{

		Bundle args = new Bundle();
		args.putInt(PARAM_POSITION, position);
		args.putString(Intent.EXTRA_TEXT, jsonStrings);
		args.putParcelable(PARAM_CAMERA_ITEM, cameraItem);
		MediaHostFragment fragment = new MediaHostFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The framework re-creates fragments through a public no-argument constructor, so all
	 * arguments go through newInstance.
	 */
	public MediaHostFragment()
	{
		// Empty constructor
	}

	/**
	 * True after startAudioUpload has handed the upstream URL to the module, and false after
	 * stopAudioUpload.
	 */
	private boolean mAudioSocketOpened;

	/**
	 * Called delayed with the timestamp of the event it was scheduled for. It does nothing if this
	 * page is not the current index, if state has been saved, or if the timestamp no longer
	 * matches. Example: an event with ts 1000 is scheduled, then an event with ts 2000 is picked
	 * within 1.5 s; when the first call runs, 1000 does not equal 2000 and it returns. LIVE
	 * removes any clip or picture child and plays; CLIP and PIC replace the child.
	 */
	private void applyEventUI(final long calledTimestamp)
	{
		if (getActivity() == null || getActivity().isFinishing() || getView() == null)
			return;

		if (mHistoryEvent == null || mPosition != ResourceUrlManager.getInstance().getCurrentIndex())
			return;

		if (isSavedInstanceCalled)
			return;

		if (calledTimestamp != mHistoryEvent.getTs())
			return;

		HistoryEvent.TYPE type = mHistoryEvent.getType();
		switch (type)
		{
			case LIVE:
				FragmentManager fm = getChildFragmentManager();
				Fragment fragment = fm.findFragmentById(R.id.media_fragment);
				if (fragment != null)
				{
					getChildFragmentManager().beginTransaction().remove(fragment).commit();
				}
				playVideo();
				break;
			case CLIP:
				getChildFragmentManager().beginTransaction().replace(R.id.media_fragment, VideoClipFragment.newInstance(mHistoryEvent)).commit();
				break;
			case PIC:
				getChildFragmentManager().beginTransaction().replace(R.id.media_fragment, PictureFragment.newInstance(mHistoryEvent)).commit();
				break;
		}
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);

		// The receiver is registered in onStart, unregistered in onStop and dropped in onDetach.
		mStateBroadcastReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				if (ACTION_STOP_ACTIVITIES.equals(intent.getAction()))
				{
					// -1 is used when the intent has no position extra.
					int position = intent.getIntExtra(PARAM_POSITION, -1);
					if (position == mPosition)
					{
						stopFragmentActivities();
					}

				}
				else if (ACTION_START_ACTIVITIES.equals(intent.getAction()))
				{
					int position = intent.getIntExtra(PARAM_POSITION, -1);
					if (position == mPosition)
					{
						HistoryEvent event = intent.getParcelableExtra(PARAM_HISTORY_EVENT);
						showMediaEvent(event);
					}

				}
				else if (ACTION_NAVIGATION_OVERLAY_VISIBILITY_CHANGE.equals(intent.getAction()))
				{
					int position = intent.getIntExtra(PARAM_POSITION, -1);
					if (position == mPosition)
					{
						int offset = intent.getIntExtra(PARAM_ZOOMMAPVIEW_OFFSET, 0);
						// The zoom map is pushed down by the overlay offset and keeps its fixed
						// right padding from resources.
						int rightPadding = getResources().getDimensionPixelOffset(R.dimen.zoommap_container_padding_right);
						mZoomMapControllerView.setPadding(0, offset, rightPadding, 0);
					}
				}
				else if ("com.elnotra.plugin.videoplayer.network.request.ACTION_CAMERA_DATA_PARSED".equals(intent.getAction()))
				{
					// A page made before the camera list arrived has no item yet: its camera id is used.
					if (mCameraItem != null || mCameraUrl != null)
					{
						// This lookup runs on every page, whatever the position, so each page
						// picks up its updated camera item. Only the matching page goes on to use
						// the URL.
						CameraItem cameraItem = TimelineSession.getInstance().getCameraMap().get(mCameraItem != null ? mCameraItem.getId() : mCameraUrl.getId());
						setCameraItem(cameraItem);
					}
					int position = intent.getIntExtra(PARAM_POSITION, -1);
					if (position == mPosition)
					{
						// The reply has arrived, so the 30-second timeout must not fire a
						// fallback.
						mLiveUrlRequestTimeoutHandler.removeCallbacks(mLiveUrlRequestTimeoutRunnable);

						// The channel entry is fetched before the update because updateWorkingUrl
						// writes into it in place.
						CameraUrl cl = CameraUrl.getFallbackForChannel(mCameraUrl, mChannel, getActivity());

						//Bundle.extras contains GetLiveUrlResponse.
						Bundle extras = intent.getExtras();

						//UPDATE MediaFragment's CameraUrl WITH THE VALUES FROM GetLiveUrlResponse
						updateWorkingUrl(extras, cl);

						if (cl == null)
						{
							onError(VideoPlayerInterfaces.ErrorCode.UNKNOWN);
							return;
						}
						if (!TextUtils.isEmpty(cl.getUrl()))
						{
							// If the wait has ended, because the timeout fired or another event
							// was shown, the URL is stored but not played.
							if (!mIsWaitingForUrl) return;

							playVideo();
						}
						else
						{
							performFallback(strConnectionError);
						}
					}
				}
			}

		};
	}

	/**
	 * Copies the URL, credentials, status text and icon from the "json_data" response into the
	 * channel's CameraUrl. The audio URL is copied only when it is non-empty, and then the audio
	 * codecs come from mCameraUrl. If a JSONException is thrown partway, the fields copied before
	 * it stay set.
	 */
	private void updateWorkingUrl(Bundle extras, CameraUrl cl)
	{
		if(extras==null || cl==null)
			return;

		GetLiveUrlServiceRRA.Response data = extras.getParcelable("json_data");
		if(data!=null)
		{
			try
			{
				cl.setUrl(data.getUrl());
				cl.setUser(data.getUser());
				cl.setPwd(data.getPass());
				cl.setStatusTxt(data.getStatusTxt());
				cl.setIcon(data.getIcon());
				if (!TextUtils.isEmpty(data.getAudioUrl()))
				{
					cl.setAudioUrl(data.getAudioUrl());
					cl.setParamAudioCodecs(mCameraUrl.getParamAudioCodecs());
				}
			}
			catch (JSONException e)
			{
				if(doLog)
					e.printStackTrace();
			}
		}
	}

	/**
	 * Saves the image ratios before the new layout is applied, so the aspect-ratio listener can
	 * recenter from the old values.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		mPrevWidthRatio = mZoomMath.getImageWRatio();
		mPrevHeightRatio = mZoomMath.getImageHRatio();
	}

	/**
	 * restoreState must run before overrideStrings, because it sets mJsonStrings. A saved state
	 * does not include the camera item, so after re-creation mCameraItem stays null until
	 * mInitSessionRunnable reads it from the arguments.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState)
	{

		// Getting values from saved instance. This values is set when the
		// onSaveInstanceState is called
		Bundle arguments = savedInstanceState != null ? savedInstanceState : getArguments();
		restoreState(arguments);

		View view = inflater.inflate(R.layout.fragment_media_host, container, false);

		overrideStrings();

		mVideoPlayerModule = (VideoPlayerModule) view.findViewById(R.id.video_player_container);
		mVideoPlayerModule.setFragmentManager(getChildFragmentManager());
		mVideoPlayerModule.setErrorListener(this);
		mVideoPlayerModule.setStatusListener(this);
		mProgressIndicatorView = (ProgressIndicatorView) view.findViewById(R.id.ctlProgressIndicator);

		// An optional "message" argument sets the text shown at first.
		if (getArguments() != null && getArguments().getString("message") != null)
		{
			mProgressIndicatorView.setMessage(getArguments().getString("message"));
		}

		// Tapping the progress overlay is reported as a single tap that is not a full zoom-out.
		mProgressIndicatorView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				onSingleTap(false);
			}
		});

        /* Zoom Map View */
		mZoomMapControllerView = (ZoomMapControllerView) view.findViewById(R.id.ctlZoomMapView);
		mZoomMapControllerView.setZoomMath(mZoomMath);
		mZoomMapControllerView.setSimpleOnSingleTapListener(this);

        /* Gesture detector */
		mCustomGestureDetector = new ZoomPanGestureDetector(mZoomMath);

		// Both the platform GestureDetector and the ScaleGestureDetector send their callbacks to
		// mCustomGestureDetector. The two-finger detector shares the ZoomMath and the same
		// listeners.
		mGestureDetector = new GestureDetector(this.getActivity(), mCustomGestureDetector);
		mCustomGestureDetector.setSimpleOnSingleTapListener(this);
		mCustomGestureDetector.setZoomListener(this);

		mTwoFingersTapDetector = new TwoFingersTapDetector(mZoomMath);
		mTwoFingersTapDetector.setSimpleOnSingleTapListener(this);
		mTwoFingersTapDetector.setZoomListener(this);

		mScaleDetector = new ScaleGestureDetector(this.getActivity(), mCustomGestureDetector);

		//BroadcastReceiver intent filters
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(ACTION_STOP_ACTIVITIES);
		mIntentFilter.addAction(ACTION_START_ACTIVITIES);
		mIntentFilter.addAction(ACTION_NAVIGATION_OVERLAY_VISIBILITY_CHANGE);
		mIntentFilter.addAction("com.elnotra.plugin.videoplayer.network.request.ACTION_CAMERA_DATA_PARSED");

		return view;
	}

	private IntentFilter mIntentFilter;

	/**
	 * mJsonStrings is URL-decoded and parsed as JSON. Any failure, including a null mJsonStrings,
	 * leaves jStrings null. Each text is then read by key through VPPStrings.getString, with the
	 * resource string passed as the default.
	 */
	private void overrideStrings()
	{
		Resources res = getResources();
		JSONObject jStrings = null;
		try
		{
			String url = URLDecoder.decode(mJsonStrings, "UTF-8");
			jStrings = new JSONObject(url);
		}
		catch (Exception e)
		{
			if (doLog)
			{
			}
		}
		strErrorCameraUnknown = VPPStrings.getString(jStrings, "strErrorCameraUnknown", res.getString(R.string.STR_ERROR_CAMERA_UNKNOWN));
		strConnectingSecurely = VPPStrings.getString(jStrings, "strConnectingSecurely", res.getString(R.string.STR_CAMERA_CONNECTING_SECURELY));
		strConnectionError = VPPStrings.getString(jStrings, "STR.VPP.CONNECTION_ERROR", res.getString(R.string.STRING_VPP_CONNECTION_ERROR));
		strBuffering = VPPStrings.getString(jStrings, "strBuffering", res.getString(R.string.STR_BUFFERING));
		strReconnecting = VPPStrings.getString(jStrings, "strReconnecting", res.getString(R.string.STR_RECONNECTING));
		strUnsupportedFormat = VPPStrings.getString(jStrings, "STR.VPP.UNSUPPORTED_FORMAT", res.getString(R.string.STRING_VPP_UNSUPPORTED_FORMAT));
		strNoInternetConnection = VPPStrings.getString(jStrings, "STR.NO_INTERNET_CONNECTION_MESSAGE", res.getString(R.string.STRING_VPP_NO_INTERNET_CONNECTION_MESSAGE));
		strConnecting = VPPStrings.getString(jStrings, "STR.CAMERA.SESSION.STATE.CONNECTING", res.getString(R.string.doorbell_connecting));
		strDisconnecting = VPPStrings.getString(jStrings, "STR.CAMERA.SESSION.STATE.DISCONNECTING", res.getString(R.string.doorbell_disconnecting));
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		Activity activity = getActivity();
		int appFlags = activity.getApplicationInfo().flags;
		// Logging follows the app's debuggable flag and is false until this runs.
		doLog = (appFlags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

		// The mic button and the live-status label are looked up in the activity's layout, not in
		// this fragment's view.
		mFabMic = (ImageView) activity.findViewById(R.id.fabMic);
		mTxtCameraLiveStatus = (TextView) activity.findViewById(R.id.cameraLiveStatus);
		mAudioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * When no player exists (it was stopped), it only shows failMessage. Otherwise it clears the
	 * failed channel's URL, moves to the next channel and tells the session. If that channel does
	 * not exist, it goes back to 1 and raises mRetryInterval 0→1→2→5→10; analytics report a
	 * failure only on the first wrap. It then stops the video and re-applies the event after
	 * mRetryInterval seconds. Example: with channels 1 and 2, a failure on 2 gives channel 3,
	 * which does not exist, so channel 1 plays after 1000 ms.
	 */
	private void performFallback(String failMessage)
	{
		if (mVideoPlayerModule != null)
		{
			if(mResetVideoChannel)
			{
				if(mChannel>=0)
					mChannel--;
				mResetVideoChannel =false;
			}

			try
			{
				//CLEAR THE URL FOR THE CURRENT CHANNEL
				CameraUrl cl = CameraUrl.getFallbackForChannel( mCameraUrl, mChannel, getActivity().getApplicationContext());
				if(cl!=null)
					cl.setUrl("");
			}
            catch (JSONException e)
            {
                // NA
            }

			//MOVE TO THE NEXT CHANNEL FOR FALLBACK
			//CHECK IF WE CAN FALLBACK TO THE NEXT CHANNEL
			CameraUrl cl;
			mChannel++;

			if (mCameraSession!=null)
			{
				mCameraSession.fallback();
			}

			cl = CameraUrl.getFallbackForChannel( mCameraUrl, mChannel, getActivity().getApplicationContext());
			if (cl == null)
			{
				//STARTS AGAIN FOR THE FIRST CHANNEL
				mChannel = 1;

				//INCREASE THE RETRY_INTERVAL BETWEEN 1,2,5 AND THEN 10 SECONDS DELAY WHEN RECONNECTING TO THE VIDEO
				switch (mRetryInterval)
				{
					case 0:
						mRetryInterval = 1;
						sendAnalyticsEvent("failure", mHistoryEvent.getType().toString(), null);
						break;
					case 1:
						mRetryInterval = 2;
						break;
					case 2:
						mRetryInterval = 5;
						break;
					default:
						mRetryInterval = 10;
						break;
				}
			}


			if (doLog && mCameraUrl != null)
			{
				new StringBuilder().append("Fallback for camera:").append(mCameraUrl.getId()).append(", channel:").append(mChannel).toString();
			}


			mVideoPlayerModule.stopLiveVideo();

			if (getView() != null)
			{
				//RECONNECT AFTER A TIME THIS IS ALSO A LOOP (FOR THIS SELECTED TAB)
				final long duration = mRetryInterval * 1000;
				// The delayed retry is tied to this event's timestamp, so applyEventUI drops it if
				// another event has been selected meanwhile.
				final long timestamp = mHistoryEvent.getTs();
				getView().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						applyEventUI(timestamp);
					}
				}, duration);// 1000=1sec
			}

		}
		else
		{
			showMessage(failMessage);
		}
		// Zoom is reset after every fallback attempt, whether or not a player existed.
		resetZoomState();
	}

	/**
	 * Stops the current media, stores the event and informs the session, then shows the new event
	 * after 1.5 s through applyEventUI. Unknown event types return before anything is scheduled.
	 * Exceptions are caught and logged only in debuggable builds.
	 */
	private void showMediaEvent(HistoryEvent event)
	{
		try
		{

			if (getActivity() == null || getActivity().isFinishing() || getView() == null)
				return;

			if (event == null)
				return;

			mIsWaitingForUrl = false;
			mHistoryEvent = event;
			stopFragmentActivities();
			final long timestamp = mHistoryEvent.getTs();
			HistoryEvent.TYPE type = mHistoryEvent.getType();
			// If the new event isn't the same type we clear some variables
			if (type != HistoryEvent.TYPE.LIVE)
			{
				if (mShowLoadingText)
					mShowLoadingText = false;
			}

			onHistoryEventSelected(mHistoryEvent);

			switch (type)
			{
				case CLIP:
				case PIC:
					break;
				case LIVE:
					// Live play starts again from channel 1; playVideo switches to a persisted
					// channel if one exists.
					mChannel =1;

					// stopFragmentActivities has just set mVideoPlayerModule to null, so the
					// player is looked up again and shown.
					mVideoPlayerModule = (VideoPlayerModule) getView().findViewById(R.id.video_player_container);
					mVideoPlayerModule.setVisibility(View.VISIBLE);

					CameraUrl mResourceUrl = ((CameraUrl) ResourceUrlManager.getInstance().getCurrentResource());
					if (mResourceUrl.isCameraOffline())
					{
						showMessage(mResourceUrl.getStatusTxt());
						return;
					}
					break;
				default:
					return;
			}

			getView().postDelayed(new Runnable() {
				@Override
				public void run() {
					applyEventUI(timestamp);
				}
			}, 1500);
		}
		catch (Exception e)
		{
			if (doLog)
			{
				Log.e(TAG, "Error during media showing", e);
			}
		}
	}

	/**
	 * Cancels the URL timeout and clears the live label. It then stops either the live player or
	 * the child clip or picture fragment, resets zoom, shows the connecting progress, and resets
	 * the retry delay and the play timer.
	 */
	public void stopFragmentActivities()
	{
		mLiveUrlRequestTimeoutHandler.removeCallbacks(mLiveUrlRequestTimeoutRunnable);
		try
		{
			setCameraLiveStatus(null);
			if (mVideoPlayerModule != null)
			{
				mVideoPlayerModule.stopLiveVideo();
				mVideoPlayerModule.setVisibility(View.GONE);
				mVideoPlayerModule.onClose();
				// Dropping the reference is what makes later code treat live video as stopped:
				// performFallback only shows a message, and PREPARED goes to the child fragment
				// instead.
				mVideoPlayerModule = null;
			}
			else
			{
				FragmentManager fm = getChildFragmentManager();
				Fragment fragment = fm.findFragmentById(R.id.media_fragment);
				if (fragment != null && fragment instanceof BaseMediaFragment)
				{
					BaseMediaFragment historyEvent = (BaseMediaFragment) fm.findFragmentById(R.id.media_fragment);
					historyEvent.stop();
				}
			}
		}
		catch (Exception e)
		{
			if (doLog)
				e.printStackTrace();
		}
		resetZoomState();
		showProgressBar(strConnectingSecurely);

		mRetryInterval = 0;
		mVideoPlayTime = 0;
	}

	/**
	 * Scale 1 with no translation; onZoom(1) passes the reset on to the activity.
	 */
	private void resetZoomState()
	{
		// Reset zoom when stopping activities
		mZoomMath.setScale(1f, false);
		mZoomMath.setTranslateX(0f);
		mZoomMath.setTranslateY(0f);
		onZoom(1f);
	}

    /**
     * For a live event that reaches PLAYING, it stores in the IDLE state's extras whether the
     * current channel carries audio. Every non-null status is then passed to the session, whatever
     * the event type.
     */
    private void onLiveStatusChange(VideoPlayerInterfaces.StatusCode status)
    {
        if (mHistoryEvent != null && status != null)
        {
			switch(mHistoryEvent.getType())
			{
				case LIVE:
					switch(status)
					{
						case PLAYING:
							Bundle extras = new Bundle();
							extras.putBoolean("idle_is_audio_channel",mIsAudioChannel);
							BaseCameraSession.STATE.IDLE.putExtra(extras);
							break;
					}
					break;
			}
            if (mCameraSession != null)
                mCameraSession.onStatusChange(status);
        }
        else
        {
        }
    }


    /**
     * Guards match applyEventUI. A persisted channel takes precedence over mChannel. A missing
     * player or missing channel entry becomes an UNKNOWN error. An offline camera, an unknown
     * camera or no network each show their message and send failure analytics. Otherwise the
     * player is stopped and restarted on this channel's URL and credentials. The activity must be
     * a MediaHostActivity for the network check.
     */
    private void playVideo()
	{
		if (getActivity() == null || getActivity().isFinishing() || getView() == null)
			return;

		if (mPosition != ResourceUrlManager.getInstance().getCurrentIndex() || isSavedInstanceCalled)
			return;

		// The persisted URL is written on PLAYING and removed on CONNECTION_FAIL, ERROR_PLAYING
		// and INVALID_URL, so only a channel that last played without error is reused.
		PersistedCameraUrl persistedUrl = PersistedCameraUrl.getPersistedUrl(getActivity().getApplicationContext(), mCameraUrl.getId());

		if (persistedUrl != null)
		{
			mChannel = persistedUrl.getCameraUrl().getChannel();
			mIsAudioChannel = CameraItem.isAudioDownstreamSupported(mCameraItem, mChannel);
		}

		mIsWaitingForUrl = false;
		CameraUrl cl = CameraUrl.getFallbackForChannel(mCameraUrl, mChannel, getActivity().getApplicationContext());

		if (mVideoPlayerModule == null || cl == null)
		{
            onError(VideoPlayerInterfaces.ErrorCode.UNKNOWN);
			return;
		}
		if (cl.isCameraOffline())
		{
			this.showMessage(cl.getStatusTxt());
			sendAnalyticsEvent("failure", mHistoryEvent.getType().toString(), null);
			return;
		}
		else if ( cl.isCameraUnknown() )
		{
			this.showMessage( strErrorCameraUnknown);
			sendAnalyticsEvent("failure", mHistoryEvent.getType().toString(), null);
			return;
		}
		else if (!((MediaHostActivity) getActivity()).isActiveNetworkConnected())
		{
			this.showMessage( strNoInternetConnection);
			sendAnalyticsEvent("failure", mHistoryEvent.getType().toString(), null);
			return;
		}
		if (doLog)
		{
			new StringBuilder().append("Play live for camera:").append(cl.getId()).append(", url:").append(cl.getUrl()).append(", channel:").append(mChannel).toString();
		}

		if (!isSavedInstanceCalled)
		{
			mVideoPlayerModule.stopLiveVideo();
			mVideoPlayerModule.playLiveVideo("paSe1HEWRqot5UK3aLC6u9noYTXkk2SCxxj7WO", cl.getUrl(), cl.getXLogin(), cl.getUser(), cl.getPwd(), this, this);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The fragment can run transactions again, so the early returns in applyEventUI and
		// playVideo stop applying.
		isSavedInstanceCalled = false;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		if (doLog)
		{
		}
		registerReceiver();
		if (mZoomMapControllerView != null)
		{
			mZoomMapControllerView.onResume();
		}
		// A doorbell page that starts again has any mic upload stopped and muted until the mic is
		// enabled again.
		if (mCameraSession != null && mCameraSession instanceof DoorbellSession)
		{
			stopAudioUpload();
		}
	}

	private void registerReceiver()
	{
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mStateBroadcastReceiver, mIntentFilter);
	}


	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		initCameraSession();
	}

	private void initCameraSession()
	{

		// When the page is visible, session setup is posted on the view; this does nothing while
		// there is no view, and onViewCreated calls this again. A hidden page deactivates and
		// resets an existing session.
		if (getUserVisibleHint())
		{
			new StringBuilder().append("DBC: onCreate.getUserVisibleHint: Fragment(").append(this).append("), position:").append(this.getArguments().getInt(PARAM_POSITION)).toString();
			postDelayed(mInitSessionRunnable, DELAY_CAMERA_SESSION_INIT);
		}
		else if (mCameraSession != null)
		{
			mCameraSession.setActive(false);
			mCameraSession.reset();
		}

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// A new view starts in the stopped, connecting state before any event is applied.
		stopFragmentActivities();
		initCameraSession();
	}

	private void postDelayed(Runnable task, long delay)
	{
		View view = getView();
		if (view != null)
		{
			view.postDelayed(task, delay);
		}
	}

	@Override
	public void onStatusChange(VideoPlayerInterfaces.StatusCode statusCode)
	{
		switch (statusCode)
		{
			case PREPARED:
				mVideoPlayTime = System.currentTimeMillis();
				if (mVideoPlayerModule != null)
				{
					mVideoPlayerModule.setZoomMath(mZoomMath);
					mVideoPlayerModule.setSurfaceTouchListener(this);
					mVideoPlayerModule.setAspectRatioListener(mAspectRatioListener);
				}
				else
				{
					FragmentManager fm = getChildFragmentManager();
					Fragment fragment = fm.findFragmentById(R.id.media_fragment);
					if (fragment != null && fragment instanceof BaseMediaFragment)
					{
						BaseMediaFragment historyEvent = (BaseMediaFragment) fm.findFragmentById(R.id.media_fragment);
						historyEvent.setZoomMath(mZoomMath);
						historyEvent.setSurfaceTouchListener(this);
						historyEvent.setAspectRatioListener(mAspectRatioListener);
					}
				}
				break;

			// Shows a progress bar View
			case CONNECTING:
				showProgressBar(strConnectingSecurely);
				break;
			case CONNECTED:
			case BUFFERING:
				showProgressBar(strBuffering);
				break;
			case RECONNECTING:
				showProgressBar( strReconnecting);
				break;
			// Removes the progress bar View
			case PLAYING:
				if (mHistoryEvent != null && mHistoryEvent.getType() == HistoryEvent.TYPE.LIVE)
				{

					setCameraLiveStatus(CameraLiveStatus.LIVE);
				}
				mRetryInterval = 0;
				CameraUrl cu = CameraUrl.getFallbackForChannel(mCameraUrl, mChannel, getActivity().getApplicationContext());
				if (cu != null && !TextUtils.isEmpty(cu.getUrl()))
				{
					PersistedCameraUrl.persistUrl(getActivity().getApplicationContext(), cu);

					if (doLog)
					{
						new StringBuilder().append("Play live for camera:===>").append(cu.getId()).append(", url:").append(cu.getUrl()).append(", channel:").append(mChannel).toString();
					}

				}

				dismissProgressBar();
				long duration = mVideoPlayTime > 0 ? (System.currentTimeMillis() - mVideoPlayTime) / 1000 : 0;
				sendAnalyticsEvent("success", mHistoryEvent.getType().toString(), duration);
				mVideoPlayTime = 0;
				break;

		}
        onLiveStatusChange(statusCode);
        if (getActivity() != null && getActivity() instanceof VideoPlayerInterfaces.StatusListener)
		{
			((VideoPlayerInterfaces.StatusListener) getActivity()).onStatusChange(statusCode);
		}
	}

	/**
	 * Sends a video play status analytics event.
	 *
	 * @param eventType Type of analytics event.
	 * @param eventData Data associated to the analytics event.
	 * @param onlineTime Seconds taken until the video played, or null.
	 */
	private void sendAnalyticsEvent(String eventType, String eventData, Long onlineTime)
	{
		AnalyticsHelper.sendIntent(getActivity(), AnalyticsHelper.newEventIntent("vp-play-status",eventType, eventData, onlineTime));
	}

	/**
	 * The text is shown only for a live event while mShowLoadingText is true; otherwise the
	 * spinner appears with an empty message.
	 */
	private void showProgressBar(String message)
	{
		// When the live camera is offline its status message is shown
		// instead of the progress.
		CameraUrl mResourceUrl = ((CameraUrl) ResourceUrlManager.getInstance().getCurrentResource());
		if (mHistoryEvent != null && mHistoryEvent.getType() == HistoryEvent.TYPE.LIVE && mResourceUrl != null && mResourceUrl.isCameraOffline())
		{
			showMessage(mResourceUrl.getStatusTxt());
		}
		else
		{
			try
			{
				if (mProgressIndicatorView != null)
				{
					mProgressIndicatorView.hide();
					mProgressIndicatorView.showProgressBar();
					String msg = "";
					if (mHistoryEvent != null && mHistoryEvent.getType() == HistoryEvent.TYPE.LIVE && mShowLoadingText)
					{
						msg = message;
					}
					mProgressIndicatorView.setMessage(msg);
					mProgressIndicatorView.show();
				}
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Replaces the spinner with text only; failures of the indicator are swallowed.
	 */
	private void showMessage(String message)
	{
		try
		{
			if (mProgressIndicatorView != null)
			{
				mProgressIndicatorView.hide();
				mProgressIndicatorView.hideProgressBar();
				mProgressIndicatorView.setMessage(message);
				mProgressIndicatorView.show();
			}
		}
		catch (Exception e)
		{
		}
	}

	private void dismissProgressBar()
	{
		try
		{
			if (mProgressIndicatorView != null)
				mProgressIndicatorView.hide();
		}
		catch (Exception e)
		{
			if (doLog)
				Log.e(TAG, "Exception in dismissProgressBar: " + e.getMessage(), e);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Saves the strings, the position and the event, but not the camera item.
		outState.putString(Intent.EXTRA_TEXT, mJsonStrings);
		outState.putInt(PARAM_POSITION, mPosition);
		outState.putParcelable(PARAM_HISTORY_EVENT, mHistoryEvent);
		this.isSavedInstanceCalled = true;

	}

	/**
	 * The CameraUrl is taken from ResourceUrlManager by position. If anything fails, mCameraUrl is
	 * set to null and the fields already read keep their values.
	 */
	private void restoreState(Bundle bundle)
	{

		if (bundle == null)
			return;

		try
		{
			mChannel=1;
			mPosition = bundle.getInt(PARAM_POSITION, 0);
			mCameraUrl = ((CameraUrl) ResourceUrlManager.getInstance().getResource(mPosition));
			mJsonStrings = bundle.getString(Intent.EXTRA_TEXT, null);
			mHistoryEvent = bundle.getParcelable(PARAM_HISTORY_EVENT);
			mCameraItem = bundle.getParcelable(PARAM_CAMERA_ITEM);
		}
		catch (Exception e)
		{
			mCameraUrl = null;
			if (doLog)
				Log.e(TAG, "error restoring state", e);
		}
	}

	@Override
	public void onStop()
	{
		// Cancels the URL timeout and stops receiving broadcasts. When the activity is finishing,
		// callbacks are removed from the view; otherwise the session is reset so that it is set up
		// again when the page comes back.
		super.onStop();
		mLiveUrlRequestTimeoutHandler.removeCallbacks(mLiveUrlRequestTimeoutRunnable);
		if (mStateBroadcastReceiver != null)
		{
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mStateBroadcastReceiver);
		}
		try
		{
			if (mZoomMapControllerView != null)
			{
				mZoomMapControllerView.onPause();
			}
		}
		catch (Exception e)
		{
			if (doLog)
				Log.e(TAG, "error pausing fragment", e);
		}

		if (getActivity() != null && getActivity().isFinishing())
		{
			if (getView() != null)
			{
				getView().removeCallbacks(null);
			}
		}
		else
		{
			if(mCameraSession!=null)
				mCameraSession.reset();
		}
	}

	/**
	 * Passes surface touches to the gesture detectors and to the activity.
	 */
	@Override
	public boolean onSurfaceTouchEvent(MotionEvent event)
	{
		View view = getView();
		if (view != null)
		{
			ViewPager mViewPager = (ViewPager) view.getParent();

			// if the view isn't being dragged then this comes into place
			if (!mViewPager.isFakeDragging())
			{
				mGestureDetector.onTouchEvent(event);
				mScaleDetector.onTouchEvent(event);

				if (!mTwoFingersTapDetector.onTouchEvent(event))
				{
					mCustomGestureDetector.onTouchEvent(event);
				}
			}
		}

		if (getActivity() instanceof VideoPlayerInterfaces.SurfaceTouchListener)
			((VideoPlayerInterfaces.SurfaceTouchListener) getActivity()).onSurfaceTouchEvent(event);

		return true;
	}

	/**
	 * Forwards the zoom scale to the activity.
	 */
	@Override
	public void onZoom(float scale)
	{
		if (getActivity() instanceof ZoomPanGestureDetector.ZoomListener)
			((ZoomPanGestureDetector.ZoomListener) getActivity()).onZoom(scale);
	}

	@Override
	public void onSingleTap(boolean isFullZoomOut)
	{
		if (getActivity() instanceof ZoomPanGestureDetector.SimpleOnSingleTapListener)
			((ZoomPanGestureDetector.SimpleOnSingleTapListener) getActivity()).onSingleTap(isFullZoomOut);
	}

	@Override
	public void onDestroyView()
	{
		// Removes a pending session setup before the view goes away.
		View view = getView();
		if (view != null)
		{
			view.removeCallbacks(mInitSessionRunnable);
		}
		super.onDestroyView();
	}

	@Override
	public void onDetach()
	{
		View view = getView();
		if (view != null)
		{
			// Remove the pending session init
			view.removeCallbacks(mInitSessionRunnable);
		}

		// The session is disposed here; the receiver is dropped after super.onDetach.
		if (mCameraSession != null)
		{
			mCameraSession.dispose();
		}

		super.onDetach();
		mStateBroadcastReceiver = null;
	}

	@Override
	public void onError(final VideoPlayerInterfaces.ErrorCode code)
	{
		if (getActivity() == null || getActivity().isFinishing() || getView() == null)
			return;

		setCameraLiveStatus(null);
		removeDialog(getActivity());

		if(mCameraSession!=null)
		{
			mCameraSession.onError(code);
		}

		switch (code)
		{
			case CONNECTION_FAIL:
				if (doLog)
				{
					new StringBuilder().append("CONNECTION_FAIL -> camera:").append(mCameraUrl.getId()).append(", channel:").append(mChannel).toString();
					// Remove from persisted camera url
					PersistedCameraUrl.removeUrl(getActivity().getApplication(), mCameraUrl.getId());
				}
				else
					PersistedCameraUrl.removeUrl(getActivity().getApplication(), mCameraUrl.getId());
				performFallback(strConnectionError);
				break;
			case ERROR_PLAYING:
				if (doLog)
				{
					new StringBuilder().append("ERROR_PLAYING -> camera:").append(mCameraUrl.getId()).append(", channel:").append(mChannel).toString();
					// Remove from persisted camera url
					PersistedCameraUrl.removeUrl(getActivity().getApplication(), mCameraUrl.getId());
				}
				else
					PersistedCameraUrl.removeUrl(getActivity().getApplication(), mCameraUrl.getId());
				performFallback(strConnectionError);
				break;
			case INVALID_URL:
				if (mHistoryEvent == null)
					break;
				if (mHistoryEvent.getType() == HistoryEvent.TYPE.LIVE && mCameraUrl != null)
				{
					PersistedCameraUrl.removeUrl(getActivity().getApplication(), mCameraUrl.getId());
					if (!mIsWaitingForUrl)
					{
						mIsWaitingForUrl = true;
						Intent intent = new Intent(getActivity(), GetLiveUrlServiceRRA.class);
						// The position lets the camera-data broadcast find this page again.
						intent.putExtra(Intent.EXTRA_UID, mPosition + ":" + mCameraUrl.getId() + ":"+mChannel);
						getActivity().startService(intent);
						if (doLog)
							new StringBuilder().append("requesting LiveUrl for camera:").append(mCameraUrl.getId()).append(", channel:").append(mChannel).toString();

						mLiveUrlRequestTimeoutHandler.removeCallbacks(mLiveUrlRequestTimeoutRunnable);
						mLiveUrlRequestTimeoutHandler.postDelayed(mLiveUrlRequestTimeoutRunnable, 30 * 1000);// 30 sec
					}
					else
						performFallback(strConnectionError);
				}
				else
					showMessage(strConnectionError);
				break;
			case NO_INTERNET:
				showMessage(strNoInternetConnection);
				break;
			case INVALID_TOKEN:
			case UNKNOWN:
				showMessage(strConnectionError);
				break;
			case UNSUPPORTED_FORMAT:
				//No need to make fallback
				showMessage(strUnsupportedFormat);
				break;
		}
		mVideoPlayTime = 0;

		if (code != VideoPlayerInterfaces.ErrorCode.ERROR_PLAYING && code != VideoPlayerInterfaces.ErrorCode.CONNECTION_FAIL && code != VideoPlayerInterfaces.ErrorCode.INVALID_URL)
			sendAnalyticsEvent("failure", mHistoryEvent.getType().toString(), null);

		if (getActivity() != null && getActivity() instanceof VideoPlayerInterfaces.ErrorListener)
		{
			((VideoPlayerInterfaces.ErrorListener) getActivity()).onError(code);
		}
	}

	/**
	 * Shows the camera session dialog with the given message, or updates the message
	 * of the dialog already shown.
	 *
	 * @param activity activity hosting the dialog
	 */
	private void showDialog(FragmentActivity activity, String message)
	{
		if (activity == null)
			return;

		Fragment fragmentConnecting = activity.getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_CONNECTING);
		if ( fragmentConnecting == null || !(fragmentConnecting instanceof CameraSessionDialogFragment))
		{
			CameraSessionDialogFragment dialog = CameraSessionDialogFragment.newInstance(mCameraItem.getId(), message);
			activity.getSupportFragmentManager().beginTransaction().disallowAddToBackStack().add(R.id.connectingScreen, dialog, TAG_FRAGMENT_CONNECTING).commitAllowingStateLoss();
		}
		else
		{
			((CameraSessionDialogFragment) fragmentConnecting).setMessage(message);

		}
	}

	/**
	 * The dialog closes itself when it receives this local broadcast, so no fragment lookup is
	 * needed here.
	 */
	private void removeDialog(FragmentActivity activity)
	{
		if (activity == null)
			return;
		// Call fragment closer
		LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(new Intent("com.elnotra.plugin.videoplayer.doorbell.ui.fragment.CameraSessionDialogFragment.ACTION_REMOVE_FRAGMENT"));
	}

	@Override
	public void onHistoryEventSelected(HistoryEvent historyEvent)
	{
		if (mCameraSession != null)
		{
			mCameraSession.onHistoryEventSelected(historyEvent);
		}

		if (historyEvent != null)
		{
			switch (historyEvent.getType())
			{
				case CLIP:
				case PIC:
					setCameraLiveStatus(null);
					break;
			}
		}

	}

	/**
	 * Brings back the live loading text, then stops all playback on this page.
	 */
	public void onFragmentChanged()
	{
		mShowLoadingText = true;
		stopFragmentActivities();
	}

	/**
	 * Changes the voice-call stream by one step without showing any volume UI. Callers are the mic
	 * listener and stopAudioUpload. The method is synchronized, so concurrent calls on this
	 * fragment are serialized.
	 */
	public synchronized void lowerVolume(boolean lower)
	{
		if (mAudioManager == null)
			return;

		int stream = AudioManager.STREAM_VOICE_CALL;
		int volume = mAudioManager.getStreamVolume(stream);
		if (lower)
		{
			mAudioManager.setStreamVolume(stream, volume - 1, 0);
		}
		else
		{
			mAudioManager.setStreamVolume(stream, volume + 1, 0);
		}
	}

	@Override
	public void onError(VideoPlayerInterfaces.AudioErrorCode code)
	{
		mAudioUpstreamFail = true;
		mAudioUploadStatus = null;
		if (doLog)
			new StringBuilder().append("DBC: ===>Error ").append(code).toString();
		if(mCameraSession!=null)
			mCameraSession.onError(code);
	}

	@Override
	public void onStatusChange(VideoPlayerInterfaces.AudioStatusCode status)
	{
		mAudioUploadStatus = status;
		if (doLog)
			new StringBuilder().append("DBC: ===>Status ").append(status).toString();
		switch (status)
		{
			case CONNECTED:
				mAudioUpstreamFail = false;
				break;
		}
		if(mCameraSession!=null)
			mCameraSession.onStatusChange(status);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		// Only the first requested permission is passed on, since the session requests a single
		// one.
		switch (requestCode)
		{
			case REQUEST_MIC_PERMISSION:
				// The result arrays are empty when the request was cancelled
				if (grantResults.length == 0)
					break;
				if(grantResults[0] ==  PackageManager.PERMISSION_GRANTED)
				{
					if(mCameraSession!=null)
						mCameraSession.onPermissionGranted(permissions[0]);
				}
				else
				{
					if(mCameraSession!=null)
						mCameraSession.onPermissionDenied(getActivity(),permissions[0]);
				}
				break;
		}
	}

	/**
	 * The upstream URL and credentials come from the parcel stored on the INITIALIZE_RESPONSE
	 * state. When it is absent, nothing is sent and mAudioSocketOpened keeps its value. The login
	 * id comes from mCameraUrl.
	 */
	private void startAudioUpload()
	{
		if (mCameraSession==null || mVideoPlayerModule==null)
			return;

		AudioInitResponse urls = (AudioInitResponse) BaseCameraSession.STATE.INITIALIZE_RESPONSE.getParcelable("audio_init_response");
		if (urls != null)
		{
			mAudioSocketOpened=true;
			mVideoPlayerModule.startSendingAudio("paSe1HEWRqot5UK3aLC6u9noYTXkk2SCxxj7WO", urls.getUpstreamURL(), mCameraUrl.getXLogin(), urls.getUsername(), urls.getPassword(), this, this);
		}
	}

	/**
	 * Stops sending, marks the socket closed and mutes the mic. The voice-call volume is raised
	 * one step only if the session reports that upstream is playing.
	 */
	private void stopAudioUpload()
	{
		if(mVideoPlayerModule!=null)
		{
			mVideoPlayerModule.stopSendingAudio();
			mAudioSocketOpened=false;
			mVideoPlayerModule.setMicMuteStatus(true);
			if(mCameraSession!=null && mCameraSession.isAudioUpstreamPlaying())
				lowerVolume(false);
		}
	}

	/**
	 * The label change is posted to the label's own view queue, so any thread may call this; null
	 * clears the text.
	 */
	private void setCameraLiveStatus(final CameraLiveStatus status)
	{
		if (mTxtCameraLiveStatus == null)
			return;

		if (status == null)
		{
			mTxtCameraLiveStatus.post(new Runnable()
			{
				@Override
				public void run()
				{
					if (mTxtCameraLiveStatus != null)
						mTxtCameraLiveStatus.setText("");
				}
			});

		}
		else
			mTxtCameraLiveStatus.post(new Runnable()
			{
				@Override
				public void run()
				{
					if (mTxtCameraLiveStatus != null)
						mTxtCameraLiveStatus.setText(status.toString());
				}
			});
	}

	@Override
	public void updateIsAudioChannel(boolean isAudioChannel)
	{
		mIsAudioChannel = isAudioChannel;
	}

	public void onActivityStop()
	{
		// Read and cleared by the next performFallback.
		mResetVideoChannel =true;
	}

	/**
	 * Does nothing when the item equals the current one. An existing session is pointed at the new
	 * camera; with no session yet, a non-null item starts setup, which only posts if the page is
	 * visible.
	 */
	private void setCameraItem(CameraItem cameraItem)
	{
		if(mCameraItem==null || !mCameraItem.equals(cameraItem))
		{
			mCameraItem =cameraItem;
			if(mCameraSession!=null)
				mCameraSession.setCamera(mCameraItem);
			else if(mCameraItem!=null)
				initCameraSession();
		}

	}
}
