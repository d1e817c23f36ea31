/*
 * Stand-in for com.larvalabs.svgandroid.SVG (svg-android, not served by the reachable registries):
 * only the member the app calls, the parsed image as a Picture. The parsing and drawing are done by
 * com.caverock:androidsvg (see SVGParser).
 */
package com.larvalabs.svgandroid;

import android.graphics.Picture;

public class SVG {

    private final Picture picture;

    SVG(Picture picture) {
        this.picture = picture;
    }

    /**
     * @return the image drawn at its own size (from its width/height or viewBox).
     */
    public Picture getPicture() {
        return picture;
    }
}
