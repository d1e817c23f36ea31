/*
 * Tracks zoom scale and pan offset for a zoomable image and animates changes to them. Offsets are
 * kept in normalized units. setScale derives per-pixel conversion factors and two translate limits
 * per axis, a strict one and a looser rubber-band one, and most setters clamp offsets against
 * these. Pinch and drag move offsets directly, while double-tap zoom, flings and snap-back use
 * ValueAnimators that write the same fields on each frame. Fling and zoom animations end by
 * calling startRubberBandAnimation, which eases an offset beyond the strict limit back inside it,
 * and they tell a listener when they start and stop.
 */
package com.elnotra.module.vpm.utils;

import android.animation.Animator;
import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

public class ZoomMath
        extends AbstractZoomMath {
    /**
     * Lowest scale a pinch can reach.
     */
    public static final float MIN_PINCHZOOM_SCALE = 0.8F;
    /**
     * Double-tap zoom-out snaps halved scales between 1 and this value to 1.
     */
    public static final float MIN_SCALE_ZOOM_LIMIT = 1.1F;
    private static final String TAG = "ZoomMath";
    /**
     * Outward-facing X offset: translateX with its sign flipped when inverseX is set, updated only
     * through setTranslateXAsIs.
     */
    private float translateXforOut = 0.0F;
    private AnimationEventsListener animationEventsListener;
    /**
     * Translate units per screen pixel at the current scale, set by setScale: X is ratio /
     * halfWidth / scale and Y is 1 / halfHeight / scale.
     */
    private volatile float unitTOpxX = 0.0F;
    private volatile float unitTOpxY = 0.0F;

    /**
     * True from the start of a fling until its end callback or stopRubberBandAnimation runs; while
     * true, startRubberBandAnimation starts no snap-back.
     */
    private boolean isFlingAnimationStarted = false;
    private ValueAnimator horizontalAnimator;
    private ValueAnimator verticalAnimator;
    private ValueAnimator zoomAnimator;

    /**
     * The maximum of the outer X translate limit which is okay for rubber band animation
     */
    private float possibleOuterRubberBandX = 0.0f;
    private float possibleOuterRubberBandY = 0.0f;
    /**
     * Limits actually used for clamping: the possible value when the scaled content exceeds the
     * view on that axis, otherwise 0, which pins the offset at 0.
     */
    private float calculatedOuterRubberBandX = 0.0f;
    private float calculatedOuterRubberBandY = 0.0f;

    /**
     * The maximum of the outer X translate limit which is okay for strict animation
     */
    private float possibleOuterStrictX = 0.0f;
    private float possibleOuterStrictY = 0.0f;
    private float calculatedOuterStrictX = 0.0f;
    private float calculatedOuterStrictY = 0.0f;

    /**
     * Wall-clock millis of the latest startRubberBandAnimation call that found X out of bounds,
     * recorded even when a fling prevents the animation.
     */
    private long lastStartOfRubberBandAnimation = 0;
    /**
     * Set by setTranslateXAsIs when a new X equals the old one at the nonzero rubber-band limit,
     * that is, a move was stopped at the edge.
     */
    private boolean mIsXAtRubberEnd = false;

    public static interface AnimationEventsListener {
        public void onAnimationStart();

        public void onAnimationStop();

        public void onAnimationProgress();
    }

    /**
     * Reuses the array from calcScale but overwrites all three entries, so the lower bound here is
     * MIN_PINCHZOOM_SCALE rather than MIN_SCALE; the upper bound is still getMaxScale.
     */
    private float[] calcPinchZoomScale(float newScale) {
        float[] calcedScales = calcScale(newScale);
        newScale = (newScale > getMaxScale() ? getMaxScale() : newScale);
        newScale = (newScale < MIN_PINCHZOOM_SCALE ? MIN_PINCHZOOM_SCALE : newScale);
        float unitTOpxX = ratio / halfWidth / newScale;
        float unitTOpxY = 1.0F / halfHeight / newScale;
        calcedScales[0] = newScale;
        calcedScales[1] = unitTOpxX;
        calcedScales[2] = unitTOpxY;
        return calcedScales;
    }

    /**
     * Returns the scale clamped to [MIN_SCALE, getMaxScale()], then X and Y units per pixel,
     * without changing any field.
     */
    private float[] calcScale(float newScale) {
        newScale = (newScale > getMaxScale() ? getMaxScale() : newScale);
        newScale = (newScale < MIN_SCALE ? MIN_SCALE : newScale);
        float unitTOpxX = ratio / halfWidth / newScale;
        float unitTOpxY = 1.0F / halfHeight / newScale;
        float[] newScales = new float[3];
        newScales[0] = newScale;
        newScales[1] = unitTOpxX;
        newScales[2] = unitTOpxY;
        return newScales;
    }

    // Clamps the value into [-calculatedOuterX, calculatedOuterX]
    private float calcValueWithinLimit(float calculatedX, float calculatedOuterX) {
        // Example: a limit of 0.5 turns 0.8 into 0.5 and -0.8 into -0.5; a limit of 0 forces 0.
        calculatedX = (calculatedOuterX > calculatedX ? calculatedX : calculatedOuterX);
        calculatedX = (-calculatedOuterX > calculatedX ? -calculatedOuterX : calculatedX);
        return calculatedX;
    }

    private float calculateRubberEndX(float calculatedX) {
        return calcValueWithinLimit(calculatedX, this.calculatedOuterRubberBandX);
    }

    private float calculateRubberEndY(float calculatedY) {
        return calcValueWithinLimit(calculatedY, this.calculatedOuterRubberBandY);
    }

    private float calculateTranslateX(float calculatedX) {
        return calcValueWithinLimit(calculatedX, this.calculatedOuterStrictX);
    }

    private float calculateTranslateY(float calculatedY) {
        return calcValueWithinLimit(calculatedY, this.calculatedOuterStrictY);
    }

    /**
     * Counts as out of bounds when the scale is below 1, when the strict and rubber-band clamps
     * give different values, or when the offset's magnitude exceeds the strict limit.
     */
    private boolean isXoutOfBounds(float calculatedX) {
        return (this.currentScale < 1.0F) || (calculateRubberEndX(calculatedX) != calculateTranslateX(calculatedX)) || (Math.abs(calculatedX) > Math.abs(this.calculatedOuterStrictX));
    }

    private boolean isYoutOfBounds(float calculatedY) {
        return (this.currentScale < 1.0F) || (calculateRubberEndY(calculatedY) != calculateTranslateY(calculatedY)) || (Math.abs(calculatedY) > Math.abs(this.calculatedOuterStrictY));
    }

    public float doDoubleZoomIn(float x, float y, AnimationEventsListener animEventsListener) {
        return doZoom(this.currentScale * 2.0F, x, y, animEventsListener);
    }

    /**
     * Halves the scale. A result strictly between MIN_SCALE and MIN_SCALE_ZOOM_LIMIT snaps to
     * MIN_SCALE, so 2.1 halves to 1.05 and becomes MIN_SCALE. The current offsets are kept as the
     * animation target.
     */
    public float doDoubleZoomOut(AnimationEventsListener animationEventsListener) {
        float[] newScales = calcScale(this.currentScale / 2.0F);
        if ((newScales[0] > MIN_SCALE) && (newScales[0] < MIN_SCALE_ZOOM_LIMIT)) {
            newScales[0] = MIN_SCALE;
        }
        return doZoom(newScales[0], this.translateX, this.translateY, animationEventsListener);
    }

    /**
     * Returns the clamped target at once; currentScale only reaches it as the animation runs. The
     * listener passed in replaces any earlier one.
     */
    public float doZoom(float newScale, float newX, float newY, AnimationEventsListener animEventListener) {
        setAnimationEventsListener(animEventListener);

        float[] newScales = calcScale(newScale);

        startZoomAnimation(this.currentScale, newScales[0], newX, newY);

        return newScales[0];
    }

    /**
     * The parameter ratio is the pinch factor and shadows the field, which is read as this.ratio.
     * Offsets are recomputed only when the new scale is at least 1; below that they stay as they
     * are.
     */
    public void doZoomPinch(float ratio, float xCenter, float yCenter) {
        float[] newScales = calcPinchZoomScale(this.currentScale * ratio);
        float newScale = newScales[0];
        if (newScale >= 1.0F) {
            // When the scale is not clamped, newScale equals currentScale times the factor, so the
            // half-view terms added and removed cancel. The result reduces to focal + (old −
            // focal) / factor: old 0.2, focal 0.4 and factor 2 give 0.3. Offsets are stored
            // unclamped, before setScale updates the limits.
            float tempTransX = this.translateX + (this.inverseX ? 1 : -1) * this.ratio / this.currentScale;
            float fromCenter = -(xCenter - this.halfWidth);
            tempTransX -= this.getCalculatedX(fromCenter);
            float newTransX = this.getCalculatedX(fromCenter) + tempTransX / ratio + (!this.inverseX ? 1 : -1) * this.getRatio() / newScale;
            float tempTransY = this.translateY - 1.0F / this.currentScale;
            tempTransY -= this.getCalculatedY(yCenter - this.halfHeight);
            float newTransY = this.getCalculatedY(yCenter - this.halfHeight) + tempTransY / ratio + 1.0F / newScale;
            setTranslateXAsIs(newTransX);
            setTranslateYAsIs(newTransY);
        }
        setScale(newScale, true);
    }

    public float getCalculatedX(float firstNumber) {
        return this.translateX + firstNumber * this.unitTOpxX;
    }

    public float getCalculatedY(float firstNumber) {
        return this.translateY + firstNumber * this.unitTOpxY;
    }

    public long getLastStartOfRubberBandAnimation() {
        return this.lastStartOfRubberBandAnimation;
    }

    /**
     * A nonzero maxScale overrides the defaults of 8 for HD video and 4 otherwise.
     */
    public float getMaxScale() {
        if (this.maxScale != 0.0F) {
            return this.maxScale;
        }
        if (this.isHDVideo) {
            return 8.0F;
        }
        return 4.0F;
    }

    /**
     * Returns the possibly sign-flipped value; getTranslateXInternal gives the raw offset that the
     * clamps and animations work on.
     */
    @Override
    public float getTranslateX() {
        return this.translateXforOut;
    }

    /**
     * Converts the offset back to pixels by dividing by units per pixel; while that factor is
     * still 0, float division gives infinity or NaN.
     */
    public float getTranslateXInPx() {
        return this.translateX / this.unitTOpxX;
    }

    public float getTranslateXInternal() {
        return this.translateX;
    }

    public float getTranslateYInPx() {
        return this.translateY / this.unitTOpxY;
    }

    public boolean isXAtRubberEnd() {
        return this.mIsXAtRubberEnd;
    }

    /**
     * Compares against the strict limit, so when that limit is 0 every offset, including 0, counts
     * as not in place.
     */
    public boolean isXNotInPlace() {
        return Math.abs(this.translateX) >= Math.abs(this.calculatedOuterStrictX);
    }

    /**
     * Re-applies the current scale so the limits and unit factors reflect the present image
     * ratios. It then rescales each offset by newRatio / oldSize and clamps it strictly: old X 0.2
     * with oldWidth 1 and imageWRatio 1.5 becomes 0.3 before clamping. Zero old sizes return
     * early, before dividing, and leave the offsets unclamped.
     */
    public void recalculateCenterPoint(float oldWidth, float oldHeight) {
        float oldX = getTranslateXInternal();
        float oldY = getTranslateY();

        setScale(getScale());

        if ((oldWidth == 0.0F) || (oldHeight == 0.0F)) {
            return;
        }
        setTranslateXStrict(getImageWRatio() * (oldX / oldWidth));
        setTranslateYStrict(getImageHRatio() * (oldY / oldHeight));
    }

    public void setAnimationEventsListener(AnimationEventsListener animationEventsListener) {
        this.animationEventsListener = animationEventsListener;
    }

    public void setIsXAtRubberEnd(boolean isXAtRubberEnd) {
        this.mIsXAtRubberEnd = isXAtRubberEnd;
    }

    @Override
    public float setScale(float newScale) {
        return setScale(newScale, false);
    }

    public float setScale(float newScale, boolean pinchZoom) {
        float[] newScales;
        if (pinchZoom) {
            newScales = calcPinchZoomScale(newScale);
        } else {
            newScales = calcScale(newScale);
        }
        this.currentScale = newScales[0];
        this.unitTOpxX = newScales[1];
        this.unitTOpxY = newScales[2];

        // Example: with imageWRatio 1, ratio 1 and scale 2, the strict X limit is 1 − 1/2 = 0.5
        // and the rubber-band limit is 1 − 1/2 × 0.5 = 0.75. At scale 1 both are 0, because 1 × 1
        // is not greater than 1.
        this.possibleOuterStrictX = (this.imageWRatio - this.ratio / this.currentScale);
        this.calculatedOuterStrictX = (this.currentScale * this.imageWRatio > this.ratio ? this.possibleOuterStrictX : 0.0F);

        this.possibleOuterStrictY = (this.imageHRatio - 1.0F / this.currentScale);
        this.calculatedOuterStrictY = (this.currentScale * this.imageHRatio > 1.0F ? this.possibleOuterStrictY : 0.0F);

        this.possibleOuterRubberBandX = (this.imageWRatio - this.imageWRatio / this.currentScale * 0.5F);
        this.calculatedOuterRubberBandX = (this.currentScale * this.imageWRatio > this.ratio ? this.possibleOuterRubberBandX : 0.0F);

        this.possibleOuterRubberBandY = (this.imageHRatio - this.imageHRatio / this.currentScale * 0.5F);
        this.calculatedOuterRubberBandY = (this.currentScale * this.imageHRatio > 1.0F ? this.possibleOuterRubberBandY : 0.0F);
        return this.currentScale;
    }

    /**
     * Clamps to the rubber-band limit, which allows an overshoot past the strict limit that
     * startRubberBandAnimation later removes.
     */
    @Override
    public void setTranslateX(float translateX) {
        float tempTransX = calculateRubberEndX(translateX);
        setTranslateXAsIs(tempTransX);
    }

    /**
     * Stores the value without clamping. The edge flag must be computed before translateX is
     * overwritten, because it compares the old and new values.
     */
    public void setTranslateXAsIs(float tempTransX) {
        this.mIsXAtRubberEnd = ((this.translateX == tempTransX) && (Math.abs(this.translateX) == Math.abs(this.calculatedOuterRubberBandX)) && (this.translateX != 0.0F));
        this.translateX = tempTransX;
        this.translateXforOut = (this.inverseX ? -this.translateX : this.translateX);
    }

    /**
     * Treats deltaX as a pixel distance, converts it with the current units per pixel and adds it
     * to the offset before rubber-band clamping.
     */
    public void setTranslateXDelta(float deltaX) {
        setTranslateXAsIs(calculateRubberEndX(getCalculatedX(deltaX)));
    }

    public void setTranslateXStrict(float translateX) {
        float tempTransX = calculateTranslateX(translateX);
        setTranslateXAsIs(tempTransX);
    }

    @Override
    public void setTranslateY(float translateY) {
        float tempTransY = calculateRubberEndY(translateY);
        setTranslateYAsIs(tempTransY);
    }

    /**
     * Y has no edge flag or sign-flipped copy, so the animators below assign translateY directly.
     */
    public void setTranslateYAsIs(float tempTransY) {
        this.translateY = tempTransY;
    }

    public void setTranslateYDelta(float deltaY) {
        setTranslateYAsIs(calculateRubberEndY(getCalculatedY(deltaY)));
    }

    public void setTranslateYStrict(float translateY) {
        float tempTransY = calculateTranslateY(translateY);
        setTranslateYAsIs(tempTransY);
    }

    /**
     * Sets the fling flag first, so a snap-back requested meanwhile is suppressed. The velocity is
     * used as a pixel distance: the target is the current offset plus velocityX pixels, clamped to
     * the rubber-band limit, reached over 500 ms with deceleration.
     */
    public void startHorizontalInertinalAnimation(float velocityX) {
        this.isFlingAnimationStarted = true;
        if ((this.horizontalAnimator != null) && ((this.horizontalAnimator.isRunning()) || (this.horizontalAnimator.isStarted()))) {
            this.horizontalAnimator.removeAllListeners();
            this.horizontalAnimator.cancel();
        }
        this.horizontalAnimator = null;

        this.horizontalAnimator = ValueAnimator.ofObject(new FloatEvaluator(), new Object[]{Float.valueOf(this.translateX), Float.valueOf(calculateRubberEndX(getCalculatedX(velocityX)))});
        this.horizontalAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                ZoomMath.this.setTranslateXAsIs(((Float) animation.getAnimatedValue()).floatValue());
            }
        });
        this.horizontalAnimator.addListener(new Animator.AnimatorListener() {
            public void onAnimationCancel(Animator animation) {
            }

            // Android also calls onAnimationEnd after cancel; a replaced fling has this detached first.
            public void onAnimationEnd(Animator animation) {
                if (ZoomMath.this.animationEventsListener != null) {
                    ZoomMath.this.animationEventsListener.onAnimationStop();
                }
                // Clearing the flag before startRubberBandAnimation lets the snap-back run; in the
                // reverse order it would return early.
                ZoomMath.this.isFlingAnimationStarted = false;
                ZoomMath.this.startRubberBandAnimation();
            }

            public void onAnimationRepeat(Animator animation) {
            }

            public void onAnimationStart(Animator animation) {
                if (ZoomMath.this.animationEventsListener != null) {
                    ZoomMath.this.animationEventsListener.onAnimationStart();
                }
            }
        });
        this.horizontalAnimator.setDuration(500L);
        this.horizontalAnimator.setInterpolator(new DecelerateInterpolator());
        this.horizontalAnimator.start();
    }


    /**
     * Held in fields so that startRubberBandAnimation and stopRubberBandAnimation can detach
     * exactly the update listener they attached before cancelling.
     */
    private ValueAnimator.AnimatorUpdateListener horizontalAnimatorListener = new ValueAnimator.AnimatorUpdateListener() {
        public void onAnimationUpdate(ValueAnimator animation) {
            ZoomMath.this.setTranslateXAsIs(((Float) animation.getAnimatedValue()).floatValue());
        }
    };
    private ValueAnimator.AnimatorUpdateListener verticalAnimatorListener = new ValueAnimator.AnimatorUpdateListener() {
        public void onAnimationUpdate(ValueAnimator animation) {
            ZoomMath.this.translateY = ((Float) animation.getAnimatedValue()).floatValue();
        }
    };


    /**
     * Snaps each axis back to its strict limit over 200 ms when it is out of bounds. A running
     * fling makes it return early, and a return in the X branch also skips the Y check. Snap-back
     * animators have no end listener, so the events listener hears nothing about them.
     */
    public void startRubberBandAnimation() {
        if (isXoutOfBounds(this.translateX)) {
            this.lastStartOfRubberBandAnimation = System.currentTimeMillis();
            if (this.isFlingAnimationStarted) {
                return;
            }
            // A running animator on this axis is cancelled and replaced, so it stops writing
            // translateX before the new one starts.
            if ((this.horizontalAnimator != null) && ((this.horizontalAnimator.isRunning()) || (this.horizontalAnimator.isStarted()))) {
                this.horizontalAnimator.removeUpdateListener(this.horizontalAnimatorListener);
                this.horizontalAnimator.cancel();
            }
            this.horizontalAnimator = null;

            // Animates from the current offset to its strict clamp. Each frame goes through
            // setTranslateXAsIs, which keeps the outward copy and edge flag in sync.
            this.horizontalAnimator = ValueAnimator.ofObject(new FloatEvaluator(), new Object[]{translateX, calculateTranslateX(translateX)});
            this.horizontalAnimator.addUpdateListener(this.horizontalAnimatorListener);

            this.horizontalAnimator.setDuration(200L);
            this.horizontalAnimator.setInterpolator(new AccelerateInterpolator());
            this.horizontalAnimator.start();
        }
        if (isYoutOfBounds(translateY)) {
            if (this.isFlingAnimationStarted) {
                return;
            }
            if ((this.verticalAnimator != null) && ((this.verticalAnimator.isRunning()) || (this.verticalAnimator.isStarted()))) {
                this.verticalAnimator.removeUpdateListener(this.verticalAnimatorListener);
                this.verticalAnimator.cancel();
            }
            this.verticalAnimator = null;
            this.verticalAnimator = ValueAnimator.ofObject(new FloatEvaluator(), new Object[]{translateY, calculateTranslateY(translateY)});
            this.verticalAnimator.addUpdateListener(this.verticalAnimatorListener);
            this.verticalAnimator.setDuration(200L);
            this.verticalAnimator.setInterpolator(new AccelerateInterpolator());
            this.verticalAnimator.start();
        }
    }

    /**
     * Mirrors the horizontal fling for Y: the same flag, a 500 ms decelerating move toward the
     * rubber-band clamp of translateY plus velocityY pixels, and a snap-back when it ends.
     */
    public void startVerticalInertinalAnimation(float velocityY) {
        this.isFlingAnimationStarted = true;
        if ((this.verticalAnimator != null) && ((this.verticalAnimator.isRunning()) || (this.verticalAnimator.isStarted()))) {
            this.verticalAnimator.removeAllListeners();
            this.verticalAnimator.cancel();
        }
        this.verticalAnimator = null;
        this.verticalAnimator = ValueAnimator.ofObject(new FloatEvaluator(), new Object[]{Float.valueOf(this.translateY), Float.valueOf(calculateRubberEndY(getCalculatedY(velocityY)))});
        this.verticalAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                ZoomMath.this.translateY = ((Float) animation.getAnimatedValue()).floatValue();
            }
        });
        this.verticalAnimator.setDuration(500L);
        this.verticalAnimator.setInterpolator(new DecelerateInterpolator());
        this.verticalAnimator.addListener(new Animator.AnimatorListener() {
            public void onAnimationCancel(Animator animation) {
            }

            public void onAnimationEnd(Animator animation) {
                if (ZoomMath.this.animationEventsListener != null) {
                    ZoomMath.this.animationEventsListener.onAnimationStop();
                }
                ZoomMath.this.isFlingAnimationStarted = false;
                ZoomMath.this.startRubberBandAnimation();
            }

            public void onAnimationRepeat(Animator animation) {
            }

            public void onAnimationStart(Animator animation) {
                if (ZoomMath.this.animationEventsListener != null) {
                    ZoomMath.this.animationEventsListener.onAnimationStart();
                }
            }
        });
        this.verticalAnimator.start();
    }

    /**
     * Cancelling without removing listeners still runs the old zoom's end callback, which reports
     * a stop and may start a snap-back before the new zoom begins.
     */
    public void startZoomAnimation(float fromScale, float toScale, final float toX, final float toY) {
        if ((this.zoomAnimator != null) && ((this.zoomAnimator.isRunning()) || (this.zoomAnimator.isStarted()))) {
            this.zoomAnimator.cancel();
        }
        this.zoomAnimator = null;
        final FloatEvaluator evaluator = new FloatEvaluator();
        // Start offsets are captured now, so each frame interpolates from where the zoom began
        // rather than from values that earlier frames wrote.
        final float startX = this.translateX;
        final float startY = this.translateY;

        this.zoomAnimator = ValueAnimator.ofObject(new FloatEvaluator(), new Object[]{Float.valueOf(fromScale), Float.valueOf(toScale)});

        this.zoomAnimator.setInterpolator(new DecelerateInterpolator());
        this.zoomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = ((Float) animation.getAnimatedValue()).floatValue();
                // Scale is set with the normal MIN_SCALE clamp, and the offsets use the same
                // interpolated fraction, so scale and pan move together; offsets are not clamped
                // during the zoom.
                ZoomMath.this.setScale(value, false);
                float xToUse = evaluator.evaluate(animation.getAnimatedFraction(), Float.valueOf(startX), Float.valueOf(toX)).floatValue();
                ZoomMath.this.setTranslateXAsIs(xToUse);
                float yToUse = evaluator.evaluate(animation.getAnimatedFraction(), Float.valueOf(startY), Float.valueOf(toY)).floatValue();
                ZoomMath.this.translateY = yToUse;
            }
        });
        this.zoomAnimator.addListener(new Animator.AnimatorListener() {
            public void onAnimationCancel(Animator animation) {
            }

            public void onAnimationEnd(Animator animation) {
                if (ZoomMath.this.animationEventsListener != null) {
                    ZoomMath.this.animationEventsListener.onAnimationStop();
                }
                // The snap-back at the end pulls back any offset that the unclamped interpolation
                // left outside the new strict limits.
                ZoomMath.this.startRubberBandAnimation();
            }

            public void onAnimationRepeat(Animator animation) {
            }

            public void onAnimationStart(Animator animation) {
                if (ZoomMath.this.animationEventsListener != null) {
                    ZoomMath.this.animationEventsListener.onAnimationStart();
                }
            }
        });
        this.zoomAnimator.setDuration(200L);
        this.zoomAnimator.start();
    }

    /**
     * Stops both axis animators without running their end callbacks, which removeAllListeners
     * detaches. In ValueAnimator, update listeners are kept separately and are removed on their
     * own. Clearing the fling flag lets later snap-backs run.
     */
    public void stopRubberBandAnimation() {
        if ((this.horizontalAnimator != null) && ((this.horizontalAnimator.isRunning()) || (this.horizontalAnimator.isStarted()))) {
            this.horizontalAnimator.removeUpdateListener(this.horizontalAnimatorListener);
            this.horizontalAnimator.removeAllListeners();
            this.horizontalAnimator.cancel();
        }
        if ((this.verticalAnimator != null) && ((this.verticalAnimator.isRunning()) || (this.verticalAnimator.isStarted()))) {
            this.verticalAnimator.removeUpdateListener(this.verticalAnimatorListener);
            this.verticalAnimator.removeAllListeners();
            this.verticalAnimator.cancel();
        }
        this.isFlingAnimationStarted = false;
    }
}
