/*
 * Sends a request with its parameters as a URL-encoded body to the endpoint as given, using the
 * method the request names, so every non-GET method arrives here. The body length is fixed, the
 * headers are set and the connection is opened. The body is then written and closed, and only
 * after that is the status read. Status handling matches IcGetTask, and the listener form always
 * throws.
 */
package com.elnotra.plugin.videoplayer.network.core.icontrol.task;

import com.elnotra.plugin.videoplayer.network.Conditions;
import com.elnotra.plugin.videoplayer.network.DataListener;
import com.elnotra.plugin.videoplayer.network.Request;
import com.elnotra.plugin.videoplayer.network.Response;
import com.elnotra.plugin.videoplayer.network.core.icontrol.IcDisposer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

class IcPostTask<T> extends IcTask<T> {

  public IcPostTask(Request pRequest, IcDisposer pDisposer) {
    super(pRequest, pDisposer);
  }

  @Override
  public Response<T> execute(Request pRequest) throws Exception {
    Conditions.checkIfCurrentThreadIsInterrupted();

    final Response<T> response = new Response<T>();
    HttpsURLConnection conn = null;
    BufferedReader reader = null;
    BufferedWriter writer = null;

    try {
      URL connUrl = new URL(pRequest.getEndpoint());
      conn = (HttpsURLConnection) connUrl.openConnection();

      conn.setDoInput(true);
      conn.setDoOutput(true);
      conn.setUseCaches(false);
      conn.setRequestMethod(pRequest.getMethod().toUpperCase());

      conn.setConnectTimeout(TIMEOUT_CONNECTION);
      conn.setReadTimeout(TIMEOUT_SOCKET);

      final String params = generateHttpParametersString(pRequest.getParams());
      // Fixed-length mode must be set before connect. URLEncoder output is plain ASCII, so its
      // byte count matches what the UTF-8 writer sends: "q=a+b" is 5 bytes either way.
      conn.setFixedLengthStreamingMode(params.getBytes().length);
      setHeaders(conn, pRequest.getHeaders());

      conn.connect();

      writer =
          new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), UTF_8));
      writer.write(params);
      writer.flush();
      // Closing the writer ends the body before the status is requested. The second close in the
      // finally block then has no effect.
      writer.close();

      Conditions.checkIfCurrentThreadIsInterrupted();
      final int token = conn.getResponseCode();
      response.setResultCode(token);

      if (token == HttpsURLConnection.HTTP_OK) {
        reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        final String data = readData(reader);
        response.setData((T) pRequest.parseData(data));
      } else {
        pRequest.onStatusError(token);
      }
    } finally {
      closeBufferedReader(reader);
      closeBufferedWriter(writer);
      disconnectHttpsUrlConnection(conn);
    }
    return response;
  }

  @Override
  public void execute(Request pRequest, DataListener pListener) throws Exception {
    throw new IllegalArgumentException("Method not implemented");
  }

}
