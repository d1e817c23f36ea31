/*
 * Runs a full-screen, multi-camera media viewer: a pager with one fragment per camera, a
 * scrollable timeline of history events, and a navigation overlay with previous/next and capture
 * controls. For each camera a CursorLoader with id LOADER_EVENTS plus the camera index reads the
 * stored history events. onLoadFinished sorts them into the shared Timeline, and showMediaEvent
 * broadcasts the chosen event so the page can load a live stream, picture or clip. Swipes,
 * onNewIntent and site switches all lead to onCameraChanged, which resets the timeline to one live
 * event and restarts the loader. Local broadcasts from network code drive the loading spinner,
 * requests for earlier history and finishing, while javascript calls into the web view tell the
 * HTML app which camera is shown and whether live video plays. Audio is switched to communication
 * mode in onStart and restored in onStop, both on a background HandlerThread.
 */
package com.elnotra.plugin.videoplayer.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elnotra.module.vpm.VideoPlayerModule;
import com.elnotra.module.vpm.utils.VideoPlayerInterfaces;
import com.elnotra.module.vpm.utils.gesture.ZoomPanGestureDetector;
import com.elnotra.plugin.videoplayer.R;
import com.elnotra.plugin.videoplayer.analytics.AnalyticsHelper;
import com.elnotra.plugin.videoplayer.dataaccess.HistoryEventsDataAccess;
import com.elnotra.plugin.videoplayer.dataaccess.TimelineIntervalsDataAccess;
import com.elnotra.plugin.videoplayer.dataaccess.datafetch.HistoryEventsFetcher;
import com.elnotra.plugin.videoplayer.doorbell.session.SessionService;
import com.elnotra.plugin.videoplayer.model.CameraUrl;
import com.elnotra.plugin.videoplayer.model.HistoryEvent;
import com.elnotra.plugin.videoplayer.model.ResourceUrlManager;
import com.elnotra.plugin.videoplayer.model.Timeline;
import com.elnotra.plugin.videoplayer.network.GetLiveUrlServiceRRA;
import com.elnotra.plugin.videoplayer.network.NetworkEngine;
import com.elnotra.plugin.videoplayer.network.TimelineSession;
import com.elnotra.plugin.videoplayer.network.UpdatesService;
import com.elnotra.plugin.videoplayer.network.model.Command;
import com.elnotra.plugin.videoplayer.network.model.cameragroup.CameraItem;
import com.elnotra.plugin.videoplayer.network.request.IcStopEventForDeviceRequest;
import com.elnotra.plugin.videoplayer.provider.contract.HistoryEventColumns;
import com.elnotra.plugin.videoplayer.ui.connectplayer.ConnectPlayerController;
import com.elnotra.plugin.videoplayer.ui.fragment.MediaHostFragment;
import com.elnotra.plugin.videoplayer.ui.help.HelpFragment;
import com.elnotra.plugin.videoplayer.ui.help.HelpScreenListener;
import com.elnotra.plugin.videoplayer.ui.view.CameraViewPager;
import com.elnotra.plugin.videoplayer.ui.view.TimelineView;
import com.elnotra.plugin.videoplayer.ui.view.VideoClipControllerView;
import com.elnotra.plugin.videoplayer.utils.SvgIconProvider;
import com.elnotra.plugin.videoplayer.utils.VPPStrings;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONObject;

public class MediaHostActivity extends KeepAliveActivity implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<Cursor>, VideoPlayerInterfaces.ErrorListener,
        VideoPlayerInterfaces.StatusListener, VideoPlayerInterfaces.SurfaceTouchListener,
        ZoomPanGestureDetector.SimpleOnSingleTapListener, ZoomPanGestureDetector.ZoomListener, HelpScreenListener,
        TimelineView.OnTimelineViewScrollEventsListener {

    // Minimal timeout (in milliseconds) for auto-hiding navigation overlay
    private static final int NAVIGATION_OVERLAY_SHOW_TIMEOUT_LIVE = 5000;

    /**
     * Read by handleCameraChange; a non-empty value that differs from mSiteId triggers a full site
     * reload through onSiteChanged.
     */
    public static final String EXTRA_SITE_ID = "extra_site_id";
    /**
     * Extra of ACTION_UPDATE_PREV_BTN; the previous button is recomputed only when this id matches
     * the camera currently shown.
     */
    public static final String KEY_DEVICE_ID = "deviceId";

    /**
     * On receipt the timeline spinner is hidden and, if the first timeline event is current, an
     * earlier batch of history is requested.
     */
    public static final String ACTION_HIDE_LOADING_SPINNER = "com.elnotra.plugin.videoplayer.ACTION_HIDE_LOADING_SPINNER";
    /**
     * On receipt the timeline spinner is made visible.
     */
    public static final String ACTION_EVENTS_REQUEST_EXECUTED = "com.elnotra.plugin.videoplayer.ACTION_EVENTS_REQUEST_EXECUTED";
    /**
     * On receipt the activity finishes itself.
     */
    public static final String ACTION_PERFORM_FINISH = "com.elnotra.plugin.videoplayer.ACTION_PERFORM_FINISH";
    /**
     * On receipt, for the current camera, the start of history is treated as reached and the
     * previous button is recomputed.
     */
    public static final String ACTION_UPDATE_PREV_BTN = "com.elnotra.plugin.videoplayer.UPDATE_PREV_BTN";

    /**
     * Fragment tag under which the help screen is added in displayHelpScreen.
     */
    private static final String TAG_HELP_FRAGMENT = "help_fragment";

    /**
     * Saved-state key for mCurrentTs; restoreState reads it with a default of -1 when absent.
     */
    public static final String PARAM_CURRENT_EVENT_TS = "current_event_ts";
    /**
     * Saved-state key for the parcelled Timeline, which onCreate then reuses instead of creating a
     * new one.
     */
    private static final String PARAM_TIMELINE = "timeline";

    /**
     * Base loader id. Each camera gets LOADER_EVENTS plus its index, so camera 2 uses 1002;
     * onCreateLoader and onLoadFinished ignore any id that does not match the current index.
     */
    private static final int LOADER_EVENTS = 1000;

    /**
     * Type of the media last shown. updateHtmlAppLiveVideoPlayingStatus compares against it so the
     * HTML app is told only on transitions into or out of live video.
     */
    enum MEDIA {
        NONE,
        MEDIA_CLIP,
        MEDIA_PIC,
        MEDIA_LIVE
    };

    /**
     * Localized UI texts filled by overrideStrings from the JSON overrides, falling back to app
     * resources; they must be set before onCreate assigns the button labels.
     */
    private String strAlertToastTakePic;
    private String strAlertToastTakeVid;
    private String strButtonCaptureVideoclip;
    private String strButtonCapturePicture;
    private String strButtonCapture;

    /**
     * URL-encoded JSON of UI text overrides, taken from the "jsonStrings" intent extra or saved
     * state and handed on to the timeline view, the help screen and every page fragment.
     */
    private String mJsonStrings;

    /**
     * Static, so a locale set through setLocale applies to every instance; the configuration is
     * pushed into the base context resources in onCreate, onStart and overrideStrings.
     */
    private static boolean setConfigLocale = false;
    private static Configuration _config;

    private static String TAG = MediaHostActivity.class.getName();

    /**
     * Reset to NONE on every camera change, so showing the new camera's live event sends a fresh
     * live-playing notification.
     */
    private MEDIA mMediaState;
    private TextView mBtnCapture;

    private View mMediaBar;
    private TextView mTextViewCameraName;
    private String mSiteId;

    private TextView mTextVievMediaEventCaption;

    private LinearLayout mMediaButtons;

    private SvgIconProvider mSvgIconProvider;

    /**
     * Timestamp of the event shown. A value of zero or below makes onLoadFinished treat the load
     * as the first one and take the session's current event timestamp instead.
     */
    private long mCurrentTs = -1;

    private ImageButton mPrevButton;
    private ImageButton mNextButton;
    private CameraViewPager mCamerasPager;

    /**
     * Replaced in onCreate and onSiteChanged by a fresh adapter built from the session's current
     * camera map.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
    private HistoryEventsDataAccess mHeda;
    private TimelineIntervalsDataAccess mTida;
    /**
     * Background thread that runs the audio mode changes; started in onCreate and stopped when
     * finishing or on destroy.
     */
    private WorkerThread mWorkerThread;
    /**
     * Index of the camera whose data is loaded. onCameraChanged compares it with the new index and
     * destroys its loader before it is updated.
     */
    private int mLastPos;
    private HistoryEventsFetcher mHistoryFetcher;
    /**
     * True once the current clip reports PLAYING. Only then do clip controller actions pin the
     * overlay on screen, and every navigation resets it.
     */
    private boolean mIsClipLoaded;

    private View mBottomBar;
    private View mNavigationOverlay;
    private TimelineView mTimelineView;
    private View mTimelineLoader;
    private TextView mTimelineTimeHint;

    private LinearLayout mTabIndicator;

    private TimeZone mTz;
    /**
     * Left bound of the timeline, that many retention days before now, used as the start of
     * requests for earlier history and of the interval check in onLoadFinished.
     */
    private long mTimelineStartTs;
    /**
     * Set when no stored interval lies between the timeline start and the current event, or by
     * ACTION_UPDATE_PREV_BTN. Until then updateNextPrevButtons leaves the previous button enabled,
     * because earlier history may still be fetched.
     */
    private boolean mIsStartLimitReached;
    private Timeline mTimeline;
    /**
     * When true, the next onLoadFinished scrolls to and shows the current event and fetches the
     * last day of history instead of earlier history; that call clears it again.
     */
    private boolean mIsAfterRestore;

    private View mAudioControlLayout;

    private VideoClipControllerView mVideoClipControllerView;

    /**
     * Formats the time hint shown while the timeline scrolls; onCreate and onSiteChanged set its
     * time zone to the site's.
     */
    private SimpleDateFormat mTimeHintDateFormat = new SimpleDateFormat("hh:mm a");

    private AudioManager mAudioManager;
    /**
     * Audio state captured in onCreate before onStart changes it, and restored by
     * mRestoreAudioModeRunnable in onStop.
     */
    private boolean mInitialSpeakerphoneState;
    private int mInitialAudioMode;

    // keep track of this flag since it may prevent the navigation overlay from shownig up at startup
    private boolean mHelpScreenVisible;

    /**
     * Created while the activity is constructed on the main thread, so both hide runnables run
     * there; onStop removes both callbacks.
     */
    private Handler mHideNavigationOverlayHandler = new Handler();

    // Should be created every time the Activity created.
    private TimelineSession mTimelineSession = TimelineSession.getInstance();

    /**
     * Built at the end of onCreate and used by onStart each time the receiver is registered.
     */
    private IntentFilter mIntentFilter;

    /**
     * Checks whether the device is connected to active network.
     *
     * @return True, if active connected.
     */
    public boolean isActiveNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // With no active network the result is false, and both history request methods then return
        // without queuing a fetch.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Registered in onStart and unregistered in onStop, so broadcasts sent while the activity is
     * stopped are not handled.
     */
    private BroadcastReceiver mNetworkEngineBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_EVENTS_REQUEST_EXECUTED.equals(intent.getAction())) {
                mTimelineLoader.setVisibility(View.VISIBLE);
            } else if (ACTION_HIDE_LOADING_SPINNER.equals(intent.getAction())) {
                mTimelineLoader.setVisibility(View.GONE);
                // Hiding the spinner marks a finished fetch; asking again can chain batch after
                // batch into the past as long as the first event stays current.
                requestPreviousHistoryEvents();
            } else if (ACTION_PERFORM_FINISH.equals(intent.getAction())) {
                MediaHostActivity.this.finish();
            } else if ("com.elnotra.plugin.videoplayer.network.request.ACTION_CAMERA_DATA_PARSED".equals(
                    intent.getAction())) {
                updateCameraUI();
            } else if (ACTION_UPDATE_PREV_BTN.equals(intent.getAction())) {
                if (intent.hasExtra(KEY_DEVICE_ID)) {
                    String deviceId = intent.getStringExtra(KEY_DEVICE_ID);
                    // The current resource is cast to CameraUrl, as everywhere in this class.
                    CameraUrl cam = (CameraUrl) ResourceUrlManager.getInstance().getCurrentResource();

                    // A broadcast for another device id is ignored, so a late response for a
                    // previous camera does not change the buttons of the one shown.
                    if (cam.getId().equals(deviceId)) {
                        // Setting the flag lets updateNextPrevButtons recompute the previous
                        // button from Timeline.isFirst instead of leaving it enabled.
                        mIsStartLimitReached = true;
                        updateNextPrevButtons();
                    }
                }
            }
        }
    };

    /**
     * Hides the overlay when its timeout fires. Nothing happens while the help screen is visible,
     * and while the clip controller is being dragged the overlay is shown again instead.
     */
    private Runnable mHideNavigationOverlayRunnable = new Runnable() {
        public void run() {
            if (!mHelpScreenVisible) {
                if (!mVideoClipControllerView.isDragging()) {
                    changeNavigationOverlayVisibility(true);
                } else {
                    // getNavigationOverlayShowTimeout returns -1 in every case, so this shows the
                    // overlay again without scheduling another hide.
                    showNavigationOverlay(getNavigationOverlayShowTimeout());
                }
            }
        }
    };

    /**
     * Posted by showTabIndicator with a 5000 ms delay and removed by showNavigationOverlay and
     * onStop.
     */
    private Runnable mHideTabIndicatorRunnable = new Runnable() {
        @Override
        public void run() {
            mTabIndicator.setVisibility(View.GONE);
        }
    };

    /**
     * Restores the audio mode and speakerphone state captured in onCreate; onStop posts it to the
     * worker thread.
     */
    private Runnable mRestoreAudioModeRunnable = new Runnable() {
        @Override
        public void run() {
            setAudioMode(mInitialAudioMode);
            setSpeakerphoneOn(mInitialSpeakerphoneState);
        }
    };

    /**
     * Switches to communication mode with the speakerphone on; onStart posts it to the worker
     * thread.
     */
    private Runnable mSetAudioModeRunnable = new Runnable() {
        @Override
        public void run() {
            setAudioMode(AudioManager.MODE_IN_COMMUNICATION);

            setSpeakerphoneOn(true);
        }
    };

    private void setAudioMode(int mode) {
        if (doLog) {
            new StringBuilder("The audio mode: ").append(mAudioManager.getMode());
        }
        // setMode is called only when the mode actually differs, so repeated onStart/onStop cycles
        // do not reset an unchanged mode.
        if (mAudioManager.getMode() != mode) {
            mAudioManager.setMode(mode);
        }
    }

    private void setSpeakerphoneOn(boolean on) {
        if (mAudioManager != null) {
            mAudioManager.setSpeakerphoneOn(on);
        }
    }

    /**
     * Refreshes the camera caption, the capture button and the dot indicator from
     * ResourceUrlManager, and finishes the activity when there is no current camera. The capture
     * button is visible only for a live event on an online camera while the bottom bar is visible.
     * For example, with 3 cameras and index 1 the dots are set disabled, enabled, disabled.
     */
    private void updateCameraUI() {
        ResourceUrlManager mgr = ResourceUrlManager.getInstance();
        CameraUrl curCam = null;

        try {
            curCam = (CameraUrl) mgr.getCurrentResource();
            if (curCam == null) {
                finish();
                return;
            }
            mTextViewCameraName.setText(curCam.getCaption());
        } catch (Exception e) {
            if (doLog) Log.e(TAG, "Error setting camera name into UI", e);
        }

        mBtnCapture.setVisibility(View.INVISIBLE);

        HistoryEvent currentEvent = mTimeline.getCurrentEvent();
        if (currentEvent != null) {
            if (currentEvent.getType() == HistoryEvent.TYPE.LIVE) {
                if (curCam != null && !curCam.isCameraOffline() && mBottomBar.getVisibility() == View.VISIBLE) {
                    mBtnCapture.setVisibility(View.VISIBLE);
                }
            }
        }

        // Dots exist only when there is more than one camera, matching how onCreate and
        // onSiteChanged build them.
        if (mgr.getResourcesCount() > 1) {
            for (int i = 0; i < mgr.getResourcesCount(); i++) {
                View dot = mTabIndicator.getChildAt(i);
                if (dot != null) {
                    dot.setEnabled(i == mgr.getCurrentIndex());
                }
            }
        }
    }

    /**
     * The previous button is recomputed only after the start limit is reached; before that it
     * stays enabled so the user can ask for older history. The next button is always recomputed.
     */
    private void updateNextPrevButtons() {
        if (mIsStartLimitReached) {
            updatePrevButton();
        }
        updateNextButton();
    }

    /**
     * Enablement and icon both follow Timeline.isFirst, so the disabled icon shows exactly when
     * there is no earlier event to move to.
     */
    private void updatePrevButton() {
        mPrevButton.setEnabled(!mTimeline.isFirst());
        mPrevButton.setImageBitmap(mSvgIconProvider.getIconBitmap(MediaHostActivity.this,
                mTimeline.isFirst() ? R.raw.player_prev_disabled : R.raw.player_prev,
                getResources().getDimensionPixelOffset(R.dimen.multimedia_history_button_icon_size),
                getResources().getDimensionPixelOffset(R.dimen.multimedia_history_button_icon_size)));
    }

    /**
     * Same as updatePrevButton but driven by Timeline.isLast.
     */
    private void updateNextButton() {
        mNextButton.setEnabled(!mTimeline.isLast());
        mNextButton.setImageBitmap(mSvgIconProvider.getIconBitmap(MediaHostActivity.this,
                (mTimeline.isLast() ? R.raw.player_next_disabled : R.raw.player_next),
                getResources().getDimensionPixelOffset(R.dimen.multimedia_history_button_icon_size),
                getResources().getDimensionPixelOffset(R.dimen.multimedia_history_button_icon_size)));

    }

    /**
     * Used after a camera change or a reset to live, when it is not yet known whether earlier
     * history exists.
     */
    private void enablePrevButton() {
        mPrevButton.setEnabled(true);
        mPrevButton.setImageBitmap(mSvgIconProvider.getIconBitmap(MediaHostActivity.this,
                R.raw.player_prev,
                getResources().getDimensionPixelOffset(R.dimen.multimedia_history_button_icon_size),
                getResources().getDimensionPixelOffset(R.dimen.multimedia_history_button_icon_size)));
    }

    /**
     * Preloads data for chosen camera.
     */
    private void onCameraChanged(int pos, boolean forceUISync) {

        // These resets and the stop request always run, even when the same camera is selected
        // again; the full reload below runs only when the index changes or forceUISync is set.
        mMediaState = MEDIA.NONE;
        mIsStartLimitReached = false;
        stopHistoryEvents();
        ResourceUrlManager mgr = ResourceUrlManager.getInstance();
        // The index must be set first, because every getCurrentResource call below reads the
        // camera at this index.
        mgr.setCurrentIndex(pos);

        if (mLastPos != pos || forceUISync) {
            // Changed camera, update data set.
            TimelineSession.getInstance().onDeviceIdChanged(
                    getApplicationContext(),
                    ((CameraUrl) mgr.getCurrentResource()).getId());
            // The new camera's urls are reset and the timeline period recalculated before the
            // current time is read for the live event.
            CameraUrl.resetCameraUrls((CameraUrl) mgr.getCurrentResource());
            mTimelineView.invalidateTimelinePeriod();
            mCurrentTs = mTimelineView.getCurrentTsUTC();

            // The left bound is recomputed from the timeline's new current time.
            generateInitialTimelineBounds();

            // A single live event stands in for the camera's timeline until the new loader
            // delivers its stored events.
            HistoryEvent liveEvent = new HistoryEvent.Builder()
                    .ts(mCurrentTs)
                    .type(HistoryEvent.TYPE.LIVE)
                    .build();

            // The lists are changed under the timeline's lock, as in swipeToLiveEvent and
            // onLoadFinished.
            synchronized (mTimeline) {
                mTimeline.getSelectableEvents().clear();
                mTimeline.getSelectableEvents().add(liveEvent);

                mTimeline.getNonSelectableEvents().clear();
                mTimeline.getBackgroundEvents().clear();
                mTimeline.getDoorbellPressEvents().clear();
            }

            // The timeline view is reset to a 24-hour span.
            mTimelineView.setHoursOnTimeline(24.0F);

            mTimelineLoader.setVisibility(View.GONE);
            mTimelineTimeHint.setVisibility(View.GONE);

            // Change loader id to get the new cursor.
            getSupportLoaderManager().destroyLoader(mLastPos + LOADER_EVENTS);

            // The page of the previously shown camera is told through onFragmentChanged that it is
            // no longer current.
            MediaHostFragment fragment = (MediaHostFragment) mSectionsPagerAdapter.instantiateItem(null, mLastPos);
            if (fragment != null) {
                fragment.onFragmentChanged();
            }

            // Makes the new loader's first result scroll to and show the current event instead of
            // requesting earlier history.
            mIsAfterRestore = true;
            // For example, switching from camera 0 to camera 2 destroys loader 1000 above and
            // starts loader 1002 here.
            getSupportLoaderManager().initLoader(pos + LOADER_EVENTS, null, this);

            updateCameraUI();

            // Set live as default media event for a camera.
            showMediaEvent(liveEvent, true);

            mHistoryFetcher.onPageSelected(pos);

            mIsClipLoaded = false;

            String cameraId = ((CameraUrl) mgr.getCurrentResource()).getId();
            // Javascript call that tells the HTML app which camera is now shown.
            String cmdName = "javascript:angular.element(document).injector().get('cordovaMaster').navigateToCamera('" + cameraId + "')";
            notifyHtml(cmdName);

            // The start limit was cleared above, so the previous button is enabled until the
            // history is known.
            enablePrevButton();


            AnalyticsHelper.sendIntent(getApplication(), AnalyticsHelper.newScreenViewIntent("camera"
                    + ((CameraUrl) ResourceUrlManager.getInstance().getCurrentResource()).getOrdinalNumber()
                    + "-live"));

            // mLastPos is updated last, because destroyLoader and onFragmentChanged above need the
            // old index.
            mLastPos = pos;
        }
    }

    /**
     * Display current media event (Media Bar with caption, show controls for Clip media event).
     *
     * @param mediaEvent
     * @param fromUi
     */
    private void showMediaEvent(HistoryEvent mediaEvent, boolean fromUi) {
        if (mediaEvent == null) {
            return;
        }

        // The current event and the scroll position are always updated; the reload below happens
        // only when the call comes from the UI or the timestamp differs. For example, picking the
        // event already shown from the timeline (fromUi false) only scrolls.
        mTimeline.setCurrentEvent(mediaEvent.getTs());
        mTimelineView.scrollToEvent(mediaEvent);

        // update url to load only if the new event's ts is different from current.
        if (fromUi || mCurrentTs != mediaEvent.getTs()) {
            // update UI
            updateMediaUI(mediaEvent);

            // Must run before the broadcast so the HTML app learns about a change from or to live
            // video.
            updateHtmlAppLiveVideoPlayingStatus(mediaEvent);

            if (doLog) {
                StringBuilder sb = new StringBuilder("sending broadcast to load event:");
                sb.append(mediaEvent.toString());
            }

            // notify viewpager to load correct data: picture, video, clip
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(MediaHostActivity.this);
            // Carries the current camera index and the event as extras.
            Intent i = new Intent("com.elnotra.plugin.videoplayer.ACTION_START_ACTIVITIES");
            i.putExtra("position", ResourceUrlManager.getInstance().getCurrentIndex());
            i.putExtra("history_event", mediaEvent);
            lbm.sendBroadcast(i);
        }

        // Updated even when no reload was sent, so the next call compares against this event.
        mCurrentTs = mediaEvent.getTs();
    }

    /**
     * Sends a notification only on transitions. LIVE from another state sends the camera id, PIC
     * or CLIP after LIVE sends null, and PIC to CLIP sends nothing. Types not handled here leave
     * mMediaState unchanged.
     */
    private void updateHtmlAppLiveVideoPlayingStatus(HistoryEvent mediaEvent) {

        if (mediaEvent == null) {
            return;
        }
        switch (mediaEvent.getType()) {
            case LIVE:
                if (mMediaState != MEDIA.MEDIA_LIVE) {
                    CameraUrl cam = (CameraUrl) ResourceUrlManager.getInstance().getCurrentResource();
                    notifyHtmlLiveVideoPlaying(cam.getId());
                }
                mMediaState = MEDIA.MEDIA_LIVE;
                break;
            case PIC:
                if (mMediaState == MEDIA.MEDIA_LIVE) {
                    notifyHtmlLiveVideoPlaying(null);
                }
                mMediaState = MEDIA.MEDIA_PIC;
                break;

            case CLIP:
                if (mMediaState == MEDIA.MEDIA_LIVE) {
                    notifyHtmlLiveVideoPlaying(null);
                }
                mMediaState = MEDIA.MEDIA_CLIP;
                break;
        }
    }

    private void notifyHtmlLiveVideoPlaying(String devId) {
        // A null id is concatenated as the text null, so the call becomes
        // setLiveVideoPlaying('null').
        String cmdName = "javascript:angular.element(document).injector().get('cordovaMaster').setLiveVideoPlaying('" + devId + "')";
        notifyHtml(cmdName);

    }

    /**
     * Update media panel visibility: hide all elements, then display appropriate. Also update "Capture" button state.
     *
     * @param mediaEvent
     */
    private void updateMediaUI(HistoryEvent mediaEvent) {
        // Hides every media element first, then shows only those for the event's type.
        updateNextPrevButtons();

        mMediaBar.setVisibility(View.GONE);

        mVideoClipControllerView.hide();
        mMediaButtons.setVisibility(View.GONE);
        mBtnCapture.setVisibility(View.INVISIBLE);

        // With a null event everything stays hidden.
        if (mediaEvent == null) {
            return;
        } else {
            // The dots are shown only while the bottom bar is hidden.
            showTabIndicator(false);
        }

        switch (mediaEvent.getType()) {
            case LIVE:
                // For live media updateCameraUI decides whether the capture button is shown.
                updateCameraUI();
                break;

            case CLIP:
                mVideoClipControllerView.show();
                //do not break on purpose.

            case PIC:
                mTextVievMediaEventCaption.setVisibility(View.VISIBLE);
                // If there's HTML markup in the caption - fetch plain text from it.
                // If decoding fails, the caption text is empty.
                String mediaCaption = getUTFString(mediaEvent.getHistoryTxt());
                // Tags left after decoding are stripped. For example, "Motion
                // &lt;b&gt;door&lt;/b&gt;" decodes to "Motion <b>door</b>" and shows as "Motion
                // door".
                mTextVievMediaEventCaption.setText(String.format(
                        getString(R.string.media_capture_formatted_text),
                        mediaEvent.getShortDateTxt(),
                        mediaEvent.getTimeTxt(),
                        mediaCaption.replaceAll("\\<[^>]*>", "")));
                mMediaBar.setVisibility(View.VISIBLE);

                // The screen name ends in -clip or -picture, for example camera2-clip for a clip
                // on camera number 2.
                AnalyticsHelper.sendIntent(MediaHostActivity.this, AnalyticsHelper.newScreenViewIntent("camera"
                        + ((CameraUrl) ResourceUrlManager.getInstance().getCurrentResource()).getOrdinalNumber()
                        + (mediaEvent.getType() == HistoryEvent.TYPE.CLIP ? "-clip" : "-picture")));
                break;
        }
    }

    /**
     * Hides the overlay when it is shown or forceHide is set, and otherwise shows it. Either way
     * the current page gets a broadcast with the vertical offset for its zoom map.
     */
    private void changeNavigationOverlayVisibility(boolean forceHide) {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        Intent broadcastIntent = new Intent("com.elnotra.plugin.videoplayer.ACTION_NAVIGATION_OVERLAY_VISIBILITY_CHANGE");

        broadcastIntent.putExtra("position", ResourceUrlManager.getInstance().getCurrentIndex());

        // isShown is true only when the overlay and all its ancestors are visible.
        if (mNavigationOverlay.isShown() || forceHide) {
            mNavigationOverlay.setVisibility(View.GONE);
            mTimelineView.setVisibility(View.GONE);
            mTimelineTimeHint.setVisibility(View.GONE);
            mTabIndicator.setVisibility(View.GONE);

            mAudioControlLayout.setVisibility(View.GONE);

            broadcastIntent.putExtra("zoommapview_offset", getResources().getDimensionPixelOffset(R.dimen.zoommap_container_padding_top));
        } else {
            // The offset adds the caption height for non-live events and the clip controller
            // height for clips: LIVE gets the upbar only, PIC gets upbar plus caption, and CLIP
            // gets all three.
            int paddingAdjusment = getResources().getDimensionPixelOffset(R.dimen.multimedia_history_upbar_height)
                    + ((mTimeline.getCurrentEvent() != null && mTimeline.getCurrentEvent().getType() != HistoryEvent.TYPE.LIVE)
                    ? getResources().getDimensionPixelOffset(R.dimen.multimedia_history_media_textview_height) : 0)
                    + ((mTimeline.getCurrentEvent() != null && mTimeline.getCurrentEvent().getType() == HistoryEvent.TYPE.CLIP)
                    ? getResources().getDimensionPixelOffset(R.dimen.multimedia_history_clip_controller_height) : 0);

            showNavigationOverlay(getNavigationOverlayShowTimeout());

            broadcastIntent.putExtra("zoommapview_offset", paddingAdjusment);
        }

        lbm.sendBroadcast(broadcastIntent);
    }

    /**
     * Shows the overlay, timeline and audio controls and cancels both pending hides. A new hide is
     * scheduled only for a positive timeout, so -1 leaves the overlay up.
     */
    private void showNavigationOverlay(long navigationOverlayShowTimeout) {
        mNavigationOverlay.setVisibility(View.VISIBLE);
        mTimelineView.setVisibility(View.VISIBLE);
        mAudioControlLayout.setVisibility(View.VISIBLE);

        // The dots join the overlay only while the bottom bar is visible.
        if (mBottomBar.getVisibility() == View.VISIBLE) {
            mTabIndicator.setVisibility(View.VISIBLE);
        }

        // Removing the tab hide keeps the dots visible for as long as the overlay stays up.
        mHideNavigationOverlayHandler.removeCallbacks(mHideTabIndicatorRunnable);
        mHideNavigationOverlayHandler.removeCallbacks(mHideNavigationOverlayRunnable);
        if (navigationOverlayShowTimeout > 0) {
            mHideNavigationOverlayHandler.postDelayed(mHideNavigationOverlayRunnable, navigationOverlayShowTimeout);
        }
    }

    /**
     * Shows the dots when the bottom bar is hidden, or unconditionally from onStart. Each call
     * removes and re-posts the hide, so the dots disappear 5000 ms after the latest call.
     */
    private void showTabIndicator(boolean isOnResume) {
        if (mBottomBar.getVisibility() != View.VISIBLE || isOnResume) {
            mTabIndicator.setVisibility(View.VISIBLE);

            mHideNavigationOverlayHandler.removeCallbacks(mHideTabIndicatorRunnable);
            mHideNavigationOverlayHandler.postDelayed(mHideTabIndicatorRunnable, NAVIGATION_OVERLAY_SHOW_TIMEOUT_LIVE);
        }
    }

    /**
     * Return delay to hide navigation overlay; -1 (no auto-hide) for every media type.
     *
     * @return timeout value in milliseconds.
     */
    private int getNavigationOverlayShowTimeout() {
        // A null timeline or current event also gives -1, so showNavigationOverlay never schedules
        // an auto-hide through this method.
        if (mTimeline == null) {
            return -1;
        }

        HistoryEvent currentEvent = mTimeline.getCurrentEvent();
        if (currentEvent == null) {
            return -1;
        }

        switch (currentEvent.getType()) {
            default:
            case CLIP:
            case LIVE:
                return -1;
        }
    }

    /**
     * Reloads the whole site when the intent names a different non-empty site, then swipes to the
     * manager's current index. Nothing happens before the pager exists.
     */
    private void handleCameraChange(Intent intent) {
        if (mCamerasPager != null) {
            String siteId = intent.getStringExtra(EXTRA_SITE_ID);
            if (!TextUtils.isEmpty(siteId) && !siteId.equals(mSiteId)) {
                onSiteChanged(intent);
            }
            swipeToCamera(ResourceUrlManager.getInstance().getCurrentIndex());
        }
    }

    /**
     * Reloads strings, services, time zone, tab indicator and pager for a newly selected site.
     */
    private void onSiteChanged(Intent intent) {
        ResourceUrlManager mgr = ResourceUrlManager.getInstance();
        // With no cameras left for the new site, the activity finishes.
        if (mgr.getResourcesCount() == 0 || mgr.getCurrentResource() == null) {
            finish();
            return;
        }

        handleStrings(intent);
        // The updates service is stopped, the network engine disposed and the service started
        // again, so the service runs against the new site.
        stopUpdatesService();
        NetworkEngine.getInstance().dispose(true);
        startUpdatesService();

        // The site's time zone is read from the session and applied to the scroll hint.
        mTz = TimeZone.getTimeZone(TimelineSession.getInstance().getTimelineData().getTz());
        mTimeHintDateFormat.setTimeZone(mTz);
        mSiteId = intent.getStringExtra(EXTRA_SITE_ID);

        mTabIndicator = (LinearLayout) findViewById(R.id.tabIndicator);
        if (mTabIndicator != null) {
            // The dots are rebuilt for the new camera count, the same way as in onCreate.
            mTabIndicator.removeAllViews();
            if (mgr.getResourcesCount() > 1) {
                for (int i = 0; i < mgr.getResourcesCount(); i++) {
                    ImageView image = new ImageView(this);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            getResources().getDimensionPixelOffset(R.dimen.multimedia_history_tab_dot_size), getResources().getDimensionPixelOffset(R.dimen.multimedia_history_tab_dot_size));
                    params.setMargins(getResources().getDimensionPixelOffset(R.dimen.multimedia_history_tab_dot_padding), 0,
                            getResources().getDimensionPixelOffset(R.dimen.multimedia_history_tab_dot_padding), 0);
                    image.setLayoutParams(params);
                    image.setImageResource(R.drawable.camera_indicator);
                    image.setEnabled(i == mgr.getCurrentIndex());
                    mTabIndicator.addView(image);
                }
                mTabIndicator.invalidate();
                mTimelineTimeHint.requestLayout();
            }
        }

        // Forced so the timeline reloads even when the new site's index equals mLastPos.
        onCameraChanged(mgr.getCurrentIndex(), true);

        // A new adapter is built after the camera change so the pages come from the new site's
        // camera map.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mCamerasPager.setAdapter(mSectionsPagerAdapter);
        mCamerasPager.setCurrentItem(mgr.getCurrentIndex());
        mSectionsPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Indexes outside the camera range are ignored. A different camera is reached by a smooth
     * scroll, whose page-selected callback runs onCameraChanged; the same camera switches back to
     * live.
     */
    private void swipeToCamera(final int position) {
        if (mCamerasPager != null) {
            int currentCount = ResourceUrlManager.getInstance().getResourcesCount();
            if (position >= 0 && position < currentCount) {
                if (mLastPos != position) {
                    mCamerasPager.setCurrentItem(position, true);
                } else {
                    // Same camera selected again: switch back to its live stream.
                    swipeToLiveEvent();
                }
            }
        }
    }

    @Override
    public void onEventPicked(final HistoryEvent event) {
        mIsClipLoaded = false;
        showMediaEvent(event, false);
        requestPreviousHistoryEvents();

        reportIfScreenViewLive();
    }

    private void reportIfScreenViewLive() {
        if (mTimeline != null && mTimeline.getCurrentEvent() != null
                && mTimeline.getCurrentEvent().getType().equals(HistoryEvent.TYPE.LIVE)) {
            AnalyticsHelper.sendIntent(this, AnalyticsHelper.newScreenViewIntent("camera"
                    + ((CameraUrl) ResourceUrlManager.getInstance().getCurrentResource()).getOrdinalNumber()
                    + "-live"));
        }
    }

    /**
     * Swipe to live event if timeline CurrentEvent != LiveStream.
     */
    private void swipeToLiveEvent() {
        // Nothing happens when live is already current. Unlike onCameraChanged, the loader is kept
        // and showMediaEvent is not called; the current page's activities are stopped instead.
        if (mTimeline == null || mTimeline.getCurrentEvent() == null || HistoryEvent.TYPE.LIVE.equals(mTimeline.getCurrentEvent().getType())) {
            return;
        }

        mIsStartLimitReached = false;
        stopHistoryEvents();
        ResourceUrlManager mgr = ResourceUrlManager.getInstance();

        // Changed camera, update data set.
        TimelineSession.getInstance().onDeviceIdChanged(
                getApplicationContext(),
                ((CameraUrl) mgr.getCurrentResource()).getId());
        CameraUrl.resetCameraUrls((CameraUrl) mgr.getCurrentResource());
        mTimelineView.invalidateTimelinePeriod();
        mCurrentTs = mTimelineView.getCurrentTsUTC();

        generateInitialTimelineBounds();

        HistoryEvent liveEvent = new HistoryEvent.Builder()
                .ts(mCurrentTs)
                .type(HistoryEvent.TYPE.LIVE)
                .build();

        synchronized (mTimeline) {
            mTimeline.getSelectableEvents().clear();
            mTimeline.getSelectableEvents().add(liveEvent);

            mTimeline.getNonSelectableEvents().clear();
            mTimeline.getBackgroundEvents().clear();
            mTimeline.getDoorbellPressEvents().clear();
        }

        mTimelineLoader.setVisibility(View.GONE);
        mTimelineTimeHint.setVisibility(View.GONE);

        // The page of the camera shown is told to stop its activities.
        MediaHostFragment fragment = (MediaHostFragment) mSectionsPagerAdapter.instantiateItem(null, mLastPos);
        fragment.stopFragmentActivities();

        // The next loader result then scrolls to and shows the live event.
        mIsAfterRestore = true;

        // Set live as default media event for a camera.
        mTimeline.setCurrentEvent(liveEvent.getTs());

        mTimelineView.scrollToEvent(liveEvent);

        mCurrentTs = liveEvent.getTs();

        mIsClipLoaded = false;

        enablePrevButton();
        AnalyticsHelper.sendIntent(getApplication(), AnalyticsHelper.newScreenViewIntent("camera"
                + ((CameraUrl) ResourceUrlManager.getInstance().getCurrentResource()).getOrdinalNumber()
                + "-live"));
    }


    /**
     * Requests previous batch of available historical events
     * when first item in timeline is current.
     */

    public void requestPreviousHistoryEvents() {
        // Requests run only while the first event is current, ending just before its timestamp.
        if (mTimeline.isFirst() && mTimeline.getCurrentEvent() != null) {
            requestUpdatesForFirstEvent(mTimeline.getCurrentEvent().getTs());
        }
    }

    private void generateInitialTimelineBounds() {
        // Set limits for timeline : rightBound - current time, leftBound - retentionDays before now.
        mTimelineStartTs = mTimelineView.getCurrentTsUTC()
                - ((long) mTimelineSession.getTimelineData().getRetentionDays()) * 86400000L;
    }

    /**
     * Requests history events for the given [start, end] timestamp interval.
     *
     * @param bounds
     */

    private void requestUpdatesForTsInterval(long[] bounds) {
        if (!isActiveNetworkConnected()) {
            return;
        }

        // bounds[0] is the start and bounds[1] the end; onLoadFinished passes -1 as the end.
        Bundle args = HistoryEventsFetcher.generateArgs(
                ((CameraUrl) ResourceUrlManager.getInstance().getCurrentResource()).getId(),
                bounds[0], bounds[1],
                1000,
                true);

        // Asks the fetcher for at least one event.
        args.putInt("minEvents", 1);
        mHistoryFetcher.fetch(true, args);
    }

    /**
     * Requests history events from the timeline start up to just before the given timestamp.
     */
    private void requestUpdatesForFirstEvent(long ts) {
        if (!isActiveNetworkConnected()) {
            return;
        }
        // The end is 1 ms before ts, so the current first event is not fetched again; for ts
        // 1,000,000 the range ends at 999,999.
        Bundle args = HistoryEventsFetcher.generateArgs(
                ((CameraUrl) ResourceUrlManager.getInstance().getCurrentResource()).getId(),
                mTimelineStartTs,
                ts - 1,
                1000,
                true);

        args.putInt("minEvents", 1);
        // Asks the fetcher to stop once a picture or clip is found.
        args.putBoolean("stopIfPicOrClip", true);
        mHistoryFetcher.fetch(true, args);
    }

    /**
     * Creates its handler on the first post and reuses it after that. It must be started before
     * post, since getLooper waits for the thread's looper.
     */
    static class WorkerThread extends HandlerThread {
        private Handler mHandler;

        WorkerThread() {
            super(TAG + "#WorkerThread");
        }

        void post(Runnable r) {
            if (r == null) {
                return;
            }

            // Locked so that two threads posting at once do not create two handlers.
            synchronized (this) {
                if (mHandler == null) {
                    mHandler = new Handler(getLooper());
                }
            }

            mHandler.post(r);
        }
    }

    /**
     * Called from onCreate and onRestoreInstanceState. mIsAfterRestore makes the next loader
     * result show the restored current event.
     */
    private void restoreState(Bundle savedInstanceState) {
        mJsonStrings = savedInstanceState.getString("jsonStrings");
        mCurrentTs = savedInstanceState.getLong(PARAM_CURRENT_EVENT_TS, -1);
        // The restored timeline replaces the field, and onCreate creates a new Timeline only when
        // this is null.
        mTimeline = savedInstanceState.getParcelable(PARAM_TIMELINE);
        mIsAfterRestore = true;
    }

    private void handleStrings(Intent i) {
        // An intent without extras keeps the previous strings; one with extras but no
        // "jsonStrings" key sets them to null.
        if (i.getExtras() == null) {
            return;
        }

        mJsonStrings = i.getStringExtra("jsonStrings");
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // When the current camera's page attaches, its loader is started; initLoader reuses an
        // existing loader with the same id.
        Fragment frag = mSectionsPagerAdapter.getFragment(ResourceUrlManager.getInstance().getCurrentIndex());
        if (frag != null) {
            if (frag.equals(fragment)) {
                getSupportLoaderManager().initLoader(ResourceUrlManager.getInstance().getCurrentIndex() + LOADER_EVENTS, null, this);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Make sure the navigation overlay is re-set for the user
        // when the help screen is closed with the back button.
        if (mHelpScreenVisible) {
            onHelpScreenDismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Exceptions from any button are logged and reported to analytics instead of propagating.
        try {
            CameraUrl curCam = (CameraUrl) ResourceUrlManager.getInstance().getCurrentResource();

            if (v.getId() == R.id.buttonBack) {
                AnalyticsHelper.sendIntent(getApplicationContext(), AnalyticsHelper.newEventIntent("camera", "video-done", null, null));
                finish();
            } else if (v.getId() == R.id.buttonCapture) {
                AnalyticsHelper.sendIntent(getApplicationContext(), AnalyticsHelper.newEventIntent("camera", "video-capture", null, null));
                // Capture shows the overlay again and toggles the picture/clip choice buttons.
                showNavigationOverlay(getNavigationOverlayShowTimeout());
                changeMediaButtonsVisibility();
            } else if (v.getId() == R.id.buttonTakeVideo) {
                AnalyticsHelper.sendIntent(getApplicationContext(), AnalyticsHelper.newEventIntent("camera", "video-capture-clip", null, null));
                // Each capture choice hides the buttons, shows a toast and loads the camera's
                // capture url into the web view.
                changeMediaButtonsVisibility();
                Toast.makeText(this, strAlertToastTakeVid, Toast.LENGTH_LONG).show();
                //注入H5, 开始录制
                if (curCam != null) {
                    cordovaWebView.loadUrl(curCam.getCaptureVideoURL());
                }

            } else if (v.getId() == R.id.buttonTakePicture) {
                AnalyticsHelper.sendIntent(getApplicationContext(), AnalyticsHelper.newEventIntent("camera", "video-capture-pic", null, null));
                changeMediaButtonsVisibility();
                Toast.makeText(this, strAlertToastTakePic, Toast.LENGTH_LONG).show();
                if (curCam != null) {
                    cordovaWebView.loadUrl(curCam.getCapturePhotoUrl());
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "onClick caught " + e, e);
            AnalyticsHelper.sendIntent(getApplicationContext(), AnalyticsHelper.newThrowableIntent(e, false));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The locale is applied before the layout is inflated, so resources resolve in the chosen
        // locale.
        if (setConfigLocale) {
            getBaseContext().getResources().updateConfiguration(_config, null);
        }

        // Saved state takes precedence over the launching intent's strings.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        } else {
            handleStrings(getIntent());
        }

        ResourceUrlManager mgr = ResourceUrlManager.getInstance();
        // Without cameras nothing below could work, so the activity finishes.
        if (mgr.getResourcesCount() == 0 || mgr.getCurrentResource() == null) {
            // Something went wrong - exiting gracefully.
            finish();
            return;
        }

        // Started here so the audio runnable posted in onStart has a running looper.
        mWorkerThread = new WorkerThread();
        mWorkerThread.start();

        mSvgIconProvider = new SvgIconProvider();

        if (doLog) {
            new StringBuilder("VPM version: ").append(VideoPlayerModule.getVersion());
        }

        setContentView(R.layout.activity_media_host);

        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        // Keeps the screen on while video is viewed.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        try {
            // Must run before the button labels are set below, which read the strings it fills.
            overrideStrings(mJsonStrings);
        } catch (Exception e) {
            if (doLog) {
                Log.e(TAG, "caught " + e + "\nJsonStrings : " + mJsonStrings, e);
            }
        }

        // On Android N and later the fullscreen flags follow the multi-window state.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            boolean isInMultiWindowMode = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                isInMultiWindowMode = isInMultiWindowMode();
            }

            handleMultiWindowMode(isInMultiWindowMode);
        }

        mNavigationOverlay = findViewById(R.id.navigationOverlay);

        mMediaBar = findViewById(R.id.mediabar);
        mMediaButtons = (LinearLayout) findViewById(R.id.mediabuttons);

        mBtnCapture = (TextView) findViewById(R.id.buttonCapture);
        Button btnCapturePicture = (Button) findViewById(R.id.buttonTakePicture);
        Button btnCaptureVideoclip = (Button) findViewById(R.id.buttonTakeVideo);

        findViewById(R.id.buttonBack).setOnClickListener(this);
        mBtnCapture.setOnClickListener(this);
        btnCapturePicture.setOnClickListener(this);
        btnCaptureVideoclip.setOnClickListener(this);

        mBtnCapture.setText(strButtonCapture);
        btnCapturePicture.setText(strButtonCapturePicture);
        btnCaptureVideoclip.setText(strButtonCaptureVideoclip);

        mTextViewCameraName = (TextView) findViewById(R.id.captionCameraName);
        mTextVievMediaEventCaption = (TextView) findViewById(R.id.mediaEventCaption);

        mVideoClipControllerView = (VideoClipControllerView) findViewById(R.id.videoClipControllerView);
        // Once a clip has loaded, controller actions keep the overlay shown with no hide
        // scheduled.
        mVideoClipControllerView.setOnControllerActionListener(new VideoClipControllerView.OnControllerActionListener() {
            @Override
            public void onAction() {
                if (mIsClipLoaded) {
                    showNavigationOverlay(-1);
                }
            }
        });

        mPrevButton = (ImageButton) findViewById(R.id.buttonPrev);
        // Moves one event back and shows it. When already at the first event it only asks for
        // earlier history.
        mPrevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsClipLoaded = false;

                if (!mTimeline.isFirst()) {
                    mTimeline.moveToPrev();
                    showMediaEvent(mTimeline.getCurrentEvent(), true);
                    requestPreviousHistoryEvents();

                    AnalyticsHelper.sendIntent(getApplicationContext(), AnalyticsHelper.newEventIntent("camera", "videotimeline-previous", null, null));
                } else {
                    requestPreviousHistoryEvents();
                }
            }
        });

        // Previous starts enabled and next disabled: at first only the live event exists, and
        // earlier events may still be fetched.
        mPrevButton.setEnabled(true);
        mPrevButton.setImageBitmap(mSvgIconProvider.getIconBitmap(getApplicationContext(),
                R.raw.player_prev,
                getResources().getDimensionPixelOffset(R.dimen.multimedia_history_button_icon_size),
                getResources().getDimensionPixelOffset(R.dimen.multimedia_history_button_icon_size)));

        mNextButton = (ImageButton) findViewById(R.id.buttonNext);
        // Moves one event forward. Reaching the last event fetches the interval around it to pick
        // up newer events. The analytics event is sent even when already at the end.
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsClipLoaded = false;

                if (!mTimeline.isLast()) {
                    mTimeline.moveToNext();
                    showMediaEvent(mTimeline.getCurrentEvent(), true);
                    if (mTimeline.isLast()) {
                        requestUpdatesForTsInterval(mTimelineView.getTsBoundariesForEvent(mTimeline.getCurrentEvent()));
                    }

                    reportIfScreenViewLive();
                }

                AnalyticsHelper.sendIntent(getApplicationContext(), AnalyticsHelper.newEventIntent("camera", "videotimeline-next", null, null));
            }
        });

        mNextButton.setEnabled(false);
        mNextButton.setImageBitmap(mSvgIconProvider.getIconBitmap(getApplicationContext(),
                R.raw.player_next_disabled,
                getResources().getDimensionPixelOffset(R.dimen.multimedia_history_button_icon_size),
                getResources().getDimensionPixelOffset(R.dimen.multimedia_history_button_icon_size)));

        mBottomBar = findViewById(R.id.bottomBar);

        mAudioControlLayout = findViewById(R.id.audioView);

        // A timeline restored from saved state is kept.
        if (mTimeline == null) {
            mTimeline = new Timeline();
        }

        mTimelineView = (TimelineView) findViewById(R.id.timelineView);
        mTimelineView.setTimeline(mTimeline);
        mTimelineView.setRetentionDays(mTimelineSession.getTimelineData().getRetentionDays());
        mTimelineView.setEdges(findViewById(R.id.timelineLeftEdge), findViewById(R.id.timelineRightEdge));
        mTimelineView.setJsonStrings(mJsonStrings);
        mTimelineView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the timeline shows the overlay again; returning false lets the view
                // still handle the touch.
                showNavigationOverlay(getNavigationOverlayShowTimeout());
                return false;
            }
        });

        mTimelineView.setOnTimelineScrollViewEventsListener(this);

        // Needs the timeline view set up above, because it reads that view's current time.
        generateInitialTimelineBounds();

        mTimelineLoader = findViewById(R.id.timelineLoader);
        mTimelineLoader.setVisibility(View.GONE);
        mTimelineTimeHint = (TextView) findViewById(R.id.timelineTimeHint);
        mTimelineTimeHint.setVisibility(View.GONE);

        // One dot per camera, enabled only for the current one.
        mTabIndicator = (LinearLayout) findViewById(R.id.tabIndicator);
        if (mTabIndicator != null) {
            if (mgr.getResourcesCount() > 1) {
                for (int i = 0; i < mgr.getResourcesCount(); i++) {
                    ImageView image = new ImageView(this);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            getResources().getDimensionPixelOffset(R.dimen.multimedia_history_tab_dot_size), getResources().getDimensionPixelOffset(R.dimen.multimedia_history_tab_dot_size));
                    params.setMargins(getResources().getDimensionPixelOffset(R.dimen.multimedia_history_tab_dot_padding), 0,
                            getResources().getDimensionPixelOffset(R.dimen.multimedia_history_tab_dot_padding), 0);
                    image.setLayoutParams(params);
                    image.setImageResource(R.drawable.camera_indicator);
                    image.setEnabled(i == mgr.getCurrentIndex());
                    mTabIndicator.addView(image);
                }
                mTabIndicator.invalidate();
                mTimelineTimeHint.requestLayout();
            }
        }

        // Starting from the current index means selecting that page later does not reload the same
        // camera.
        mLastPos = mgr.getCurrentIndex();

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mCamerasPager = (CameraViewPager) findViewById(R.id.pager);
        mCamerasPager.setAdapter(mSectionsPagerAdapter);
        mCamerasPager.setCurrentItem(mgr.getCurrentIndex());
        mCamerasPager.setEdges(findViewById(R.id.leftEdge), findViewById(R.id.rightEdge));
        mCamerasPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Update tab indicator (white dot) beneath live video player (camera-view pager)
                showTabIndicator(false);
                return false;
            }
        });

        mCamerasPager.setOnPageSelectedListener(new CameraViewPager.onPageSelectedListener() {
            @Override
            public void onPageSelected(int position) {
                // A swipe never forces a reload; onCameraChanged reloads only when the index
                // differs.
                onCameraChanged(position, false);
            }
        });

        startUpdatesService();

        mHistoryFetcher = new HistoryEventsFetcher(getApplicationContext());

        updateCameraUI();

        // Show Application's help screen if necessary.
        displayHelpScreen(savedInstanceState);

        // Any running query is stopped and the session's device id cleared before the current
        // camera's id is set.
        stopHistoryEvents();

        mHeda = new HistoryEventsDataAccess(getApplicationContext());
        mTida = new TimelineIntervalsDataAccess(getApplicationContext());

        mTimelineSession.onDeviceIdChanged(
                getApplicationContext(),
                ((CameraUrl) ResourceUrlManager.getInstance().getCurrentResource()).getId());

        // Here the site id comes from the session; onSiteChanged takes it from the intent extra.
        mSiteId = mTimelineSession.getTimelineData().getSite();
        mTz = TimeZone.getTimeZone(mTimelineSession.getTimelineData().getTz());
        mTimeHintDateFormat.setTimeZone(mTz);

        AnalyticsHelper.sendIntent(this, AnalyticsHelper.newScreenViewIntent("camera"
                + ((CameraUrl) ResourceUrlManager.getInstance().getCurrentResource()).getOrdinalNumber()
                + "-live"));

        // Captured before onStart switches the mode, so onStop can put it back.
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mInitialAudioMode = mAudioManager.getMode();
        mInitialSpeakerphoneState = mAudioManager.isSpeakerphoneOn();

        // Built here and registered in each onStart.
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(ACTION_EVENTS_REQUEST_EXECUTED);
        mIntentFilter.addAction(ACTION_HIDE_LOADING_SPINNER);
        mIntentFilter.addAction(ACTION_PERFORM_FINISH);
        mIntentFilter.addAction("com.elnotra.plugin.videoplayer.network.request.ACTION_CAMERA_DATA_PARSED");
        mIntentFilter.addAction(ACTION_UPDATE_PREV_BTN);
    }

    /**
     * Show only one Tutorial Screen for the whole application.
     *
     * @param savedInstanceState
     */
    private void displayHelpScreen(Bundle savedInstanceState) {
        // Shown only when it was never shown and the activity is not being recreated. It is marked
        // displayed at once, added to the back stack so back closes it, and any pending overlay
        // hide is cancelled while the flag blocks later hides.
        if (!HelpFragment.wasDisplayed(getApplicationContext()) && savedInstanceState == null) {
            findViewById(R.id.helpScreen).setVisibility(View.VISIBLE);
            HelpFragment helpFragment = HelpFragment.newInstance(HelpFragment.defaultHintTree(getApplicationContext(), mJsonStrings));
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.helpScreen, helpFragment, TAG_HELP_FRAGMENT)
                    .addToBackStack(null)
                    .commit();
            HelpFragment.markAsDisplayed(getApplicationContext());
            mHideNavigationOverlayHandler.removeCallbacks(mHideNavigationOverlayRunnable);
            mHelpScreenVisible = true;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> ret = null;
        ResourceUrlManager mgr = ResourceUrlManager.getInstance();
        CameraUrl cam = (CameraUrl) mgr.getCurrentResource();
        if (cam != null) {
            if (id == LOADER_EVENTS + mgr.getCurrentIndex()) {
                ret = new CursorLoader(this,
                        HistoryEventColumns.HistoryEventItem.getContentUri(MediaHostActivity.this, "historyevent"), null, "device_id=? AND site_id=?",
                new String[]{cam.getId(), mSiteId},
                "_id");
            }
        }

        return ret;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        try {
            ResourceUrlManager mgr = ResourceUrlManager.getInstance();

            if (loader.getId() == (LOADER_EVENTS + mgr.getCurrentIndex()) && data != null && !data.isClosed()) {
                if (doLog) {
                    StringBuilder sb = new StringBuilder("onLoadFinished, got ");
                    sb.append(data.getCount())
                            .append(" records to draw!");
                }

                if (isFinishing()) {
                    return;
                }

                // A first call is one where no event has been shown yet.
                boolean isFirstTimeCall = mCurrentTs <= 0;

                if (doLog) {
                    StringBuilder sb = new StringBuilder("onLoadFinished, timeline data is: ");
                    sb.append(TimelineSession.getInstance().getTimelineData());
                }
                mCurrentTs = isFirstTimeCall ? TimelineSession.getInstance().getTimelineData().getCurrentEventTS() : mCurrentTs;

                List<HistoryEvent> selectableEvents = new ArrayList<HistoryEvent>();
                List<HistoryEvent> nonSelectableEvents = new ArrayList<HistoryEvent>();
                List<HistoryEvent> doorbellPressedList = new ArrayList<HistoryEvent>();
                List<HistoryEvent> backgroundEvents = new ArrayList<HistoryEvent>();

                if (data.moveToFirst()) {
                    for (; !data.isAfterLast(); data.moveToNext()) {
                        HistoryEvent event = mHeda.readItem(data);
                        // UNDEFINED events are skipped. Selectable events go to one list; of the
                        // rest, MOTION and PRESSED get their own lists and other types are
                        // dropped. Background events are collected separately, so one event can be
                        // in two lists.
                        if (event.getType() != HistoryEvent.TYPE.UNDEFINED) {
                            if (event.isSelectable()) {
                                selectableEvents.add(event);
                            } else {
                                //process non-selectable event types
                                switch (event.getType()) {
                                    case MOTION:
                                        nonSelectableEvents.add(event);
                                        break;

                                    case PRESSED:
                                        doorbellPressedList.add(event);
                                        break;

                                    default:
                                        break;
                                }
                            }

                            if (event.isBackgroundEvent()) {
                                backgroundEvents.add(event);
                            }
                        }
                    }
                }

                // Checked again after the cursor is read, which can take a while.
                if (isFinishing()) {
                    return;
                }

                // after all events fetched, recalculate timeline period if needed
                mTimelineView.invalidateTimelinePeriod();
                // While live is current, mCurrentTs moves to now so it matches the new live event
                // built below.
                if (mTimeline.getCurrentEvent() != null && mTimeline.getCurrentEvent().getType() == HistoryEvent.TYPE.LIVE) {
                    mCurrentTs = mTimelineView.getCurrentTsUTC();
                }

                HistoryEvent liveEvent = new HistoryEvent.Builder()
                        .ts(mTimelineView.getCurrentTsUTC())
                        .type(HistoryEvent.TYPE.LIVE).build();
                // The live event is appended after all stored events.
                selectableEvents.add(liveEvent);

                synchronized (mTimeline) {
                    mTimeline.getSelectableEvents().clear();
                    mTimeline.getSelectableEvents().addAll(selectableEvents);

                    mTimeline.getNonSelectableEvents().clear();
                    mTimeline.getNonSelectableEvents().addAll(nonSelectableEvents);

                    mTimeline.getBackgroundEvents().clear();
                    mTimeline.getBackgroundEvents().addAll(backgroundEvents);

                    mTimeline.getDoorbellPressEvents().clear();
                    mTimeline.getDoorbellPressEvents().addAll(doorbellPressedList);
                }

                // With no known timestamp the timeline is reset instead.
                if (mCurrentTs > 0) {
                    mTimeline.setCurrentEvent(mCurrentTs);
                } else {
                    mTimeline.reset();
                }

                // Earlier history is requested unless this is the first or post-restore load with
                // a current event. In that case the view scrolls to the event, the day before it
                // is fetched, and the event is shown; for current ts T the request is [T −
                // 86,400,000, -1].
                if (!(isFirstTimeCall || mIsAfterRestore) || mTimeline.getCurrentEvent() == null) {
                    requestPreviousHistoryEvents();
                } else {

                    mIsAfterRestore = false;
                    if (mTimeline.getCurrentEvent() != null) {
                        mTimelineView.scrollToEvent(mTimeline.getCurrentEvent());
                        requestUpdatesForTsInterval(new long[]{
                                mTimeline.getCurrentEvent().getTs() - 86400000L,
                                -1
                        });

                        showMediaEvent(mTimeline.getCurrentEvent(), true);
                    }
                }

                // if data is null, that means beginning of the timeline is reached, and no more data could be fetched, so don't move further to the past
                if (mTida.getIntersectionIntervals(mTimelineStartTs,
                        mCurrentTs,
                        ((CameraUrl) ResourceUrlManager.getInstance().getCurrentResource()).getId(),
                        mSiteId,
                        0) == null) {
                    mIsStartLimitReached = true;
                }

                updateNextPrevButtons();
            }
        } catch (Exception e) {
            // Errors while reading the cursor are only logged; the timeline keeps what it had.
            if (doLog) Log.e(TAG, "Error loading data from cursor", e);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Do nothing
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop stops the updates service, so it is started again here and the media panel
        // refreshed.
        startUpdatesService();
        updateMediaUI(mTimeline.getCurrentEvent());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        restoreState(savedInstanceState);
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        // The loader is started once fragments exist, for the same id as onAttachFragment.
        List<Fragment> fl = getSupportFragmentManager().getFragments();
        if (fl != null && !fl.isEmpty()) {
            getSupportLoaderManager().initLoader(ResourceUrlManager.getInstance().getCurrentIndex() + LOADER_EVENTS, null, this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the strings, the current timestamp and the whole timeline for restoreState.
        outState.putString("jsonStrings", mJsonStrings);
        outState.putLong(PARAM_CURRENT_EVENT_TS, mCurrentTs);
        outState.putParcelable(PARAM_TIMELINE, mTimeline);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (setConfigLocale) {
            getBaseContext().getResources().updateConfiguration(_config, null);
        }

        // The receiver is registered for each visible period and removed in onStop.
        LocalBroadcastManager.getInstance(this).registerReceiver(mNetworkEngineBroadcastReceiver,
                mIntentFilter);


        mTimelineView.onResume();
        // When the overlay is hidden, the dots show at once and hide after 5000 ms.
        if (mNavigationOverlay.getVisibility() != View.VISIBLE) {
            // Immediately show tab indicator when opening Multimedia View
            showTabIndicator(true);
        }

        if (mWorkerThread != null) {
            // Audio switches to communication mode on the worker thread.
            mWorkerThread.post(mSetAudioModeRunnable);
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        handleMultiWindowMode(isInMultiWindowMode);
    }

    public static void setLocale(Locale locale) {
        // Locale.setDefault changes the default for the whole process; the configuration is
        // applied later by instances.
        Locale.setDefault(locale);
        _config = new Configuration();
        _config.locale = locale;
        setConfigLocale = true;
    }

    private void overrideStrings(String jsonStrings) {
        Resources res = getResources();
        try {
            // The stored locale is applied before the fallback resource strings are read.
            if (setConfigLocale) {
                getBaseContext().getResources().updateConfiguration(_config, null);
            }

            // The strings are URL-decoded, then parsed as JSON. Each key falls back to the app
            // resource. The first exception ends the block, and keys still unset then take the
            // app resource.
            JSONObject json = new JSONObject(URLDecoder.decode(jsonStrings, "UTF-8"));

            strAlertToastTakePic = VPPStrings.getString(json, "strAlertToastTakePic", res.getString(R.string.STR_ALERT_TOAST_TAKEPIC));
            strAlertToastTakeVid = VPPStrings.getString(json, "strAlertToastTakeVid", res.getString(R.string.STR_ALERT_TOAST_TAKEVID));
            strButtonCaptureVideoclip = VPPStrings.getString(json, "strButtonCaptureVideoclip", res.getString(R.string.STR_BUTTON_CAPTURE_VIDEO_CLIP));
            strButtonCapturePicture = VPPStrings.getString(json, "strButtonCapturePicture", res.getString(R.string.STR_BUTTON_CAPTURE_TAKE_PICTURE));
            strButtonCapture = VPPStrings.getString(json, "strButtonCapture", res.getString(R.string.STR_BUTTON_CAPTURE));

            // Script run by the keep-alive logic; without a key it is a no-op javascript url.
            mKeepAliveJsCall = VPPStrings.getString(json, "resetIdleTimeoutURL", "javascript: ;", false);

        } catch (Exception e) {
            // A null or malformed string throws before any field is set, so every label then comes
            // from resources; mKeepAliveJsCall is not assigned in this branch.
            if (strAlertToastTakePic == null) strAlertToastTakePic = res.getString(R.string.STR_ALERT_TOAST_TAKEPIC);
            if (strAlertToastTakeVid == null) strAlertToastTakeVid = res.getString(R.string.STR_ALERT_TOAST_TAKEVID);
            if (strButtonCaptureVideoclip == null) strButtonCaptureVideoclip = res.getString(R.string.STR_BUTTON_CAPTURE_VIDEO_CLIP);
            if (strButtonCapturePicture == null) strButtonCapturePicture = res.getString(R.string.STR_BUTTON_CAPTURE_TAKE_PICTURE);
            if (strButtonCapture == null) strButtonCapture = res.getString(R.string.STR_BUTTON_CAPTURE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stops timeline updates and clip progress tracking, and detaches the player from the clip
        // controller.
        mTimelineView.onPause();
        mVideoClipControllerView.setPlayer(null);
        mVideoClipControllerView.stopProgressTracking();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mNetworkEngineBroadcastReceiver);

        if (mHideNavigationOverlayHandler != null) {
            mHideNavigationOverlayHandler.removeCallbacks(mHideTabIndicatorRunnable);
            mHideNavigationOverlayHandler.removeCallbacks(mHideNavigationOverlayRunnable);
        }

        // A running history fetch is cancelled so it does not finish while stopped.
        mHistoryFetcher.cancel();

        if (mWorkerThread != null) {
            // Posted before stopWorkerThread below, so quitSafely still runs it when finishing.
            mWorkerThread.post(mRestoreAudioModeRunnable);
        }

        if (isFinishing()) {
            // On finishing, session data and the worker thread are released; otherwise only the
            // current page is told of the stop.
            releaseData();

            stopWorkerThread();

            mNetworkEngineBroadcastReceiver = null;

        } else {
            Fragment fragment = mSectionsPagerAdapter.getFragment(mCamerasPager.getCurrentItem());
            if (fragment instanceof MediaHostFragment) {
                ((MediaHostFragment) fragment).onActivityStop();
            }
        }

        // Stopped on every stop and restarted in onRestart.
        stopUpdatesService();
    }

    @Override
    public void finish() {
        // Data is released before the activity finishes. A second call, such as from onStop, does
        // nothing because releaseData drops the session reference.
        releaseData();

        super.finish();
    }

    @Override
    public void onDestroy() {
        // The HTML app is told no live video is playing.
        notifyHtmlLiveVideoPlaying(null);
        stopWorkerThread();
        super.onDestroy();
    }

    private void releaseData() {
        // Runs once per instance, since the session reference is set to null at the end.
        if (mTimelineSession != null) {
            stopHistoryEvents();
            SessionService.getInstance().dispose(false);
            mTimelineSession.clear();
            mTimelineSession = null;
        }

    }

    /**
     * Asks the server to stop the running history query (if any) and resets the session's device id.
     */
    private void stopHistoryEvents() {
        // A stop request is sent only when the session holds a stop command and a non-empty query
        // id. The device id is reset in every case.
        Command stopCommand = (Command) mTimelineSession.getValue("stop_history_events");
        if (stopCommand != null) {
            String historyQueryId = mTimelineSession.getHistoryQueryId(getApplicationContext());
            if (!TextUtils.isEmpty(historyQueryId)) {
                NetworkEngine.getInstance().submit(new IcStopEventForDeviceRequest.Builder(stopCommand.getMethod())
                        .params(IcStopEventForDeviceRequest.generateParams(historyQueryId))
                        .build());
            }
        }
        mTimelineSession.onDeviceIdChanged(getApplicationContext(), null);
    }

    private void stopWorkerThread() {
        if (mWorkerThread == null) {
            return;
        }

        // quitSafely exists from API 18 on. Older versions interrupt the thread from a runnable
        // posted behind pending work.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mWorkerThread.quitSafely();
        } else {
            mWorkerThread.post(new Runnable() {
                @Override
                public void run() {
                    if (mWorkerThread != null) {
                        mWorkerThread.interrupt();
                        mWorkerThread = null;
                    }
                }
            });
        }
    }

    private void stopUpdatesService() {
        // Both services are stopped here, but only UpdatesService is started again.
        stopService(new Intent(this, UpdatesService.class));
        stopService(new Intent(this, GetLiveUrlServiceRRA.class));
    }

    private void startUpdatesService() {
        // The network engine gets the application context before the service that uses it starts.
        NetworkEngine.getInstance().setContext(getApplicationContext());

        startService(new Intent(this, UpdatesService.class));
    }

    @Override
    public void onError(VideoPlayerInterfaces.ErrorCode errCode) {
        // For a clip, UNKNOWN, ERROR_PLAYING and UNSUPPORTED_FORMAT re-enable the play button so
        // the user can retry.
        if (mTimeline.getCurrentEvent() != null && mTimeline.getCurrentEvent().getType() == HistoryEvent.TYPE.CLIP) {
            switch (errCode) {
                case UNKNOWN:
                case ERROR_PLAYING:
                case UNSUPPORTED_FORMAT:
                    mVideoClipControllerView.enablePlayButton();
                    break;

                default:
                    break;
            }
        }

        // UNAUTHORIZED and USER_SESSION_TIMEOUT finish the activity; every other code is ignored
        // here.
        switch (errCode) {

            case UNAUTHORIZED:
                finish();
                return;


            case INVALID_URL:
            case CONNECTION_FAIL:
                return;
            case USER_SESSION_TIMEOUT:
                finish();
                return;

            default:
                return;

        }
    }

    @Override
    public void onSingleTap(boolean abnormalTap) {
        // A tap first closes the open capture choice; otherwise it toggles the overlay, and
        // abnormalTap forces it hidden.
        if (mMediaButtons.isShown()) {
            changeMediaButtonsVisibility();
        } else {
            changeNavigationOverlayVisibility(abnormalTap);
        }
    }

    private void changeMediaButtonsVisibility() {
        mMediaButtons.setVisibility(mMediaButtons.isShown() ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean onSurfaceTouchEvent(MotionEvent ev) {
        // Each touch down or up sends a forced keep-alive broadcast. Returning true marks the
        // touch as handled.
        if (ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_UP) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.elnotra.plugin.keepalive.broadcast");
            broadcastIntent.putExtra("_forced_", true);

            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
        }

        return true;
    }

    @Override
    public void onStatusChange(VideoPlayerInterfaces.StatusCode statusCode) {
        // Only clips are handled. PLAYING marks the clip as loaded and starts progress tracking;
        // CONNECTING attaches the current page's ConnectPlayerController to the clip controller.
        if (mTimeline.getCurrentEvent() != null && mTimeline.getCurrentEvent().getType() == HistoryEvent.TYPE.CLIP) {
            switch (statusCode) {
                case PLAYING:
                    mIsClipLoaded = true;
                    mVideoClipControllerView.startProgressTracking();
                    break;

                case CONNECTING: {
                    try {
                        MediaHostFragment fragment = (MediaHostFragment) mSectionsPagerAdapter.instantiateItem(null, mCamerasPager.getCurrentItem());
                        Fragment frag = fragment.getChildFragmentManager().findFragmentById(R.id.media_fragment);

                        if (frag instanceof ConnectPlayerController) {
                            ConnectPlayerController mediaController = (ConnectPlayerController) frag;
                            mVideoClipControllerView.setPlayer(mediaController);
                        }
                    } catch (Exception e) {
                        if (doLog) Log.e(TAG, "Error setting media player for clip controller", e);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onHelpScreenDismiss() {
        // Clears the flag that blocks overlay hides and shows the overlay again.
        mHelpScreenVisible = false;
        showNavigationOverlay(getNavigationOverlayShowTimeout());
    }

    public void notifyHtml(final String jsHandlerName) {
        // Posted to the UI thread because web view calls must run there; failures are logged and
        // reported to analytics.
        MediaHostActivity.this.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    cordovaWebView.loadUrl(jsHandlerName);
                } catch (Exception e) {
                    if (doLog)
                        Log.w(TAG, "Could not notify html app the camera was changed", e);
                    AnalyticsHelper.sendIntent(getApplicationContext(), AnalyticsHelper.newThrowableIntent(e, false));
                }
            }
        });
    }

    @Override
    public void onZoom(float zoomLevel) {
        // Zoom changes are passed on to the pager.
        if (mCamerasPager != null) {
            mCamerasPager.onZoom(zoomLevel);
        }
    }

    /**
     * Handles a new intent delivered to the already running Activity:
     * onCreate()/onResume() are not called in this case, so the site and camera
     * are switched here if needed.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleCameraChange(intent);
    }

    @Override
    public void onStartScroll(long milliseconds) {
        // Starting a scroll fills in the time hint, then shows it.
        onScroll(milliseconds);
        mTimelineTimeHint.setVisibility(View.VISIBLE);
    }

    @Override
    public void onScroll(long milliseconds) {
        // The hint uses the site's time zone, for example 03:15 PM.
        mTimelineTimeHint.setText(mTimeHintDateFormat.format(new Date(milliseconds)));
    }

    @Override
    public void onEndScroll(long milliseconds) {
        mTimelineTimeHint.setVisibility(View.GONE);
        // Outside daylight time the zone's DST savings are added. For a zone with a one-hour
        // shift, a winter time moves forward 3,600,000 ms; zones without DST add 0.
        if (!mTz.inDaylightTime(new Date(milliseconds))) {
            milliseconds += mTz.getDSTSavings();
        }
        // The history around the time where scrolling stopped is fetched.
        requestUpdatesForTsInterval(mTimelineView.getTsBoundariesForTs(milliseconds));
    }

    /**
     * Empty input gives an empty string; otherwise HTML markup and entities become plain text, and
     * a failure also gives an empty string.
     */
    private String getUTFString(String source) {
        if (TextUtils.isEmpty(source)) {
            return "";
        }

        try {
            return Html.fromHtml(source).toString();
        } catch (IllegalArgumentException e) {
            if (doLog) Log.w(TAG, "Could not UTF decode string: " + source, e);
        }

        return "";
    }

    private void handleMultiWindowMode(boolean isInMultiWindowMode) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            Window window = getWindow();
            if (window != null) {
                // In multi-window mode fullscreen is dropped; otherwise fullscreen is forced and
                // the screen orientation set.
                if (isInMultiWindowMode) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                } else {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

                    setScreenOrientation();
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Beyond the base handling, configuration changes are only reported.
        super.onConfigurationChanged(newConfig);
        if (doLog) {
            StringBuilder sb = new StringBuilder("Config changed: ");
            sb.append("smallestScreenDp=").append(newConfig.smallestScreenWidthDp)
                    .append(", screen width=").append(newConfig.screenWidthDp)
                    .append(", screen height=").append(newConfig.screenHeightDp);
        }
    }

    /**
     * One MediaHostFragment per camera. The page count comes from ResourceUrlManager and the
     * camera items from the session's camera map, read once at construction.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
        private final SparseArray<WeakReference<Fragment>> mPageReferences = new SparseArray<WeakReference<Fragment>>();
        private Map.Entry<String, CameraItem>[] mCameraItems;

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
            Set<Map.Entry<String, CameraItem>> entrySet = TimelineSession.getInstance().getCameraMap().entrySet();
            if (entrySet != null) {
                //noinspection SuspiciousToArrayCall
                mCameraItems = (Map.Entry<String, CameraItem>[]) entrySet.toArray(new Map.Entry[entrySet.size()]);
            }
        }

        @Override
        public Fragment getItem(int position) {
            // A position beyond the camera entries gets a null item.
            CameraItem item = (mCameraItems != null && position < mCameraItems.length) ? mCameraItems[position].getValue() : null;

            MediaHostFragment fragment = MediaHostFragment.newInstance(position, mJsonStrings.toString(), item);
            // Weak references let destroyed pages be collected; getFragment then returns null.
            mPageReferences.put(position, new WeakReference<Fragment>(fragment));
            return fragment;
        }

        @Override
        public int getCount() {
            return ResourceUrlManager.getInstance().getResourcesCount();
        }

        public Fragment getFragment(int position) {
            // Null when the page was never created or has been collected.
            WeakReference<Fragment> ref = mPageReferences.get(position);
            if (ref != null) {
                return ref.get();
            } else {
                return null;
            }
        }
    }

}
