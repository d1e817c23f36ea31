package com.elnotra.module.vpm.utils.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.elnotra.module.vpm.utils.ZoomMath;

/**
 * Turns touch gestures into ZoomMath calls, then reports the scale and the kind of tap to
 * listeners.
 */
public class ZoomPanGestureDetector extends GestureDetector.SimpleOnGestureListener
        implements ScaleGestureDetector.OnScaleGestureListener, ZoomMath.AnimationEventsListener {

    private static final String TAG = "ZoomPanGestureDetector";
    public static final int SWIPE_VELOCITY = 200;
    public static final int MIN_X_DISTANCE = 50;
    public static final int MIN_Y_DISTANCE = 50;
    private boolean isScaling = false;
    private boolean isBothFingersDown = false;
    private float prevDistance = 0;
    // listener instances
    private SimpleOnSingleTapListener simpleOnSingleTapListener = null;
    private ZoomListener zoomListener = null;

    private ZoomMath zoomMath;

    public ZoomPanGestureDetector(ZoomMath zoomMath) {
        this.zoomMath = zoomMath;
    }

    public boolean onTouchEvent(MotionEvent event) {
        // getActionMasked() drops the pointer index bits, so ACTION_POINTER_UP matches whichever
        // pointer lifts.
        switch (event.getActionMasked()) {

            case MotionEvent.ACTION_DOWN:
                break;

            case MotionEvent.ACTION_MOVE:
                // Manual scaling applies only after a second finger is down and before
                // ScaleGestureDetector reports a real pinch.
                if (isBothFingersDown && !isScaling) {
                    onManualScale(event);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                zoomMath.setIsXAtRubberEnd(false);
                isScaling = false;
                isBothFingersDown = false;

                // Below 1x the view animates back to 1x. Otherwise the current scale is reported
                // and the rubber-band animation starts.
                if (zoomMath.getScale() < 1) {
                    zoomMath.doZoom(1, 0, 0, this);
                } else {
                    sendZoomValueToZoomListener();
                    zoomMath.startRubberBandAnimation();
                }

                break;
        }

        // A second finger arms manual scaling. Its spread seeds prevDistance, so the first move
        // scales relative to this spread.
        if (event.getActionIndex() == 1 && event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            isBothFingersDown = true;
            sendValueToSingleTapListener(true);
            prevDistance = (float) ZoomMath.distance(event.getX(0), event.getX(1), event.getY(0), event.getY(1));
        }
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        sendValueToSingleTapListener(true);
        // The tap position becomes an offset from the view centre. X is negated and Y is not,
        // matching the signs used in onScroll.
        float calculatedX = zoomMath.getCalculatedX(-(event.getX() - zoomMath.getViewWidth() / 2.0f));
        float calculatedY = zoomMath.getCalculatedY(event.getY() - zoomMath.getViewHeight() / 2.0f);
        zoomMath.doDoubleZoomIn(calculatedX, calculatedY, this);
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        return super.onDoubleTapEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent event) {
        zoomMath.setIsXAtRubberEnd(false);
        zoomMath.stopRubberBandAnimation();
        sendZoomValueToZoomListener();
        return true;
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        sendValueToSingleTapListener(true);
        // Registering here lets onAnimationStop report the scale once the inertia animation ends.
        zoomMath.setAnimationEventsListener(this);

        try {
            // Each axis animates on its own, and only after moving more than 50 px at over 200
            // px/s. The X delta is end minus start, and the Y delta is start minus end.
            if (Math.abs(event1.getX() - event2.getX()) > MIN_X_DISTANCE && Math.abs(velocityX) > SWIPE_VELOCITY) {
                zoomMath.startHorizontalInertinalAnimation(event2.getX() - event1.getX());
            }

            if (Math.abs(event1.getY() - event2.getY()) > MIN_Y_DISTANCE && Math.abs(velocityY) > SWIPE_VELOCITY) {
                zoomMath.startVerticalInertinalAnimation(event1.getY() - event2.getY());
            }
        } catch (Exception e) {
            //do nothing;
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent event) {
        super.onLongPress(event);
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
     * Scrollable area with two fingers - manual scaling
     *
     * @param event The motion event
     */
    public void onManualScale(MotionEvent event) {
        if (event.getPointerCount() > 1) { // it is a multi-touch event

            //two fingers
            float currentDistance = (float) ZoomMath.distance(event.getX(0), event.getX(1), event.getY(0), event.getY(1));
            // Example: a spread going from 200 to 220 px gives a factor of 1.1. If prevDistance is
            // 0 (both fingers on one point), the factor is infinite or NaN.
            float scaleFactor = currentDistance / prevDistance;
            float scaleFocusX = (event.getX(0) + event.getX(1)) / 2;
            float scaleFocusY = (event.getY(0) + event.getY(1)) / 2;
            zoomMath.doZoomPinch(scaleFactor, scaleFocusX, scaleFocusY);
            sendZoomValueToZoomListener();
            // Storing the current spread keeps each move's factor incremental.
            prevDistance = currentDistance;
        }
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        // A move with no span change is skipped, so isScaling stays false until the pinch actually
        // changes size.
        if (scaleGestureDetector.getCurrentSpan() - scaleGestureDetector.getPreviousSpan() != 0) {
            isScaling = true; //pinch gesture
            zoomMath.doZoomPinch(scaleGestureDetector.getScaleFactor(), scaleGestureDetector.getFocusX(), scaleGestureDetector.getFocusY());
            sendZoomValueToZoomListener();
        }
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {

    }

    @Override
    public void onShowPress(MotionEvent event) {
        super.onShowPress(event);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Only exactly 1x blocks scrolling. A scale below 1 still scrolls.
        if (zoomMath.getScale() == 1) { // no scrolling when not zoomed
            return true;
        }

        // While pinching, the translation is set through getCalculatedX/Y instead of being added
        // as a delta.
        if (!isScaling) {
            zoomMath.setTranslateXDelta(-distanceX);
            zoomMath.setTranslateYDelta(distanceY);
        } else {
            zoomMath.setTranslateXAsIs(zoomMath.getCalculatedX(-distanceX));
            zoomMath.setTranslateYAsIs(zoomMath.getCalculatedY(distanceY));
        }

        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        // Only a confirmed single tap passes false. Double taps, flings and a second finger down
        // all pass true.
        sendValueToSingleTapListener(false);
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return super.onSingleTapUp(event);
    }

    /**
     * Set a {@link SimpleOnSingleTapListener} listener to observe
     * single taps on a view. These may be associated with a single tap or a double tap with two fingers.
     *
     * @param listener The listener that will receive the callback when a tap event has occurred.
     */
    public void setSimpleOnSingleTapListener(SimpleOnSingleTapListener listener) {
        simpleOnSingleTapListener = listener;
    }

    /**
     * Set a {@link ZoomListener} listener to observe
     * zoom scale of the view.
     *
     * @param listener The listener that will be registered.
     */
    public void setZoomListener(ZoomListener listener) {
        zoomListener = listener;
    }

    /**
     * The callback to get user tap event
     */
    public interface SimpleOnSingleTapListener {
        /**
         * Send the single tap value to a {@link SimpleOnSingleTapListener} listener.
         *
         * @param isSingleTap false for a confirmed single tap,
         *                    true for other gestures such as a double tap, a fling or a second finger down.
         */
        void onSingleTap(boolean isSingleTap);
    }

    public interface ZoomListener {
        /**
         * Send the zoom value to a {@link ZoomListener} listener.
         *
         * @param scale current scale value
         */
        void onZoom(float scale);
    }

    private void sendValueToSingleTapListener(boolean value) {
        if (simpleOnSingleTapListener != null) {
            simpleOnSingleTapListener.onSingleTap(value);
        }
    }

    private void sendZoomValueToZoomListener() {
        if (zoomListener != null) {
            zoomListener.onZoom(zoomMath.getScale());
        }
    }
}
