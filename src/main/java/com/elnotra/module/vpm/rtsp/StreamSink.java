/*
 * Interface for a stream sink that is started, written ByteBuffer chunks, then stopped.
 */
package com.elnotra.module.vpm.rtsp;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface StreamSink {
    void start();

    void write(ByteBuffer data) throws IOException;

    void stop();
}
