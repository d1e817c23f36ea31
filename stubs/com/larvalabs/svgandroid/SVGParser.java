/*
 * Stand-in for com.larvalabs.svgandroid.SVGParser (svg-android, not served by the reachable
 * registries): only the member the app calls. It hands the document on to com.caverock:androidsvg.
 */
package com.larvalabs.svgandroid;

import android.content.res.Resources;

import com.caverock.androidsvg.SVGParseException;

public class SVGParser {

    /**
     * Parses the SVG in a raw resource and renders it to a Picture.
     *
     * @throws IllegalArgumentException when the resource is not a valid SVG document
     */
    public static SVG getSVGFromResource(Resources resources, int resId) {
        try {
            com.caverock.androidsvg.SVG svg = com.caverock.androidsvg.SVG.getFromResource(resources, resId);
            return new SVG(svg.renderToPicture());
        } catch (SVGParseException e) {
            throw new IllegalArgumentException("Could not parse SVG resource " + resId, e);
        }
    }
}
