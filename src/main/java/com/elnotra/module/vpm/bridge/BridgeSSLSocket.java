/*
 * Provides a TLS client socket behind the generic socket interface by wrapping a blocking java.net
 * socket from a shared SSLSocketFactory and pumping received bytes to a listener from a dedicated
 * reader thread. init must succeed once before any connect, since it builds that factory from a
 * BKS trust store loaded from a raw resource. connect tears down any previous reader and socket,
 * opens and verifies the new connection, starts run on a new thread and posts connectEvent through
 * the owner thread's invokeAsync. run appends each read to rxBuffer, hands the flipped buffer to
 * readEvent, then compacts, and when the loop ends posts disconnectEvent, which the
 * disconnectNotified flag limits to one per connection.
 */
package com.elnotra.module.vpm.bridge;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.elnotra.module.vpm.R;
import com.elnotra.module.vpm.VideoPlayerModule;
import com.normetro.network.Socket;
import com.normetro.network.SocketListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class BridgeSSLSocket implements Socket, Runnable {

    private final static String TAG = "BridgeSSLSocket";

    /**
     * Shared by all instances; when set, joinReader logs an interrupted join.
     */
    static boolean debugLog;

    /**
     * rxBufferSize is both the socket's receive-buffer hint and the capacity of the rxBuffer
     * allocated in connect.
     */
    private int rxBufferSize;
    private int txBufferSize;
    private int rxAppBufferSize;
    private int txAppBufferSize;

    private static final int DEFAULT_TX_APP_SIZE =  65536;
    /**
     * run always reads in chunks of this size, whatever rxAppBufferSize holds.
     */
    private static final int DEFAULT_RX_APP_SIZE =  16384;
    private static final int DEFAULT_TX_SIZE = 131072;
    private static final int DEFAULT_RX_SIZE = 131072;

    private long createTime;
    /**
     * Owner thread that receives connectEvent and disconnectEvent through invokeAsync, whereas
     * readEvent is called directly on the reader thread.
     */
    private com.normetro.core.Thread thread;
    private SocketListener listener;
    /**
     * Holds received bytes between reads; run leaves it in write mode after compact, so bytes the
     * listener did not consume stay at the front.
     */
    private ByteBuffer rxBuffer;
    private ByteBuffer txBuffer;
    private InetSocketAddress remoteAddress;
    /**
     * Applied in connect before bind, so changing it only affects the next connect.
     */
    private boolean reuseAddress;
    /**
     * Only true turns TCP_NODELAY on; false leaves the platform default.
     */
    private boolean tcpNoDelay = false;

    /**
     * Leaves the instance closed with no socket; nothing is opened until connect, and size setters
     * called before then take effect there.
     */
    public BridgeSSLSocket(com.normetro.core.Thread thread, SocketListener listener) {
        this.thread = thread;
        this.listener = listener;
        this.rxBuffer = null;
        this.txBuffer = null;
        this.txBufferSize = DEFAULT_TX_SIZE;
        this.rxBufferSize = DEFAULT_RX_SIZE;
        this.rxAppBufferSize = DEFAULT_RX_APP_SIZE;
        this.txAppBufferSize = DEFAULT_TX_APP_SIZE;
        this.reuseAddress = false;

        this.createTime = System.currentTimeMillis();

        socket = null;
        readerThread = null;
        closed = true;
        disconnectNotified = false;
        input = null;
        output = null;
    }

    public BridgeSSLSocket(com.normetro.core.Thread thread, SocketListener listener, boolean tcpNoDelay) {
        this(thread, listener);
        this.tcpNoDelay = tcpNoDelay;
    }

    /**
     * Set once by init and shared by every instance; stays null if the trust store failed to load,
     * and connect then throws AssertionError.
     */
    static SSLSocketFactory sslSocketFactory;

    java.net.Socket socket = null;
    Thread readerThread = null;
    /**
     * volatile because the reader thread polls it while connect, disconnect and joinReader set it
     * from other threads.
     */
    volatile boolean closed = true;
    /**
     * Reset in connect so each connection can post exactly one disconnectEvent.
     */
    boolean disconnectNotified = false;
    /**
     * Bytes written since the last connect; reset there and advanced by send.
     */
    long bytesSent = 0;

    InputStream input = null;
    OutputStream output = null;

    /**
     * A failed build leaves the factory null, so a later call tries again.
     */
    public static void init(@NonNull Context context) {
        if (sslSocketFactory == null) {
            sslSocketFactory = createSslSocketFactory(context);
        }
    }

    /**
     * synchronized so the reader thread's exit and an explicit disconnect cannot both post an
     * event; the flag is set before the call, so an invokeAsync failure is only logged and not
     * retried.
     */
    private synchronized void notifyDisconnected(IOException e) {
        if (disconnectNotified) {
            return;
        }
        disconnectNotified = true;
        try {
            // The method name plus these parameter types and the matching argument array describe
            // the listener callback disconnectEvent(Socket, IOException).
            Class[] callBackArgsType = new Class[2];
            callBackArgsType[0] = Socket.class;
            callBackArgsType[1] = IOException.class;

            Object[] callbackArgs = new Object[2];
            callbackArgs[0] = this;
            callbackArgs[1] = e;

            thread.invokeAsync(this.listener, "disconnectEvent", callBackArgsType, callbackArgs);
        } catch (IOException err) {
            Log.e(TAG, "notifyDisconnected caught " + err, err);
        }
    }

    /**
     * Builds a TLS context whose trust managers come only from the loaded key store, so server
     * certificates must chain to one of its entries; no client key managers are supplied. Any
     * failure is logged and yields null.
     */
    private static SSLSocketFactory createSslSocketFactory(@NonNull Context context) {
        try {
            KeyStore trustedStore = KeyStore.getInstance("BKS");
            // A module-configured resource id takes precedence; -1 means none is configured and
            // the bundled cacerts resource is used.
            InputStream in = context.getResources().openRawResource( VideoPlayerModule.getCertificateResId() != -1 ? VideoPlayerModule.getCertificateResId() : R.raw.cacerts);
            try {
                String passWord = VideoPlayerModule.getCertificatePwd() != null ? VideoPlayerModule.getCertificatePwd() : "KEYSTORE_PASSWORD_PLACEHOLDER";
                trustedStore.load(in, passWord.toCharArray());
            } finally {
                // Closed in finally so the resource stream is released even when load throws.
                in.close();
            }

            String defaultTrustManagerAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory trustFactory = TrustManagerFactory.getInstance(defaultTrustManagerAlgorithm);
            trustFactory.init(trustedStore);

            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(null, trustFactory.getTrustManagers(), null);
            return ctx.getSocketFactory();

        } catch (Exception e) {
            Log.e(TAG, "newSslSocketFactory: Failed to initialize SSLSocketFactory: ", e);
        }
        return null;
    }

    /**
     * Clears the loop flag, then waits up to 500 ms for the reader; since a read can block for up
     * to the 60 s socket timeout, the join can return first, and it is the later close of the
     * streams or socket that makes that read throw.
     */
    private void joinReader() {
        closed = true;

        // disconnect() from a readEvent runs on the reader thread, which cannot wait for itself.
        if (readerThread != null && readerThread != Thread.currentThread()) {
            try {
                readerThread.join(500); // 500ms timeout
            } catch (InterruptedException e) {
                if (debugLog)
                    Log.e(TAG, "connect caught " + e, e);
            }
            // Cleared only after a join; when called on the reader thread the reference remains
            // until the next connect replaces it.
            readerThread = null;
        }
    }


    public boolean isConnected() {

        if (socket == null) {
            return false;
        }

        return socket.isConnected();
    }

    /**
     * Only outbound connections made by connect are supported, so adopting an existing channel
     * always fails.
     */
    @Override
    public void attach(SocketChannel socketChannel) throws IOException {
        Log.e(TAG, "IcSSLSocket attach not valid usage");
        throw new IOException("Invalid usage");
    }

    /**
     * Safe ordering is enforced here: old reader stopped, old socket closed, options applied to an
     * unconnected socket, then bind, connect, hostname check, streams, and only then the reader
     * thread and connectEvent.
     */
    @Override
    public void connect(InetSocketAddress localAddress, InetSocketAddress remoteAddress) throws IOException {

        if (debugLog) {
            new StringBuilder("connect to ").append(remoteAddress.getHostName()).append(":").append(remoteAddress.getPort());
        }

        if (listener == null) {
            throw new IOException("Null SocketListener");
        }

        // The previous reader must stop before the socket it reads from is replaced.
        joinReader();

        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
            }
            socket = null;
        }

        if (sslSocketFactory == null) {
            throw new AssertionError("IcSSLSocket.init() was not called or failed. " +
                    "init() must be called before using IcSSLSocket");
        }

        // Created unconnected so the options below apply before bind and connect; a receive buffer
        // above 64 KB, such as the default 131072, needs setting before connect for TCP window
        // scaling to use it.
        socket = sslSocketFactory.createSocket();

        socket.setReceiveBufferSize(rxBufferSize);
        // Reads block at most 60 s; run treats the timeout as idle and loops, which is how it
        // notices closed without data arriving.
        socket.setSoTimeout(60 * 1000);
        socket.setKeepAlive(true);
        socket.setReuseAddress(reuseAddress);
        // A null localAddress lets the system choose the local address and an ephemeral port.
        socket.bind(localAddress);

        if (this.tcpNoDelay == true) {
            socket.setTcpNoDelay(true);
        }

        socket.connect(remoteAddress);

        // getSession runs the TLS handshake if it has not happened yet, so certificate trust
        // against the custom store is checked here, then the platform default verifier matches the
        // certificate against the host string; a failed handshake yields a session that does not
        // verify.
        if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(remoteAddress.getHostString(), ((SSLSocket) socket).getSession())) {
            // Tears down the half-open socket before the failure is thrown to the caller.
            disconnect();
            throw new IOException("Hostname verification failed for " + remoteAddress.getHostString());
        }

        input = socket.getInputStream();
        output = socket.getOutputStream();

        if (input == null || output == null) {
            disconnect();
            throw new IOException("Unable to get input/output stream");
        }

        // A fresh buffer per connection drops leftovers from an earlier session and replaces any
        // buffer given to setRxBuffer.
        rxBuffer = ByteBuffer.allocate(rxBufferSize);
        bytesSent = 0;
        // Must be false before the reader starts, or run would exit immediately.
        closed = false;
        disconnectNotified = false;

        readerThread = new Thread(this);
        readerThread.start();

        // Notify SocketListener
        Class[] callBackArgsType = new Class[1];
        callBackArgsType[0] = Socket.class;

        Object[] callbackArgs = new Object[1];
        callbackArgs[0] = this;
        // Queued after the reader starts, so a readEvent on the reader thread can reach the
        // listener before this event does.
        thread.invokeAsync(this.listener, "connectEvent", callBackArgsType, callbackArgs);
    }

    @Override
    public void disconnect() {

        notifyDisconnected(new IOException("Disconnected by socket.disconnect()"));
        closed = true;
        joinReader();

        // Closing either stream of a java.net socket also closes the socket, which makes a read
        // blocked in run throw and end the loop.
        if (input != null) {
            try {
                input.close();
                input = null;
            } catch (IOException e) {
            }
        }

        if (output != null) {
            try {
                output.close();
                output = null;
            } catch (IOException e) {
            }
        }

        if (socket != null) {
            try {
                socket.close();
                socket = null;
            } catch (IOException e) {
            }
        }
    }

    @Override
    public long getCreateTime() {
        return createTime;
    }

    @Override
    public SocketAddress getLocalAddress() {

        // Null before the first connect and after disconnect has closed the socket.
        if (socket == null) {
            return null;
        }

        return socket.getLocalSocketAddress();
    }

    @Override
    public SocketAddress getRemoteAddress() {

        if (socket == null) {
            return null;
        }

        return socket.getRemoteSocketAddress();
    }

    @Override
    public int getRxAppBufferSize() {
        return rxAppBufferSize;
    }

    @Override
    public int getRxBufferSize() {
        return rxBufferSize;
    }

    @Override
    public int getTxAppBufferSize() {
        return txAppBufferSize;
    }

    @Override
    public int getTxBufferSize() {
        return txBufferSize;
    }

    /**
     * Example: with the 131072-byte rxBuffer, a 1000-byte read is put and flipped; if the listener
     * consumes 600, compact moves the remaining 400 to the front, and a following 500-byte read
     * makes 900 bytes visible to the next readEvent.
     */
    @Override
    public void run() {

        byte[] tempBuffer = new byte[DEFAULT_RX_APP_SIZE];
        // Reason reported when the loop ends without an error, for instance after disconnect sets
        // closed.
        String errorMessage = "Normal termination";

        // input is checked as well because disconnect sets it to null.
        while (closed == false && input != null) {

            try {
                int readCount = input.read(tempBuffer, 0, DEFAULT_RX_APP_SIZE);

                switch (readCount) {
                    // End of stream: the peer closed its side.
                    case -1:
                        errorMessage = "Connection reset by remote";
                        closed = true;
                        break;

                    case 0:
                        break;

                    default:
                        try {
                            // If unconsumed bytes plus this read exceed the capacity, put throws
                            // without writing and the connection is ended with the overflow as
                            // reason.
                            rxBuffer.put(tempBuffer, 0, readCount);
                        } catch (BufferOverflowException e) {
                            Log.e(TAG, "run() m_rxBuffer.put caught " + e);
                            errorMessage = e.toString();
                            closed = true;
                        }
                        try {
                            rxBuffer.flip();

                            // After overflow closed is already set, so the listener is skipped but
                            // the buffer is still flipped and compacted.
                            if (closed == false && listener != null) {
                                listener.readEvent(this, rxBuffer, (InetSocketAddress) getRemoteAddress());
                            }

                            // Keeps whatever the listener left unread and returns the buffer to
                            // write mode for the next put.
                            rxBuffer.compact();
                        } catch (Exception e) {
                            // An exception thrown by the listener ends the connection with its
                            // text as the reason.
                            Log.e(TAG, "m_listener.readEvent caught " + e);
                            errorMessage = e.toString();
                            closed = true;
                        }
                        break;
                }
            } catch (SocketTimeoutException ex) {
                // We expect this from time to time....
            } catch (IOException e) {
                Log.e(TAG, "run caught IOException " + e);
                e.printStackTrace();
                errorMessage = e.toString();
                closed = true;
            } catch (Exception e) {
                Log.e(TAG, "run caught Exception " + e);
                e.printStackTrace();
                errorMessage = e.toString();
                closed = true;
            }
        }

        // Runs however the loop ended; if disconnect already posted, the guard makes this a no-op.
        notifyDisconnected(new IOException(errorMessage));
    }

    @Override
    public void send(ByteBuffer buffer) throws IOException {

        if (socket == null || socket.isConnected() == false) {
            return;
        }

        if (output == null) {
            return;
        }

        int len = buffer.remaining();

        output.write(buffer.array(), buffer.position(), buffer.remaining());
        output.flush();

        buffer.clear();
        bytesSent += len;
    }

    /**
     * The address is ignored because the stream already goes to the connected peer.
     */
    @Override
    public void sendTo(ByteBuffer buffer, SocketAddress remoteAddress) throws IOException {
        send(buffer);
    }

    @Override
    public void setListener(SocketListener listener) {
        this.listener = listener;
    }

    @Override
    public void setReuseAddress(boolean reuseAddress) {
        this.reuseAddress = reuseAddress;
    }

    @Override
    public void setRxAppBufferSize(int size) {
        this.rxAppBufferSize = size;
    }

    /**
     * A buffer set before connect is replaced there; one set while connected is used by run from
     * its next read.
     */
    @Override
    public void setRxBuffer(ByteBuffer buffer) {
        this.rxBuffer = buffer;
    }

    @Override
    public void setRxBufferSize(int size) {
        // Takes effect at the next connect, for both the socket option and the rxBuffer capacity.
        this.rxBufferSize = size;
    }

    @Override
    public void setShutdownMode(boolean enabled) {
        // Not supported
    }

    @Override
    public void setTxAppBufferSize(int size) {
        this.txAppBufferSize = size;
    }

    @Override
    public void setTxBufferSize(int size) {
        this.txBufferSize = size;
    }

    @Override
    public String toString() {
        return getClass().getName()
                + ", Bind address: " + getLocalAddress()
                + ", Remote address: " + getRemoteAddress()
                + "]";
    }
}
