package com.elnotra.module.vpm.rtsp;

import android.util.Log;

import com.elnotra.module.vpm.audio2.SampleRateSetter;
import com.elnotra.module.vpm.video.VideoSizeListener;
import com.elnotra.module.vpm.video.VideoSizeSource;
import com.elnotra.module.vpm.renderer.VideoRenderer;
import com.normetro.rtsp.ClientSession;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Properties;

public abstract class MediaStream
{
    private static final String TAG = MediaStream.class.getName();
    protected boolean loggingEnabled;
    protected String uri;

    protected VideoSizeSource videoSink;
    protected SampleRateSetter audioSink;

    // Whether this stream is currently being played back or not.
    protected volatile boolean playing;

    public enum ChannelType
    {
        VIDEO, AUDIO
    }

    public enum StreamType
    {
        RTSP_H264
    }

    public static MediaStream create(StreamType type)
    {
        switch(type)
        {
            case RTSP_H264:
            default:
                return new RtspClient();
        }
    }

    /**
     * retrieves the uri needed for the stream
     * @return the uri
     */
    public String getUri()
    {
        return new String(uri);
    }

    /**
     * Sets the sink corresponding to the provided {@link ChannelType}
     * @param type - Type of channel to set
     * @param sink - The sink to use
     */
    public void setSink(ChannelType type, StreamSink sink)
    {
        switch(type)
        {
            case AUDIO:
                this.audioSink = (SampleRateSetter)sink;
                break;
            case VIDEO:
                this.videoSink = (VideoSizeSource)sink;
                break;
        }
    }

    /**
     * Sets the renderer the video is decoded onto, at the given size.
     * @param videoRenderer The renderer.
     * @param width video width in pixels
     * @param height video height in pixels
     */
    public abstract void setVideoRenderer(VideoRenderer videoRenderer, int width, int height);

    /**
     * Sets the listener told of the decoded video size.
     * @param sizeListener The listener.
     */
    public abstract void setVideoSizeListener(VideoSizeListener sizeListener);

    /**
     * Sets the renderer the video is decoded onto, at the default size.
     * @param videoRenderer The renderer.
     */
    public abstract void setVideoRenderer(VideoRenderer videoRenderer);

    /**
     * Sets the URI for this media stream.
     * @param uri The URI.
     */
    public void setUri(String uri)
    {
        this.uri = uri;
    }

    public void dispatchPacket(ByteBuffer packetBuffer)
    {
        try
        {
            // byte at position 1 tells us which rtsp channel the packetBuffer is on
            byte channelId = packetBuffer.get(packetBuffer.position() + 1);
            if (channelId == ClientSession.VIDEO_CHANNEL_ID)
            {
                videoSink.write(packetBuffer);
            }
            else if (channelId == ClientSession.AUDIO_CHANNEL_ID&&audioSink!=null)
            {
                audioSink.write(packetBuffer);
            }
        }
        catch(IOException ex)
        {
            if (loggingEnabled)
            {
                Log.w(TAG, "Could not process data: " + ex);
            }
        }
    }

    /**
     * Configures the stream with the given properties.
     * @param properties The properties.
     */
    public abstract void configure(Properties properties);

    /**
     * Enables or disables logging output.
     * @param enabled This parameter must be true for the stream
     * to make logging output.
     */
    public void setLoggingEnabled(boolean enabled)
    {
        this.loggingEnabled = enabled;
    }

    /**
     * Will set the state of playing for this camera.
     * @param playing specifies whether camera is playing or not.
     */
    public void setPlaying(boolean playing)
    {
        this.playing = playing;
        if (this.audioSink != null)
        {
            if(this.playing)
            {
                this.audioSink.start();
            }
            else
            {
                this.audioSink.stop();
            }
        }
    }

    public boolean isPlaying()
    {
        return this.playing;
    }

    /**
     * Starts the stream.
     */
    public abstract void start();

    /**
     * Stops the stream.
     */
    public abstract void stop();

    public abstract int getVideoWidth();

    public abstract int getVideoHeight();

}
