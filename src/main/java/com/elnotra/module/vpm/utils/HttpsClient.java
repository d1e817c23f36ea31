/*
 * Opens HTTPS connections that trust only the certificates in a BKS key store read from a raw
 * resource. Callers chain setUrl, setMethod and addHeader, then call connect, which opens the
 * connection, applies the method, timeouts and headers, and attaches a socket factory built by
 * createSslContext. disconnect closes the last connection this instance opened. The connect
 * timeout is static and shared by all instances.
 */
package com.elnotra.module.vpm.utils;

import android.content.Context;

import com.elnotra.module.vpm.R;
import com.elnotra.module.vpm.VideoPlayerModule;

import java.io.InputStream;
import java.net.URL;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class HttpsClient {
    private static final String TAG = "IcHttpsClient";

    private Context context;
    private Map<String, String> headers;
    private HttpsURLConnection connection;
    private String url;
    private String method;
    /**
     * Static, so calling setConnectTimeout on any instance changes the timeout used by every later
     * connect in the process.
     */
    private static int connectTimeout = 15 * 1000;
    private static final int readTimeout = 60 * 1000;

    public HttpsClient(Context context) {
        this.context = context.getApplicationContext();
        headers = new HashMap<String, String>();
    }

    // Builds a TLS context that trusts the certificates of the bundled (or configured) BKS key store
    private SSLContext createSslContext() {
        try {
            KeyStore keyStore = KeyStore.getInstance("BKS");
            // Reads the resource id configured on VideoPlayerModule unless it is -1, in which case
            // the bundled cacerts file is used; the password falls back to a built-in value when
            // none is configured.
            InputStream in = context.getResources().openRawResource((VideoPlayerModule.getCertificateResId() != -1) ? VideoPlayerModule.getCertificateResId() : R.raw.cacerts);
            try {
                keyStore.load(in, ((VideoPlayerModule.getCertificatePwd() != null) ? VideoPlayerModule.getCertificatePwd() : "KEYSTORE_PASSWORD").toCharArray());
            } finally {
                in.close();
            }

            String algorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory factory = TrustManagerFactory.getInstance(algorithm);
            factory.init(keyStore);

            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered, and these trust managers
            // replace the platform default trust for connections that use this context.
            sslContext.init(null, factory.getTrustManagers(), null);

            return sslContext;
        } catch (Exception e) {
            // AssertionError is an Error, so the catch (Exception) in connect does not stop it,
            // and a bad key store propagates out of connect.
            throw new AssertionError(e);
        }
    }

    public HttpsClient setUrl(String url) {
        this.url = url;
        return this;
    }

    public HttpsClient addHeader(String key, String value) {
        headers.put(key, value);
        return this;
    }

    /**
     * Requires setUrl and setMethod first. Returns null when the URL is malformed, is not HTTPS
     * (the cast fails), or setup throws. openConnection does not contact the server, so the TLS
     * handshake happens on the caller's first I/O.
     */
    public HttpsURLConnection connect() {
        try {
            connection = (HttpsURLConnection) (new URL(url)).openConnection();
            connection.setRequestMethod(method);
            connection.setDoInput(true);
            if(!"GET".equalsIgnoreCase(method))
                connection.setDoOutput(true);
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }

            SSLContext sslContext = createSslContext();
            connection.setSSLSocketFactory(sslContext.getSocketFactory());
            return connection;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setConnectTimeout(int timeout){
        connectTimeout = timeout;        
    }
    
    public HttpsClient setMethod(String method) {
        this.method = method;
        return this;
    }

    public void disconnect() {
        try {
            if (connection != null) {
                connection.disconnect();
            }
        } catch (Exception e) {

        }
    }

}
