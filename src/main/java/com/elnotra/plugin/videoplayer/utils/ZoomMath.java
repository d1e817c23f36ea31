/*
 * Holds the scale and translation of a zoomed view and animates changes to them with
 * ValueAnimator. setScale clamps a scale and derives per-axis units-per-pixel factors plus two
 * bounds per axis: a strict bound and a wider rubber-band bound that the translate setters clamp
 * against. Gestures come in through doZoom, the double-tap methods, doZoomPinch, the delta setters
 * and the fling starters. Fling and zoom animations finish by calling startRubberBandAnimation,
 * which eases any translation beyond the strict bounds back inside them. isFlingAnimationStarted
 * is shared by the fling and snap-back paths so a snap-back does not start while a fling runs.
 */
package com.elnotra.plugin.videoplayer.utils;

import android.animation.Animator;
import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.os.Build;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.elnotra.module.vpm.utils.AbstractZoomMath;

public class ZoomMath extends AbstractZoomMath{
	public static final float MAX_HD_SCALE = 8.0f;
	public static final float MAX_NON_HD_SCALE = 4.0f;
	public static final float MIN_SCALE = 1f;
	/**
	 * A double-tap zoom-out that lands strictly between 1 and this value snaps to MIN_SCALE.
	 */
	public static final float MIN_SCALE_ZOOM_LIMIT = 1.1f;
	/**
	 * Pinch may shrink below MIN_SCALE down to this value; doZoomPinch then changes only the scale
	 * and leaves translation alone.
	 */
	public static final float MIN_PINCHZOOM_SCALE = 0.8f;

	public static interface AnimationEventsListener{
		public void onAnimationStart();
		public void onAnimationProgress();
		public void onAnimationStop();
	}

	private AnimationEventsListener animationEventsListener;
	private final static String TAG = "ZoomMath";
	private ValueAnimator horizontalAnimator; 
	private ValueAnimator verticalAnimator; 
	private ValueAnimator zoomAnimator; 
	/**
	 * Copy of translateX whose sign is flipped when inverseX is set; getTranslateX returns it.
	 */
	private float translateXforOut = 0;
	/**
	 * Translation units per screen pixel, written only by setScale; they stay 0 until setScale
	 * first runs.
	 */
	private volatile float unitTOpxX = 0;
	private volatile float unitTOpxY = 0;

	private boolean isFlingAnimationStarted = false;
	private boolean isAnimationSupported = false;
	/**
	 * The possible* bounds are raw formulas from setScale; the calculated* ones are the same
	 * values, or 0 when the scaled image does not exceed the view on that axis, and they are what
	 * every clamp uses.
	 */
	private float possibleOuterRubberBandX = 0;
	private float possibleOuterRubberBandY = 0;
	private float calculatedOuterRubberBandX = 0;
	private float calculatedOuterRubberBandY = 0;
	private float possibleOuterStrictX = 0;
	private float possibleOuterStrictY = 0;
	private float calculatedOuterStrictX = 0;
	private float calculatedOuterStrictY = 0;
	/**
	 * Timestamp, from System.currentTimeMillis, of the last time the X axis needed a snap-back,
	 * recorded even when a fling then suppresses the snap-back.
	 */
	private long lastStartOfRubberBandAnimation = 0;
	private boolean mIsXAtRubberEnd = false;

	/**
	 * Animation needs API 14 or later; without it doZoom applies the scale at once, the fling
	 * starters return without doing anything, and no snap-back runs.
	 */
	public ZoomMath() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			isAnimationSupported = true;
		}
		else{
			isAnimationSupported = false;
		}
	}

	/**
	 * Clamps pValue into [-pLimit, pLimit]; with limit 1, a value of 1.5 gives 1 and -2 gives -1.
	 * A limit of 0 forces the result to 0.
	 */
	private float calcValueWithinLimit(float pValue, float pLimit){
		float ret = pLimit > pValue?  pValue : pLimit;
		ret = -pLimit > ret? -pLimit : ret;
		return ret;
	}

	/**
	 * Clamps the scale to [MIN_SCALE, getMaxScale()] and derives units per pixel from it. Example:
	 * non-HD, scale 10 clamps to 4; with ratio 1.5 and halfWidth 500, ret[1] is 1.5/500/4 =
	 * 0.00075.
	 */
	private float[] calcScale(float scale){
		float[] ret = new float[3]; //0 scale, 1 unit-to-px X, 2 unit-to-px Y
			ret[0] = scale > getMaxScale() ? getMaxScale() : scale;
		ret[0] = ret[0] < MIN_SCALE ? MIN_SCALE : ret[0];
		ret[1] = ratio / halfWidth/ret[0];
		ret[2] = 1f / halfHeight/ret[0];
		return ret;
	}

	/**
	 * Same as calcScale but with MIN_PINCHZOOM_SCALE as the floor; every value calcScale returned
	 * is overwritten, so the scale can end up below 1.
	 */
	private float[] calcPinchZoomScale(float scale){
		float[] ret = calcScale(scale);
		ret[0]= scale > getMaxScale() ? getMaxScale() : scale;
		ret[0]= ret[0] < MIN_PINCHZOOM_SCALE ? MIN_PINCHZOOM_SCALE : ret[0];
		ret[1] = ratio/halfWidth/ret[0];
		ret[2] = 1f / halfHeight/ret[0];
		return ret;
	}

	private float calculateTranslateX(float translateX) {
		return calcValueWithinLimit(translateX, calculatedOuterStrictX);
	}

	private float calculateRubberEndX(float translateX) {
		return calcValueWithinLimit(translateX, calculatedOuterRubberBandX);
	}

	private float calculateTranslateY(float translateY) {
		return calcValueWithinLimit(translateY, calculatedOuterStrictY);
	}

	private float calculateRubberEndY(float translateY) {
		return calcValueWithinLimit(translateY, calculatedOuterRubberBandY);
	}

	public float getMaxScale(){
		if(isHDVideo){
			return MAX_HD_SCALE;
		}else{
			return MAX_NON_HD_SCALE;
		}
	}

	/**
	 * it's just a plain double tap zoom in.
	 * @param x
	 * @param y
	 * @param listener
	 * @return current scale
	 */
	public float doDoubleZoomIn(float x, float y, AnimationEventsListener listener){
		// The x and y given here are passed to doZoom as the target translation, not as a focus
		// point; a doubled scale above the maximum is clamped there by calcScale.
		return doZoom(currentScale*2, x, y, listener);
	}

	/**
	 * it's just a plain double tap zoom.
	 * @param listener
	 * @return current scale
	 */
	public float doDoubleZoomOut(AnimationEventsListener listener){
		// Halves the scale, clamped to at least 1. Example: 2.1 / 2 = 1.05 lies in (1, 1.1) and is
		// snapped to 1. The current translation is kept as the target.
		float[] currenScaleInfo = calcScale(currentScale/2);
		if(currenScaleInfo[0] > MIN_SCALE && currenScaleInfo[0] < MIN_SCALE_ZOOM_LIMIT){
			currenScaleInfo[0] =MIN_SCALE;
		}
		return doZoom(currenScaleInfo[0], translateX, translateY, listener);
	}

	/**
	 * zooms to the given scale, animated when supported.
	 * @param listener
	 */

	public float doZoom(float pScale, float translateX, float translateY, AnimationEventsListener listener){
		// With animation, the clamped target scale is returned at once while currentScale only
		// reaches it over the 300 ms animation; without animation, the translation arguments are
		// ignored.
		if(isAnimationSupported){
			setAnimationEventsListener(listener);
			float[] scales = calcScale(pScale);
			startZoomAnimation(currentScale, scales[0], translateX,  translateY);
			return scales[0];
		}else{
			return setScale(pScale, false);
		}
	}

	public void doZoomPinch(float pScaleFactor, float pFocusX, float pFocusY){
		//focus偏移量换算成普通值((－（mPreviousFocusX - mCurrentFocusX）/scale); 同时考虑翻转的情况

		float scale = calcPinchZoomScale(pScaleFactor*currentScale)[0];
		if(scale >= MIN_SCALE){
			// Works in translation units at the old scale. The offset edge (translateX shifted by
			// ratio/currentScale, direction set by inverseX) and the focus point are each
			// expressed as translations. The edge's distance from the focus is then divided by
			// pScaleFactor, and the offset is shifted back using the new scale. getCalculatedX
			// must still use the old unitTOpxX, so setScale has to come after these lines.
			float translateXBefore = translateX + (inverseX?1:-1)*ratio/currentScale;
			float translateYBefore =translateY - 1.0f/currentScale;
			float tmpTsXBefore = getCalculatedX(- (pFocusX - halfWidth));
			float tmpTsYBefore = getCalculatedY((pFocusY- halfHeight));
			// The AsIs setters skip all clamping, so a pinch can leave the translation past its
			// bounds until a snap-back runs.
			setTranslateXAsIs(tmpTsXBefore+(translateXBefore-tmpTsXBefore)/pScaleFactor
					+(!inverseX?1:-1)*getRatio()/scale);
			setTranslateYAsIs(tmpTsYBefore+(translateYBefore-tmpTsYBefore)/pScaleFactor
					+1f/scale);
		}
		setScale(scale, true);
	}

	public float getCalculatedX(float xseed){
		// Converts a pixel offset into translation units at the current scale. Example: unitTOpxX
		// 0.0015 and xseed 100 add 0.15.
		return translateX+xseed*unitTOpxX;
	}

	public float getCalculatedY(float yseed){
		return translateY+yseed*unitTOpxY;

	}

	public long getLastStartOfRubberBandAnimation() {
		return lastStartOfRubberBandAnimation;
	}

	@Override
	public float getTranslateX() {
		return translateXforOut;
	}

	public float getTranslateXInPx() {
		// Float division: before the first setScale, unitTOpxX is 0 and this yields infinity or
		// NaN, not an exception.
		return translateX/unitTOpxX;
	}

	public float getTranslateXInternal() {
		return translateX;
	}

	public float getTranslateYInPx() {
		return translateY/unitTOpxY;
	}

	public boolean isAnimationSupported() {
		return isAnimationSupported;
	}

	public boolean isXAtRubberEnd() {
		return mIsXAtRubberEnd;
	}

	private boolean isXoutOfBounds(float pTranslateX) {
		// True when a pinch left the scale under 1, or when the strict and rubber-band clamps
		// disagree, or when the magnitude exceeds the strict bound.
		boolean outRight = currentScale < MIN_SCALE || calculateRubberEndX(pTranslateX) != calculateTranslateX(pTranslateX)
		|| (Math.abs(pTranslateX) > Math.abs(calculatedOuterStrictX)) ;
		return outRight;
	}

	public boolean isXNotInPlace() {
		// Also true when the value sits exactly on the strict bound, including 0 when the bound is
		// 0.
		return Math.abs(translateX) >= Math.abs(calculatedOuterStrictX);
	}


	private boolean isYoutOfBounds(float pTranslateY) {
		boolean outDown = currentScale < MIN_SCALE || calculateRubberEndY(pTranslateY) != calculateTranslateY(pTranslateY) 
		|| Math.abs(pTranslateY) > Math.abs(calculatedOuterStrictY);
	
		return outDown;
	}

	public void setAnimationEventsListener(
			AnimationEventsListener animationEventsListener) {
		this.animationEventsListener = animationEventsListener;
	}

	public void setIsXAtRubberEnd(boolean isXAtRubberEnd) {
		mIsXAtRubberEnd = isXAtRubberEnd;
	}

	@Override
	public float setScale(float pScale) {
		return setScale(pScale, false);
	}

	
	/**
	 * Must run before translations are clamped, since every bound is recomputed here. Example:
	 * imageWRatio 1, ratio 1, scale 2 gives strict X bound 1 - 1/2 = 0.5 and rubber-band X bound 1
	 * - 1/2*0.5 = 0.75. The Y axis uses 1 where X uses ratio.
	 */
	public float setScale(float pScale, boolean pIsPinch) {
		float[] scales = pIsPinch?calcPinchZoomScale(pScale):calcScale(pScale);
		currentScale = scales[0];
		this.unitTOpxX = scales[1];
		this.unitTOpxY = scales[2];
		possibleOuterStrictX = imageWRatio - ratio/currentScale;
		calculatedOuterStrictX = imageWRatio*currentScale > ratio ? possibleOuterStrictX : 0;
		possibleOuterStrictY = imageHRatio - 1/currentScale;
		calculatedOuterStrictY = imageHRatio * currentScale > 1 ? possibleOuterStrictY : 0;

		possibleOuterRubberBandX = imageWRatio - imageWRatio/currentScale*0.5f;
		calculatedOuterRubberBandX = imageWRatio*currentScale > ratio ? possibleOuterRubberBandX : 0;
		possibleOuterRubberBandY = imageHRatio - imageHRatio/currentScale*0.5f;
		calculatedOuterRubberBandY = imageHRatio * currentScale > 1 ? possibleOuterRubberBandY : 0;
		return currentScale;
	}


	@Override
	public void setTranslateX(float translateX) {
		// With animation, the wider rubber-band bound applies so a snap-back can pull the value in
		// later; without it, the strict bound applies directly.
		translateX = isAnimationSupported ? calculateRubberEndX(translateX) : calculateTranslateX(translateX);
		setTranslateXAsIs(translateX);
	}

	public void setTranslateXAsIs(float translateX) {
		// Computed before the assignment: true only when the same nonzero value is written again
		// while it already sits exactly on the rubber-band bound, which marks a repeated push
		// against the rubber end.
		mIsXAtRubberEnd = (this.translateX==translateX) && Math.abs(this.translateX)==Math.abs(calculatedOuterRubberBandX) && this.translateX != 0;
		this.translateX = translateX;
		translateXforOut = inverseX?-this.translateX:this.translateX;
	}

	public void setTranslateXDelta(float translateXDelta) {
		// The delta is in pixels; getCalculatedX turns it into an absolute translation before
		// clamping.
		translateXDelta = isAnimationSupported ? calculateRubberEndX(getCalculatedX(translateXDelta)) : calculateTranslateX(getCalculatedX(translateXDelta));
		setTranslateXAsIs(translateXDelta);
	}

	public void setTranslateXStrict(float translateX) {
		translateX = calculateTranslateX(translateX);
		setTranslateXAsIs(translateX);
	}

	@Override
	public void setTranslateY(float translateY) {
		translateY = isAnimationSupported ? calculateRubberEndY(translateY) : calculateTranslateY(translateY);
		setTranslateYAsIs(translateY);
	}

	public void setTranslateYAsIs(float translateY) {
		// Unlike X, there is no rubber-end flag and no inverted copy for Y.
		this.translateY = translateY;
	}
	
	public void setTranslateYDelta(float translateYDelta) {
		translateYDelta = isAnimationSupported ? calculateRubberEndY(getCalculatedY(translateYDelta)) : calculateTranslateY(getCalculatedY(translateYDelta));
		setTranslateYAsIs(translateYDelta);
	}

	public void setTranslateYStrict(float translateY) {
		translateY = calculateTranslateY(translateY);
		setTranslateYAsIs(translateY);
	}

	public void startHorizontalInertinalAnimation(float velocityX) {
		if(!isAnimationSupported){
			return;
		}else{
			// Set before the previous animator is cancelled, so startRubberBandAnimation returns
			// early while this fling is active.
			isFlingAnimationStarted = true;
		}

		if(horizontalAnimator!=null && (horizontalAnimator.isRunning()|| horizontalAnimator.isStarted())){
			horizontalAnimator.cancel();
		}

		horizontalAnimator = null;

		// Fling target is the translation pushed by velocityX, treated as a pixel offset and
		// clamped to the rubber-band bound.
		horizontalAnimator  = ValueAnimator.ofObject(new FloatEvaluator(), translateX, calculateRubberEndX(getCalculatedX(velocityX))); 

		horizontalAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() { 

			@Override 
			public void onAnimationUpdate(ValueAnimator animation) { 
				setTranslateXAsIs((Float) animation.getAnimatedValue()); 

			} 

		});

		horizontalAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				if(animationEventsListener != null){
					animationEventsListener.onAnimationStart();
				}
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if(animationEventsListener != null){
					animationEventsListener.onAnimationStop();
				}

				// Cleared before startRubberBandAnimation, which otherwise would return without
				// snapping back.
				isFlingAnimationStarted = false;

				startRubberBandAnimation();
			}

			@Override
			public void onAnimationCancel(Animator animation) {}
		});

		horizontalAnimator.setDuration(500);
		horizontalAnimator.setInterpolator(new DecelerateInterpolator());
		horizontalAnimator.start();
	}

	public void startRubberBandAnimation() {

		// Needs the flag check inside the branch: the timestamp is recorded even during a fling,
		// and the early return also skips the Y axis.
		if(isXoutOfBounds(translateX) && isAnimationSupported){

			lastStartOfRubberBandAnimation = System.currentTimeMillis();
			
			if(isFlingAnimationStarted){
				return;
			}

			if(horizontalAnimator!=null && (horizontalAnimator.isRunning()|| horizontalAnimator.isStarted())){
				horizontalAnimator.cancel();
			}
			horizontalAnimator = null;
			// Snaps back from the current value to its strict clamp over 200 ms.
			horizontalAnimator  = ValueAnimator.ofObject(new FloatEvaluator(), translateX, calculateTranslateX(translateX)); 


			horizontalAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() { 

				@Override 
				public void onAnimationUpdate(ValueAnimator animation) { 
					setTranslateXAsIs((Float) animation.getAnimatedValue()); 

				} 

			});

			horizontalAnimator.setDuration(200);
			horizontalAnimator.setInterpolator(new AccelerateInterpolator());
			horizontalAnimator.start();
		}

		if(isYoutOfBounds(translateY) && isAnimationSupported){
			if(isFlingAnimationStarted){
				return;
			}

			if(verticalAnimator!=null && (verticalAnimator.isRunning() || verticalAnimator.isStarted())){
				verticalAnimator.cancel();
			}

			verticalAnimator = null;
			verticalAnimator  = ValueAnimator.ofObject(new FloatEvaluator(), translateY, calculateTranslateY(translateY)); 

			verticalAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() { 

				@Override 
				public void onAnimationUpdate(ValueAnimator animation) { 
					// Writes the field directly, like the vertical fling, since Y has no side
					// state to update.
					translateY = (Float) animation.getAnimatedValue();
				} 

			});

			verticalAnimator.setDuration(200);
			verticalAnimator.setInterpolator(new AccelerateInterpolator());
			verticalAnimator.start();
		}
	}

	public void startVerticalInertinalAnimation(float velocityY) {
		if(!isAnimationSupported){
			return;
		}else{
			isFlingAnimationStarted = true;
		}

		if(verticalAnimator!=null && (verticalAnimator.isRunning()|| verticalAnimator.isStarted())){
			verticalAnimator .cancel();
		}
		verticalAnimator = null;
		// Mirrors the horizontal fling on Y, with the target clamped to the Y rubber-band bound.
		verticalAnimator  = ValueAnimator.ofObject(new FloatEvaluator(), translateY, calculateRubberEndY(getCalculatedY(velocityY))); 
		verticalAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() { 

			@Override 
			public void onAnimationUpdate(ValueAnimator animation) { 
				translateY = (Float) animation.getAnimatedValue();
			} 

		});

		verticalAnimator.setDuration(500);
		verticalAnimator.setInterpolator(new DecelerateInterpolator());
		verticalAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				if(animationEventsListener != null){
					animationEventsListener.onAnimationStart();
				}
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if(animationEventsListener != null){
					animationEventsListener.onAnimationStop();
				}

				isFlingAnimationStarted = false;

				startRubberBandAnimation();
			}

			@Override
			public void onAnimationCancel(Animator animation) {}
		});
		verticalAnimator.start();
	}

	/**
	 * The translateX and translateY parameters shadow the fields, so the starting values are read
	 * through this and ZoomMath.this.
	 */
	public void startZoomAnimation(float fromScale, float toScale, final float translateX, final float translateY) {
		if(zoomAnimator!=null && (zoomAnimator.isRunning() || zoomAnimator.isStarted())){
			zoomAnimator.cancel();
		}
		zoomAnimator = null;
		final FloatEvaluator evaluator = new FloatEvaluator();

		final float tmpTranslateX = this.translateX;
		final float tmpTranslateY = this.translateY;
		zoomAnimator  = ValueAnimator.ofObject(new FloatEvaluator(), fromScale, toScale); 
		zoomAnimator .setInterpolator(new DecelerateInterpolator());
		zoomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() { 
			@Override 
			public void onAnimationUpdate(ValueAnimator animation) {
				// setScale runs first on each frame so the translation and the rubber-end check
				// use the bounds of the new scale. Translation is interpolated by the same eased
				// fraction as the scale.
				setScale((Float) animation.getAnimatedValue(), false);
				ZoomMath.this.setTranslateXAsIs(evaluator.evaluate(animation.getAnimatedFraction(), tmpTranslateX, translateX));
				ZoomMath.this.translateY = evaluator.evaluate(animation.getAnimatedFraction(), tmpTranslateY, translateY);

			} 

		});


		zoomAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				if(animationEventsListener != null){
					animationEventsListener.onAnimationStart();
				}
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if(animationEventsListener != null){
					animationEventsListener.onAnimationStop();
				}

				// The zoom path never touches isFlingAnimationStarted; a snap-back here is skipped
				// only if a fling is still flagged.
				startRubberBandAnimation();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});

		zoomAnimator.setDuration(300);
		zoomAnimator.start();
	}

	/**
	 * Cancels whichever fling or snap-back animator is running on each axis; the fling flag is
	 * cleared even when nothing was running.
	 */
	public void stopRubberBandAnimation(){
		if(isAnimationSupported && horizontalAnimator!=null && (horizontalAnimator.isRunning()|| horizontalAnimator.isStarted())){
			horizontalAnimator.cancel();
		}
		if(isAnimationSupported && verticalAnimator!=null && (verticalAnimator.isRunning() || verticalAnimator.isStarted())){
			verticalAnimator .cancel();
		}
		isFlingAnimationStarted = false;
		
	}

}
