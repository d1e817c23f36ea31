/*
 * Downloads one camera snapshot over HTTPS. getSnapshot validates its arguments and stores them in
 * fields. fetchSnapshot then reads those fields to build a signed, time-limited token query,
 * appends it to the camera URL, sends a GET with HTTP Basic credentials, and returns the whole
 * body read through FlvFrameSource. Non-200 responses become exceptions carrying the status. The
 * client kept in httpRequest is disconnected before each new request and after every attempt.
 */
package com.elnotra.module.vpm.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Log;

import com.elnotra.module.vpm.token.TokenConfig;
import com.elnotra.module.vpm.token.VideoToken2;
import com.normetro.http.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

/**
 * Connect network and get the stream
 */
public class SnapshotFetcher {

    private static final String LOG_TAG = "com.elnotra.module.vpm.utils.e";
    private final Context context;

    private boolean debug;

    private String username;
    private String password;
    private String appName;
    private String login;

    private HttpsClient httpRequest;

    private String cameraUrl;


    public SnapshotFetcher(Context ctx) {
        context = ctx;
        // True when the app is built debuggable; only the IOException log depends on it.
        debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }


    private String buildAuthQuery(String application, String userName) {
        // The token carries its expiry time rather than the current time, e.g. now 1000 with a
        // ttlMillis of 60000 gives ts 61000.
        long ts = System.currentTimeMillis() + TokenConfig.ttlMillis;

        VideoToken2 vt = new VideoToken2(application, userName);
        String sig = vt.buildToken(ts);

        // The parts are joined with semicolons; the whole string is URL-encoded later when it is
        // added to the camera URL.
        return "app=" + application + ";login=" + userName + ";ts=" + ts + ";sig=" + sig;
    }

    /**
     * Only these two codes throw; any other code returns without effect, so callers must handle
     * the success path themselves.
     */
    private void throwForStatus(VideoPlayerInterfaces.ErrorCode errorCode, int httpStatus) throws Exception {
        switch (errorCode) {
            case UNAUTHORIZED:
                throw new Exception("Unauthorized user. Http status: " + httpStatus);
            case CONNECTION_FAIL:
                throw new Exception("Connection failed. Http status: " + httpStatus);
        }
    }

    private byte[] fetchSnapshot() throws Exception {
        long time = System.currentTimeMillis();
        InputStream inputStream = null;
        FlvFrameSource flvFrameSource = null;
        try {
            String query =  buildAuthQuery(appName, login);

            // Disconnects any client left from an earlier fetch before the field is replaced.
            releaseRequest();
            httpRequest = new HttpsClient(context);

            // Joined with '&', so the token becomes one more query parameter after those already
            // in cameraUrl.
            String url = cameraUrl + "&X-videoToken=" + URLEncoder.encode(query, "utf-8");
            // Basic auth value is Base64 of "username:password"; getBytes uses the platform
            // default charset.
            String encoded = Base64.encodeBytes((username + ":" + password).getBytes());
            String authString = "Basic " + encoded;

            httpRequest.setUrl(url)
                    .setMethod("GET")
                    .addHeader("Authorization", authString);
            if(debug) {
            }

            HttpsURLConnection connection = httpRequest.connect();
            connection.connect();

            int status = connection.getResponseCode();

            if(debug) {
            }

            // Only 200 yields a stream. A 401 maps to UNAUTHORIZED, and any other status, e.g.
            // 500, throws "Connection failed. Http status: 500".
            if (status == HttpURLConnection.HTTP_OK) {
                inputStream = connection.getInputStream();
            } else {
                if(debug) {
                }
                VideoPlayerInterfaces.ErrorCode errorCode = VideoPlayerInterfaces.ErrorCode.CONNECTION_FAIL;

                if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    errorCode = VideoPlayerInterfaces.ErrorCode.UNAUTHORIZED;
                }
                throwForStatus(errorCode, status);

            }

            if (inputStream == null) {
                releaseRequest();
                return null;
            }
            // The body is read in 8 KiB chunks until read returns -1 and gathered into a growing
            // buffer.
            flvFrameSource = new FlvFrameSource(inputStream);

            byte[] b = new byte[8 * 1024];
            int read;
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            while ((read = flvFrameSource.read(b)) != -1) {
                buffer.write(b, 0, read);
            }
            return buffer.toByteArray();
        } catch (IOException e) {
           if(debug) {
               Log.e(LOG_TAG, "Request failed-IOException " + e);
           }
           // The IOException is rethrown after logging; other exception types pass through without
           // a log.
           throw e;
        } finally {
            // Runs on every exit, returns and throws alike, closing the frame source before the
            // raw stream.
            releaseRequest();
            if(flvFrameSource != null) {
                flvFrameSource.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
            if(debug) {
                new StringBuilder("Time spent fetching the snapshot image: ").append(System.currentTimeMillis() - time);
            }

        }
    }

    private void releaseRequest() {
        if (httpRequest != null) {
            httpRequest.disconnect();
        }
    }


    public byte[] getSnapshot(String appName, String cameraUrl, final String login, String username, String password)
            throws Exception {

        if(TextUtils.isEmpty(appName)
                || TextUtils.isEmpty(login)
                || TextUtils.isEmpty(username)
                || TextUtils.isEmpty(password)) {
            throw new IllegalArgumentException("Invalid parameters. Parameters can't be null");
        }

        // Any URL containing the substring "image.jpg" passes, including one followed by a query
        // string.
        if(TextUtils.isEmpty(cameraUrl) || !cameraUrl.contains("image.jpg")) {
            throw new IllegalArgumentException("Invalid camera url. Does not contain .jpg");
        }

        // Stored in fields because fetchSnapshot takes no parameters and reads these values.
        this.appName = appName;
        this.cameraUrl = cameraUrl;
        this.login = login;
        this.username = username;
        this.password = password;

        return fetchSnapshot();
    }
}
