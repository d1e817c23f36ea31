package com.elnotra.module.vpm.renderer;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import com.elnotra.module.vpm.utils.AbstractZoomMath;

/**
 * The SURFACE_VIEW renderer: a GLSurfaceView whose GL thread drives {@link GLRenderer}.
 */
public class VideoSurfaceRenderer extends BaseVideoRenderer<GLSurfaceView> {

    VideoSurfaceRenderer(Context context, AbstractZoomMath zoomMath, ErrorListener errorListener) {
        super(context, zoomMath, errorListener);
        view = new RendererSurfaceView(context, this);
        view.setEGLContextClientVersion(2);
        view.setRenderer(glRenderer);
        // The video texture changes on its own clock, so every vsync draws the latest frame.
        view.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

    /**
     * Called when the player stops: the GL thread pauses until the next reset().
     */
    @Override
    public void prepare() {
        view.onPause();
    }

    /**
     * Called when the player starts: the GL thread resumes drawing.
     */
    @Override
    public void reset() {
        view.onResume();
    }

    /**
     * Tells the renderer's frame listener when the surface goes away; creation and size changes
     * reach it through GLRenderer.
     */
    private static class RendererSurfaceView extends GLSurfaceView {
        private final BaseVideoRenderer<?> owner;

        RendererSurfaceView(Context context, BaseVideoRenderer<?> owner) {
            super(context);
            this.owner = owner;
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            super.surfaceDestroyed(holder);
            if (owner.frameListener != null) {
                owner.frameListener.onSurfaceDestroyed();
            }
        }
    }
}
