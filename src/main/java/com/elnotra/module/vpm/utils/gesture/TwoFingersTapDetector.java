package com.elnotra.module.vpm.utils.gesture;

import android.view.MotionEvent;

import com.elnotra.module.vpm.utils.ZoomMath;

/**
 * Detects a quick two-finger tap from summed event codes. On a match it reports a tap and zooms
 * out.
 */
public class TwoFingersTapDetector implements ZoomMath.AnimationEventsListener {

    private static final String TAG = "TwoFingersTapDetector";
    // Maximum time (in milliseconds) from the first finger down to the final up for the tap to count
    private static final int REACTION_TIME = 110;
    /**
     * Accumulated event codes that are accepted as a two finger tap.
     */
    private static int[] SEQUENCE = {121, 122, 142, 141, 161, 162, 201, 221, 241, 181};
    /**
     * Time at which the first finger went down
     */
    private long touchStart = 0;
    /**
     * Sum of (masked action * 10 + action index) over the events of the current gesture.
     * Read more on {@link android.view.MotionEvent#getActionIndex()}
     */
    private int events = 0;
    // listener instances
    private ZoomPanGestureDetector.ZoomListener zoomListener = null;
    private ZoomPanGestureDetector.SimpleOnSingleTapListener simpleOnSingleTapListener = null;

    private ZoomMath zoomMath;

    public TwoFingersTapDetector(ZoomMath zoomMath) {
        this.zoomMath = zoomMath;
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Example: DOWN (0) + second pointer DOWN at index 1 (51) + that pointer UP (61) + last UP
        // (10) = 122. Each ACTION_MOVE adds 20, so 142, 162, and so on allow a few moves.
        events += event.getActionMasked() * 10 + event.getActionIndex();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            events = 0;
            touchStart = System.currentTimeMillis();
        }
        // isActionTriggered() runs before the time check, so the sum is reset on every final UP,
        // even when the tap was too slow.
        if (event.getAction() == MotionEvent.ACTION_UP && isActionTriggered() && ((System.currentTimeMillis() - touchStart) < REACTION_TIME)) {
            if (simpleOnSingleTapListener != null) {
                simpleOnSingleTapListener.onSingleTap(true);
            }

            // Passing this makes onAnimationStop report the final scale to the zoom listener.
            zoomMath.doDoubleZoomOut(this);
            return true;
        }
        return false;
    }

    /**
     * Received the two finger double tap action met the requirement
     *
     * @return true if the action sequence is a two finger double tap
     */
    private boolean isActionTriggered() {
        boolean isTwoFingerDoubleTapTriggered = false;
        for (int eventCode : SEQUENCE) {
            if (events == eventCode) {
                isTwoFingerDoubleTapTriggered = true;
                break;
            }
        }
        events = 0;
        return isTwoFingerDoubleTapTriggered;
    }

    @Override
    public void onAnimationStart() {

    }

    @Override
    public void onAnimationProgress() {

    }

    @Override
    public void onAnimationStop() {
        sendZoomValueToZoomListener();
    }

    /**
     * Set a {@link com.elnotra.module.vpm.utils.gesture.ZoomPanGestureDetector.SimpleOnSingleTapListener} listener to observe
     * single taps on a view. These may be associated with a single tap or a double tap with two fingers.
     *
     * @param listener The listener that will receive the callback when a tap event has occured.
     */
    public void setSimpleOnSingleTapListener(ZoomPanGestureDetector.SimpleOnSingleTapListener listener) {
        simpleOnSingleTapListener = listener;
    }

    /**
     * Set a {@link com.elnotra.module.vpm.utils.gesture.ZoomPanGestureDetector.ZoomListener} listener to observe
     * zoom scale of the view.
     *
     * @param listener The listener that will be registered.
     */
    public void setZoomListener(ZoomPanGestureDetector.ZoomListener listener) {
        zoomListener = listener;
    }

    private void sendZoomValueToZoomListener() {
        if (zoomListener != null) {
            zoomListener.onZoom(zoomMath.getScale());
        }
    }

}
