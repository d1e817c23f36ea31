/*
 * Runs a loopback listener that accepts local client connections and hands each to its own
 * FwdProxy session, passing itself as the session's callback for credentials, authentication state
 * and error reports. start launches run on a background thread; run binds the first free port from
 * basePort upward, loads stored credentials from the cookie store, then accepts connections until
 * stop is requested, giving each session a numeric string id. Sessions that report errors through
 * onError are stopped and dropped from the clients map. clientPorts maps a local client port to
 * the server address returned by getServerAddress, and stop waits for run to finish before
 * clearing it.
 */
package com.elnotra.module.vpm.bridge;

import android.util.SparseArray;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public class FwdProxyControl implements ProxyControl, Runnable {
    private static final String LOG_TAG = "FwdProxyControl";
    /**
     * bindAddress and bufferSize are passed unchanged to every session; the constructor sets them
     * to null and 0 and nothing here changes them.
     */
    private String bindAddress;
    private int bufferSize;
    /**
     * Guards state, username and password in the getters and setters below.
     */
    private ReentrantLock lock;
    private AuthState state = AuthState.UNAUTH;
    private ServerSocket serverSocket;
    private Thread thread;
    /**
     * volatile because run sets it while stop and waitForStart poll it from other threads.
     */
    private volatile boolean running = false;
    private final AtomicBoolean stopRequested = new AtomicBoolean(false);
    private boolean debug = false;
    /**
     * Live sessions keyed by id string; updates synchronize on the map because run, onError and
     * stop change it from different threads.
     */
    private HashMap<String, FwdProxy> clients = new HashMap<>();
    private Proxy proxy;;
    private String username;
    private String password;
    private String appletCookie;
    private BridgeApplet cookieStore;
    /**
     * Keyed by local client port, filled by registerClientPort.
     */
    private SparseArray<InetSocketAddress> clientPorts = new SparseArray<>();
    private int basePort;

    /**
     * Nothing is bound or started here; start launches the listener and waitForStart gives it time
     * to bind.
     */
    public FwdProxyControl(BridgeApplet cookieStore, int basePort, Proxy proxy) {
        this.cookieStore = cookieStore;
        this.basePort = basePort;
        this.proxy = proxy;

        this.bindAddress = null;
        this.bufferSize = 0;
        this.thread = null;
        this.running = false;
        this.stopRequested.set(false);
        this.serverSocket = null;
        lock = new java.util.concurrent.locks.ReentrantLock();

        state = AuthState.UNAUTH;
        appletCookie = null;
    }

    @Override
    public InetSocketAddress getServerAddress(int clientPort) {
        // Null for a port that was never registered.
        return clientPorts.get(clientPort);
    }

    /**
     * At most one listener thread per instance; stop resets thread so start can launch again
     * afterwards.
     */
    public void start() {
        try {
            if (thread == null) {
                thread = new Thread(this, "FwdProxyControl");
                thread.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (debug)
                new StringBuilder("FwdProxyControl.start: ").append(e);
        }
    }

    /**
     * Building the InetSocketAddress resolves the host name on the caller's thread; a name that
     * cannot be resolved gives an unresolved address rather than an exception. Registering the
     * same port again replaces the earlier server.
     */
    public void registerClientPort(int clientPort, String serverHost, int serverPort) {
        InetSocketAddress serverAddress = new InetSocketAddress(serverHost, serverPort);

        if (debug)
            new StringBuilder("FwdProxyControl.registerClientPort client port=").append(clientPort)
                    .append(" server=").append(serverAddress.getHostName()).append(":").append(serverAddress.getPort());

        clientPorts.put(clientPort,  serverAddress);
    }

    @Override
    public void setState(AuthState authState) {
        lock.lock();
        this.state = authState;
        lock.unlock();
    }

    @Override
    public void onError(String errorMessage, String sessionId) {
        if (debug)
            new StringBuilder("FwdProxyControl.FwdProxyErrCallback id=").append(sessionId).append(" err=").append(errorMessage);

        // The session is looked up under the map lock but stopped outside it; an unknown id leaves
        // client null, and the resulting exception is swallowed with the map unchanged.
        try {
            FwdProxy client;
            synchronized (clients) {
                client = clients.get(sessionId);
            }
            client.stop();

            synchronized (clients) {
                clients.remove(sessionId);
            }

        } catch (Exception e) {
            if (debug)
                new StringBuilder("FwdProxyControl.FwdProxyErrCallback id=").append(sessionId).append(" Unable to remove object. caught=");
        }
    }

    @Override
    public void onStatus(String proxyUser, String proxyPwd, boolean authenticated) {
        // Credentials are replaced whatever the authenticated flag says.
        lock.lock();
        username = proxyUser;
        password = proxyPwd;
        lock.unlock();

        if (authenticated) {
            try {
                String userPassword = "";
                if (username != null && password != null) {
                    userPassword = username + ":" + password;
                }
            } catch (Exception e) {
                if (debug)
                    new StringBuilder("BridgeControl.StatusCallback: Cannot invoke [").append("storeAppletCookie").append("] JavaScript: ").append(e);
            }
        }
    }

    /**
     * Closing the listener makes a blocked accept throw at once instead of waiting out the 120 s
     * timeout, so run reaches its cleanup; sessions stopped and cleared here leave run's cleanup
     * an empty map.
     */
    public void stop() {
        stopRequested.set(true);
        try {
            if (serverSocket != null)
                serverSocket.close();

            synchronized (clients) {
                for (FwdProxy proxy : clients.values()) {
                    proxy.stop();
                }
                clients.clear();
            }

        } catch (Exception e) {
            if (debug)
                new StringBuilder("Could not stop.").append(e.getMessage());
            e.printStackTrace();
        }

        // Polls every 100 ms with no upper bound; an interrupt is only logged and the wait
        // continues.
        if (thread != null){
            // wait until the thread is complete before returning
            while (running == true){
                try {
                    Thread.sleep(100);
                }
                catch (InterruptedException e){
                    if (debug)
                        new StringBuilder("FwdProxyControl.stop: ").append(e);
                }
            }

            thread = null;

            // Cleared only when a listener thread had been started.
            clientPorts.clear();
        }
    }

    @Override
    public String getUsername() {
        lock.lock();
        String username = this.username;
        lock.unlock();
        return username;
    }

    @Override
    public String getPassword() {
        lock.lock();
        String password = this.password;
        lock.unlock();
        return password;
    }

    @Override
    public AuthState getState() {
        lock.lock();
        AuthState state = this.state;
        lock.unlock();
        return state;
    }

    public String getLocalHost() {
        // serverSocket is null until run has bound it, so this and getLocalPort need the listener
        // running.
        return serverSocket.getInetAddress().getHostAddress();
    }

    public int getLocalPort() {
        return serverSocket.getLocalPort();
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Polls every 100 ms and gives up after about one second without reporting a timeout; if
     * binding failed, running stays false and callers learn that from isRunning.
     */
    public void waitForStart() {
        long start = new Date().getTime();

        while (running == false){
            try {
                Thread.sleep(100);
            }
            catch (Exception e){}

            long now = new Date().getTime();

            if (now - start > 1000)
                break;
        }

        long finished = new Date().getTime();
    }

    @Override
    public void run() {
        try {
            final int RETRIES = 20;
            int retry = 0;
            boolean bound = false;

            // Tries basePort through basePort + 19 on loopback only; for basePort 8000 with 8000
            // and 8001 taken, the listener ends up on 8002.
            while (retry < RETRIES) {
                try {
                    int port = basePort + retry;
                    // Backlog 0 selects the implementation default.
                    serverSocket = new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
                    bound = true;
                    break;
                } catch (IOException e) {
                    retry++;
                }
            }

            if (bound == false) {
                if (debug)
                    new StringBuilder("FwdProxyControl.run() error. Failed to open listen port. starting port=").append(basePort);
                running = false;
                return;
            }

            running = true;

            if (debug)
                new StringBuilder("FwdProxyControl.run(). Listen on ")
                        .append(serverSocket.getInetAddress().getHostAddress()).append(":").append(serverSocket.getLocalPort())
                        .append(" rxBufferSize=").append(serverSocket.getReceiveBufferSize());

            // Read the username and password from the cookie store
            appletCookie = cookieStore.getParameter("appletCookie");
            if (appletCookie != null) {
                // Splits at the first colon, so "user:pa:ss" gives user "user" and password
                // "pa:ss"; a value with no colon or starting with one is ignored.
                int idx = appletCookie.indexOf(":");
                if (idx > 0) {
                    username = appletCookie.substring(0, idx);
                    password = appletCookie.substring(idx + 1);
                } else {
                    if (debug)
                        new StringBuilder("FwdProxyControl INVALD stored proxy credential=").append(appletCookie);
                }
            }

            // accept wakes every 120 s to recheck stopRequested even when no client connects.
            serverSocket.setSoTimeout(120000);
            serverSocket.setReuseAddress(true);

            // Ids count up from 0 within a run and are not reused, so a late onError for an old id
            // cannot remove a newer session.
            int id = 0;

            while (stopRequested.get() == false) {
                try {
                    Socket socket = serverSocket.accept();

                    // spawn a new thread to manage this session
                    new StringBuilder("FwdProxyControl.spawning new FwdProxy thread. id=").append(id)
                            .append("  #threads active=").append(clients.size());

                    FwdProxy client = new FwdProxy(this,
                            Integer.valueOf(id).toString(),
                            socket,
                            bindAddress,
                            bufferSize,
                            proxy
                    );

                    synchronized (clients) {
                        // Registered before start so an onError raised as soon as the session runs
                        // can find it.
                        clients.put(Integer.valueOf(id).toString(), client);
                    }
                    client.start();
                    id++;

                } catch (SocketTimeoutException e) {
                }
            }
        } catch (Exception e) {
            // Reached on any other failure, including the exception accept throws when stop closes
            // the listener.
            if (debug)
                new StringBuilder("FwdProxyControl.run caught: ").append(e);
        }

        try {
            if (serverSocket != null)
                serverSocket.close();

            synchronized (clients) {
                for (FwdProxy proxy : clients.values()) {
                    proxy.stop();
                }
                clients.clear();
            }

        } catch (Exception e) {
        }

        // Cleared last, so stop's wait ends only after the listener is closed and sessions are
        // stopped.
        running = false;
    }
}
