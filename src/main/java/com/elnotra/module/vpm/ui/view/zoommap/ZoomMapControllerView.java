/*
 * Hosts a miniature zoom map and a zoom-level label. It builds a ZoomMapView sized to one fifth of
 * the display, places it in the inflated container and registers itself as that view's zoom
 * listener. The map view's polling thread reports each scale through onZoom, which posts label
 * updates to the UI thread. onPause and onResume stop and restart that polling. The zoom math, the
 * tap listener and relayout requests are passed straight through to the map view.
 */
package com.elnotra.module.vpm.ui.view.zoommap;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnotra.module.vpm.R;
import com.elnotra.module.vpm.utils.ZoomMath;
import com.elnotra.module.vpm.utils.gesture.ZoomPanGestureDetector;

import java.util.Locale;

public class ZoomMapControllerView extends RelativeLayout implements ZoomPanGestureDetector.ZoomListener {
	private float mPrevScaleValue = -1f;
	private TextView mTxtZoomLevel;
	private ZoomMapView mZoomMap;

	public ZoomMapControllerView(Context context) {
		super(context);
		inflate(context, R.layout.view_zoommap, this);
		init();
	}

	public ZoomMapControllerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.view_zoommap, this);
		init();
	}

	public ZoomMapControllerView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		inflate(context, R.layout.view_zoommap, this);
		init();
	}

	private void init() {
		mTxtZoomLevel = (TextView) findViewById(R.id.txtZoomLevel);

		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		mZoomMap = new ZoomMapView(getContext());

		// The map starts at one fifth of the display in each direction, for example 216 by 384
		// pixels on a 1080 by 1920 display; ZoomMapView.relayout later replaces these params with
		// sizes taken from the zoom math.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(displayMetrics.widthPixels / ZoomMapView.SCALE_DIVISOR, displayMetrics.heightPixels / ZoomMapView.SCALE_DIVISOR);
		mZoomMap.setLayoutParams(params);
		mZoomMap.setZoomListener(this);

		FrameLayout zoomMapCntLayout = (FrameLayout) findViewById(R.id.cntZoomMapContainer);
		zoomMapCntLayout.addView(mZoomMap);
	}

	public void invalidateMap() {
		mZoomMap.relayout();
	}

	public void onPause() {
		mZoomMap.pause();
	}

	public void onResume() {
		mZoomMap.resume();
		// The label stays hidden until the next onZoom call updates it.
		mPrevScaleValue = -1f;
		setTextVisibility(View.GONE);
	}

	@Override
	public void onZoom(final float scale) {
		// onZoom runs on the map's polling thread several times a second, so only a changed scale
		// posts work to the UI thread.
		if (mPrevScaleValue != scale) {
			post(new Runnable() {
				@Override
				public void run() {
					// The 1.1 threshold matches the one ZoomMapView uses to stop drawing the
					// viewport; a scale of 3 reads "3.0x".
					if (scale >= 1.1f) {
						setVisibility(View.VISIBLE);
						setText(String.format(Locale.ROOT, "%.1fx", scale));
					} else {
						setVisibility(View.GONE);
						setText("");
					}
				}
			});
			mPrevScaleValue = scale;
		}
	}

	public void setSimpleOnSingleTapListener(ZoomPanGestureDetector.SimpleOnSingleTapListener listener) {
		mZoomMap.setSimpleOnSingleTapListener(listener);
	}

	public void setText(String text) {
		mTxtZoomLevel.setText(text);
	}

	public void setTextVisibility(int visibility) {
		mTxtZoomLevel.setVisibility(visibility);
	}

	/**
	 * Hiding or showing the whole controller also sets the label's own visibility, which onResume
	 * otherwise leaves GONE.
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		setTextVisibility(visibility);
	}

	public void setZoomMath(ZoomMath zoomMath) {
		mZoomMap.setZoomMath(zoomMath);
	}
}
