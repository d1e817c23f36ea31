/*
 * Runs a subclass's execute step either on a new worker thread or on the caller's thread, and
 * swallows any exception, printing it only when session logging is on. The fetcher tracks only the
 * most recently started thread. cancel() interrupts that thread, clears the handler's pending
 * callbacks and messages, and sets the handler field to null, so a subclass reading handler after
 * cancel gets null.
 */
package com.elnotra.plugin.videoplayer.dataaccess.datafetch;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.elnotra.plugin.videoplayer.network.TimelineSession;

public abstract class DataFetcher {

    private final Context context;

    private Thread thread;

    protected Handler handler;

    public DataFetcher(Context context, Handler handler) {

        this.context = context;
        this.handler = handler;
    }

    public void cancel() {

        if (thread != null) {
            thread.interrupt();
            thread = null;
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    protected abstract void execute(Bundle data) throws Exception;

    public void fetch(boolean cancelPrevious, final Bundle args) {

        // Without cancelPrevious, an older thread keeps running and only its reference is
        // replaced. With it, cancel() also drops the handler, so later runs on this object see a
        // null handler.
        if (cancelPrevious && thread != null && thread.isAlive()) {
            cancel();
        }

        thread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    execute(args);
                } catch (Exception e) {
                    if (TimelineSession.doLog) {
                        e.printStackTrace();
                    }
                }
            }
        });

        thread.start();
    }

    public void fetchBlocking(Bundle args) {

        try {
            execute(args);
        } catch (Exception e) {
            if (TimelineSession.doLog) {
                e.printStackTrace();
            }
        }
    }

    protected Context getContext() {

        return this.context;
    }
}
