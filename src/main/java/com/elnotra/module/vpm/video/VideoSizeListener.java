/*
 * Callback that receives a video's new width and height when they change.
 */
package com.elnotra.module.vpm.video;

public interface VideoSizeListener {
    void onSizeChanged(int width, int height);
}
