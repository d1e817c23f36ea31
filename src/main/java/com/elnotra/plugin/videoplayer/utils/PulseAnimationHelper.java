/*
 * Builds a pulse effect for a view of a given pixel size. Three animations start together in one
 * set that shares a decelerating interpolator: a brief 10% swell, a large center-pivoted growth
 * and a fade to transparent. The growth factor comes from the screen's smaller dimension, so the
 * pulse stays within the display.
 */
package com.elnotra.plugin.videoplayer.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;

import java.math.BigDecimal;

public class PulseAnimationHelper {
    /**
     * Durations are in milliseconds, and the large growth and the fade share PULSE_DURATION, so
     * the view vanishes as it reaches full size.
     */
    public static int PULSE_DURATION = 1400;
    public static float PULSE_HEIGHT = 0.6f;
    public static int PULSE_START_DURATION = 350;
    public static int PULSE_START_CYCLE = PULSE_DURATION / 2;

    Context context;
    int size;

    public PulseAnimationHelper(Context context, int size) {
        this.context = context;
        this.size = size;
    }

    /**
     * Falls back to 2.0 without display metrics. For example, a 1080x1920 screen and size 100 give
     * max 648, maxZoom log2(6.48) of about 2.696 and maxScaled 3.696. Since 369.6 is not above 528
     * it stays, rounds to 3.70 and doubles to 7.4.
     */
    private float getPulseHeight() {
        float pulseHeight = 2.0f;

        DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
        if (metrics != null) {
            // the smaller screen dimension limits how far the pulse may grow
            float dimen = (metrics.heightPixels > metrics.widthPixels) ? metrics.widthPixels : metrics.heightPixels;
            float max = dimen * PULSE_HEIGHT;

            double maxZoom = Math.log(max/size) / Math.log(2.0);
            double maxScaled = (1.0 + maxZoom);
            // When the view grown by maxScaled would come within 1.2 sizes of the limit, the extra
            // step of 1 is dropped.
            if (size*maxScaled > max - 1.2*size) {
                maxScaled = maxZoom;
            }

            pulseHeight = 2 * new BigDecimal(maxScaled).setScale(2, BigDecimal.ROUND_HALF_EVEN).floatValue();
        }

        return pulseHeight;
    }

    private Animation setRestart(Animation anim) {
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.RESTART);
        return anim;
    }

    public AnimationSet getPulseAnimationSet(boolean doRepeat) {
        AnimationSet animations = new AnimationSet(true);
        animations.setInterpolator(new DecelerateInterpolator());

        float maxScale = getPulseHeight();

        Animation startAnim = new ScaleAnimation(1, 1.1f, 1, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        startAnim.setDuration(PULSE_START_DURATION);
        // Each child restarts on its own cycle, so the 350 ms swell repeats four times per
        // growth-and-fade cycle.
        if (doRepeat) {
            startAnim = setRestart(startAnim);
        }

        animations.addAnimation(startAnim);

        Animation endAnim = new ScaleAnimation(1, maxScale, 1, maxScale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        endAnim.setDuration(PULSE_DURATION);
        if (doRepeat) {
            endAnim = setRestart(endAnim);
        }
        animations.addAnimation(endAnim);

        Animation fade = new AlphaAnimation(1.0f, 0.0f);
        fade.setDuration(PULSE_DURATION);
        if (doRepeat) {
            fade = setRestart(fade);
        }
        animations.addAnimation(fade);

        return animations;
    }
}
