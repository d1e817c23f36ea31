/*
 * Contract for a video output that owns a view and a SurfaceTexture, can be attached to a
 * MediaPlayer, and reports errors, surface events and aspect-ratio changes through listeners.
 * ViewType selects the implementation that BaseVideoRenderer.create builds, and
 * ErrorListener.onError carries no details.
 */
package com.elnotra.module.vpm.renderer;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;

import com.elnotra.module.vpm.ui.fragment.BasePlayerFragment.SurfaceCallback;
import com.elnotra.module.vpm.utils.VideoPlayerInterfaces;

public interface VideoRenderer {

    enum ViewType {
        SURFACE_VIEW,
        TEXTURE_VIEW
    }

    interface ErrorListener {
        void onError();
    }

    void prepare();

    void setImageRatio(float xRatio, float yRatio);

    void attachToPlayer(MediaPlayer player);

    void setLayoutParams(ViewGroup.LayoutParams params);

    void setErrorListener(ErrorListener listener);

    void setFrameListener(SurfaceCallback listener);

    void setAspectRatioListener(VideoPlayerInterfaces.AspectRatioListener listener);

    void reset();

    View getView();

    SurfaceTexture getSurfaceTexture();
}
