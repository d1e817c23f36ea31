/*
 * Fetches one media resource over HTTPS and shows it on a GL surface, sending status and error
 * codes to the parent fragment. A HistoryEvent comes from the saved state or the arguments, and
 * onCreateView checks that the server base URL joined with its media URL looks like a web URL.
 * When the surface listener sees the surface created, connect runs on the UI thread. Subclasses
 * extend connect to start a ConnectionTask, which opens the connection and reads data in the
 * background and hands the result to applyDataFromRequest on the UI thread. reportStatus arms a
 * 30-second load timeout on CONNECTING, and reportError sets mIsDataGettingFailed so only the
 * first error reaches the parent until onStart or onStop clears it.
 */
package com.elnotra.plugin.videoplayer.ui.fragment;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.elnotra.module.vpm.utils.AbstractZoomMath;
import com.elnotra.module.vpm.utils.VideoPlayerInterfaces;
import com.elnotra.module.vpm.utils.ZoomMath;
import com.elnotra.plugin.videoplayer.model.HistoryEvent;
import com.elnotra.plugin.videoplayer.network.TimelineSession;

import java.util.regex.Matcher;

import javax.net.ssl.HttpsURLConnection;

public abstract class BaseMediaFragment extends Fragment implements VideoPlayerInterfaces.InjectorInterface {

    private static final String TAG = BaseMediaFragment.class.getName();

    /**
     * Names of server headers that a request may carry; PictureFragment forwards only the session
     * headers whose key is in this list.
     */
    protected static final String[] AUTH_HEADERS = {"X-appVersion", "X-appKey", "X-token", "X-version", "X-login"};
    /**
     * Milliseconds after a CONNECTING status before mConnectionErrorRunnable reports
     * CONNECTION_FAIL, unless PLAYING, another CONNECTING or stop() removes it first.
     */
    public static final long TIME_TO_LOAD_MEDIA = 30000;
    public static final int TIMEOUT_SOCKET = 5000;
    /**
     * Used as a prefix test for absolute URLs; "https" also starts with it, so both schemes count
     * as absolute.
     */
    public static final String SCHEME_HTTP = "http";
    /**
     * Bundle key under which the HistoryEvent is kept, both in the arguments and in the saved
     * state.
     */
    public static final String PARAM_RESOURCE = "resource";

    /**
     * Set in onCreateView from the app's debuggable flag; every Log.w call here is gated on it.
     */
    protected boolean doLog = false;
    protected GLSurfaceView mGLSurfaceView;

    protected ConnectionTask mConnectionTask;

    //aspect ratio
    protected VideoPlayerInterfaces.AspectRatioListener mAspectRatioListener;

    //touch listener
    protected VideoPlayerInterfaces.SurfaceTouchListener mSurfaceTouchListener;


    //touch zooming
    protected AbstractZoomMath mZoomMath;

    protected VideoPlayerInterfaces.StatusCode mCurrentStatus;
    /**
     * These flags are volatile because the AsyncTask background thread reads and writes them as
     * well as the UI thread.
     */
    protected volatile boolean mIsSurfaceCreated = false;
    protected volatile boolean mIsClosing = false;
    /**
     * Once true, reportError and reportStatus do nothing; onStart and onStop set it back to false.
     */
    protected volatile boolean mIsDataGettingFailed = false;
    //surface events listener
    protected SurfaceEventsListener mSurfaceEventsListener = new SurfaceEventsListener() {
        @Override
        public void surfaceChanged(int width, int height) {
            // Recomputes sizes for the new surface, then reapplies the current scale so the zoom
            // is worked out against the new dimensions.
            calculateVideoSizes(width, height);
            if (mZoomMath != null && mZoomMath instanceof ZoomMath) {//refresh scale
                ((ZoomMath) mZoomMath).setScale(mZoomMath.getScale(), false);
            }
        }

        @Override
        public void surfaceCreated() {
            // Loading waits for a surface; runOnUiThread makes connect run on the UI thread, where
            // subclasses call AsyncTask.execute.
            mIsSurfaceCreated = true;
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        connect();
                    }
                });
            }
        }

        @Override
        public void surfaceDestroyed() {
            mIsSurfaceCreated = false;
        }
    };
    protected HistoryEvent mHistoryEvent;

    /**
     * The no-argument Handler uses the looper of the thread that creates the fragment; its only
     * job here is the load timeout.
     */
    protected Handler mConnectionErrorHandler = new Handler();
    protected Runnable mConnectionErrorRunnable = new Runnable() {
        @Override
        public void run() {
            reportError(VideoPlayerInterfaces.ErrorCode.CONNECTION_FAIL);
        }
    };

    public interface SurfaceEventsListener {

        public void surfaceChanged(int width, int height);
        public void surfaceCreated();
        public void surfaceDestroyed();
    }

    public interface GLSurface {

        public void setSurfaceEventsListener(SurfaceEventsListener listener);
        public void setAspectRatioListener(VideoPlayerInterfaces.AspectRatioListener listener);
    }

    /**
     * The type PictureFragment casts mGLSurfaceView to, so it can push a decoded bitmap and its
     * pixel size.
     */
    public interface MjpegGLSurface extends GLSurface {

        public void updateRatiosAndVertices(int bitmapWidth, int bitmapHeight);

        public void setBmpRecalculate(Bitmap bmp);

        public boolean isScaling();
    }

    /**
     * Groups the MediaPlayer callbacks so one object can be registered for all of them.
     */
    public interface MediaPlayerCallbacksListener
            extends MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnInfoListener,
            MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener,
            MediaPlayer.OnBufferingUpdateListener  {
    }

    /* Standard lifecycle methods*/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes priority over the arguments; both go through restoreState, so a
        // recreated fragment keeps the HistoryEvent it last saved.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        } else if (getArguments() != null) {
            populateArguments(getArguments());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        doLog = (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        TimelineSession.ServerData serverData = TimelineSession.getInstance().getServerData();
        String historyEventUrl = "";
        // With no event or no server data the URL stays empty, and the check below reports
        // INVALID_URL; a view is still created and returned in every case.
        if (serverData != null && mHistoryEvent != null) {
            historyEventUrl = serverData.getBaseUrl() + mHistoryEvent.getMediaUrl();
        }
        // find() accepts a URL-shaped match anywhere in the string, so the whole string does not
        // have to be a URL.
        Matcher urlMatcher = Patterns.WEB_URL.matcher(historyEventUrl);
        if (mHistoryEvent == null || serverData == null
                || TextUtils.isEmpty(historyEventUrl)
                || !urlMatcher.find()) {
            reportError(VideoPlayerInterfaces.ErrorCode.INVALID_URL);
        }
        RelativeLayout view = new RelativeLayout(getActivity());
        return view;
    }

    @Override
    public void onLowMemory() {
        // Low memory reaches the parent as the UNKNOWN error.
        reportError(VideoPlayerInterfaces.ErrorCode.UNKNOWN);
        super.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (mGLSurfaceView != null) {
            mGLSurfaceView.onResume();
        }
        // Clearing the flags on start lets the next surfaceCreated connect again and lets a new
        // error be reported.
        mIsClosing = false;
        mIsSurfaceCreated = false;
        mIsDataGettingFailed = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            if (mGLSurfaceView != null) {
                mGLSurfaceView.onPause();
            }
            // mIsClosing is set before stop() so a task that is still running drops its result
            // instead of applying it.
            mIsClosing = true;
            mIsSurfaceCreated = false;
            mIsDataGettingFailed = false;
            stop();
        } catch (Exception e) {
            if (doLog) Log.w(TAG, "Error pausing fragment", e); 
        }
    }

    /* Interface methods*/

    @Override
    public void setAspectRatioListener(VideoPlayerInterfaces.AspectRatioListener listener) {
        this.mAspectRatioListener = listener;
    }

    @Override
    public void setSurfaceTouchListener(VideoPlayerInterfaces.SurfaceTouchListener listener) {
        this.mSurfaceTouchListener = listener;
    }

    @Override
    public void setZoomMath(AbstractZoomMath zoomMath) {
        mZoomMath = zoomMath;
    }


    /* Resource populating stuff methods */
    protected void populateArguments(Bundle arguments) {
        restoreState(arguments);
    }

    /**
     * Hook called on every surface size change; it does nothing here, and PictureFragment
     * overrides it to refit the image.
     */
    protected void calculateVideoSizes(int sw, int sh) {
    }

    /* Connectivity part */
    protected void connect() {
        // Only checks connectivity; reportError sets mIsDataGettingFailed, which subclasses test
        // after super.connect() to stop there.
        if (!isActiveNetworkConnected()) {
            reportError(VideoPlayerInterfaces.ErrorCode.NO_INTERNET);
        }
    }

    protected boolean isActiveNetworkConnected() {
        // Without an activity there is no system service to ask, so this counts as not connected.
        if (getActivity() == null) return false;
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnected();
    }

    /**
     * Template for one request: prepareConnection sets mUrlConnection, getObjectDataFromConnection
     * reads it in the background after an HTTP 200, and applyDataFromRequest uses the result on
     * the UI thread.
     */
    protected abstract class ConnectionTask extends AsyncTask<Void, Void, Object> {

        protected HttpsURLConnection mUrlConnection;
        protected String mUrl;

        protected ConnectionTask(String url) {
            mUrl = url;
        }

        @Override
        protected void onPreExecute() {
            // Going through reportStatus with CONNECTING also arms the load timeout.
            reportStatus(VideoPlayerInterfaces.StatusCode.CONNECTING);
        }

        @Override
        protected Object doInBackground(Void... params) {
            Object result = null;
            try {
                // A task that starts after closing has begun, or that was cancelled before it ran,
                // returns null without opening a connection.
                if (mIsClosing || isCancelled()) {
                    return result;
                }
                prepareConnection();
                if (mUrlConnection != null) {
                    // Any other response code leaves the result null, which onPostExecute reports
                    // as CONNECTION_FAIL (a 401 as UNAUTHORIZED).
                    if (mUrlConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                        reportStatus(VideoPlayerInterfaces.StatusCode.CONNECTED);
                        result = getObjectDataFromConnection();
                    }
                }
            } catch (Exception e) {
                if (doLog) Log.w(TAG, "doInBackground error during background task", e);
                // reportError can be called from this background thread because it posts its
                // delivery to the UI thread.
                reportError(VideoPlayerInterfaces.ErrorCode.CONNECTION_FAIL);
            } finally {
                // The reference itself is kept, so onPostExecute can still read the response code
                // for the 401 case.
                if (mUrlConnection != null) {
                    mUrlConnection.disconnect();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object data) {
            try {
                // Results that arrive after a cancel, while closing, or once the fragment is
                // detached are dropped without a report.
                if (!isCancelled() && !mIsClosing && getActivity() != null) {

                    // A null result with a 401 becomes UNAUTHORIZED, and any other null, such as a
                    // 404, becomes CONNECTION_FAIL; if doInBackground already reported an error,
                    // the flag turns this second report into a no-op.
                    if (data == null && mUrlConnection != null && mUrlConnection.getResponseCode() == HttpsURLConnection.HTTP_UNAUTHORIZED) {
                        reportError(VideoPlayerInterfaces.ErrorCode.UNAUTHORIZED);
                    } else if (data == null) {
                        if (doLog) Log.w(TAG, "applyDataFromRequest result=null");
                        reportError(VideoPlayerInterfaces.ErrorCode.CONNECTION_FAIL);
                    } else {
                        applyDataFromRequest(data);
                    }
                }
            } catch (Exception e) {
                if (doLog) Log.w(TAG, "onPostExecute error during processing of the object", e);
                // Any exception from reading the response code or from applyDataFromRequest is
                // reported as UNKNOWN.
                reportError(VideoPlayerInterfaces.ErrorCode.UNKNOWN);
            }
        }

        protected abstract void prepareConnection() throws Exception;

        protected abstract Object getObjectDataFromConnection() throws Exception;

        protected abstract void applyDataFromRequest(Object object) throws Exception;
    }

    public void stop() {
        // Removes the pending load timeout; subclasses extend this to cancel their task as well.
        mConnectionErrorHandler.removeCallbacks(mConnectionErrorRunnable);
    }

    protected void reportError(final VideoPlayerInterfaces.ErrorCode code) {
        // Only the first error is delivered, and the flag also silences reportStatus, until
        // onStart or onStop clears it.
        if (mIsDataGettingFailed) return;
        mIsDataGettingFailed = true;
        // stop() runs first so the timeout cannot send a second error and a subclass's running
        // task is cancelled.
        stop();
        try {
            // Delivery goes through the UI thread because this is also called from doInBackground;
            // the parent fragment is expected to implement ErrorListener.
            if (getActivity() != null && !Thread.currentThread().isInterrupted()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((VideoPlayerInterfaces.ErrorListener) getParentFragment()).onError(code);
                    }
                });
            }
        } catch (Exception e) {
            if (doLog) Log.w(TAG, "Error sending error to parent fragment", e); 
        }
    }

    protected void reportStatus(final VideoPlayerInterfaces.StatusCode code) {
        if (mIsDataGettingFailed) return;

        // PLAYING clears the timeout, and CONNECTING clears it and re-arms it so each attempt gets
        // a full 30000 ms; CONNECTED, sent from the background thread, leaves it running until
        // PLAYING.
        if (code == VideoPlayerInterfaces.StatusCode.PLAYING || code == VideoPlayerInterfaces.StatusCode.CONNECTING) {
            mConnectionErrorHandler.removeCallbacks(mConnectionErrorRunnable);
        }
        if (code == VideoPlayerInterfaces.StatusCode.CONNECTING) {
            mConnectionErrorHandler.postDelayed(mConnectionErrorRunnable, TIME_TO_LOAD_MEDIA);
        }
        mCurrentStatus = code;
        try {
            if (getActivity() != null && !Thread.currentThread().isInterrupted()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((VideoPlayerInterfaces.StatusListener) getParentFragment()).onStatusChange(code);
                    }
                });
            }
        } catch (Exception e) {
            if (doLog) Log.w(TAG, "Error sending status to parent fragment", e); 
        }
    }

    /* Utils methods */

    protected void restoreState(Bundle inState) {
        if (inState != null) {
            try {
                // A missing key gives null, and a parcel that fails to read is caught and also
                // leaves null, which onCreateView then reports as INVALID_URL.
                mHistoryEvent = inState.getParcelable(PARAM_RESOURCE);
            } catch (Exception e) {
                mHistoryEvent = null;
                if (doLog) Log.w(TAG, "Error parsing resource url", e);
            }
        }
    }

    protected void saveState(Bundle outState) {
        outState.putParcelable(PARAM_RESOURCE, mHistoryEvent);
    }
}
