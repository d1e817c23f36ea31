/*
 * Shared core of camera sessions: it owns the controller supplied by the subclass, the bound
 * CameraItem, the fallback channel logic and its tree, the selected history event and a trouble
 * overlay for camera problems. setCamera resets the session, rebuilds the fallback tree and
 * compares the old and new camera state. A state with a problem icon is shown on the trouble view
 * through a main-thread Handler. The Handler and Context exist only after init, so nothing is
 * drawn before it; reset drops pending UI posts and dispose tears everything down. Most listener
 * and audio hooks are empty here for subclasses to override.
 */
package com.elnotra.plugin.videoplayer.doorbell.session;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import com.elnotra.plugin.videoplayer.R;
import com.elnotra.plugin.videoplayer.doorbell.audio.controller.AudioDownstreamStateListener;
import com.elnotra.plugin.videoplayer.doorbell.audio.controller.AudioUpstreamStateListener;
import com.elnotra.plugin.videoplayer.doorbell.audio.controller.BaseCameraController;
import com.elnotra.plugin.videoplayer.doorbell.audio.controller.DoorbellSessionStateListener;
import com.elnotra.plugin.videoplayer.doorbell.audio.controller.SessionActiveListener;
import com.elnotra.plugin.videoplayer.doorbell.session.fallback.FallbackChannel;
import com.elnotra.plugin.videoplayer.doorbell.session.fallback.FallbackChannelLogic;
import com.elnotra.plugin.videoplayer.doorbell.session.fallback.FallbackChannelTree;
import com.elnotra.plugin.videoplayer.doorbell.ui.view.TroubleView;
import com.elnotra.plugin.videoplayer.model.HistoryEvent;
import com.elnotra.plugin.videoplayer.network.model.cameragroup.CameraItem;
import com.elnotra.plugin.videoplayer.network.model.cameragroup.State;
import com.elnotra.plugin.videoplayer.utils.SvgIconProvider;

public abstract class BaseCameraSession<T, G extends BaseCameraController, H> implements CameraSession<T, H> {

    /**
     * Icon names as returned by State.getIcon(). The two OK icons hide the trouble view, the low
     * battery icon picks its own bitmap, and any other name shows the generic error bitmap.
     */
    public static final String CAMERA_STATE_ICON_DEV_STAT_OK = "devStatOKcamera";
    public static final String CAMERA_STATE_ICON_DEV_STAT_LOW_BATT = "devStatLowBatt";

    private static final String TAG = "com.elnotra.plugin.videoplayer.doorbell.session.BaseCameraSession";

    public static final String CAMERA_STATE_ICON_DEV_STAT_OK_DB = "devStatOKdbcam";
    /**
     * Compared case-insensitively with a state's status text to detect an offline camera.
     */
    public static final String STATUS_OFFLINE = "Offline";

    private final T mId;
    /**
     * Created once in the constructor by getController() and set to null by dispose; every use in
     * this class checks for null first.
     */
    protected G mController;
    protected Context mContext;
    /**
     * Created on the main looper in init, so posted runnables run on the UI thread; until init it
     * is null and nothing is posted.
     */
    protected Handler mUiHandler;

    protected View mBtnCapture;

    protected TroubleView mTroubleLayout;

    protected CameraItem mCameraItem;
    protected boolean mSessionActive;
    protected FallbackChannelLogic mFallbackChannelLogic;
    protected FallbackChannelTree mFallbackChannelTree;
    protected HistoryEvent mCurrentHistoryEvent;

    private SvgIconProvider mSvgProvider;
    /**
     * True after init and cleared by reset, so changing the camera (which resets) reports the
     * session as not initialized again.
     */
    protected boolean mInit;

    public BaseCameraSession(T id) {
        super();
        mId = id;
        mController = getController();
    }

    @Override
    public void add(AudioDownstreamStateListener listener) {
        // NOP
    }

    @Override
    public void add(AudioUpstreamStateListener listener) {
        // NOP
    }

    @Override
    public void add(DoorbellSessionStateListener listener) {
        // NOP
    }

    /**
     * Only the session-active listener is stored, on the controller; the other add and remove
     * overloads ignore their argument here.
     */
    @Override
    public void add(SessionActiveListener listener) {
        if (mController != null) {
            mController.add(listener);
        }
    }

    @Override
    public void dispose() {

        // Deactivation and reset run while the controller still exists, so setActive(false)
        // reaches it before it is disposed and dropped.
        setActive(false);
        reset();

        mFallbackChannelLogic = null;
        mFallbackChannelTree = null;
        if (mController != null) {
            mController.dispose();
            mController = null;
        }

        // Releases bitmaps cached by the icon provider; getTroubleIcon creates a new provider if
        // an icon is needed later.
        if (mSvgProvider != null) {
            mSvgProvider.cleanUpBitmaps();
            mSvgProvider = null;
        }
    }

    @Override
    public void fallback() {
        if (mFallbackChannelLogic == null) {
            return;
        }
        if (mFallbackChannelTree == null) {
            return;
        }

        // Moves to the next channel in the tree; a null result means none is left, and onFallback
        // is not called.
        FallbackChannel fallbackChannel = mFallbackChannelTree.fallback();

        if (fallbackChannel != null) {
            onFallback(fallbackChannel);
        }
    }

    @Override
    public void fallback(int numOption) {
        if (mFallbackChannelLogic == null) {
            return;
        }
        if (mFallbackChannelTree == null) {
            return;
        }

        // Walk down the tree until the channel with the requested option is reached
        FallbackChannel fallbackChannel = mFallbackChannelTree.getCurrentFallbackChannel();
        // The option value is compared as a string, so numOption 2 matches a channel whose option
        // value is "2". While the current channel does not match, fallback() is called on the
        // tree; if null ends the loop, onFallback is skipped.
        while ((fallbackChannel != null
                && !Integer.toString(numOption).equals(fallbackChannel.getOption().getValue()))) {
            fallbackChannel = mFallbackChannelTree.fallback();
        }

        if (fallbackChannel != null) {
            onFallback(fallbackChannel);
        }
    }

    @Override
    public CameraItem getCameraItem() {
        return mCameraItem;
    }

    /**
     * Supplies the controller for this session type; it is called once, from the constructor.
     */
    protected abstract G getController();

    protected Context getContext() {
        return mContext;
    }

    protected HistoryEvent getCurrentHistoryEvent() {
        return mCurrentHistoryEvent;
    }

    @Override
    public T getId() {
        return mId;
    }

    protected void hideCameraState() {
        if (mUiHandler == null) {
            return;
        }

        mUiHandler.post(mHideTroubleRunnable);
    }

    @Override
    public void init(Activity activity) {
        if (activity == null) {
            return;
        }

        // The application context is kept rather than the activity; getTroubleIcon reads resources
        // from it.
        mContext = activity.getApplicationContext();
        mUiHandler = new Handler(Looper.getMainLooper());

        mTroubleLayout = (TroubleView) activity.findViewById(R.id.troubleLayout);
        // Runs once the Handler exists but before mInit is set, so a problem state of an already
        // bound camera is shown right away if the session is active.
        showCameraStateIfRequired();
        mInit = true;
    }

    @Override
    public void init(View view) {
        if (view == null) {
            return;
        }

        mContext = view.getContext().getApplicationContext();
        mUiHandler = new Handler(Looper.getMainLooper());

        mTroubleLayout = (TroubleView) view.findViewById(R.id.troubleLayout);
        showCameraStateIfRequired();
        mInit = true;
    }

    @Override
    public boolean isActive() {
        // False without a controller, so after dispose the session is never active and no camera
        // state is shown.
        return mController != null && mController.isActive();
    }

    @Override
    public boolean isInit() {
        return mInit;
    }

    protected void onCameraItemChanged(CameraItem current) {
        // Reset everything
        reset();

        // The tree is rebuilt from mCameraItem, which setCamera has already replaced with the new
        // item, possibly null.
        if (mFallbackChannelLogic == null) {
            return;
        }

        mFallbackChannelTree = mFallbackChannelLogic.generateFallbackTree(mCameraItem);
    }

    protected void onCameraStateChanged(final State stateItem) {
        // check null stateItem
        if (stateItem == null) {
            hideCameraState();
            return;
        }

        // show camera state
        showCameraStateIfRequired(stateItem);
    }

    protected void onFallback(FallbackChannel fallbackChannel) {
        // Reset everything
        reset();

        if (mFallbackChannelLogic == null) {
            return;
        }

        // The logic learns the chosen channel only after reset has cleared pending UI posts and
        // mInit.
        mFallbackChannelLogic.onFallback(fallbackChannel);
    }

    @Override
    public void onHistoryEventSelected(HistoryEvent historyEvent) {
        if (historyEvent == null) {
            return;
        }

        // Cleanup runs only when the event differs by equals from the current one; selecting the
        // same event again just stores it. Errors and audio controls are hidden and keep-alive is
        // stopped. Then a picture or clip hides the trouble view, while a live event re-evaluates
        // the camera state.
        if (mCurrentHistoryEvent == null || !mCurrentHistoryEvent.equals(historyEvent)) {
            showError(false, SESSION_ERROR.AUDIO_UNAVAILABLE);
            showError(false, SESSION_ERROR.UNAVAILABLE);
            showAudioUpstreamControls(false);
            showAudioDownstreamControls(false);

            stopKeepAlive();

            switch (historyEvent.getType()) {
                case PIC:
                case CLIP:
                    hideCameraState();
                    break;
                case LIVE:
                    showCameraStateIfRequired();
                    break;
            }
        }

        mCurrentHistoryEvent = historyEvent;
    }

    /**
     * Reconnecting repeats the video-init cleanup of audio controls and errors.
     */
    protected void onReconnecting() {
        onVideoInit();
    }

    @Override
    public void onSessionStateChanged(STATE state) {
        // NOP
    }

    @Override
    public void playAudioDownstream(boolean state) {
        // NOP
    }

    @Override
    public void playAudioUpstream(boolean state) {
        // NOP
    }

    @Override
    public void remove(AudioDownstreamStateListener listener) {
        // NOP
    }

    @Override
    public void remove(AudioUpstreamStateListener listener) {
        // NOP
    }

    @Override
    public void remove(DoorbellSessionStateListener listener) {
        // NOP
    }

    @Override
    public void remove(SessionActiveListener listener) {
        if (mController != null) {
            mController.remove(listener);
        }
    }

    @Override
    public void removeAll() {
        // NOP
    }

    @Override
    public void reset() {
        if (mUiHandler != null) {
            // Passing null removes every pending runnable and message, including a queued trouble
            // display or hide.
            mUiHandler.removeCallbacksAndMessages(null);
        }

        mInit = false;
    }

    @Override
    public void setActive(boolean sessionActive) {
        // The flag is kept even without a controller, but isActive reads the controller, not this
        // field.
        mSessionActive = sessionActive;
        if (mController != null) {
            mController.setActive(sessionActive);
        }
    }

    @Override
    public void setCamera(CameraItem item) {
        // The same reference is ignored, and otherwise equals decides. State changes are compared
        // against the old item after the session is reset. Moving to null still clears the session
        // through onCameraItemChanged.
        if (mCameraItem == item) {
            return;
        }

        if (mCameraItem == null) {
            mCameraItem = item;
            onCameraItemChanged(mCameraItem);
            lookForCameraStateChanges(null, item);
            return;
        }

        if (!mCameraItem.equals(item)) {
            CameraItem previousItem = mCameraItem;
            mCameraItem = item;
            onCameraItemChanged(mCameraItem);
            lookForCameraStateChanges(previousItem, item);
        }
    }

    @Override
    public void setChannelFallbackLogic(FallbackChannelLogic fallbackChannelLogic) {
        if (mFallbackChannelLogic == fallbackChannelLogic) {
            return;
        }

        mFallbackChannelLogic = fallbackChannelLogic;
        if (mFallbackChannelLogic != null) {
            mFallbackChannelTree = mFallbackChannelLogic.generateFallbackTree(mCameraItem);
        }
    }

    /**
     * Needs a bound camera with a state and an active session; otherwise the trouble view is
     * neither shown nor hidden.
     */
    protected void showCameraStateIfRequired() {
        if (mCameraItem == null) {
            return;
        }

        if (mCameraItem.getState() == null) {
            return;
        }

        // Check Session active
        if (!isActive()) {
            return;
        }

        showCameraStateIfRequired(mCameraItem.getState());
    }

    protected void showCameraStateIfRequired(final State stateItem) {
        if (stateItem == null) {
            return;
        }

        // Check Session active
        if (!isActive()) {
            return;
        }

        // A null icon leaves the trouble view as it is. Either OK icon hides it. Any other icon,
        // for example the low battery one, posts a runnable that fills the view with the trouble
        // text and a matching bitmap.
        String icon = stateItem.getIcon();
        if (icon != null) {
            switch (icon) {
                case CAMERA_STATE_ICON_DEV_STAT_OK:
                    hideCameraState();
                    break;
                case CAMERA_STATE_ICON_DEV_STAT_OK_DB:
                    hideCameraState();
                    break;
                default:
                    if (mUiHandler != null) {
                        mUiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Checked on the UI thread: with an empty trouble text the view
                                // keeps its current visibility even for a problem icon.
                                if (mTroubleLayout != null &&
                                        stateItem != null &&
                                        !TextUtils.isEmpty(stateItem.getTroubleTxt())) {
                                    Bundle data = new Bundle();
                                    data.putString("message_text", stateItem.getTroubleTxt());
                                    data.putParcelable("trouble_icon", getTroubleIcon(stateItem.getIcon()));
                                    mTroubleLayout.setData(data);

                                    mTroubleLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                    break;
            }
        }
    }

    @Override
    public void startKeepAlive() {
        // NOP
    }

    @Override
    public void stopKeepAlive() {
        // NOP
    }

    protected void showError(boolean state, SESSION_ERROR error) {
        // NOP
    }

    /**
     * A single shared instance that reset clears along with every other pending post; GONE makes
     * the hidden view take no layout space.
     */
    private Runnable mHideTroubleRunnable = new Runnable() {
        @Override
        public void run() {
            if (mTroubleLayout != null) {
                mTroubleLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Only reached from the runnable posted after init, so getContext() is set. Both dimensions
     * read the same resource, giving a square bitmap. Low battery gets its own icon and every
     * other name the generic camera error icon.
     */
    private Bitmap getTroubleIcon(String icon) {
        if (TextUtils.isEmpty(icon)) {
            return null;
        }

        Resources res = getContext().getResources();

        int w = res.getDimensionPixelSize(R.dimen.doorbell_audio_controller_margin);
        int h = res.getDimensionPixelSize(R.dimen.doorbell_audio_controller_margin);

        // Created lazily and reused; dispose releases its bitmaps.
        if (mSvgProvider == null) {
            mSvgProvider = new SvgIconProvider();
        }

        switch (icon) {
            case CAMERA_STATE_ICON_DEV_STAT_LOW_BATT:
                return mSvgProvider.getIconBitmap(getContext(), R.raw.sym_camera_low_batt, w, h);
            default:
                return mSvgProvider.getIconBitmap(getContext(), R.raw.sym_camera_error, w, h);
        }
    }

    /**
     * Example: old state S1 and new state S2, with S1 not equal to S2, calls
     * onCameraStateChanged(S2). Old S1 and new null calls it with null, which hides the trouble
     * view. Equal states, or both null, call nothing. A first camera (previous null) always has
     * its state evaluated, and removing the camera evaluates nothing.
     */
    private void lookForCameraStateChanges(CameraItem currentCamera, CameraItem newCamera) {
        if (currentCamera == null && newCamera != null) {
            State stateItem = newCamera.getState();
            onCameraStateChanged(stateItem);
            return;
        } else if (currentCamera != null && newCamera == null) {
            return;
        } else if (currentCamera == null && newCamera == null) {
            return;
        }

        State currentStateItem = currentCamera.getState();
        State newStateItem = newCamera.getState();

        // Check if the state has changed
        if (newStateItem != null) {

            // compare new stateItem with the current one
            if (!newStateItem.equals(currentStateItem)) {
                onCameraStateChanged(newStateItem);
            }
        } else {

            // Check current is already null
            if (newStateItem != currentStateItem) {
                onCameraStateChanged(newStateItem);
            }
        }
    }

    /**
     * Drops pending UI posts, then hides, stops and disables audio in both directions and clears
     * both session errors, leaving no stale controls from the previous connection.
     */
    private void onVideoInit() {

        if (mUiHandler != null) {
            mUiHandler.removeCallbacksAndMessages(null);
        }

        showAudioDownstreamControls(false);
        playAudioDownstream(false);
        enableAudioDownstreamControls(false);

        showError(false, SESSION_ERROR.AUDIO_UNAVAILABLE);

        showAudioUpstreamControls(false);
        playAudioUpstream(false);
        enableAudioUpstreamControls(false);

        showError(false, SESSION_ERROR.UNAVAILABLE);
    }

    /**
     * Session lifecycle states passed to onSessionStateChanged by SessionService.setState; the
     * base implementation ignores them.
     */
    public enum STATE {

        NONE,

        IDLE,

        INITIALIZING,
        INITIALIZE_RESPONSE,
        INITIALIZED,

        RELEASING,
        RELEASED,

        AUDIO_UPLOAD_RETRY,
        REQUEST_PERMISSION,
        ABORTING;

        /**
         * Keys into the extras bundle attached with putExtra.
         */
        public static final String KEY_IDLE_IS_AUDIO_CHANNEL = "idle_is_audio_channel";
        public static final String KEY_IDLE_SHOW_PERMISSION_BOX = "idle_show_permission_box";
        public static final String KEY_INITIALIZED_AUDIO_INIT_RESPONSE = "audio_init_response";

        /**
         * Each constant is one shared instance, so extras set through putExtra stay attached to
         * that constant for every holder until they are replaced.
         */
        private Bundle mExtra;

        /**
         * Returns false when no extras are attached, otherwise whatever the Bundle returns for the
         * key.
         */
        public final boolean getBoolean(String key) {
            if (mExtra != null) {
                return mExtra.getBoolean(key);
            }
            return false;
        }

        public final Bundle getExtra() {
            return mExtra;
        }

        /**
         * Returns null without extras; the result type is inferred from the caller's assignment.
         */
        public final <T extends Parcelable> T getParcelable(String key) {
            if (mExtra != null) {
                return mExtra.getParcelable(key);
            }
            return null;
        }

        public final void putExtra(Bundle extra) {
            mExtra = extra;
        }
    }
}
