package com.elnotra.plugin.shellservices;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.elnotra.nga.mobile.SharedPrefsManager;
import com.elnotra.nga.mobile.ShellHost;
import com.elnotra.tsplatform.PlatformManager;

import java.util.concurrent.LinkedBlockingQueue;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.robolectric.RuntimeEnvironment;

/**
 * One call of a plugin action as the page makes it through Cordova's exec: the plugin Cordova
 * loaded for the service name, with a callback whose results are kept in order.
 */
public final class PluginCall extends CallbackContext {

    private final LinkedBlockingQueue<PluginResult> results = new LinkedBlockingQueue<>();

    private PluginCall(CordovaWebView appView) {
        super("cb" + System.nanoTime(), appView);
    }

    /**
     * Drops the per-process singletons (platform manager, preferences manager) an earlier test left
     * behind, as a new start of the app has none.
     */
    public static void newProcess() {
        PlatformManager.getInstance(RuntimeEnvironment.getApplication()).destroy();
        SharedPrefsManager.dispose();
    }

    public static PluginCall exec(CordovaWebView appView, String service, String action, JSONArray args)
            throws Exception {
        CordovaPlugin plugin = appView.getPluginManager().getPlugin(service);
        assertNotNull(service, plugin);
        PluginCall call = new PluginCall(appView);
        assertTrue(action, plugin.execute(action, args, call));
        return call;
    }

    @Override
    public void sendPluginResult(PluginResult pluginResult) {
        results.add(pluginResult);
    }

    /** The next result, waiting up to 5 s while the main looper runs. */
    public PluginResult next() {
        ShellHost.settle(() -> !results.isEmpty());
        PluginResult result = results.poll();
        assertNotNull("no plugin result", result);
        return result;
    }

    /** The next result's message, asserting it is OK. */
    public String ok() {
        PluginResult result = next();
        assertTrue(result.getMessage(), result.getStatus() == PluginResult.Status.OK.ordinal());
        return result.getStrMessage();
    }

    public boolean hasResult() {
        return !results.isEmpty();
    }
}
