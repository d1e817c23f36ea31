/*
 * Draws one textured quad for the picture and clip surfaces. The GL thread calls onSurfaceCreated
 * first: it compiles and links the program, creates the texture, lets the subclass react, and
 * notifies the listener. onSurfaceChanged then sets the viewport and projection and gives the zoom
 * math the view size. Each onDrawFrame lets the subclass refresh the texture, builds a model
 * matrix from the zoom scale and pan, and draws four vertices as a strip. updateVertices swaps in
 * a new vertex buffer and may be called from another thread; the volatile field carries the new
 * buffer to the draw.
 */
package com.elnotra.plugin.videoplayer.ui.view.surface;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.elnotra.module.vpm.utils.AbstractZoomMath;
import com.elnotra.module.vpm.utils.VideoPlayerInterfaces;
import com.elnotra.plugin.videoplayer.ui.fragment.BaseMediaFragment;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws one textured quad, scaled and moved by the zoom math, for the picture and clip surfaces.
 * Subclasses bind the texture (a bitmap or a SurfaceTexture) and give the fragment shader.
 */
abstract class QuadRenderer implements GLSurfaceView.Renderer {

    /**
     * Each vertex is five floats (x, y, z, s, t) of 4 bytes each, so 20 bytes separate one vertex
     * from the next.
     */
    private static final int STRIDE = 20;

    private static final String VERTEX_SHADER = ""
            + "uniform mat4 uMVPMatrix;\n"
            + "uniform mat4 uSTMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec4 aTextureCoord;\n"
            + "varying vec2 vTextureCoord;\n"
            + "void main() {\n"
            + "  gl_Position = uMVPMatrix * aPosition;\n"
            + "  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n"
            + "}\n";

    /**
     * Applied to the texture coordinates in the vertex shader; it is left as identity here, and
     * subclasses may change it, as the bitmap renderer does to flip V.
     */
    protected final float[] stMatrix = new float[16];
    private final float[] modelMatrix = new float[16];
    private final float[] viewMatrix = new float[16];
    private final float[] projectionMatrix = new float[16];
    private final float[] mvpMatrix = new float[16];

    /**
     * volatile so onDrawFrame sees the latest buffer assigned by updateVertices even when that
     * call does not run on the GL thread.
     */
    private volatile FloatBuffer vertexBuffer;
    private int program;
    private int aPositionHandle;
    private int aTextureHandle;
    private int uMvpHandle;
    private int uStHandle;
    protected int textureId;

    private final AbstractZoomMath zoomMath;
    /**
     * Set by the owning surface view and called from the GL thread.
     */
    BaseMediaFragment.SurfaceEventsListener surfaceEventsListener;
    VideoPlayerInterfaces.AspectRatioListener aspectRatioListener;

    QuadRenderer(AbstractZoomMath zoomMath) {
        this.zoomMath = zoomMath;
        Matrix.setIdentityM(stMatrix, 0);
        vertexBuffer = buildVertices(1f, 1f);
    }

    private static FloatBuffer buildVertices(float xRatio, float yRatio) {
        // Rows run bottom-left, bottom-right, top-left, top-right, the order a triangle strip
        // needs to cover the rectangle with two triangles. Ratios of 1 and 1 span -1..1 on both
        // axes.
        float[] v = {
                -xRatio, -yRatio, 0, 0.f, 0.f,
                xRatio, -yRatio, 0, 1.f, 0.f,
                -xRatio, yRatio, 0, 0.f, 1.f,
                xRatio, yRatio, 0, 1.f, 1.f,
        };
        // A direct buffer in native byte order is what glVertexAttribPointer reads for client-side
        // arrays: 20 floats take 80 bytes.
        FloatBuffer buffer = ByteBuffer.allocateDirect(v.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(v).position(0);
        return buffer;
    }

    /**
     * Sets the half width and half height of the quad (the view height is 2).
     */
    public void updateVertices(float xRatio, float yRatio) {
        // A fresh buffer replaces the old one instead of being edited in place, so a draw that
        // already holds the old buffer still sees a complete quad.
        vertexBuffer = buildVertices(xRatio, yRatio);
        if (zoomMath != null) {
            zoomMath.setImageWRatio(xRatio);
            zoomMath.setImageHRatio(yRatio);
        }
        if (aspectRatioListener != null) {
            aspectRatioListener.onAspectRatioChange(xRatio, yRatio);
        }
    }

    abstract String getFragmentShader();

    abstract int getTextureTarget();

    /**
     * Called on the GL thread once the texture exists.
     */
    abstract void onTextureCreated(int textureId);

    /**
     * Called on the GL thread before each draw, to bring in new image data.
     */
    abstract void updateTexture();

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        // The eye sits at z=1, looking at the origin with y up. Together with the frustum's near
        // plane at 1, this makes the quad at z=0 span -1..1 in height.
        Matrix.setLookAtM(viewMatrix, 0, 0, 0, 1, 0f, 0f, 0f, 0f, 1.0f, 0.0f);
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, getFragmentShader()));
        GLES20.glLinkProgram(program);
        aPositionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        aTextureHandle = GLES20.glGetAttribLocation(program, "aTextureCoord");
        uMvpHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        uStHandle = GLES20.glGetUniformLocation(program, "uSTMatrix");

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        // A new texture is made on each surface creation, because ids from an earlier GL context
        // are no longer valid; onTextureCreated lets the subclass refill it.
        textureId = textures[0];
        GLES20.glBindTexture(getTextureTarget(), textureId);
        GLES20.glTexParameterf(getTextureTarget(), GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(getTextureTarget(), GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // In GLES 2.0, CLAMP_TO_EDGE with non-mipmapped filters is required for non-power-of-two
        // textures, which camera frames usually are.
        GLES20.glTexParameteri(getTextureTarget(), GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(getTextureTarget(), GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        onTextureCreated(textureId);

        if (surfaceEventsListener != null) {
            surfaceEventsListener.surfaceCreated();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        // For example, a 1080x1920 view gives 0.5625, so the x range of the frustum is ±0.5625,
        // and a quad with that half width fills the width exactly.
        float ratio = (float) width / height;
        Matrix.frustumM(projectionMatrix, 0, -ratio, ratio, -1, 1, 1, 50);
        if (zoomMath != null) {
            // MjpegGLSurfaceView.updateRatiosAndVertices reads this size back through getRatio
            // once the view height is above 0.
            zoomMath.setViewSizes(width, height);
        }
        if (surfaceEventsListener != null) {
            surfaceEventsListener.surfaceChanged(width, height);
        }
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        // Runs first, so each frame draws the newest image data.
        updateTexture();

        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        Matrix.setIdentityM(modelMatrix, 0);
        if (zoomMath != null) {
            // Because scaleM comes before translateM, vertices are moved first and then scaled, so
            // the pan is in unscaled quad units. A scale of 2 with a translate of 0.25 shifts the
            // image 0.5 on screen. A z scale of 0 flattens depth.
            Matrix.scaleM(modelMatrix, 0, zoomMath.getScale(), zoomMath.getScale(), 0);
            Matrix.translateM(modelMatrix, 0, zoomMath.getTranslateX(), zoomMath.getTranslateY(), 0);
        }
        Matrix.multiplyMM(mvpMatrix, 0, viewMatrix, 0, modelMatrix, 0);
        // The result is projection × view × model.
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, mvpMatrix, 0);

        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(getTextureTarget(), textureId);

        // Reading the field once keeps both attribute pointers on the same buffer even if
        // updateVertices swaps it mid-draw. Offset 0 holds positions and offset 3 holds texture
        // coordinates.
        FloatBuffer buffer = vertexBuffer;
        buffer.position(0);
        GLES20.glVertexAttribPointer(aPositionHandle, 3, GLES20.GL_FLOAT, false, STRIDE, buffer);
        GLES20.glEnableVertexAttribArray(aPositionHandle);
        buffer.position(3);
        GLES20.glVertexAttribPointer(aTextureHandle, 2, GLES20.GL_FLOAT, false, STRIDE, buffer);
        GLES20.glEnableVertexAttribArray(aTextureHandle);

        GLES20.glUniformMatrix4fv(uMvpHandle, 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(uStHandle, 1, false, stMatrix, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }
}
