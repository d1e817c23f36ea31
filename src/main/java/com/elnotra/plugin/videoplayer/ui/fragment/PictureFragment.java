/*
 * Shows a single still image for a HistoryEvent. Once the GL surface exists, connect starts an
 * ImageLoaderTask that fetches the image over HTTPS with the stored cookies and the allowed auth
 * headers, decodes it to a Bitmap and hands it with its size to the MjpegGLSurfaceView.
 * onViewCreated reports PREPARED, builds the surface with a zoom math whose X axis is inverted,
 * and forwards touches to the touch listener. The image size is kept in fields so later surface
 * size changes refit the same bitmap, and stop cancels the task along with the base timeout.
 */
package com.elnotra.plugin.videoplayer.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.elnotra.module.vpm.utils.DummyZoomMath;
import com.elnotra.module.vpm.utils.VideoPlayerInterfaces;
import com.elnotra.plugin.videoplayer.model.HistoryEvent;
import com.elnotra.plugin.videoplayer.network.TimelineSession;
import com.elnotra.plugin.videoplayer.ui.view.surface.MjpegGLSurfaceView;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class PictureFragment extends BaseMediaFragment {

    private static final String TAG = PictureFragment.class.getName();
    /**
     * Size of the last decoded bitmap; it is 0 until an image loads and is passed to the surface
     * on every size change.
     */
    private int mImgWidth;
    private int mImgHeight;


    public PictureFragment() {
    }


    /**
     * Stores the event under PARAM_RESOURCE so BaseMediaFragment.onCreate restores it through
     * populateArguments.
     */
    public static PictureFragment newInstance(HistoryEvent historyEvent) {
        PictureFragment fragment = new PictureFragment();
        Bundle args = new Bundle();
        args.putParcelable(PARAM_RESOURCE, historyEvent);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base class validates the URL and returns a RelativeLayout, which is made to fill its
        // parent here.
        View result = super.onCreateView(inflater, container, savedInstanceState);
        result.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return result;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // PREPARED is sent before the surface exists; the fetch itself waits for the
        // surfaceCreated callback.
        reportStatus(VideoPlayerInterfaces.StatusCode.PREPARED);
        try {
            // A zoom math set through setZoomMath before this point is kept; otherwise a
            // DummyZoomMath is used.
            mZoomMath = (mZoomMath == null) ? new DummyZoomMath() : mZoomMath;
            mZoomMath.setInverseX(true);

            // The listeners are read now, so a later setAspectRatioListener call does not reach
            // this surface.
            mGLSurfaceView = new MjpegGLSurfaceView(getActivity(), mZoomMath);
            ((MjpegGLSurfaceView) mGLSurfaceView).setAspectRatioListener(mAspectRatioListener);
            ((MjpegGLSurfaceView) mGLSurfaceView).setSurfaceEventsListener(mSurfaceEventsListener);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            mGLSurfaceView.setLayoutParams(params);
            ((ViewGroup) view).addView(mGLSurfaceView);
        } catch (Exception e) {
        }

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mSurfaceTouchListener != null) {
                    mSurfaceTouchListener.onSurfaceTouchEvent(event);
                }
                // Returning true consumes every touch, even with no listener set, so the view
                // keeps receiving the later events of each gesture.
                return true;
            }
        });
    }

    /**
     * Ignores the surface size and passes the stored image size, which is 0 by 0 until a bitmap
     * has been applied.
     */
    @Override
    protected void calculateVideoSizes(int sw, int sh) {
        ((MjpegGLSurface) mGLSurfaceView).updateRatiosAndVertices(mImgWidth, mImgHeight);
    }

    @Override
    protected void connect() {
        // An earlier task is cancelled so that a re-created surface does not leave two loads
        // running.
        if (mConnectionTask != null) {
            mConnectionTask.cancel(true);
        }
        super.connect();
        // super.connect() sets the failure flag when offline, and any earlier error has set it
        // too; no task is started in either case.
        if (mIsDataGettingFailed) return;

        // The media URL may be relative; prepareConnection resolves it against the server base
        // URL.
        mConnectionTask = new ImageLoaderTask(mHistoryEvent.getMediaUrl());
        mConnectionTask.execute();
    }

    @Override
    public void stop() {
        super.stop();
        if (mConnectionTask != null) {
            mConnectionTask.cancel(true);
            mConnectionTask = null;
        }
    }

    class ImageLoaderTask extends ConnectionTask {

        protected ImageLoaderTask(String url) {
            super(url);
        }

        @Override
        protected void prepareConnection() throws Exception {
            Uri serverUrl = Uri.parse(TimelineSession.getInstance().getServerData().getBaseUrl());
            final String url = mUrl.startsWith(SCHEME_HTTP) ? mUrl : serverUrl.getScheme() + "://" + serverUrl.getAuthority() + mUrl;
            mUrlConnection = (HttpsURLConnection) new URL(url).openConnection();
            mUrlConnection.setDoInput(true);
            // Cookies that the WebView CookieManager holds for this URL are sent with the request.
            String cookies = CookieManager.getInstance().getCookie(url);
            mUrlConnection.setRequestProperty("Cookie", cookies);

            List<String> allowedHeaders = Arrays.asList(AUTH_HEADERS);
            for (Map.Entry<String, String> entry : TimelineSession.getInstance().getServerData().getHeaders().entrySet()) {
                if (allowedHeaders.contains(entry.getKey())) {
                    mUrlConnection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            // This sets only a 30 s connect timeout; the base handler's 30000 ms load timeout
            // still applies to the whole load.
            mUrlConnection.setConnectTimeout(30 * 1000);
        }

        @Override
        protected Object getObjectDataFromConnection() throws Exception {
            BitmapFactory.Options options = new BitmapFactory.Options();
            InputStream is = new BufferedInputStream(mUrlConnection.getInputStream());
            // A cancel or close noticed after connecting skips decoding and returns null, which
            // onPostExecute then ignores under the same conditions.
            if (!isCancelled() && !mIsClosing) {
                // decodeStream returns null for data it cannot decode, and onPostExecute turns
                // that into CONNECTION_FAIL.
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                is.close();
                return bitmap;
            } else {
                is.close();
                return null;
            }
        }

        @Override
        protected void applyDataFromRequest(Object object) throws Exception {
            // The size is stored before the bitmap is pushed, so a later surfaceChanged refits
            // with the right dimensions; PLAYING then clears the load timeout.
            if (object != null && object instanceof Bitmap) {
                mImgWidth = ((Bitmap) object).getWidth();
                mImgHeight = ((Bitmap) object).getHeight();

                ((MjpegGLSurface) mGLSurfaceView).setBmpRecalculate((Bitmap) object);
                ((MjpegGLSurface) mGLSurfaceView).updateRatiosAndVertices(mImgWidth, mImgHeight);
                reportStatus(VideoPlayerInterfaces.StatusCode.PLAYING);
            } else {
                if (doLog) Log.w(TAG, "applyDataFromRequest result != Bitmap");
                reportError(VideoPlayerInterfaces.ErrorCode.CONNECTION_FAIL);
            }
        }
    }
}
