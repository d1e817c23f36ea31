/*
 * Holds the zoom state shared between a player and the zoom map: current scale, pan translation,
 * view size and the image aspect ratios derived from it. The scale and translation fields are
 * volatile, so a reader on another thread, such as the map's polling thread, sees the latest
 * writes. Subclasses decide how translations are set. It also supplies small geometry helpers.
 */
package com.elnotra.module.vpm.utils;

public abstract class AbstractZoomMath {
	public static final float DEFAULT_MAX_HD_SCALE = 8f;
	public static final float DEFAULT_MAX_NON_HD_SCALE = 4f;
	public static final int HD_MIN_HEIGHT = 720;
	public static final float MAX_SCALE_THRESHOLD = 16f;
	public static final float MIN_SCALE = 1f;
	private static final String TAG = AbstractZoomMath.class.getSimpleName();
	/**
	 * A maxScale of 0 means that no custom maximum has been set.
	 */
	protected static final float NO_MAX_SCALE_VALUE = 0f;

	/**
	 * The arguments are both x values and then both y values, so distance(0, 3, 0, 4) is 5.
	 */
	public static double distance(float x1, float x2, float y1, float y2) {
		float x = x1 - x2;
		float y = y1 - y2;
		return Math.sqrt(x * x + y * y);
	}

	public static int getNextHighestPO2(int n) {
		// Subtracting one first keeps exact powers of two unchanged, and the shifts copy the
		// highest set bit into every lower bit. For 5, 4 becomes 7 and the result is 8; for 8, 7
		// also gives 8.
		n -= 1;
		n = n | (n >> 1);
		n = n | (n >> 2);
		n = n | (n >> 4);
		n = n | (n >> 8);
		n = n | (n >> 16);
		n = n | (n >> 32);
		return n + 1;
	}

	protected volatile float currentScale = MIN_SCALE;
	protected float halfHeight;

	protected float halfWidth;

	protected boolean inverseX = false;

	protected float imageHRatio = 0f;

	protected float imageWRatio = 0f;

	protected boolean isHDVideo = false;

	protected float maxScale = NO_MAX_SCALE_VALUE;

	protected float ratio = 1f;

	protected float viewHeight = 0f;

	protected float viewWidth = 0f;

	protected volatile float translateX = 0f;

	public volatile float translateY = 0f;

	public float getImageHRatio() {
		return imageHRatio;
	}

	public float getImageWRatio() {
		return imageWRatio;
	}

	public float getRatio() {
		return ratio;
	}

	public float getScale() {
		return currentScale;
	}

	public float getTranslateX() {
		return translateX;
	}

	public float getTranslateY() {
		return translateY;
	}

	public float getViewHeight() {
		return viewHeight;
	}

	public float getViewWidth() {
		return viewWidth;
	}

	public void setHDVideo(boolean isHDVideo) {
		this.isHDVideo = isHDVideo;
	}

	public void setImageHRatio(float imageHRatio) {
		this.imageHRatio = imageHRatio;
	}

	public void setImageWRatio(float imageWRatio) {
		this.imageWRatio = imageWRatio;
	}

	public void setInverseX(boolean inverseX) {
		this.inverseX = inverseX;
	}

	/**
	 * Sets custom max scale. Values outside MIN_SCALE..MAX_SCALE_THRESHOLD are ignored.
	 */
	public void setMaxScale(float maxScale) {
		if (maxScale >= MIN_SCALE && maxScale <= MAX_SCALE_THRESHOLD) {
			this.maxScale = maxScale;
		}
	}

	public float setScale(float scale) {
		// No clamping against maxScale or MIN_SCALE happens here.
		currentScale = scale;
		return currentScale;
	}

	public abstract void setTranslateX(float x);

	public abstract void setTranslateY(float y);

	public void setViewSizes(float width, float height) {
		viewWidth = width;
		halfWidth = viewWidth / 2f;
		viewHeight = height;
		halfHeight = viewHeight / 2f;
		// The image ratios are reset so the image fills the view; a height of zero gives an
		// infinite or NaN ratio.
		ratio = width / height;
		imageWRatio = ratio;
		imageHRatio = 1f;
	}
}
