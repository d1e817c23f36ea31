/*
 * Extends the StreamSink contract with a setter for the playback sample rate.
 */
package com.elnotra.module.vpm.audio2;

import com.elnotra.module.vpm.rtsp.StreamSink;

public interface SampleRateSetter extends StreamSink {
    void setSampleRate(int rate);
}
