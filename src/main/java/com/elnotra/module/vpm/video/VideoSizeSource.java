/*
 * A StreamSink that reports its video dimensions and accepts one listener for size changes.
 */
package com.elnotra.module.vpm.video;

import com.elnotra.module.vpm.rtsp.StreamSink;

public interface VideoSizeSource extends StreamSink {
    void setSizeListener(VideoSizeListener listener);
    int getWidth();
    int getHeight();
}
