/*
 * Sends a request as an HTTPS call with its parameters in the query string, using the IcTask
 * timeouts and headers. On status 200 the body is read and parsed by the request into the response
 * data. Any other status goes to the request's onStatusError, and the response then carries only
 * the code. Only the single-response execute is supported; the listener form always throws.
 */
package com.elnotra.plugin.videoplayer.network.core.icontrol.task;

import com.elnotra.plugin.videoplayer.network.Conditions;
import com.elnotra.plugin.videoplayer.network.DataListener;
import com.elnotra.plugin.videoplayer.network.Request;
import com.elnotra.plugin.videoplayer.network.Response;
import com.elnotra.plugin.videoplayer.network.core.icontrol.IcDisposer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

@SuppressWarnings("hiding")
class IcGetTask<T> extends IcTask<T> {

  public IcGetTask(Request pRequest, IcDisposer pDisposer) {
    super(pRequest, pDisposer);
  }

  @Override
  public Response<T> execute(Request pRequest) throws Exception {
    Conditions.checkIfCurrentThreadIsInterrupted();

    final Response<T> response = new Response<T>();
    HttpsURLConnection conn = null;
    BufferedReader reader = null;

    String url = pRequest.getEndpoint();
    if (!url.endsWith("?")) {
      url += "?";
    }
    url += generateHttpParametersString(pRequest.getParams());

    try {
      URL connUrl = new URL(url);
      // The cast needs an https endpoint. A plain http URL throws ClassCastException, which
      // IcHttpTask reports as an exception and IcTask then retries.
      conn = (HttpsURLConnection) connUrl.openConnection();

      conn.setDoInput(true);
      conn.setUseCaches(false);
      conn.setRequestMethod(pRequest.getMethod().toUpperCase());
      conn.setConnectTimeout(TIMEOUT_CONNECTION);
      conn.setReadTimeout(TIMEOUT_SOCKET);

      setHeaders(conn, pRequest.getHeaders());

      Conditions.checkIfCurrentThreadIsInterrupted();

      conn.connect();

      final int token = conn.getResponseCode();
      response.setResultCode(token);

      Conditions.checkIfCurrentThreadIsInterrupted();

      if (token == HttpsURLConnection.HTTP_OK) {
        reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        final String result = readData(reader);

        response.setData((T) pRequest.parseData(result));
      } else {
        pRequest.onStatusError(token);
      }

    } finally {
      closeBufferedReader(reader);
      disconnectHttpsUrlConnection(conn);
    }

    return response;
  }

  @Override
  public void execute(Request pRequest, DataListener pListener) throws Exception {
    throw new IllegalArgumentException("Method not implemented");
  }

}
