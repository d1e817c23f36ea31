/*
 * Draws a miniature map of the video with a filled rectangle marking the part that is visible
 * while zoomed, and turns single-finger touches on the map into pan positions. A low-priority
 * background thread reads scale and pan from the shared ZoomMath, updates the viewport size and
 * offsets, reports the scale to the zoom listener and requests redraws. onDraw then paints from
 * those fields. Nothing is drawn until updateLayout has run through relayout with a zoom math set,
 * because it sizes the view and builds the map rectangle.
 */
package com.elnotra.module.vpm.ui.view.zoommap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.elnotra.module.vpm.R;
import com.elnotra.module.vpm.utils.ZoomMath;
import com.elnotra.module.vpm.utils.gesture.ZoomPanGestureDetector;

public class ZoomMapView extends View implements Runnable {
	/**
	 * Display and video sizes are divided by this factor to get the miniature's size, and pixel
	 * translations are divided by it too, so offsets match map coordinates.
	 */
	public static final int SCALE_DIVISOR = 5;
	private static final String THREAD_NAME = "com.elnotra.module.vpm.ui.view.zoommap.a";
	private float borderWidth;
	private Paint borderPaint;
	/**
	 * Marks the current poller; run exits once it is no longer this thread, so a restarted thread
	 * replaces the old one.
	 */
	private volatile Thread thread = null;
	private volatile boolean running = false;
	private float scale = 1f;
	private float offsetX = 0f;
	private float offsetY = 0f;
	private float mapHalfWidth = 0f;
	private float mapHalfHeight = 0f;
	private float viewportHalfWidth;
	private float viewportHalfHeight;
	private Paint viewportPaint;
	private RectF screenRect;
	private RectF mapRect;
	private GestureDetector gestureDetector;
	private ZoomPanGestureDetector.SimpleOnSingleTapListener tapListener;
	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (tapListener != null) {
				tapListener.onSingleTap(true);
			}
			return true;
		};
	};
	private ZoomPanGestureDetector.ZoomListener zoomListener;
	private ZoomMath zoomMath;

	public ZoomMapView(Context context) {
		super(context);
		initPaints();
	}

	public ZoomMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public ZoomMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	private void drawMap(Canvas canvas) {
		// The canvas is cleared first so that every early return below leaves the map blank.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		if (canvas.getWidth() == 0 || canvas.getHeight() == 0) {
			return;
		}

		if (scale < 1.1f) {
			return;
		}

		if (getVisibility() == View.GONE) {
			return;
		}

		if (mapRect == null) {
			return;
		}

		// Each edge is the map centre plus or minus half the viewport, shifted by the pan offset,
		// with X subtracted and Y added; left and top are clamped to the map rectangle. A 200 px
		// map, a 200 px screen rectangle at scale 2 and an offsetX of 0 give a viewport from 50 to
		// 150.
		float rectLeft = mapHalfWidth - viewportHalfWidth - offsetX <= mapRect.left ? mapRect.left : mapHalfWidth - viewportHalfWidth - offsetX;
		float rectTop = mapHalfHeight + offsetY - viewportHalfHeight <= mapRect.top ? mapRect.top : mapHalfHeight + offsetY - viewportHalfHeight;
		float rectRight = mapHalfWidth + viewportHalfWidth - offsetX >= mapRect.right ? mapRect.width() : mapHalfWidth + viewportHalfWidth - offsetX;
		float rectBottom = mapHalfHeight + viewportHalfHeight + offsetY >= mapRect.bottom ? mapRect.height() : mapHalfHeight + viewportHalfHeight + offsetY;

		// The left and top edges are inset by borderWidth before the viewport is filled, and the
		// border is drawn afterwards on top of it.
		canvas.drawRect(new RectF(rectLeft + borderWidth, rectTop + borderWidth, rectRight, rectBottom), viewportPaint);
		canvas.drawRect(mapRect, borderPaint);
	}

	private void updateOffsets(Float translateX, Float translateY) {
		// Pixel translations shrink by SCALE_DIVISOR and by the scale, so 400 px at scale 2
		// becomes 40 map units.
		offsetX = translateX / SCALE_DIVISOR / scale;
		offsetY = translateY / SCALE_DIVISOR / scale;
	}

	private void initPaints() {
		borderPaint = new Paint();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(getResources().getColor(R.color.zoommap_border_color));
		borderPaint.setStrokeWidth(1f);
		borderPaint.setAntiAlias(true);

		viewportPaint = new Paint();
		viewportPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		viewportPaint.setStrokeWidth(1f);
		viewportPaint.setColor(getResources().getColor(R.color.zoommap_view_port_background_color));
		viewportPaint.setAntiAlias(true);

		gestureDetector = new GestureDetector(getContext(), gestureListener);
	}

	private void startThread() {
		// running is set before start so that the new thread's loop condition already holds on its
		// first check.
		running = true;
		thread = new Thread(this);
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.setName(THREAD_NAME);
		thread.start();
	}

	private void stopThread() {
		running = false;
		if (thread != null) {
			thread.interrupt();
			thread = null;
		}
	}

	private void updateViewportSize() {
		// The viewport is the scaled-down screen divided by the scale, so at scale 4 it is a
		// quarter of the screen rectangle in each direction.
		viewportHalfWidth = screenRect.width() / scale / 2f;
		viewportHalfHeight = screenRect.height() / scale / 2f;
	}

	private void updateLayout() {
		// Without a zoom math, mapRect is cleared, which makes drawMap draw nothing.
		if (zoomMath == null) {
			mapRect = null;
			return;
		}

		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

		float scrWidth = (float) displayMetrics.widthPixels / SCALE_DIVISOR;
		float scrHeight = (float) displayMetrics.heightPixels / SCALE_DIVISOR;

		float mapWidth = zoomMath.getViewWidth() / SCALE_DIVISOR;
		float mapHeight = zoomMath.getViewHeight() / SCALE_DIVISOR;

		float videoRatio = zoomMath.getRatio();
		float imageWRatio = zoomMath.getImageWRatio();
		// After setViewSizes, imageWRatio equals ratio and imageHRatio is 1, so the map is exactly
		// the view size over SCALE_DIVISOR; a 1000 by 500 view gives a 200 by 100 map. Other image
		// ratios narrow the width or scale the height.
		mapWidth /= (videoRatio / imageWRatio);
		mapHeight *= zoomMath.getImageHRatio();
		// The border is one stroke pixel times the display density, and the view adds four border
		// widths to each dimension: with density 2, a 200 px map gets a 208 px view.
		borderWidth = borderPaint.getStrokeWidth() * displayMetrics.density;
		float w = mapWidth + (borderWidth * 4);
		float h = mapHeight + (borderWidth * 4);

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) w, (int) h);
		setLayoutParams(layoutParams);
		requestLayout();

		screenRect = new RectF(0, 0, scrWidth, scrHeight);
		// mapRect is offset by one border width so the border stroke sits inside the view.
		mapRect = new RectF(borderWidth, borderWidth, mapWidth + borderWidth, mapHeight + borderWidth);

		mapHalfWidth = mapWidth / 2f;
		mapHalfHeight = mapHeight / 2f;

		updateViewportSize();
	}

	private void setScale(Float scale) {
		this.scale = scale;
		updateViewportSize();
	}

	public void resume() {
		// Stopping first clears thread, so an older poller exits on its next loop check and only
		// one thread keeps polling.
		stopThread();
		startThread();
	}

	public void pause() {
		stopThread();
	}

	public void relayout() {
		((Activity) getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateLayout();
			}
		});
	}

	public void setSimpleOnSingleTapListener(ZoomPanGestureDetector.SimpleOnSingleTapListener tapListener) {
		this.tapListener = tapListener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (canvas != null) {
			synchronized (canvas) {
				drawMap(canvas);
			}
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event goes to the gesture detector first, so single taps reach the tap listener
		// alongside panning.
		gestureDetector.onTouchEvent(event);

		if (event.getPointerCount() == 1) {
			// Pressing stops the rubber-band animation and lifting the finger starts it again.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (zoomMath != null)
					zoomMath.stopRubberBandAnimation();
				break;
			case MotionEvent.ACTION_UP:
				if (zoomMath != null)
					zoomMath.startRubberBandAnimation();
				break;
			}
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_MOVE:
				if (zoomMath != null) {
					// The touch point becomes a translation relative to the map centre: x at the
					// left edge gives 1 and at the right edge -1, while y at the top gives -1. On
					// a 200 px map, x = 50 gives 0.5.
					zoomMath.setTranslateX(-(event.getX() - mapHalfWidth) / mapHalfWidth);
					zoomMath.setTranslateY((event.getY() - mapHalfHeight) / mapHalfHeight);
				}
				break;
			}
		}
		return true;
	}

	@Override
	public void run() {
		// Polls every 20 ms while zoomed and visible, otherwise every 100 ms. postInvalidate is
		// used because this is not the UI thread. SystemClock.sleep ignores interrupts, so the
		// loop ends only when running turns false or this thread is no longer the current poller.
		while (running && thread == Thread.currentThread()) {
			try {
				if (zoomMath != null) {
					// Scale is stored before the offsets because updateOffsets divides by the
					// newly stored scale.
					setScale(zoomMath.getScale());
					updateOffsets(zoomMath.getTranslateXInPx(), zoomMath.getTranslateYInPx());
					if (zoomListener != null) {
						zoomListener.onZoom(zoomMath.getScale());
					}
				}

				if (scale < 1.1f || getVisibility() == View.GONE || zoomMath == null) {
					SystemClock.sleep(100);
				} else {
					postInvalidate();
					SystemClock.sleep(20);
				}
			} catch (Exception e) {
			}
		}
	}

	public void setZoomListener(ZoomPanGestureDetector.ZoomListener zoomListener) {
		this.zoomListener = zoomListener;
	}

	public void setZoomMath(ZoomMath zoomMath) {
		this.zoomMath = zoomMath;
	}
}
