/*
 * Draws into a TextureView from a thread this class starts itself. When the view's SurfaceTexture
 * becomes available, a RenderThread builds an EGL display, context and window surface on it. The
 * thread then calls glRenderer as GLSurfaceView would: created once, changed on each size change,
 * and one draw and swap per pass. Size changes reach the thread through volatile fields, and
 * prepare and reset only toggle paused. Destruction stops and joins the thread before the
 * SurfaceTexture is released.
 */
package com.elnotra.module.vpm.renderer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.util.Log;
import android.view.TextureView;

import com.elnotra.module.vpm.utils.AbstractZoomMath;

/**
 * The TEXTURE_VIEW renderer: a TextureView with its own EGL thread that drives
 * {@link GLRenderer} through {@link RenderCallbacks.FrameListener}.
 */
public class VideoTextureRenderer extends BaseVideoRenderer<TextureView> implements TextureView.SurfaceTextureListener {
    private static final String TAG = "VideoTextureRenderer";
    /**
     * Sleep after each pass, so a pass takes at least 16 ms plus its draw time, under 60 a second.
     */
    private static final long FRAME_INTERVAL_MS = 16;

    private RenderThread renderThread;
    /**
     * Written by the player's thread and read by the render thread on every pass.
     */
    private volatile boolean paused = false;

    VideoTextureRenderer(Context context, AbstractZoomMath zoomMath, ErrorListener errorListener) {
        super(context, zoomMath, errorListener);
        view = new TextureView(context);
        view.setSurfaceTextureListener(this);
    }

    /**
     * Called when the player stops: drawing pauses until the next reset().
     */
    @Override
    public void prepare() {
        paused = true;
    }

    /**
     * Called when the player starts: drawing resumes.
     */
    @Override
    public void reset() {
        paused = false;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // A new thread and EGL context each time, so glRenderer sees onSurfaceCreated again after
        // the surface comes back.
        renderThread = new RenderThread(surface, glRenderer, width, height);
        renderThread.start();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // Null before the surface exists and after it is destroyed.
        if (renderThread != null) {
            renderThread.resize(width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (renderThread != null) {
            // Joining waits for the thread's finally block to destroy the EGL surface before
            // returning true tells the view to release the SurfaceTexture.
            renderThread.quit();
            try {
                renderThread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the thread reference is still dropped.
                Thread.currentThread().interrupt();
            }
            renderThread = null;
        }
        if (frameListener != null) {
            frameListener.onSurfaceDestroyed();
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Owns an EGL context on the view's SurfaceTexture and calls the frame listener as
     * GLSurfaceView's thread would: created, changed, then one draw per frame interval.
     */
    private class RenderThread extends Thread {
        private final SurfaceTexture target;
        private final RenderCallbacks.FrameListener listener;
        private volatile boolean running = true;
        private volatile int width;
        private volatile int height;
        /**
         * Starts true, so the first pass delivers the initial size through onSurfaceChanged.
         */
        private volatile boolean sizeChanged = true;

        RenderThread(SurfaceTexture target, RenderCallbacks.FrameListener listener, int width, int height) {
            super("VideoTextureRenderer");
            this.target = target;
            this.listener = listener;
            this.width = width;
            this.height = height;
        }

        /**
         * Size is written before the flag, so once the loop sees the flag it sees this size.
         */
        void resize(int width, int height) {
            this.width = width;
            this.height = height;
            this.sizeChanged = true;
        }

        void quit() {
            running = false;
            // Interrupting cuts the current sleep short, so the loop ends without waiting out the
            // interval.
            interrupt();
        }

        @Override
        public void run() {
            EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            if (display == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(display, version, 0, version, 1)) {
                Log.w(TAG, "No EGL display");
                return;
            }
            int[] attribs = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                    EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            if (!EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, count, 0) || count[0] == 0) {
                Log.w(TAG, "No EGL config");
                EGL14.eglTerminate(display);
                return;
            }
            EGLContext context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                    new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
            EGLSurface surface = EGL14.eglCreateWindowSurface(display, configs[0], target, new int[]{EGL14.EGL_NONE}, 0);
            try {
                EGL14.eglMakeCurrent(display, surface, surface, context);
                // The listener gets null for the GL10 and config arguments.
                listener.onSurfaceCreated(null, null);
                while (running) {
                    if (sizeChanged) {
                        // Cleared before the call, so a resize that arrives during it is handled
                        // on the next pass.
                        sizeChanged = false;
                        listener.onSurfaceChanged(null, width, height);
                    }
                    // While paused, passes still handle resizes but draw and swap nothing.
                    if (!paused) {
                        listener.onDrawFrame(null);
                        EGL14.eglSwapBuffers(display, surface);
                    }
                    try {
                        sleep(FRAME_INTERVAL_MS);
                    } catch (InterruptedException e) {
                        // The interrupt from quit lands here and ends the loop.
                        break;
                    }
                }
            } finally {
                // Runs even if a listener call throws, releasing the context before the surface,
                // the context and the display are destroyed.
                EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                EGL14.eglDestroySurface(display, surface);
                EGL14.eglDestroyContext(display, context);
                EGL14.eglTerminate(display);
            }
        }
    }
}
