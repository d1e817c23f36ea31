/*
 * Carries a single background image value and is the base class of CameraItemState.
 */
package com.elnotra.ui.rest.nga.data;

public class BgImage {

	protected String bgImage;

	public String getBgImage() {
		return bgImage;
	}

	public void setBgImage(String bgImage) {
		this.bgImage = bgImage;
	}
}
