/*
 * Runs the whole app inside Robolectric as an interactive session driven by text commands. start
 * sets the SAX factory and, in touchscreen mode, a platform service and a local gateway. It then
 * builds MainActivity, waits for the start page, and prints the registered plugins and a status
 * line. After that it reads commands one per line, hands each to run, pumps for 300 ms and prints
 * the status again; on EOF or quit it stops and destroys the activity. The controller field is
 * shared by run, status and lastUrl, and platform is only set in touchscreen mode.
 */
package com.elnotra.nga.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.elnotra.nga.mobile.mainactivity.view.MainActivity;
import com.elnotra.plugin.videoplayer.AndroidSaxParserFactory;
import com.elnotra.stubs.gateway.GatewayStandIn;
import com.elnotra.stubs.platform.PlatformServicesService;
import com.elnotra.ui.rest.nga.LocalRestHost;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushMessage;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.UUID;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Not a test (no *Test suffix): starts NgaTouchscreen and MainActivity under Robolectric and plays
 * the host. Commands on standard input, one a line, until EOF or "quit":
 * back | background | foreground | message ID DATA | bridge METHOD [ARG] | push TITLE|TEXT |
 * token AUTH_TOKEN NETWORK_ID (touchscreen) | rest METHOD PATH | exec SERVICE ACTION [JSONARRAY] | status
 * Options: -Dtouchscreen=true (platform-services app installed), -Dpush=true (push enabled),
 * -Dcommands="cmd;cmd" (instead of standard input).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    /** The headers the page sends with its REST requests. */
    private static final Map<String, String> PAGE_HEADERS = Map.of("X-version", "6.0", "X-clientType", "ngats",
            "Accept", "application/json", "User-Agent", "Mozilla/5.0 (Linux; Android) touchscreen");
    /** The page's own address: its REST requests are relative to it. */
    private static final String PAGE_BASE = "file:///android_asset/www/";

    /**
     * Drives the lifecycle of the single MainActivity; run, status and lastUrl all take the
     * activity from it.
     */
    private ActivityController<MainActivity> controller;
    /**
     * Stays null unless the app was started with -Dtouchscreen=true, so the token command then
     * throws, and the command loop prints that exception.
     */
    private PlatformServicesService platform;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Android's SAX parser factory is namespace aware, as the viewer's SVG icons need
        System.setProperty("javax.xml.parsers.SAXParserFactory", AndroidSaxParserFactory.class.getName());
        // Boolean.getBoolean is true only when the system property of that name equals "true",
        // ignoring case.
        boolean touchscreen = Boolean.getBoolean("touchscreen");
        if (Boolean.getBoolean("push")) {
            // The user's push setting from an earlier run; the push SDK applies it once ready.
            SharedPrefsManager.getInstance(app).putBoolean(SharedPrefsManager.KEY_PUSH_ENABLED, true);
        }
        if (touchscreen) {
            platform = ShellHost.installPlatform(app);
            // Without platform.authToken, a random UUID serves as the token for this session.
            String token = System.getProperty("platform.authToken", UUID.randomUUID().toString());
            String nid = System.getProperty("platform.networkId", "1");
            platform.setSandboxConfig(token, nid);
            // the security gateway the local REST API reads, on this machine
            GatewayStandIn gateway = GatewayStandIn.withDefaultSite(nid, token).start(0);
            // The gateway's URL goes into a system property before MainActivity is built below, so
            // it is in place from the activity's first start.
            System.setProperty("com.elnotra.rra.gatewayUrl", gateway.getUrl());
            System.out.println("Gateway     : " + gateway.getUrl());
            System.out.println("Platform    : " + PlatformServicesService.PACKAGE + " installed, auth token " + token);
        }
        ShellHost.bindStatusChecker(app);
        // setup takes the activity through create, start and resume before any command runs.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Without the touchscreen the condition is true at once; with it, settle is given the wait
        // until the WebView's last loaded URL equals MainActivity's app URL.
        ShellHost.settle(() -> !touchscreen || MainActivity.getAppUrl().equals(lastUrl()));
        System.out.println("Application : " + app.getClass().getName());
        System.out.println("Activity    : " + activity.getClass().getName() + " orientation="
                + activity.getRequestedOrientation());
        System.out.println("Start page  : " + lastUrl());
        PluginManager plugins = ShellHost.appView(activity).getPluginManager();
        // pluginMap is private in Cordova's PluginManager, so it is read by reflection; a null
        // value is a plugin that is registered but not yet created.
        Field pluginMap = PluginManager.class.getDeclaredField("pluginMap");
        pluginMap.setAccessible(true);
        for (Map.Entry<?, ?> e : ((Map<?, ?>) pluginMap.get(plugins)).entrySet()) {
            Object plugin = e.getValue();
            System.out.println("Plugin      : " + e.getKey() + " -> "
                    + (plugin == null ? "(loads on first call)" : plugin.getClass().getName()));
        }
        status();

        // -Dcommands="a;b" when Maven's exec steps before this one have taken standard input.
        String script = System.getProperty("commands");
        // With -Dcommands each ';' becomes a line break, so "back;status" runs as two commands.
        BufferedReader in = new BufferedReader(script != null ? new StringReader(script.replace(';', '\n'))
                : new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            // Splits into at most three words, and the third keeps its spaces: "message ID some
            // text" gives w[2] = "some text", while an empty line gives w[0] = "" and falls
            // through to the usage text.
            String[] w = line.trim().split("\\s+", 3);
            try {
                // Any exception from a command is printed with a "!" prefix, and the loop goes on
                // with the next line.
                run(w);
            } catch (Exception ex) {
                System.out.println("! " + ex);
            }
            // Pumping for 300 ms after each command lets posted work finish before the status line
            // is printed.
            ShellHost.pump(300);
            status();
        }
        // If a back press has already finished the activity, it is destroyed without another pause
        // and stop.
        if (!activity.isFinishing()) {
            controller.pause().stop();
        }
        controller.destroy();
    }

    /**
     * w[0] picks the action, and w[1] and w[2] are its arguments; optional ones are checked
     * against w.length before use.
     */
    private void run(String[] w) throws Exception {
        MainActivity activity = controller.get();
        switch (w[0]) {
            case "back":
                // A back press needs both the down and the up key event.
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "background":
                controller.pause().stop();
                break;
            case "foreground":
                // Expects an earlier "background": restart and then resume bring the stopped
                // activity back.
                controller.restart().resume();
                break;
            case "message":
                // The data is null when the message line has no third word.
                ShellHost.appView(activity).getPluginManager().postMessage(w[1], w.length > 2 ? w[2] : null);
                break;
            case "bridge": {
                // This is the page's JavaScript interface registered under "ic_android"; the
                // method is looked up by name and takes one String when an argument is given, and
                // none otherwise.
                Object bridge = shadowOf((WebView) ShellHost.appView(activity).getView()).getJavascriptInterface("ic_android");
                Method m = w.length > 2 ? bridge.getClass().getMethod(w[1], String.class) : bridge.getClass().getMethod(w[1]);
                Object result = w.length > 2 ? m.invoke(bridge, w[2]) : m.invoke(bridge);
                System.out.println("= " + result);
                break;
            }
            case "push": {
                // The three-word split cut the title and text at the first space, so they are
                // joined again before splitting at '|': "push Alarm|Front door opened" gives title
                // "Alarm" and text "Front door opened".
                String[] parts = (w.length > 2 ? w[1] + " " + w[2] : w[1]).split("\\|", 2);
                Bundle push = new Bundle();
                push.putString("title", parts[0]);
                push.putString(PushMessage.EXTRA_ALERT, parts.length > 1 ? parts[1] : "");
                // deliverPush returns the notification id, or a negative value when no
                // notification is posted.
                int id = UAirship.shared().getPushManager().deliverPush(new PushMessage(push));
                NotificationManager nm = (NotificationManager) activity.getApplicationContext()
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                Notification n = id < 0 ? null : shadowOf(nm).getNotification(id);
                System.out.println("= " + (n == null ? "no notification (in foreground or push disabled)"
                        : "notification " + id + ": " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " / " + n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT)));
                break;
            }
            case "token":
                // The network id is "" when the line gives only the token.
                platform.setSandboxConfig(w[1], w.length > 2 ? w[2] : "");
                break;
            case "rest": {
                // a request of the page to the local REST API, e.g. "rest GET rest/icontrol/ui/client"
                WebResourceResponse r = LocalRestHost.getInstance() == null ? null : LocalRestHost.getInstance()
                        .serve(w[1], Uri.parse(PAGE_BASE + (w.length > 2 ? w[2].replaceFirst("^/", "") : "")), PAGE_HEADERS);
                System.out.println("= " + (r == null ? "no REST service or not a REST path" : r.getStatusCode() + " "
                        + new String(r.getData().readAllBytes(), "UTF-8")));
                break;
            }
            // The third word splits into the action and its JSON arguments, with "[]" when no
            // arguments are given and an empty action when there is no third word: "exec Utils
            // getDeviceType" calls getDeviceType with [].
            case "exec": {
                // a plugin call of the page (cordova.exec), e.g. "exec Utils getDeviceType"
                String[] a = w.length > 2 ? w[2].split("\\s+", 2) : new String[] {""};
                CordovaPlugin plugin = ShellHost.appView(activity).getPluginManager().getPlugin(w[1]);
                CallbackContext callback = new CallbackContext("launcher", ShellHost.appView(activity)) {
                    @Override
                    public void sendPluginResult(PluginResult result) {
                        // getStatus gives the status as an ordinal, which is mapped back to its
                        // enum constant for printing.
                        System.out.println("= " + PluginResult.Status.values()[result.getStatus()] + " " + result.getMessage());
                    }
                };
                if (plugin == null) {
                    System.out.println("= no plugin " + w[1]);
                } else if (!plugin.execute(a[0], a.length > 1 ? a[1] : "[]", callback)) {
                    System.out.println("= " + w[1] + " does not handle " + a[0]);
                }
                // Pumping first lets activities started by the plugin call be recorded before they
                // are read.
                ShellHost.pump(300);
                // Drains every intent started so far; Robolectric only records such starts, so an
                // activity of the app's own package is built and set up here from its intent,
                // while any other intent is just printed.
                for (Intent started; (started = shadowOf(activity.getApplication()).getNextStartedActivity()) != null; ) {
                    if (activity.getPackageName().equals(started.getComponent() == null ? null
                            : started.getComponent().getPackageName())) {
                        // an activity of the app: Android creates and resumes it from the intent
                        Activity shown = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                                .asSubclass(Activity.class), started).setup().get();
                        System.out.println("Activity    : " + shown.getClass().getName());
                    } else {
                        System.out.println("= started " + started);
                    }
                }
                break;
            }
            case "status":
                // Nothing to run, since the loop prints the status after every command anyway.
                break;
            default:
                System.out.println("? back | background | foreground | message ID DATA | bridge METHOD [ARG]"
                        + " | push TITLE|TEXT | token AUTH NID | rest METHOD PATH | exec SERVICE ACTION [JSONARRAY]"
                        + " | status | quit");
        }
    }

    /**
     * Reads the private splashDialog by reflection; a missing field counts as no splash shown.
     */
    private void status() {
        MainActivity activity = controller.get();
        Dialog dialog = null;
        try {
            Field splash = MainActivity.class.getDeclaredField("splashDialog");
            splash.setAccessible(true);
            dialog = (Dialog) splash.get(activity);
        } catch (ReflectiveOperationException e) {
            // shown as no splash
        }
        System.out.println("[foreground=" + NgaTouchscreen.isInForeground + " finishing=" + activity.isFinishing()
                + " splash=" + (dialog != null && dialog.isShowing()) + " appUrl=" + MainActivity.getAppUrl()
                + "] last load: " + lastUrl());
    }

    /**
     * Null while MainActivity has no app view; otherwise, the last URL the shadowed WebView was
     * asked to load.
     */
    private String lastUrl() {
        MainActivity activity = controller.get();
        return ShellHost.appView(activity) == null ? null
                : shadowOf((WebView) ShellHost.appView(activity).getView()).getLastLoadedUrl();
    }
}
