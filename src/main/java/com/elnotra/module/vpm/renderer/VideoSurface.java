package com.elnotra.module.vpm.renderer;

import android.graphics.Bitmap;

import com.elnotra.module.vpm.ui.fragment.BasePlayerFragment.SurfaceCallback;
import com.elnotra.module.vpm.utils.VideoPlayerInterfaces;

/**
 * A surface that shows decoded still frames (MJPEG/FLV), one Bitmap at a time.
 */
public interface VideoSurface {

    void setAspectRatioListener(VideoPlayerInterfaces.AspectRatioListener listener);

    void setSurfaceEventsListener(SurfaceCallback listener);

    /**
     * True while the surface holds a frame it has not drawn yet, so the player waits before
     * handing over the next one.
     */
    boolean isReady();

    /**
     * Hands over the next frame; the image ratios are recalculated when its size differs from the
     * previous frame's.
     */
    void setBmpRecalculate(Bitmap bitmap);
}
