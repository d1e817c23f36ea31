package com.elnotra.module.vpm.audio;

import android.content.Context;

import com.elnotra.module.vpm.utils.VideoPlayerInterfaces;

/**
 * Creates objects needed to connect to the device
 */
public class TransportFactory {

	public enum Mode {
		SECURE,
		DIRECT
	}

	private static final int DEFAULT_PORT = 80;

	/**
	 * DIRECT connects to prefix as the host on port 80 with the user's credentials and ignores the
	 * token and listeners. SECURE and any other mode use AudioBridge.
	 */
	public static Transport create(Context context, Mode mode, String prefix, String user, String password, String token, int timeout, VideoPlayerInterfaces.AudioStatusListener statusListener, VideoPlayerInterfaces.AudioErrorListener errorListener) {
		switch (mode) {
		case DIRECT:
			return new SocketTransport(prefix, DEFAULT_PORT, timeout, user, password);

		case SECURE:
		default:
			return new AudioBridge(context, prefix, user, password, token, timeout, statusListener, errorListener);
		}
	}

}
