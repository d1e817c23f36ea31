/*
 * Groups the video player's status and error codes with the callback interfaces that report them,
 * forward surface touches and aspect ratio changes, and inject listeners and zoom math into a
 * player.
 */
package com.elnotra.module.vpm.utils;

import android.view.MotionEvent;

public class VideoPlayerInterfaces {

    public enum ErrorCode {
        UNAUTHORIZED, NO_INTERNET, INVALID_URL, UNSUPPORTED_FORMAT, CONNECTION_FAIL, USER_SESSION_TIMEOUT, INVALID_TOKEN, ERROR_PLAYING, SURFACE_NOT_READY, UNKNOWN;
    }

    public enum StatusCode {
        PREPARED, CONNECTING, CONNECTED, BUFFERING, RECONNECTING, PLAYING;
    }

    /**
     * Audio codes are separate enums, so CONNECTION_FAIL and UNKNOWN here are distinct from the
     * video ErrorCode constants of the same name.
     */
    public enum AudioErrorCode {
        MIC_INIT_ERROR, CONNECTION_FAIL, UPLOAD_ERROR, UNKNOWN;
    }

    public enum AudioStatusCode {
        MIC_INITIALIZED, CONNECTED, UPLOADED, DISCONNECTED;
    }

    public interface AspectRatioListener {
        void onAspectRatioChange(float widthRatio, float heightRatio);
    }

    public interface AudioErrorListener {
        void onError(AudioErrorCode status);
    }

    public interface AudioStatusListener {
        void onStatusChange(AudioStatusCode status);
    }

    public interface ErrorListener {
        void onError(ErrorCode status);
    }

    /**
     * Receives the aspect ratio listener, the surface touch listener and the zoom math.
     */
    public interface InjectorInterface {
        void setAspectRatioListener(AspectRatioListener listener);

        void setSurfaceTouchListener(SurfaceTouchListener listener);

        /**
         * Accepts any AbstractZoomMath, including DummyZoomMath, which keeps the pan fixed at
         * zero.
         */
        void setZoomMath(AbstractZoomMath zoomMath);
    }

    public interface StatusListener {
        void onStatusChange(StatusCode status);
    }

    public interface SurfaceTouchListener {
        boolean onSurfaceTouchEvent(MotionEvent event);
    }
}
