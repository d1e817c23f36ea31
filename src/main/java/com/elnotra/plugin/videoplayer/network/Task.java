/*
 * A unit of network work that is also a Callable, so it can go to an executor: call and the
 * blocking execute return a Response, while the other execute reports through a DataListener.
 */
package com.elnotra.plugin.videoplayer.network;

import java.util.concurrent.Callable;

public interface Task<T> extends Callable<Response<T>> {
    public Response<T> call() throws Exception;

    /**
     * Blocking call, execute on background thread!
     */
    public Response<T> execute(Request request) throws Exception;

    public void execute(Request request, DataListener<T> events) throws Exception;
}
