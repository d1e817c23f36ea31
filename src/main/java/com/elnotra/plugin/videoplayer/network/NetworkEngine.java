/*
 * Process-wide entry point for network requests: one lazily created instance that forwards submit,
 * get, cancel and dispose to a replaceable Core, starting with an IcCore. setContext stores the
 * application context that getContext later hands out. setCore and dispose swap the Core
 * underneath, so callers should reach it through getInstance each time rather than keep a
 * reference to a Core.
 */
package com.elnotra.plugin.videoplayer.network;

import android.content.Context;

import com.elnotra.plugin.videoplayer.network.core.icontrol.IcCore;

import java.util.concurrent.Future;

/**
 * Use this class to make network requests.<br>
 * <br>
 * <b>Usage:</b>
 * <p>
 * <code>
 * NetworkEngine.getInstance().setContext(getApplicationContext()).submit(request);
 * </code>
 * </p>
 * Don't forget to call setContext!
 */
public class NetworkEngine implements Core {

    public final static String GET = "GET";
    public final static String POST = "POST";

    /**
     * volatile so that the double-checked getInstance publishes a fully constructed engine to
     * other threads.
     */
    private static volatile NetworkEngine instance;

    private Context appContext;
    private Core core;

    private NetworkEngine() {
        core = new IcCore();
    }

    public static final NetworkEngine getInstance() {
        // The unlocked check skips locking once the engine exists; the second check inside the
        // lock stops two threads that both saw null from building two engines.
        if (instance == null) {
            synchronized (NetworkEngine.class) {
                if (instance == null) {
                    instance = new NetworkEngine();
                }
            }
        }
        return instance;
    }

    @Override
    public void cancel(String id) {
        // A null id is ignored rather than passed on to the core.
        if (id != null) {
            core.cancel(id);
        }
    }

    @Override
    public void dispose(boolean executeAllTasks) {
        if (core != null) {
            core.dispose(executeAllTasks);
            // A fresh IcCore replaces the disposed one, so later submit calls still have a core to
            // run on.
            core = new IcCore();
        }
    }

    @Override
    public Future get(String id) {
        return core.get(id);
    }


    public Context getContext() {
        return appContext;
    }

    public synchronized NetworkEngine setContext(Context context) {
        // Only the application context is kept, so an Activity passed in is not retained; a null
        // context throws NullPointerException. Returns the singleton for chaining.
        this.appContext = context.getApplicationContext();
        return instance;
    }

    /**
     * Call this if you want to replace the core implementation!
     *
     * @param core the new core; it is not null-checked here
     */
    public synchronized NetworkEngine setCore(Core core) {
        if (this.core != null) {
            // The outgoing core is disposed with executeAllTasks false before the new one takes
            // its place.
            this.core.dispose(false);
        }
        this.core = core;
        return instance;
    }

    @Override
    public String submit(Request request) {
        return core.submit(request);
    }

    @Override
    public void submit(Request request, DataListener listener) {
        core.submit(request, listener);
    }
}
