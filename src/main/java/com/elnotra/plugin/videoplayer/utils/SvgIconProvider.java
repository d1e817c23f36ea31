/*
 * Renders SVG resources into bitmaps of a requested size and caches them by resource id behind
 * soft references. The garbage collector may therefore reclaim them under memory pressure, and
 * they are re-rendered on the next request. The cache key ignores width and height, so a later
 * call for the same resource with another size gets the first cached bitmap while it lives.
 * cleanUpBitmaps recycles every live bitmap and empties the cache.
 */
package com.elnotra.plugin.videoplayer.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;

import androidx.collection.ArrayMap;

import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParser;

import java.lang.ref.SoftReference;
import java.util.Map;

public class SvgIconProvider {

    private Map<Integer, SoftReference<Bitmap>> bitmapHashMap = new ArrayMap<>();

    public SvgIconProvider() {
    }

    /**
     * Recycled bitmaps can no longer be drawn, so callers must not keep using bitmaps they got
     * earlier once this runs.
     */
    public void cleanUpBitmaps() {
        try {
            for (SoftReference<Bitmap> bitmapSoftReference : bitmapHashMap.values()) {
                if (bitmapSoftReference != null) {
                    try {
                        if (bitmapSoftReference.get() != null) {
                            if (!bitmapSoftReference.get().isRecycled()) {
                                bitmapSoftReference.get().recycle();
                            }
                            bitmapSoftReference.clear();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            bitmapHashMap.clear();
            System.gc();
        } catch (Exception e) {
            // do nothing
        }

    }

    public Bitmap getIconBitmap(Context context, int resValue, int width, int height) {
        Bitmap bitmap = null;

        SoftReference<Bitmap> bitmapSoftReference = bitmapHashMap.get(resValue);
        if (bitmapSoftReference != null) {
            bitmap = bitmapHashMap.get(resValue).get();
            if (bitmap != null) {
                return bitmap;
            }
        }

        // Reached only when no live cached bitmap exists, either because the resource was never
        // cached or because the collector cleared it.
        if (!bitmapHashMap.containsKey(resValue) || bitmapSoftReference == null || (bitmapSoftReference != null && bitmap == null)) {
            SVG svg = SVGParser.getSVGFromResource(context.getResources(), resValue);
            Picture pic = svg.getPicture();
            // The picture is drawn at its native size first and then scaled, and the unscaled
            // bitmap is recycled once the scaled copy exists.
            Bitmap raw = Bitmap.createBitmap(pic.getWidth(), pic.getHeight(), Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(raw);
            canvas.drawPicture(pic);

            bitmap = Bitmap.createScaledBitmap(raw, width, height, true);

            bitmapHashMap.put(resValue, new SoftReference<>(bitmap));

            raw.recycle();
        }

        return bitmapHashMap.get(resValue).get();
    }

}
