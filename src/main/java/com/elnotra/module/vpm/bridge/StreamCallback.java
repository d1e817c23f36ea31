package com.elnotra.module.vpm.bridge;

import com.normetro.network.Socket;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Properties;

/**
 * Interface for events to be sent from the service back to the app that started the session
 */
public interface StreamCallback {
	/** streaming general event messages and errors */
	public void onMessage(String message);
	/** streaming event carrying a stream url */
	public void onStreamUrl(String url);
	/** ready event */
	public void onReady();
	/** streaming packet received on a socket */
	public void onPacket(Socket sock, ByteBuffer buffer, InetSocketAddress addr);
	/** error message */
	public void onError(String message);
	/** on successful transaction setup call back with these streaming properties from the Bridge */
	public void onConfig(Properties props);
	/** video encoding used */
	public enum VideoCodec {
      /**
       * Codec values a stream can report. An enum nested in an interface is implicitly public and
       * static.
       */
      H264, MPEG
    };
}	// end interface
