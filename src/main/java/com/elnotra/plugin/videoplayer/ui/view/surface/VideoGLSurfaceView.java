/*
 * Shows video frames on an OpenGL ES 2.0 view that redraws only when asked. VideoRender is the
 * view's renderer. When its base class hands it an external OES texture id, it wraps that id in a
 * SurfaceTexture and listens for new frames. Each frame arrival sets a pending flag and requests a
 * redraw; on the GL thread, updateTexture then latches the frame and copies its transform into
 * stMatrix. Listener setters on the view only store the listeners on the renderer.
 */
package com.elnotra.plugin.videoplayer.ui.view.surface;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLSurfaceView;

import com.elnotra.module.vpm.utils.AbstractZoomMath;
import com.elnotra.module.vpm.utils.VideoPlayerInterfaces;
import com.elnotra.plugin.videoplayer.ui.fragment.BaseMediaFragment;

/**
 * GL surface for a recorded clip: the player decodes into {@link #getSurfaceTexture()}, and each
 * new frame is drawn with the zoom math's scale and pan.
 */
public class VideoGLSurfaceView extends GLSurfaceView implements BaseMediaFragment.GLSurface {

    private final VideoRender mVideoRender;

    public VideoGLSurfaceView(Context context, AbstractZoomMath zoomMath) {
        super(context);
        // GLSurfaceView requires the client version to be set before setRenderer; version 2
        // matches the shader-based renderer.
        setEGLContextClientVersion(2);
        mVideoRender = new VideoRender(zoomMath);
        setRenderer(mVideoRender);
        // setRenderMode is only valid after setRenderer. With WHEN_DIRTY, drawing happens only
        // through the requestRender calls in VideoRender.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    /**
     * @return the texture the player renders into, or null until the GL surface is created.
     */
    public SurfaceTexture getSurfaceTexture() {
        return mVideoRender.surfaceTexture;
    }

    public VideoRender getVideoRender() {
        return mVideoRender;
    }

    @Override
    public void setSurfaceEventsListener(BaseMediaFragment.SurfaceEventsListener listener) {
        mVideoRender.surfaceEventsListener = listener;
    }

    @Override
    public void setAspectRatioListener(VideoPlayerInterfaces.AspectRatioListener listener) {
        mVideoRender.aspectRatioListener = listener;
    }

    /**
     * Draws the frames of a SurfaceTexture (external OES texture).
     */
    public class VideoRender extends QuadRenderer implements SurfaceTexture.OnFrameAvailableListener {

        private SurfaceTexture surfaceTexture;
        /**
         * Set by onFrameAvailable on the frame producer's thread and cleared by updateTexture on
         * the GL thread; both methods are synchronized on the renderer.
         */
        private boolean frameAvailable;

        VideoRender(AbstractZoomMath zoomMath) {
            super(zoomMath);
        }

        @Override
        String getFragmentShader() {
            // An external OES texture can only be sampled through samplerExternalOES with this
            // extension enabled; a sampler2D cannot read it.
            return "#extension GL_OES_EGL_image_external : require\n"
                    + "precision mediump float;\n"
                    + "varying vec2 vTextureCoord;\n"
                    + "uniform samplerExternalOES sTexture;\n"
                    + "void main() {\n"
                    + "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
                    + "}\n";
        }

        @Override
        int getTextureTarget() {
            return GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        }

        @Override
        void onTextureCreated(int textureId) {
            surfaceTexture = new SurfaceTexture(textureId);
            // This listener drives every redraw for new frames, since the view draws only on
            // request.
            surfaceTexture.setOnFrameAvailableListener(this);
        }

        @Override
        synchronized void updateTexture() {
            if (frameAvailable) {
                // updateTexImage must run on the thread holding the GL context, which is why the
                // latch happens here and not in onFrameAvailable. Several arrivals before one draw
                // latch only the newest frame.
                surfaceTexture.updateTexImage();
                // The transform can change with each latched frame, so it is read right after the
                // latch.
                surfaceTexture.getTransformMatrix(stMatrix);
                frameAvailable = false;
            }
        }

        @Override
        public synchronized void onFrameAvailable(SurfaceTexture texture) {
            frameAvailable = true;
            requestRender();
        }

        @Override
        public void updateVertices(float xRatio, float yRatio) {
            super.updateVertices(xRatio, yRatio);
            // Redraws so the new vertices show even when no new frame arrives.
            requestRender();
        }
    }
}
