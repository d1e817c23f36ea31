/*
 * Callback contract for receiving raw touch events and tap notifications.
 */
package com.elnotra.module.vpm.utils.gesture;

import android.view.MotionEvent;

public interface TouchListener {
    public void onTouchEvent(MotionEvent event);
    public boolean onTap (boolean simpleEvent);
}
