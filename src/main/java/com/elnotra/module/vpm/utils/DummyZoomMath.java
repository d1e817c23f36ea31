/*
 * Zoom math whose translate setters always reset the pan to zero, so only the scale changes.
 */
package com.elnotra.module.vpm.utils;

public class DummyZoomMath extends AbstractZoomMath {
	private static final String TAG = DummyZoomMath.class.getSimpleName();

	@Override
	public void setTranslateX(float x) {
		translateX = 0f;
	}

	@Override
	public void setTranslateY(float y) {
		translateY = 0f;
	}

}
