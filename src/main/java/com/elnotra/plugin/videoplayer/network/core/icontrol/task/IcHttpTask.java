/*
 * This is the task IcCore submits. It sends GET requests, matched in any case, through IcGetTask
 * and every other method through IcPostTask, on the current pool thread, and leaves retries to
 * IcTask.call. Each failed attempt is reported to the request before the exception is rethrown, so
 * the request hears of every try, not just the last one.
 */
package com.elnotra.plugin.videoplayer.network.core.icontrol.task;

import com.elnotra.plugin.videoplayer.network.DataListener;
import com.elnotra.plugin.videoplayer.network.Request;
import com.elnotra.plugin.videoplayer.network.Response;
import com.elnotra.plugin.videoplayer.network.core.icontrol.IcDisposer;

import java.net.SocketTimeoutException;

/**
 * Http Request task
 *
 * @param <T>
 */
public class IcHttpTask<T> extends IcTask<T> {

  private static final String TAG = IcHttpTask.class.getName();

  public IcHttpTask(final Request pRequest, final IcDisposer pDisposer) {
    super(pRequest, pDisposer);
  }

  public IcHttpTask(final Request pRequest, final IcDisposer pDisposer,
      final DataListener<T> pListener) {
    super(pRequest, pDisposer, pListener);
  }

  private Response<T> generateData(Request pRequest) throws Exception {
    Response<T> data = null;
    try {
      String type = pRequest.getMethod();
      if ("GET".equalsIgnoreCase(type)) {
        data = new IcGetTask<T>(pRequest, getDisposer()).execute(pRequest);
      } else {
        data = new IcPostTask<T>(pRequest, getDisposer()).execute(pRequest);
      }
    } catch (SocketTimeoutException e) {
      // notify the request about the timeout
      pRequest.onTimeout();
      // Rethrowing is what makes IcTask.call sleep and retry. SocketTimeoutException must be
      // caught before Exception because it is a subtype.
      throw e;
    } catch (Exception e) {
      pRequest.onException(e);
      throw e;
    }
    return data;
  }

  @Override
  public Response<T> execute(Request pRequest) throws Exception {
    Response<T> resposne = generateData(pRequest);
    final StringBuilder sb = new StringBuilder("the received data is: ");
    sb.append(resposne);
    return resposne;
  }

  @Override
  public void execute(Request pRequest, DataListener<T> pListener) throws Exception {
    Response<T> data = generateData(pRequest);
    // The listener is called on the pool thread, and only when no exception was thrown.
    pListener.onDataReceived(data);
  }
}
