package com.elnotra.module.vpm.bridge;

import com.normetro.core.ThreadListener;

import java.util.HashMap;

/**
 * Entity representing a single Stream
 * <br>BridgeControl functions as a wrapper for BridgeTransport
 *
 */
public class BridgeControl implements ThreadListener {
	private static final String TAG = "ICBridgeControl";
	private String movieId;				// session for current movie - an opaque id

	private final StreamCallback listener;
	private BridgeApplet applet;
	private String name = "";			// identify the stream
	private String version = "";

	private HashMap<String, String> params;

	private volatile BridgeTransport stream;
	private volatile com.normetro.core.Thread thread;
	/**
	 * Set true only after connect() returns in threadBegin. It is never reset afterwards.
	 */
	private boolean ready;				// has the media started? 
	private boolean started;
	private boolean stopped;
	private FwdProxyControl gate;

	private boolean debug = false;
	
	private boolean delayCallback;

	/**
	 * Encapsulation of a Bridge Stream and its attributes
	 * @param applet		BridgeApplet object
	 * @param listener		callback for stream events
	 * @param name			name or handle for the Stream (relative to a BridgeApplet)
	 * @param version		Version string of the AppletBridge
	 * @param params		map of all parameters for the stream object
	 */
	public BridgeControl(BridgeApplet applet, StreamCallback listener, String name, String version, HashMap<String, String> params) {
		this.applet = applet;
		this.listener = listener;
		this.name = name;
		this.version = version;
		this.params = params;

		thread = null;
		stream = null;
		ready = false;
		movieId = "";
		gate = null;
		started = false;
		stopped = false;
	}		// BridgeControl

	/**
	 * Stop the running stream and wait for its thread to end
	 */
	public void stop() {
		if (stopped)
			return;
		stopped = true;

		BridgeTransport s;
		synchronized (this) {
			s = stream;
			stream = null;
		}
		if (s != null) {
			s.stop();
		}
		com.normetro.core.Thread t = thread;
		if (t != null) {
			t.quit();
			while (thread != null) {
				try { Thread.sleep(100); } 
				catch (InterruptedException ex) {
				}
			}
			thread = null;
		}
	}	// stop()

	/**
	 * Must call setDelayCallback() before starting
	 * @param gate
	 */
	public void start(FwdProxyControl gate) {
		try {
			if (started)
				return;		// started
			this.gate = gate;
			if (thread == null) {
				// The worker thread calls threadBegin, which builds the transport and connects.
				thread = com.normetro.core.Thread.create(this,"Bridge");
				thread.start();		// thread will create transport
				started = true;
				stopped = false;
			}
		} catch (Exception ex) { 
			ex.printStackTrace();
		}	// catch
	}	// start

	/**
	 * Sets whether the stream delays its callback
	 */
	public void setDelayCallback(boolean delay) {
		delayCallback = delay;
	}

	/**
	 * Destroy the stream, only traces when debugging
	 */
		public void destroy() {
	}

	/**
	 * Media decoded must extract the rtsp URI from well formed decoded media data
	 * @return empty string if not ready so that blind grab wont abort
	 */
	public String getRtspURL() {
		// Returns "" before threadBegin has run or after the stream is stopped.
		if (stream == null)
			return "";
		return(stream.getPlayUrl());
	}

	public boolean isReady() {
		return(ready);
	}

	/**
	 * Requires a live transport. Before threadBegin or after stop, stream is null and this throws.
	 */
	public void stopStream() {
		movieId = "";					// clear if exist
		stream.stop();
	}

	///// Thread Hooks

	/**
	 * Thread hook called on threadStart
	 */
	@Override
	public void threadBegin(com.normetro.core.Thread thread) throws Exception {
		stream = new BridgeTransport(thread, listener, name, version, params);

		String server_ip = applet.getParameter("server_ip");
		String port = applet.getParameter("server_port");
		// A missing or empty server_port gives the scheme's default port (322 for rtsps, 554 for
		// rtsp). A non-numeric value throws, which leaves ready false so waiters time out.
		int p = String.valueOf(applet.getParameter("url")).startsWith("rtsps") ? 322 : 554;
		if (port != null && !port.isEmpty())
			p = Integer.parseInt(port);
		String pstUse = applet.getParameter("use_get");
		boolean pst = false;
		if (pstUse != null)
			pst = Boolean.parseBoolean(pstUse);
		stream.start(applet.getParameter("url"), 
				 server_ip, p, applet.getParameter("auth_user"), applet.getParameter("auth_password"), 
				 pst, delayCallback, gate, applet.getParameter("osxsafari"), applet.getParameter("video_token"));
		movieId = applet.getParameter("movid");
		if (movieId == null)
			movieId = "";
		// Any exception from connect skips this line, so ready stays false.
		ready = true;
	}	

	/**
	 * Thread hook called on threadEnd
	 */
	@Override
	public void threadEnd(com.normetro.core.Thread thread) {
		BridgeTransport s;
		synchronized (this) {
			s = stream;
			stream = null;
		}
		if (s != null) {
			s.stop();
		}
		// Clearing thread is what releases the wait loop in stop().
		this.thread = null;
	}	// end threadEnd()

	/**
	 * Thread hook called on threadQuit
	 */
	@Override
	public boolean threadQuit(com.normetro.core.Thread thread) {
		// Always allows the thread to quit.
		return(true);
	}	// end threadQuit()

}	// end class BridgeControl
