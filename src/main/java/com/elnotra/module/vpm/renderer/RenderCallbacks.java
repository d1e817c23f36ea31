package com.elnotra.module.vpm.renderer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Callbacks a render thread makes on its renderer. GLSurfaceView makes them through
 * GLSurfaceView.Renderer; VideoTextureRenderer's own EGL thread makes them through FrameListener.
 */
public final class RenderCallbacks {

    private RenderCallbacks() {
    }

    public interface FrameListener {
        void onSurfaceCreated(GL10 gl, EGLConfig config);

        void onSurfaceChanged(GL10 gl, int width, int height);

        void onDrawFrame(GL10 gl);
    }
}
