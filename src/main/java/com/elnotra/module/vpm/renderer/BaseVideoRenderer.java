/*
 * Draws video frames that arrive in a SurfaceTexture as a textured quad with OpenGL ES 2.0, inside
 * a view chosen by the static factory. The base constructor creates a GLRenderer that holds only a
 * weak reference back to its owner, so every GL callback does nothing once the owner has been
 * collected. onSurfaceCreated compiles the shaders and creates the external texture and a new
 * SurfaceTexture, onSurfaceChanged sets up the projection, and onDrawFrame latches the newest
 * frame and draws the quad, scaled and moved by the shared zoom math. setImageRatio resizes the
 * quad and passes the ratios to the zoom math and to the aspect-ratio listener.
 */
package com.elnotra.module.vpm.renderer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.elnotra.module.vpm.ui.fragment.BasePlayerFragment.SurfaceCallback;
import com.elnotra.module.vpm.utils.AbstractZoomMath;
import com.elnotra.module.vpm.utils.VideoPlayerInterfaces;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * All implementations of this class directly or indirectly use
 * {@link GLRenderer} and {@link Surface} APIs.
 *
 * @param <T> Has to be a GL powered {@link View}.
 */
public abstract class BaseVideoRenderer<T extends View> implements VideoRenderer {
    public static byte[] keyPart1 = new byte[16];
    public static byte[] keyPart2 = new byte[16];
    public static byte[] keyPart3 = new byte[16];
    public static byte[] keyPart4 = new byte[16];
    public static byte[] keyPart5 = new byte[16];
    public static byte[] keyPart6 = new byte[16];
    public static byte[] keyPart7 = new byte[16];
    public static byte[] keyPart8 = new byte[16];
    public static byte[] keyPart9 = new byte[16];


    /**
     * The external OES target matches the samplerExternalOES in the fragment shader;
     * SurfaceTexture images can be sampled only through this target.
     */
    protected static int textureTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;

    @Nullable
    SurfaceCallback frameListener;

    /**
     * Not assigned in this class; getView and setLayoutParams use whatever a subclass stores here.
     */
    T view;
    GLRenderer glRenderer;
    private static final String TAG = "com.elnotra.module.vpm.g.c";

    private @Nullable
    ErrorListener errorListener;
    private @Nullable
    VideoPlayerInterfaces.AspectRatioListener aspectRatioListener;
    private AbstractZoomMath zoomMath;

    /**
     * zoomMath must be set before initRenderer, because the GLRenderer constructor calls
     * setVertexSize, which uses it; the aspect-ratio listener is still null then, so no callback
     * fires.
     */
    BaseVideoRenderer(Context context, AbstractZoomMath zoomMath, ErrorListener errorListener) {

        this.zoomMath = zoomMath;
        this.errorListener = errorListener;

        initRenderer(context);
    }

    /**
     * Any other value, including null, yields null, so callers must check the result.
     */
    public static VideoRenderer create(ViewType viewType, Context context, AbstractZoomMath zoomMath, ErrorListener errorListener) {
        if (viewType == ViewType.SURFACE_VIEW) {
            return new VideoSurfaceRenderer(context, zoomMath, errorListener);
        } else if (viewType == ViewType.TEXTURE_VIEW) {
            return new VideoTextureRenderer(context, zoomMath, errorListener);
        } else {
            return null;
        }
    }

    @Override
    public void setImageRatio(float xRatio, float yRatio) {
        // Rebuilds the quad geometry and notifies the zoom math and the aspect-ratio listener.
        getRenderer().setVertexSize(xRatio, yRatio);
    }

    /**
     * Package-private hook that subclasses can override to create the renderer differently.
     */
    void initRenderer(Context context) {
        glRenderer = new GLRenderer(this);
    }

    @Override
    public void attachToPlayer(MediaPlayer player) {
        // Requires onSurfaceCreated to have run, because surfaceTexture is created there.
        Surface surface = new Surface(glRenderer.surfaceTexture);
        player.setSurface(surface);
        player.reset();
        surface.release();
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        view.setLayoutParams(layoutParams);
    }

    @Override
    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void setFrameListener(SurfaceCallback frameListener) {
        this.frameListener = frameListener;
    }

    public void setZoomMath(AbstractZoomMath zoomMath) {
        this.zoomMath = zoomMath;
    }

    @Override
    public void setAspectRatioListener(VideoPlayerInterfaces.AspectRatioListener aspectRatioListener) {
        this.aspectRatioListener = aspectRatioListener;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public SurfaceTexture getSurfaceTexture() {
        return getRenderer().getSurfaceTexture();
    }

    public GLRenderer getRenderer() {
        return glRenderer;
    }

    /**
     * Draws the video texture with OpenGL; new frames are signalled through a
     * {@link SurfaceTexture.OnFrameAvailableListener}.
     */
    public static class GLRenderer implements SurfaceTexture.OnFrameAvailableListener,
            GLSurfaceView.Renderer, RenderCallbacks.FrameListener {
        /**
         * Log tag used by checkGlError.
         */
        protected String tag = "VideoRender";

        /**
         * Five floats per vertex, in triangle-strip order: bottom-left, bottom-right, top-left,
         * top-right.
         */
        private float[] vertices = {
                // X, Y, Z, U, V
                -1.0f, -1.0f, 0, 0.f, 0.f,
                1.0f, -1.0f, 0, 1.f, 0.f,
                -1.0f, 1.0f, 0, 0.f, 1.f,
                1.0f, 1.0f, 0, 1.f, 1.f
        };

        static private final int VERTEX_COUNT = 4;
        /**
         * Bytes per vertex: 5 floats of 4 bytes each.
         */
        static private final int STRIDE = 20;
        static private final int OFFSET_POS = 0;
        /**
         * Measured in floats, because it is applied as a FloatBuffer position; texture coordinates
         * start at element 3 of each vertex.
         */
        static private final int OFFSET_U_V = 3;

        /**
         * Transforms positions by the model-view-projection matrix and texture coordinates by the
         * SurfaceTexture transform.
         */
        final private String vertexShader = "" +
                "uniform mat4 uMVPMatrix;\n" +
                "uniform mat4 uSTMatrix;\n" +
                "attribute vec4 aPosition;\n" +
                "attribute vec4 aTextureCoord;\n" +
                "varying vec2 vTextureCoord;\n" +
                "void main() {\n" +
                "  gl_Position = uMVPMatrix * aPosition;\n" +
                "  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n" +
                "}\n";

        final protected String fragmentShader = "" +
                "#extension GL_OES_EGL_image_external : require\n" +
                "precision mediump float;\n" +
                "varying vec2 vTextureCoord;\n" +
                "uniform samplerExternalOES sTexture;\n" +
                "void main() {\n" +
                "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
                "}\n";

        /**
         * Identity until the first frame is latched, then replaced by the SurfaceTexture's
         * transform on each new frame.
         */
        private float[] stMatrix = new float[16];
        private float[] modelMatrix = new float[16];
        private float[] viewMatrix = new float[16];
        private float[] projectionMatrix = new float[16];
        private float[] mvpMatrix = new float[16];

        private int program;
        private int textureId;
        private int aPositionHandle;
        private int aTextureHandle;
        private int uMvpHandle;
        private int uStHandle;

        /**
         * Set on the thread that delivers frame callbacks and consumed on the GL thread, always
         * while holding this object's lock.
         */
        private boolean frameAvailable = false;

        private FloatBuffer vertexBuffer;
        private SurfaceTexture surfaceTexture;
        /**
         * Weak, so a GL view that keeps this renderer does not keep its owner alive.
         */
        private WeakReference<BaseVideoRenderer> rendererRef;

        /**
         * rendererRef is assigned first because setVertexSize reads the owner's zoom math through
         * it.
         */
        GLRenderer(BaseVideoRenderer renderer) {
            rendererRef = new WeakReference<>(renderer);
            setVertexSize(1.0f, 1.0f);
            Matrix.setIdentityM(stMatrix, 0);
        }

        /**
         * Returns 0 and deletes the shader when compilation fails, so callers test for 0 rather
         * than catching an error.
         */
        int compileShader(int shaderType, String source) {
            int shader = GLES20.glCreateShader(shaderType);
            if (shader != 0) {
                GLES20.glShaderSource(shader, source);
                GLES20.glCompileShader(shader);
                int[] compiled = new int[1];
                GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
                if (compiled[0] == 0) {
                    GLES20.glDeleteShader(shader);
                    shader = 0;
                }
            }
            return shader;
        }

        /**
         * Returns 0 if either shader fails to compile or linking fails, and throws if GL cannot
         * create a program object at all.
         */
        int createProgram(String vertexSource, String fragmentSource) {
            int vShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
            if (vShader == 0) {
                return 0;
            }
            int pShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
            if (pShader == 0) {
                return 0;
            }

            int program = GLES20.glCreateProgram();
            if (program != 0) {
                GLES20.glAttachShader(program, vShader);
                checkGlError("glAttachShader");
                GLES20.glAttachShader(program, pShader);
                checkGlError("glAttachShader");
                GLES20.glLinkProgram(program);
                int[] linkStatus = new int[1];
                GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
                if (linkStatus[0] != GLES20.GL_TRUE) {
                    GLES20.glDeleteProgram(program);
                    program = 0;
                }
            } else
                throw new RuntimeException("PROGRAM IS 0");
            return program;
        }

        /**
         * Package-private, so a subclass in this package can supply a different fragment shader.
         */
        String getFragmentShaderSource() {
            return fragmentShader;
        }

        /**
         * Sets values for {@link #vertices}.
         *
         * @param xRatio Horizontal ratio of the image.
         * @param yRatio Vertical ratio of the image.
         */

        void setVertexSize(float xRatio, float yRatio) {

            // Does nothing once the owner has been collected. xRatio 0.5 and yRatio 1 give a quad
            // spanning x from -0.5 to 0.5 and y from -1 to 1.
            BaseVideoRenderer renderer = rendererRef.get();
            if (renderer != null) {
                float[] v = {
                        // X, Y, Z, U, V
                        -xRatio, -yRatio, 0, 0.f, 0.f,
                        xRatio, -yRatio, 0, 1.f, 0.f,
                        -xRatio, yRatio, 0, 0.f, 1.f,
                        xRatio, yRatio, 0, 1.f, 1.f,
                };
                vertices = v;

                // Direct buffer in native byte order, as GL requires for client-side vertex
                // arrays; position is reset to 0 so the full array is read.
                vertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4)
                        .order(ByteOrder.nativeOrder())
                        .asFloatBuffer();
                vertexBuffer.put(vertices).position(0);

                renderer.zoomMath.setImageWRatio(xRatio);
                renderer.zoomMath.setImageHRatio(yRatio);

                if (renderer.aspectRatioListener != null) {
                    renderer.aspectRatioListener.onAspectRatioChange(xRatio, yRatio);
                }
            }
        }

        /**
         * Drains queued GL errors and logs each one, returning quietly at GL_NO_ERROR; the loop
         * ends only on 0x0505, out of memory, and only that error reaches the error listener.
         */
        void checkGlError(String op) {
            BaseVideoRenderer renderer = rendererRef.get();
            if (renderer != null) {
                int error;
                do {
                    error = GLES20.glGetError();
                    if (error == GLES20.GL_NO_ERROR) {
                        return;
                    }
                    Log.e(tag, op + ": glError " + error);
                } while (error != 0x0505); // out of memory error
                if (renderer.errorListener != null) {
                    renderer.errorListener.onError();
                }
            }
        }

        public SurfaceTexture getSurfaceTexture() {
            return surfaceTexture;
        }

        /**
         * Runs on the GL thread, which is where updateTexImage has to be called for the context
         * that owns the texture.
         */
        @Override
        public void onDrawFrame(GL10 glUnused) {
            BaseVideoRenderer renderer = rendererRef.get();
            if (renderer != null) {
                // Shares the lock with onFrameAvailable, so a frame that is signalled during the
                // update is not lost when the flag is cleared.
                synchronized (this) {
                    if (frameAvailable) {
                        surfaceTexture.updateTexImage();
                        surfaceTexture.getTransformMatrix(stMatrix);
                        frameAvailable = false;
                    }
                }

                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

                // scaleM and then translateM give x' = scale*(x + translateX); with scale 2 and
                // translateX 0.25, x = 1 lands at 2.5, so translation is in pre-scale units. Z is
                // scaled to 0.
                Matrix.setIdentityM(modelMatrix, 0);
                Matrix.scaleM(modelMatrix, 0, renderer.zoomMath.getScale(), renderer.zoomMath.getScale(), 0);
                Matrix.translateM(modelMatrix, 0, renderer.zoomMath.getTranslateX(), renderer.zoomMath.getTranslateY(), 0);

                GLES20.glUseProgram(program);
                checkGlError("glUseProgram");

                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(textureTarget, textureId);

                vertexBuffer.position(OFFSET_POS);
                GLES20.glVertexAttribPointer(aPositionHandle, 3, GLES20.GL_FLOAT, false, STRIDE, vertexBuffer);
                checkGlError("glVertexAttribPointer maPosition");
                GLES20.glEnableVertexAttribArray(aPositionHandle);
                checkGlError("glEnableVertexAttribArray maPositionHandle");

                vertexBuffer.position(OFFSET_U_V);
                GLES20.glVertexAttribPointer(aTextureHandle, 3, GLES20.GL_FLOAT, false, STRIDE, vertexBuffer);
                checkGlError("glVertexAttribPointer maTextureHandle");
                GLES20.glEnableVertexAttribArray(aTextureHandle);
                checkGlError("glEnableVertexAttribArray maTextureHandle");

                // Produces projection * view * model in two steps.
                Matrix.multiplyMM(mvpMatrix, 0, viewMatrix, 0, modelMatrix, 0);
                Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, mvpMatrix, 0);

                GLES20.glUniformMatrix4fv(uMvpHandle, 1, false, mvpMatrix, 0);
                GLES20.glUniformMatrix4fv(uStHandle, 1, false, stMatrix, 0);

                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, VERTEX_COUNT);
                checkGlError("glDrawArrays");
                // Blocks until GL has finished drawing.
                GLES20.glFinish();
            }
        }

        /**
         * Only raises a flag; the texture itself is updated later on the GL thread.
         */
        @Override
        public synchronized void onFrameAvailable(SurfaceTexture surfaceTexture) {
            frameAvailable = true;
        }

        /**
         * The frustum has the near plane at distance 1 with height from -1 to 1 and width from
         * -ratio to ratio, so at 1080x1920 the ratio is 0.5625.
         */
        @Override
        public void onSurfaceChanged(GL10 unused, int width, int height) {
            BaseVideoRenderer renderer = rendererRef.get();
            if (renderer != null) {
                renderer.zoomMath.setViewSizes(width, height);
                GLES20.glViewport(0, 0, width, height);

                float ratio = (float) width / height;
                Matrix.frustumM(projectionMatrix, 0, -ratio, ratio, -1, 1, 1, 50);

                if (renderer.frameListener != null) {
                    renderer.frameListener.onSurfaceChanged(width, height);
                }
            }
        }

        @Override
        public void onSurfaceCreated(GL10 unused, EGLConfig config) {
            BaseVideoRenderer renderer = rendererRef.get();
            if (renderer != null) {
                // Eye at z = 1 looking at the origin with +y up, so the quad at z = 0 sits one
                // unit from the eye.
                Matrix.setLookAtM(viewMatrix, 0, 0, 0, 1, 0f, 0f, 0f, 0f, 1.0f, 0.0f);

                program = createProgram(vertexShader, getFragmentShaderSource());
                // Leaves the handles and texture unset, and onDrawFrame still uses program 0.
                if (program == 0) {
                    // no point to draw, shaders compiled incorrectly
                    return;
                }
                aPositionHandle = GLES20.glGetAttribLocation(program, "aPosition");
                checkGlError("glGetAttribLocation aPosition");
                if (aPositionHandle == -1) {
                    throw new RuntimeException("Could not get attrib location for aPosition");
                }

                aTextureHandle = GLES20.glGetAttribLocation(program, "aTextureCoord");
                checkGlError("glGetAttribLocation aTextureCoord");
                if (aTextureHandle == -1) {
                    throw new RuntimeException("Could not get attrib location for aTextureCoord");
                }

                uMvpHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");
                checkGlError("glGetUniformLocation uMVPMatrix");
                if (uMvpHandle == -1) {
                    throw new RuntimeException("Could not get attrib location for uMVPMatrix");
                }

                uStHandle = GLES20.glGetUniformLocation(program, "uSTMatrix");
                checkGlError("glGetUniformLocation uSTMatrix");
                if (uStHandle == -1) {
                    throw new RuntimeException("Could not get attrib location for uSTMatrix");
                }

                int[] textures = new int[1];
                GLES20.glGenTextures(1, textures, 0);
                textureId = textures[0];
                GLES20.glBindTexture(textureTarget, textureId);
                checkGlError("glBindTexture mTextureID");

                // Nearest filtering when the image is shrunk and linear filtering when it is
                // enlarged.
                GLES20.glTexParameterf(textureTarget, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
                GLES20.glTexParameterf(textureTarget, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

                // A recreated GL context needs a new texture, so the old SurfaceTexture is
                // detached and released; anything attached to it, such as a player, must be
                // attached again.
                if (surfaceTexture != null) {
                    surfaceTexture.setOnFrameAvailableListener(null);
                    surfaceTexture.release();
                }
                surfaceTexture = new SurfaceTexture(textureId);
                surfaceTexture.setOnFrameAvailableListener(this);

                if (renderer.frameListener != null) {
                    renderer.frameListener.onSurfaceCreated();
                }

                // Prevents a frame flagged for the old texture from triggering an update before
                // the new one delivers a frame.
                synchronized (this) {
                    frameAvailable = false;
                }
            }
        }
    }
}
