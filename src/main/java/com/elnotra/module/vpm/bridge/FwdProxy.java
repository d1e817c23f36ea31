package com.elnotra.module.vpm.bridge;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Transient thread object forwarding data between a local socket and a remote server
 *
 */
public class FwdProxy implements Runnable {

    /**
     * One thread serves one accepted local socket in both directions. The remote side opens on the
     * first local bytes. registry.onError is called whenever the thread ends, whatever the cause.
     */
    private static final String TAG = "FwdProxy";
    private Thread thread;
	private ProxyControl registry;				// handle individual client
	private String id;
	private Socket localSocket = null;
	private Socket remoteSocket;
	private String remoteHost;
	private int remotePort;
	private volatile boolean stopRequested;
	private Proxy proxy = null;

	final int BUFFER_SIZE = 8*1024;
	final int SOCKET_BUFFER_SIZE = 32*1024;
	private volatile boolean running;
	private boolean debug = false;
	private int retryCount = 0;
	private long txToLocal;
	private long txToRemote;

	public FwdProxy(ProxyControl registry, String id, Socket localSocket, String rhost, int rport, Proxy proxy) {
		this.registry = registry;
		this.id = id;
		this.localSocket = localSocket;
		this.remoteHost = rhost;
		this.remotePort = rport;
		this.proxy = proxy;
        stopRequested = false;
        running = false;
        thread = null;
        remoteSocket = null;
        txToLocal = 0;
        txToRemote = 0;
    }	// 
    
	/**
	 * Start the thread
	 */
    public void start() {
    	try {
    		if (thread == null) {
    			stopRequested = false;
    			thread = new Thread(this, "FwdProxy"+id);
    			thread.start();
    		}
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
    }	// 

	/**
	 * Stop the thread
	 */
    public void stop() {
        stopRequested = true;
        if (thread != null) {
          while (running) {		// wait till the thread stops running
          	try { Thread.sleep(100); }
          	catch (InterruptedException ex) {
          	}
          }	// while
          thread = null;
        }
    }	// 	
    
    /**
     * @return the id of this forwarder
     */
    public String getId() {
    	return id;
    }

    private boolean localClosed(BufferedInputStream in) throws IOException {
    	if (in.available() > 0) return false;
    	int oldTimeout = localSocket.getSoTimeout();
    	localSocket.setSoTimeout(1);
    	in.mark(1);
    	try {
    		if (in.read() == -1) return true;
    		in.reset();
    	} catch (SocketTimeoutException ex) {
    	} finally {
    		localSocket.setSoTimeout(oldTimeout);
    	}
    	return false;
    }

	/**
	 * Are we Streaming?
	 * @return true if the forwarding thread is working
	 */
    public boolean isRunning() {
    	return running;
    }

	/**
	 * Forwarding Threaded event to service the socket bridge
	 */
    @Override
    public void run() {
    	// isRunning() stays false until the thread has actually entered run().
    	running = true;
        try {
    		BufferedInputStream local_inStream = null;
    		byte[] local_reqBuf = new byte[BUFFER_SIZE];
    		int local_bytesRead;
    		BufferedOutputStream local_outStream;

    		BufferedInputStream remote_preReadInputStream = null;		// add attribute
    		BufferedInputStream remote_inStream = null;
    		BufferedOutputStream remote_outStream = null;
    		final byte[] remote_buf = new byte[BUFFER_SIZE];
    		int remote_bytesRead = 0;
    		int remote_bytesReadTimeoutCount = 0;

    		local_inStream = new BufferedInputStream(localSocket.getInputStream(), BUFFER_SIZE);
    		local_outStream = new BufferedOutputStream(localSocket.getOutputStream(), BUFFER_SIZE);
        	while (!stopRequested) {
				local_bytesRead = 0;
				remote_bytesRead = 0;

				///////////////// Local->Remote
				remote_preReadInputStream = remote_inStream;
				try {
					// available() keeps the local read from blocking, so one loop can service both
					// directions.
					int avail = local_inStream.available();
					if (avail > 0) {
						local_bytesRead = local_inStream.read(local_reqBuf, 0, Math.min(avail, BUFFER_SIZE));
						if (local_bytesRead > 0) {
							// If the remote side is not connected yet, open it on the first local data
							if(remoteSocket == null)
							{
								InetSocketAddress sock = (InetSocketAddress) localSocket.getRemoteSocketAddress();
								int localport = sock.getPort();
								// The remote address is chosen by the client's port. A client
								// connecting from port 51234 gets the address registered for
								// 51234, replacing the constructor's host and port.
								InetSocketAddress remoteSockAddr = registry.getServerAddress(localport);
								if (remoteSockAddr == null)
								{
									throw new Exception("Unable to find registered RemoteServerAddr");
								}
								remoteHost = remoteSockAddr.getHostName();
								remotePort = remoteSockAddr.getPort();
								// The remote side is reached through the proxy, when one is given.
								Socket tunnel = new Socket(proxy != null ? proxy : Proxy.NO_PROXY);
								tunnel.connect(new InetSocketAddress(remoteHost, remotePort));
								// Only port 443 gets a TLS socket. Every other port uses plain
								// TCP.
								if(remotePort == 443){
									SSLSocket sslSocket = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(tunnel, remoteHost, remotePort, true);
									SSLParameters sslParams = sslSocket.getSSLParameters();
									sslParams.setEndpointIdentificationAlgorithm("HTTPS");
									sslSocket.setSSLParameters(sslParams);
									remoteSocket = sslSocket;
									remoteSocket.setReceiveBufferSize(SOCKET_BUFFER_SIZE);
								} else{
									remoteSocket = tunnel;
									remoteSocket.setReceiveBufferSize(SOCKET_BUFFER_SIZE);
								}
								// A timeout in the remote-to-local section below ends the loop.
								remoteSocket.setSoTimeout(10000);		// 10 sec read/accept timeout
								remote_inStream = remote_preReadInputStream = new BufferedInputStream(remoteSocket.getInputStream(), 16*1024);
								remote_outStream = new BufferedOutputStream(remoteSocket.getOutputStream(), 16*1024);
							
							}	// connection creation
							remote_outStream.write(local_reqBuf, 0, local_bytesRead);
							if (debug) { new StringBuilder("Sent to remote: ").append(new String(local_reqBuf, 0, local_bytesRead)); }
							remote_outStream.flush();
						}
						txToRemote += local_bytesRead;
					}
				} catch (SocketTimeoutException ex) {
					remote_inStream = remote_preReadInputStream;
				}
					
				/////////////// Remote->Local
				boolean pool_timeout = false;
				local_bytesRead = 0;
				// A final copy lets the helper thread capture it. It is null until the remote side
				// opens, so a forced read then fails at once and counts as a retry.
				final InputStream remote_readStream = remote_inStream;
				try {
					if (remote_inStream != null) {
						remote_bytesRead = remote_inStream.available();
					}
					if (remote_bytesRead > 0 && !stopRequested) {
						remote_bytesReadTimeoutCount = 0;		// reset if data
						int minBytes = Math.min(remote_bytesRead, BUFFER_SIZE);
						local_bytesRead = remote_inStream.read(remote_buf, 0, minBytes);
						if (local_bytesRead > 0) {
							local_outStream.write(remote_buf, 0, local_bytesRead);
							local_outStream.flush();
							if (debug) { new StringBuilder("Sent to local: data ").append(stopRequested); }
						}
						txToLocal += local_bytesRead;
					} else {
						/*
						 * Nothing available from the remote: pause a few times,
						 * then force a blocking read so the data flow does not stall
						 */
						if (!stopRequested) {
							// Allows three idle passes of 100 ms each before falling back to a
							// forced read.
							if (remote_bytesReadTimeoutCount < 3) {
								remote_bytesReadTimeoutCount++;
								if (debug) { new StringBuilder("No data response. Sleeping for a second. ").append(stopRequested); }
								Thread.sleep(100);
							} else {
								if (debug) { new StringBuilder("Force read mode ").append(stopRequested); }
								// The helper waits for the first byte, then reads byte by byte while
								// more is available, until BUFFER_SIZE bytes, end of stream, a stop
								// request, or an exception such as the 10 s
								// timeout. Its exceptions are swallowed, so bytes read before a
								// timeout are still forwarded.
								final Object lock = new Object();
								final int received[] = { 0 };
								final boolean done[] = { false };
								new Thread() {		// wrapper
									@Override
									public void run() {
										try {
											try {
												while (!stopRequested && received[0] < BUFFER_SIZE
														&& (received[0] == 0 || remote_readStream.available() > 0)) {
													int b = remote_readStream.read();
													if (b != -1)
														remote_buf[received[0]++] = (byte)b;
													else
														break;
												}
											} finally {
												synchronized (lock) {
													if (debug) { new StringBuilder("Releasing read thread after ").append(received[0]); }
													done[0] = true;
													lock.notify();
												}
											}
										} catch (Exception ex) {
											if (debug) ex.printStackTrace();
										}
									}	// run()
								}.start();		// start wrapped instance
								// The loop guards against spurious wakeups. done is written under
								// the same lock.
								synchronized(lock) {
									while (!done[0])
										lock.wait();
								}
								if (received[0] > 0 && !stopRequested) {
									local_outStream.write(remote_buf, 0, received[0]);
									local_outStream.flush();
									remote_bytesReadTimeoutCount = 0;		// reset
									retryCount = 0;		// reset
								} else {	// no more data, give up after too many tries
									// retryCount is a field that counts consecutive empty forced
									// reads. The 51st throws and ends the forwarder.
									retryCount++;
									if (retryCount > 50) { // 50 tries
										throw new Exception("No more data from stream.");
									}
								}
							}
						}	// if not stop requested
					}		// no avail in the data stream
				} catch (SocketTimeoutException ex) {
					pool_timeout = true;
				}
	        	if (pool_timeout) {
	        		stopRequested = true;
	        	}
				// cleanup
				if (remoteSocket != null) {
					// isConnected() reports whether the socket was ever connected, not whether the
					// peer is still there.
					if (!localSocket.isConnected() || !remoteSocket.isConnected() || localClosed(local_inStream)) {		// connection failure 
						try { 
							localSocket.close(); 
							localSocket = null; 
						} catch (IOException ex) { ex.printStackTrace(); }	
						try { 
							remoteSocket.close(); 
							remoteSocket = null; 
						} catch (IOException ex) { ex.printStackTrace(); }	
					}
				}	// if !null
        	}	// while running

        } catch (Exception ex) {
        } finally {
            // Always closes both sockets, clears running and reports the byte counts, for example
            // "Tx2RemoteCount=512 Tx2LocalCount=2048".
            try {
            	try {
            		if (remoteSocket != null) {
            			remoteSocket.close();
            			remoteSocket = null;
            		}
            	} catch (Exception ex) { }
        		if (localSocket != null) {
	              localSocket.close(); 
	              localSocket = null;
        		}
            } catch (Exception ex) {
            }

            running = false;
            registry.onError("FwdProxy thread ended Tx2RemoteCount="+txToRemote+" Tx2LocalCount="+txToLocal, id);
        }
    }	// 	
	
} 	// end class
