/*
 * Joins a ZoomMath, a ZoomPanGestureDetector and a ZoomMapControllerView and drives them with
 * synthetic touch events. The detector writes scale and translation into the shared ZoomMath. The
 * map is the detector's zoom listener and reads the same ZoomMath, so its level text follows each
 * change. The test pinches to 2x, drags past the right edge, releases, and lets the main looper
 * run the spring-back for two seconds before it checks the translation.
 */
package com.elnotra.module.vpm.ui.view.zoommap;

import android.app.Application;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elnotra.module.vpm.R;
import com.elnotra.module.vpm.utils.ZoomMath;
import com.elnotra.module.vpm.utils.gesture.ZoomPanGestureDetector;

import org.junit.Test;

import java.time.Duration;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A two-finger spread zooms, a drag pans inside the image, and the mini-map controller shows
 * the zoom level, all following one ZoomMath as the viewer joins them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZoomPanTest {

    /**
     * Both fingers sit on y = 300, centred on x = 400: a spread of 100 puts them at 350 and 450,
     * and a spread of 200 at 300 and 500, so going from 100 to 200 doubles the finger distance and
     * gives the scale of 2 checked below.
     */
    private static MotionEvent twoFingers(int action, float spread) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[0].id = 0;
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = 400 - spread / 2;
        coords[0].y = 300;
        coords[1].x = 400 + spread / 2;
        coords[1].y = 300;
        long now = SystemClock.uptimeMillis();
        // After the pointer arrays come meta state 0, button state 0, x and y precision 1, then
        // device id, edge flags, source and flags, all 0.
        return MotionEvent.obtain(now, now, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void pinchZoomsPanStaysInsideAndTheMapShowsTheLevel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ZoomMath zoomMath = new ZoomMath();
        zoomMath.setViewSizes(800, 600);        // as the video surface reports its size
        ZoomMapControllerView map = new ZoomMapControllerView(activity);
        activity.setContentView(map);
        map.setZoomMath(zoomMath);
        ZoomPanGestureDetector detector = new ZoomPanGestureDetector(zoomMath);
        detector.setZoomListener(map);

        // Pointer index 1 is packed into the action bits, so this reads as the second finger
        // landing.
        detector.onTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100));
        detector.onTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 200));
        // Idling lets any update posted to the map run before its text is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2f, zoomMath.getScale(), 1e-4);
        TextView level = map.findViewById(R.id.txtZoomLevel);
        assertEquals("2.0x", level.getText().toString());
        assertEquals(View.VISIBLE, map.getVisibility());

        // A drag far to the right may pull past the image's edge (rubber band); on release it
        // springs back so that the edge of the image meets the edge of the view.
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0);
        MotionEvent move = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 700, 300, 0);
        // onScroll distances are the last position minus the current one, so -600 is the finger
        // moving 600 px to the right, from x 100 to 700.
        detector.onScroll(down, move, -600, 0);
        // The horizontal translation the settled view must reach, taken from the same ZoomMath:
        // the image width ratio minus the view ratio divided by the scale.
        float edge = zoomMath.getImageWRatio() - zoomMath.getRatio() / zoomMath.getScale();
        assertTrue(Math.abs(zoomMath.getTranslateX()) > edge);
        detector.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 700, 300, 0));
        // Two seconds of main-looper time let the release animation finish; after that the
        // translation must equal edge within 1e-3 and the vertical translation must stay 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(edge, Math.abs(zoomMath.getTranslateX()), 1e-3);
        assertEquals(0f, zoomMath.getTranslateY(), 1e-4);
        assertEquals("2.0x", level.getText().toString());
    }
}
