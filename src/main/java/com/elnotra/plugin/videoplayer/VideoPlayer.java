package com.elnotra.plugin.videoplayer;

import org.apache.cordova.CordovaPlugin;

/**
 * The camera viewer's Cordova plugin: the page hands it the cameras, the server and timeline data and opens
 * {@code MediaHostActivity} through it.
 */
public class VideoPlayer extends CordovaPlugin {

    /**
     * Whether the video module plays a channel of this codec (e.g. {@code rtspHttps-h264}, {@code flv-h264},
     * {@code https-mjpeg}, {@code https-jpeg}): H.264 over RTSP or FLV, and MJPEG/JPEG over HTTP(S).
     */
    public static boolean isCodecSupported(String codec) {
        if (codec == null) {
            return false;
        }
        String c = codec.toLowerCase(java.util.Locale.US);
        return c.endsWith("-h264") && (c.startsWith("rtsp") || c.startsWith("flv"))
                || c.endsWith("-mjpeg") || c.endsWith("-jpeg");
    }
}
