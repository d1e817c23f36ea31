/*
 * Shared base of the HTTP tasks. It holds the request, the shared IcDisposer and an optional
 * listener. Its call method, which the FutureTask runs, repeats the subclass execute until one
 * attempt succeeds or the retries run out. The static helpers build URL-encoded parameter strings,
 * join response lines and close streams, and setHeaders copies the request headers onto the
 * connection before adding the WebView cookie.
 */
package com.elnotra.plugin.videoplayer.network.core.icontrol.task;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;

import com.elnotra.plugin.videoplayer.network.DataListener;
import com.elnotra.plugin.videoplayer.network.Request;
import com.elnotra.plugin.videoplayer.network.Response;
import com.elnotra.plugin.videoplayer.network.Task;
import com.elnotra.plugin.videoplayer.network.core.icontrol.IcDisposer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import javax.net.ssl.HttpsURLConnection;

/**
 * Abstract class that handles the logic for all the requests.
 *
 * @param <T>
 */
public abstract class IcTask<T> implements Task<T> {

  /**
   * Both values are milliseconds: 33 seconds to wait for data and 5 seconds to connect.
   */
  public static final int TIMEOUT_SOCKET = 33000;
  public static final int TIMEOUT_CONNECTION = 5000;
  public static final String UTF_8 = "UTF-8";

  public static final String EQUAL = "=";
  public static final String AND = "&";

  private static final String TAG = IcTask.class.getName();

  private final Request request;
  private final IcDisposer disposer;

  /**
   * When null, call takes the response-returning path; when set, it takes the listener path.
   */
  private DataListener<T> dataListener;

  public IcTask(final Request pRequest, final IcDisposer pDisposer) {
    this.request = pRequest;
    this.disposer = pDisposer;
  }

  public IcTask(final Request pRequest, final IcDisposer pDisposer,
      final DataListener<T> pListener) {
    this.request = pRequest;
    this.disposer = pDisposer;
    this.dataListener = pListener;
  }

  public static void closeBufferedReader(BufferedReader pBufferedReader) throws IOException {
    if (pBufferedReader != null) {
      pBufferedReader.close();
    }
  }

  public static void closeBufferedWriter(BufferedWriter pBufferedWriter) throws IOException {
    if (pBufferedWriter != null) {
      pBufferedWriter.close();
    }
  }

  public static void disconnectHttpsUrlConnection(HttpsURLConnection pHttpsUrlConnection) {
    if (pHttpsUrlConnection != null) {
      pHttpsUrlConnection.disconnect();
    }
  }

  /**
   * Example: {a="1", b="x y"} gives "a=1&b=x+y", in the map's iteration order. A null map gives
   * "". Keys and values must not be null.
   */
  protected static String generateHttpParametersString(Map<String, String> pRequestParams)
      throws UnsupportedEncodingException {

    final StringBuilder builder = new StringBuilder("");
    if (pRequestParams == null) {
      return builder.toString();
    }

    boolean first = true;
    for (Entry<String, String> entry : pRequestParams.entrySet()) {
      if (first) {
        first = false;
      } else {
        builder.append(AND);
      }
      builder.append(URLEncoder.encode(entry.getKey(), UTF_8));
      builder.append(EQUAL);
      builder.append(URLEncoder.encode(entry.getValue(), UTF_8));
    }
    return builder.toString();
  }

  protected static String readData(BufferedReader pBufferedReader) throws IOException {
    StringBuilder builder = new StringBuilder();
    String inputLine;

    // readLine strips line endings and the lines are joined with nothing, so a body "a\nb" comes
    // back as "ab".
    while ((inputLine = pBufferedReader.readLine()) != null) {
      builder.append(inputLine);
    }
    return builder.toString();
  }

  /**
   * Zero or negative delays skip sleeping.
   */
  protected static void sleep(long pTime) throws InterruptedException {
    if (pTime > 0) {
      Thread.sleep(pTime);
    }
  }

  @Override
  public Response<T> call() throws Exception {
    // Example: with 3 retries, each of three failed attempts sleeps the retry delay and lowers the
    // count, down to 0; then onRetriesExhausted runs and null is returned. With 0 or fewer, the
    // do-while still makes one attempt.
    int retries = request.getNoOfRetries();

    do {
      try {
        if (dataListener == null) {
          Response<T> resposne = execute(this.request);
          // Only this path removes the id from the disposer after success.
          disposer.remove(this.getId());
          return resposne;
        } else {
          execute(this.request, dataListener);
          return null;
        }
      } catch (InterruptedException pE1) {
        // An attempt that throws InterruptedException ends the loop without delay and goes on to
        // onRetriesExhausted.
        retries = 0;
      } catch (Exception pE1) {
        // This call runs inside the catch, so an interrupt during the delay is not caught by the
        // clause above and leaves call as InterruptedException.
        sleep(this.request.getRetryDelay());
        retries--;
      }
    } while (retries > 0);

    this.request.onRetriesExhausted();
    return null;
  }

  public IcDisposer getDisposer() {
    return disposer;
  }

  public String getId() {
    // The id depends only on hashCode. Two live tasks with the same hash get the same id, and
    // IcDisposer.put then cancels the earlier future.
    return "Ic" + hashCode();
  }

  public Request getRequest() {
    return request;
  }

  /**
   * pHeaders must not be null. The WebView cookie for this URL, when one is stored, is set last, so
   * it replaces any Cookie header passed in. A failure to get it is only logged.
   */
  protected void setHeaders(HttpsURLConnection pHttpsUrlConnection, Map<String, String> pHeaders) {
    Iterator<Entry<String, String>> iterator = pHeaders.entrySet().iterator();
    while (iterator.hasNext()) {
      Entry<String, String> next = iterator.next();
      pHttpsUrlConnection.setRequestProperty(next.getKey(), next.getValue());
    }
    try {
      String cookie = CookieManager
          .getInstance()
          .getCookie(pHttpsUrlConnection.getURL().toString());

      if (!TextUtils.isEmpty(cookie)) {
        pHttpsUrlConnection.setRequestProperty("Cookie", cookie);
      }
    } catch (Exception e) {
      Log.w(TAG, "No cookie available", e);
    }
  }

}
