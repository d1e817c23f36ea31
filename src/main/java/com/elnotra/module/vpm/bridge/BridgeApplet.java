package com.elnotra.module.vpm.bridge;

import android.util.Log;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Engine that uses {@link BridgeControl}, {@link BridgeTransport}, and {@link FwdProxyControl}
 * to create a controllable thread bridge
 *
 */
public class BridgeApplet
{
    /**
     * Streams are created in init() and started in start(). Multi-stream controls are put in the
     * streams map under their "streamN" keys in init(); the single-stream primary key in start().
     */
    private static final String TAG = "BridgeApplet";
	private static final long ID_SEED = 1;
	private static final int MAX_STREAMS = 10;
	private static final int VNC_PORT = 5900;
	private static final String VERSION = "1.0.1";
	
	private static final int START_TIMEOUT_MS = 3000;			// default Wait for stream thread to be ready
	private final HashMap<String, String> parameters = new HashMap<String, String>();

	private StreamCallback listener;				// optional listener for media events
	private int numStreams = 0;							// number of streams for this applet
	private int pendingCount = 0;
	private String primaryKey = null;					// if (numStreams == 0) then this is key id for map & param
	private boolean singleStream = false;				// if (numStreams == 0) true,  else false

	private HashMap<String, BridgeControl> streams = new HashMap<String, BridgeControl>();
	private ArrayList<BridgeControl> streamList = new ArrayList<BridgeControl>();

    private FwdProxyControl gate = null;				// proxy control to hookup
	private HashMap<String, String> extraParams;

	private boolean debug = false;

	/**
	 * Path parameters are copied into this object's own map. splitterParms is kept as given and
	 * handed to every BridgeControl.
	 */
	public BridgeApplet(StreamCallback listener, HashMap<String, String> pathParms, HashMap<String, String> splitterParms) {
		this.listener = listener;
		parameters.putAll(pathParms);
		this.extraParams = splitterParms;
	}

	/**
	 * Busy-waits until the stream registered under the key is ready
	 * @param key		stream key
	 * @param timeout	timeout in ms
	 * @return true if the stream became ready before the timeout
	 */
	private boolean waitForStream(String key, int timeout) {
		// This loop spins without sleeping. It polls the map until the control reports ready, and
		// returns false once more than timeout ms have passed.
		boolean ready = false;
		Date start = new Date();
		while (!ready) {
			Date now = new Date();
			long duration = now.getTime() - start.getTime();
			if (duration > timeout)
				return false;		// we timeout,  fail
			BridgeControl bc = streams.get(key);
			if (bc != null && bc.isReady())
				ready = true;
		}	// while !ready

		return true;
	}	// end waitForStream()

	/**
	 * Any exception from building the URI or from select() is printed and never propagated.
	 */
	private void logProxies() {
		try 
		{ 
		    if (ProxySelector.getDefault() != null) // If there are proxies .. 
		    { 
		       String protocol = "https"; 
		       URI uri = new URI( protocol+"://www.vendor.example" ); 
		       List<Proxy> proxies = ProxySelector.getDefault().select( uri ); 
		       
		       for( Proxy p : proxies ) { 
		    	   if (debug) { new StringBuilder("Internet proxy type : ").append(p.type()); }
		    	   InetSocketAddress sock = (InetSocketAddress)p.address(); 
		    	   // A DIRECT entry has no address, so it yields null here.
		    	   if (sock == null) {
		    		   // no proxy server set for this entry
		    	   }
		    	   else if (debug) {
		    		   new StringBuilder("Internet Found proxy : ").append(sock.getHostName()).append(":").append(sock.getPort());
		    	   }
		       }  
		    }
		 } 
		catch( Exception ex )
		{ 
			ex.printStackTrace();
		}
	}

	/**
	 * Returns null, not the empty string, when the key is absent.
	 */
	public String getParameter(String key) {
		String val = "";
		val = parameters.get(key);
		if (debug) {
			Log.e(TAG, "BridgeApplet" + "#getParameter " + key + " :: " + val);
		}
		return val;
	}

	/**
	 * init() must be called before attempting start or stop
	 * @return true if all init elements created ok
	 */
	public boolean init() {

		primaryKey = null;
		singleStream = false;
		numStreams = 0;
		pendingCount = 0;

		streams.clear();
		streamList.clear();

		gate = null;

		String numDelay = getParameter("numdelaystreams");
		if(numDelay != null) {
			numStreams = Integer.parseInt(numDelay);
		}

		if (numStreams == 0) {		// single stream uses a generated primary key
			// create a new primary key for placement in stream map
			primaryKey = Integer.toHexString(Double.valueOf(Math.random() * Integer.MAX_VALUE).intValue() & 0x00FFFF);	// use short key
			boolean delay = false;
			String delaytxt = getParameter("delay_start");
			if (delaytxt != null)
				delay = Boolean.parseBoolean(delaytxt);
			singleStream = true;
			if (streamList.size() != 0) {
				Log.e("BridgeApplet", "BridgeApplet.init() attempting to create multiple streams, early return");
				return false;
			}
			BridgeControl ctrl = new BridgeControl(this, listener, primaryKey, VERSION, extraParams);
			streamList.add(ctrl);
			ctrl.setDelayCallback(delay);
		}	// single stream delay
		else if (numStreams <= MAX_STREAMS) {		// standard delay start form
			// Keys are 1-based, "stream1" to "streamN", and each stream delays its callback.
			for (int vport = 0; vport < numStreams; vport++) {
				int port = vport+1;		// access the vport instance 
				String lookUpKey = "stream"+port;
				BridgeControl ctrl = new BridgeControl(this, listener, lookUpKey, VERSION, extraParams);
				streamList.add(ctrl);
				streams.put(lookUpKey, ctrl);
				ctrl.setDelayCallback(true);
			}
		}
		return true;
	}	// init()

	/**
	 * Returns "" for a null key, on a timeout, or on any exception.
	 */
	public String getRtspURL(String key) {
		String rtspURL = "";
		try {
			if (key == null) {
				throw new Exception("null appName");
			}
			BridgeControl ctrl = streams.get(key);
			if (ctrl != null && ctrl.isReady()) {
				rtspURL =  ctrl.getRtspURL();
				return rtspURL;
			} else {
				// Blocks the caller for up to START_TIMEOUT_MS while the stream's thread connects.
				boolean ready = waitForStream(key, START_TIMEOUT_MS*1);
				if (!ready)
					return("");				// error
				ctrl = streams.get(key);
				rtspURL =  ctrl.getRtspURL();
			}	// if not ready
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return rtspURL;
	}	// end getRtspURL()



	/**
	 * Initializes and starts all streams, waiting briefly for the gate if one is set
	 */
	public void start() {
		if (!init())
			return;
		// Polls every 100 ms. If the gate is not running after about 1 s, the method returns
		// before any stream starts.
		if (gate != null) {
			gate.start();
			Date start = new Date();		// elapsed time for ms timeout
			while (!gate.isRunning()) {
				Date now = new Date();
				long duration = now.getTime() - start.getTime();
				if (duration > 1000)
					return;		// we timeout,  fail
				try { 
					Thread.sleep(100);  
				} catch (Exception ex) { }
			}
		}	// if gate != null
		for (BridgeControl ctrl : streamList) {
			ctrl.start(gate);		// pass us the control mechanism
		}
		// The primary stream becomes visible to getRtspURL only from this point. Earlier lookups
		// wait until the timeout.
		if (singleStream && primaryKey != null && streamList.size() > 0)
			streams.put(primaryKey, streamList.get(0));
	}	// start()

	/**
	 * The gate is stopped first. Each ctrl.stop() then blocks until that stream's thread has
	 * ended.
	 */
	public void stop() {
		if (gate != null) {
			gate.stop();
			gate = null;
		}
		for (BridgeControl ctrl : streamList)
			ctrl.stop();
	}	// stop()

	/**
	 * An unknown name is ignored. A null name is caught and printed.
	 */
	public synchronized void stopStream(String appName) {
		try {
			if (appName == null) {
				throw new Exception("null appName");
			}
			BridgeControl ctrl = streams.get(appName);
			if (ctrl == null) {
				return;
			}
			ctrl.stopStream();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}	// stopStream(appName)

	public void destroy() {
		// BridgeControl.destroy only traces, so stream threads are ended by stop(), not here.
		for (BridgeControl ctrl : streamList)
			ctrl.destroy();		// kill all streams
		primaryKey = null;
		singleStream = false;
		numStreams = 0;
		pendingCount = 0;
		streams.clear();
		streamList.clear();
	}

	/**
	 * primaryKey is null in multi-stream mode, so this returns "".
	 */
	public String getPrimaryRtspURL() {
		String url = "";
		url = getRtspURL(primaryKey);
		return url;
	}

	public String getVersion() {
		return VERSION;
	}
}	// end class
