/*
 * Shows Bitmap frames on its own GL thread. A producer hands each frame to setBmpRecalculate,
 * which stores it in pendingFrame under the object lock and calls requestRender. onDrawFrame then
 * takes and clears that frame, uploads it to one texture and draws a quad scaled and moved by the
 * zoom math. The quad's vertex buffer is rebuilt under the same lock whenever the frame size or
 * the view size changes the fit. onSurfaceCreated must run before any drawing, because it builds
 * the program and texture and sets surfaceCreated; surfaceDestroyed clears that flag.
 */
package com.elnotra.module.vpm.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.view.SurfaceHolder;

import com.elnotra.module.vpm.ui.fragment.BasePlayerFragment.SurfaceCallback;
import com.elnotra.module.vpm.utils.AbstractZoomMath;
import com.elnotra.module.vpm.utils.DummyZoomMath;
import com.elnotra.module.vpm.utils.VideoPlayerInterfaces;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GLSurfaceView that draws Bitmap frames as a 2D texture, scaled and moved by the zoom math in
 * the same way as BaseVideoRenderer.GLRenderer draws the decoder's frames.
 */
public class VideoSurfaceView extends GLSurfaceView implements VideoSurface, GLSurfaceView.Renderer {

    /**
     * Passes each vertex through the MVP matrix and hands its texture coordinate on unchanged.
     */
    private static final String VERTEX_SHADER = "" +
            "uniform mat4 uMVPMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec2 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "  gl_Position = uMVPMatrix * aPosition;\n" +
            "  vTextureCoord = aTextureCoord;\n" +
            "}\n";

    private static final String FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    /**
     * Each vertex is 5 floats (x, y, z, u, v) of 4 bytes, so attributes repeat every 20 bytes.
     */
    private static final int STRIDE = 20;

    /**
     * recalculateRatios reads it on the caller's thread, and onDrawFrame reads it on the GL
     * thread.
     */
    private AbstractZoomMath zoomMath = new DummyZoomMath();
    private VideoPlayerInterfaces.AspectRatioListener aspectRatioListener;
    private SurfaceCallback surfaceEventsListener;

    /**
     * Guarded by this; written by setBmpRecalculate and taken by onDrawFrame, so each frame is
     * uploaded at most once.
     */
    private Bitmap pendingFrame;
    /**
     * Size of the last frame handed over, 0 before the first, so ratios are recalculated only when
     * the size changes.
     */
    private int frameWidth;
    private int frameHeight;
    /**
     * Volatile because the GL thread sets it and the UI thread clears it, while isReady reads it
     * from the producer.
     */
    private volatile boolean surfaceCreated;

    private FloatBuffer vertexBuffer;
    private final float[] modelMatrix = new float[16];
    private final float[] viewMatrix = new float[16];
    private final float[] projectionMatrix = new float[16];
    private final float[] mvpMatrix = new float[16];
    private int program;
    private int textureId;
    private int aPositionHandle;
    private int aTextureHandle;
    private int uMvpHandle;
    /**
     * False after every surface creation, because the new texture is empty; drawing is skipped
     * until a frame is uploaded.
     */
    private boolean hasTexture;

    public VideoSurfaceView(Context context) {
        super(context);
        // Until a frame size is known, the quad spans the full ±1 square.
        setVertices(1f, 1f);
        setEGLContextClientVersion(2);
        setRenderer(this);
        // Nothing is drawn until requestRender, so the view repaints only for new frames.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void setZoomMath(AbstractZoomMath zoomMath) {
        this.zoomMath = zoomMath;
    }

    @Override
    public void setAspectRatioListener(VideoPlayerInterfaces.AspectRatioListener listener) {
        this.aspectRatioListener = listener;
    }

    @Override
    public void setSurfaceEventsListener(SurfaceCallback listener) {
        this.surfaceEventsListener = listener;
    }

    /**
     * Without a GL surface nothing draws, so frames are not held back then: the newest replaces
     * the one before.
     */
    @Override
    public synchronized boolean isReady() {
        return surfaceCreated && pendingFrame != null;
    }

    @Override
    public void setBmpRecalculate(Bitmap bitmap) {
        // The same lock as onDrawFrame's take-and-clear, so the GL thread sees either the old
        // frame or the new one.
        synchronized (this) {
            pendingFrame = bitmap;
        }
        // For example, 640x480 after 640x480 skips this, while 1280x720 after 640x480 refits the
        // quad.
        if (bitmap.getWidth() != frameWidth || bitmap.getHeight() != frameHeight) {
            frameWidth = bitmap.getWidth();
            frameHeight = bitmap.getHeight();
            recalculateRatios();
        }
        // Needed under RENDERMODE_WHEN_DIRTY; without it the new frame would wait for some other
        // redraw.
        requestRender();
    }

    /**
     * Fits the frame into the view as RtspVideoFragment.onSurfaceSizeChanged does: an image wider
     * than the view keeps the view's ratio and is shrunk vertically by viewRatio / imageRatio.
     */
    private void recalculateRatios() {
        // onSurfaceChanged can call this before any frame arrives, and the zero size would divide
        // by zero.
        if (frameWidth == 0 || frameHeight == 0) return;
        float imageRatio = (float) frameWidth / (float) frameHeight;
        float factor = 1f;
        float visibleRatio = imageRatio;
        // With getRatio() at 1.5 and a 1920x1080 frame (ratio 1.778), factor = 1.5 / 1.778 ≈ 0.844
        // and the quad spans ±1.5 by ±0.844; a 4:3 frame (1.333) keeps factor 1 and spans ±1.333
        // by ±1.
        if (imageRatio > zoomMath.getRatio()) {
            factor = zoomMath.getRatio() / imageRatio;
            visibleRatio = zoomMath.getRatio();
        }
        setVertices(visibleRatio, factor);
        zoomMath.setImageWRatio(visibleRatio);
        zoomMath.setImageHRatio(factor);
        zoomMath.setHDVideo(frameHeight >= AbstractZoomMath.HD_MIN_HEIGHT);
        if (aspectRatioListener != null) {
            aspectRatioListener.onAspectRatioChange(visibleRatio, factor);
        }
    }

    /**
     * Builds a new buffer instead of rewriting the old one, so a reference the GL thread already
     * took stays consistent.
     */
    private synchronized void setVertices(float xRatio, float yRatio) {
        // Bitmaps have their first row at the top, so V runs from 1 at the bottom to 0 at the top.
        float[] v = {
                -xRatio, -yRatio, 0, 0.f, 1.f,
                xRatio, -yRatio, 0, 1.f, 1.f,
                -xRatio, yRatio, 0, 0.f, 0.f,
                xRatio, yRatio, 0, 1.f, 0.f,
        };
        // glVertexAttribPointer reads client arrays only from direct, native-order buffers; 4
        // bytes per float.
        vertexBuffer = ByteBuffer.allocateDirect(v.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(v).position(0);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared before the view tears down the GL thread, so isReady stops holding frames back
        // at once.
        surfaceCreated = false;
        super.surfaceDestroyed(holder);
        if (surfaceEventsListener != null) {
            surfaceEventsListener.onSurfaceDestroyed();
        }
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        // Eye at z = 1 looking at the origin; with the frustum's near plane at 1, the z = 0 quad
        // maps x ±ratio and y ±1 to the full viewport.
        Matrix.setLookAtM(viewMatrix, 0, 0, 0, 1, 0f, 0f, 0f, 0f, 1.0f, 0.0f);
        // Returns 0 if compiling or linking fails; onDrawFrame then draws nothing.
        program = createProgram();
        aPositionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        aTextureHandle = GLES20.glGetAttribLocation(program, "aTextureCoord");
        uMvpHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // A non-mipmap minifying filter keeps the texture complete without mipmaps.
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // In OpenGL ES 2.0, clamping is needed for non-power-of-two bitmap sizes.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        hasTexture = false;
        surfaceCreated = true;
        if (surfaceEventsListener != null) {
            surfaceEventsListener.onSurfaceCreated();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        zoomMath.setViewSizes(width, height);
        GLES20.glViewport(0, 0, width, height);
        // For example, 1080x720 gives 1.5, so a quad of ±1.5 fills the width exactly.
        float ratio = (float) width / height;
        Matrix.frustumM(projectionMatrix, 0, -ratio, ratio, -1, 1, 1, 50);
        // setViewSizes reset the image ratios to the view's, so the frame's are applied again.
        recalculateRatios();
        if (surfaceEventsListener != null) {
            surfaceEventsListener.onSurfaceChanged(width, height);
        }
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        Bitmap frame;
        FloatBuffer vertices;
        synchronized (this) {
            frame = pendingFrame;
            pendingFrame = null;
            vertices = vertexBuffer;
        }
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        // Cleared every pass, so the area outside a letterboxed quad stays black.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        if (frame != null) {
            // Reallocates the texture at the bitmap's size; later redraws without a new frame
            // reuse it.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, frame, 0);
            hasTexture = true;
        }
        // Skips drawing when no frame has arrived since the surface was created, or when the
        // program failed to build.
        if (!hasTexture || program == 0) return;

        Matrix.setIdentityM(modelMatrix, 0);
        // scaleM and then translateM give M = S·T, so vertices are shifted in quad units first and
        // scaled afterwards; z is scaled to 0.
        Matrix.scaleM(modelMatrix, 0, zoomMath.getScale(), zoomMath.getScale(), 0);
        Matrix.translateM(modelMatrix, 0, zoomMath.getTranslateX(), zoomMath.getTranslateY(), 0);
        Matrix.multiplyMM(mvpMatrix, 0, viewMatrix, 0, modelMatrix, 0);
        // Final matrix = projection · view · model.
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, mvpMatrix, 0);

        GLES20.glUseProgram(program);
        vertices.position(0);
        GLES20.glVertexAttribPointer(aPositionHandle, 3, GLES20.GL_FLOAT, false, STRIDE, vertices);
        GLES20.glEnableVertexAttribArray(aPositionHandle);
        // Texture coordinates start 3 floats into the same interleaved buffer.
        vertices.position(3);
        GLES20.glVertexAttribPointer(aTextureHandle, 2, GLES20.GL_FLOAT, false, STRIDE, vertices);
        GLES20.glEnableVertexAttribArray(aTextureHandle);
        GLES20.glUniformMatrix4fv(uMvpHandle, 1, false, mvpMatrix, 0);
        // The four vertices, in the order bottom-left, bottom-right, top-left, top-right, form two
        // triangles.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * Deletes the shader and returns 0 on a compile failure, so createProgram can stop.
     */
    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    private static int createProgram() {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
        if (vertex == 0 || fragment == 0) return 0;
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
        // A failed link also yields 0, the value onDrawFrame checks.
        if (linked[0] != GLES20.GL_TRUE) {
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }
}
