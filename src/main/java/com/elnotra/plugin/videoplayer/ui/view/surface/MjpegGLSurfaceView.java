package com.elnotra.plugin.videoplayer.ui.view.surface;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import com.elnotra.module.vpm.utils.AbstractZoomMath;
import com.elnotra.module.vpm.utils.VideoPlayerInterfaces;
import com.elnotra.plugin.videoplayer.ui.fragment.BaseMediaFragment;

/**
 * GL surface for still images (a recorded picture, MJPEG frames): the last bitmap given is
 * uploaded as a texture and drawn fitted to the view, with the zoom math's scale and pan.
 */
public class MjpegGLSurfaceView extends GLSurfaceView implements BaseMediaFragment.MjpegGLSurface {

    private final BitmapRender mRender;
    private final AbstractZoomMath mZoomMath;

    public MjpegGLSurfaceView(Context context, AbstractZoomMath zoomMath) {
        super(context);
        mZoomMath = zoomMath;
        setEGLContextClientVersion(2);
        mRender = new BitmapRender(zoomMath);
        setRenderer(mRender);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public void setSurfaceEventsListener(BaseMediaFragment.SurfaceEventsListener listener) {
        mRender.surfaceEventsListener = listener;
    }

    @Override
    public void setAspectRatioListener(VideoPlayerInterfaces.AspectRatioListener listener) {
        mRender.aspectRatioListener = listener;
    }

    /**
     * Fits an image of the given size into the view: a wider image fills the width, a taller one
     * the height, keeping its aspect ratio.
     */
    @Override
    public void updateRatiosAndVertices(int bitmapWidth, int bitmapHeight) {
        if (bitmapWidth <= 0 || bitmapHeight <= 0) {
            return;
        }
        float viewRatio = mZoomMath != null && mZoomMath.getViewHeight() > 0 ? mZoomMath.getRatio()
                : (getHeight() > 0 ? (float) getWidth() / getHeight() : 1f);
        float imageRatio = (float) bitmapWidth / bitmapHeight;
        if (imageRatio > viewRatio) {
            mRender.updateVertices(viewRatio, viewRatio / imageRatio);
        } else {
            mRender.updateVertices(imageRatio, 1f);
        }
        requestRender();
    }

    /**
     * The bitmap is uploaded on the next frame drawn.
     */
    @Override
    public void setBmpRecalculate(Bitmap bmp) {
        mRender.setBitmap(bmp);
        requestRender();
    }

    @Override
    public boolean isScaling() {
        return mZoomMath != null && mZoomMath.getScale() > AbstractZoomMath.MIN_SCALE;
    }

    static class BitmapRender extends QuadRenderer {

        private Bitmap bitmap;
        private boolean dirty;

        BitmapRender(AbstractZoomMath zoomMath) {
            super(zoomMath);
            // Bitmaps are stored top row first, while texture V grows upwards.
            Matrix.setIdentityM(stMatrix, 0);
            Matrix.translateM(stMatrix, 0, 0, 1, 0);
            Matrix.scaleM(stMatrix, 0, 1, -1, 1);
        }

        synchronized void setBitmap(Bitmap bmp) {
            bitmap = bmp;
            dirty = true;
        }

        @Override
        String getFragmentShader() {
            return "precision mediump float;\n"
                    + "varying vec2 vTextureCoord;\n"
                    + "uniform sampler2D sTexture;\n"
                    + "void main() {\n"
                    + "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
                    + "}\n";
        }

        @Override
        int getTextureTarget() {
            return GLES20.GL_TEXTURE_2D;
        }

        @Override
        synchronized void onTextureCreated(int textureId) {
            // A new GL context has an empty texture: the last bitmap is uploaded again.
            dirty = bitmap != null;
        }

        @Override
        synchronized void updateTexture() {
            if (dirty && bitmap != null && !bitmap.isRecycled()) {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            }
            dirty = false;
        }
    }
}
