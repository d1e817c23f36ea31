/*
 * Tests the WebViewActivity that the ShellServices plugin starts from MainActivity when
 * launchInWebview is called through PluginCall on the main Cordova view. The started intent is
 * built into a real WebViewActivity, whose WebViewClient the tests drive directly with URLs. The
 * card sends commands as JSON in the json query parameter of cardsdk requests, and these reach the
 * main page as fromCardWebView calls. The main page answers through its ic_android bridge, and the
 * card receives those answers as window.cardsdk.response scripts. PluginCall.newProcess is called
 * in both setUp and tearDown, and StatusCheckerService is bound before MainActivity is built.
 */
package com.elnotra.plugin.shellservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elnotra.nga.mobile.ShellHost;
import com.elnotra.nga.mobile.mainactivity.view.MainActivity;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The card web view ShellServices opens over the main page, and how it talks to that page. */
@RunWith(RobolectricTestRunner.class)
public class CardWebViewTest {

    /** The close pattern the state model offers the page. */
    private static final String CLOSE_ON_MATCH = "(^((?!portal\\.example\\/myhome\\/access).)*$)|(signin)";
    /**
     * Lies under portal.example/myhome/access and contains no signin, so it does not match
     * CLOSE_ON_MATCH and the card stays open.
     */
    private static final String CARD_URL = "https://portal.example/myhome/access/card";

    private ActivityController<MainActivity> controller;
    private CordovaWebView appView;

    @Before
    public void setUp() {
        PluginCall.newProcess();
        ShellHost.bindStatusChecker(RuntimeEnvironment.getApplication());
        // MainActivity must be running, because launchInWebview starts the card from it.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        appView = ShellHost.appView(controller.get());
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        PluginCall.newProcess();
    }

    /**
     * Sends the launch parameters and checks the plugin's success message. It then builds the card
     * activity from the intent that was actually started, so the card sees those parameters.
     */
    private ActivityController<WebViewActivity> openCard() throws Exception {
        JSONObject params = new JSONObject().put("url", CARD_URL).put("cookie", "sid=42")
                .put("closeOnMatch", CLOSE_ON_MATCH).put("title", "Access");
        assertEquals("Launching webview",
                PluginCall.exec(appView, "ShellServices", "launchInWebview", new JSONArray().put(params)).ok());
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup();
    }

    /** A call of the page on the main web view's ic_android bridge. */
    private void bridge(String method, String... args) throws Exception {
        // The method is looked up by reflection with one String parameter per argument. pump then
        // lets the call's posted work run.
        Object bridge = shadowOf((WebView) appView.getView()).getJavascriptInterface("ic_android");
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        bridge.getClass().getMethod(method, types).invoke(bridge, (Object[]) args);
        ShellHost.pump(50);
    }

    private static WebView webView(WebViewActivity card) {
        return card.findViewById(R.id.content);
    }

    private static WebViewClient client(WebViewActivity card) {
        return shadowOf(webView(card)).getWebViewClient();
    }

    /**
     * Only getUrl matters to the client here; the other methods describe a plain GET subframe
     * request with no gesture.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public android.net.Uri getUrl() { return android.net.Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void cardOpensTalksBothWaysAndCloses() throws Exception {
        ActivityController<WebViewActivity> card = openCard();
        WebViewActivity activity = card.get();
        assertEquals(CARD_URL, shadowOf(webView(activity)).getLastLoadedUrl());
        assertEquals("sid=42", CookieManager.getInstance().getCookie(CARD_URL));
        assertEquals("Access", ((TextView) activity.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.titlebar).getVisibility());

        // card -> main page
        bridge("onAngularReady");
        String command = "{\"command\":\"openDoor\",\"params\":{\"id\":3}}";
        // The command JSON is URL-encoded into the json parameter, and the client passes it on to
        // the main page in a fromCardWebView call.
        client(activity).shouldInterceptRequest(webView(activity),
                request("https://portal.example/cardsdk?json=" + URLEncoder.encode(command, "UTF-8")));
        assertTrue(ShellHost.settle(() -> String.valueOf(shadowOf((WebView) appView.getView()).getLastLoadedUrl())
                .contains("fromCardWebView(" + command)));

        // main page -> card
        bridge("toCardWebView", "{\"ok\":true}");
        assertTrue(ShellHost.settle(() -> ("javascript:window.cardsdk.response({\"ok\":true});")
                .equals(shadowOf(webView(activity)).getLastLoadedUrl())));

        // the page closes it
        PluginCall.exec(appView, "ShellServices", "closeWebview", new JSONArray()).ok();
        assertTrue(ShellHost.settle(activity::isFinishing));
    }

    @Test
    public void closePatternClosesOnLeavingTheAccessPageOrOnSignin() throws Exception {
        WebViewActivity activity = openCard().get();
        // Returning false lets the web view load this URL, which is still under the access path;
        // returning true means the card took the URL and finished.
        assertFalse(client(activity).shouldOverrideUrlLoading(webView(activity), CARD_URL + "/next"));
        assertFalse(activity.isFinishing());
        // This URL contains the access path, so the first alternative fails, but the signin
        // alternative matches.
        assertTrue(client(activity).shouldOverrideUrlLoading(webView(activity), "https://portal.example/myhome/access/signin"));
        assertTrue(activity.isFinishing());

        activity = openCard().get();
        // This URL lacks the access path, so it matches the first alternative, which accepts any
        // string not containing portal.example/myhome/access.
        assertTrue(client(activity).shouldOverrideUrlLoading(webView(activity), "https://other.example/"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cardSetsItsTitleAndRejectsBadCommands() throws Exception {
        WebViewActivity activity = openCard().get();
        // setHeaderTitle changes the title bar text on the main looper, which pump runs.
        String title = "{\"command\":\"setHeaderTitle\",\"params\":{\"title\":\"Door\"}}";
        client(activity).shouldInterceptRequest(webView(activity),
                request("https://portal.example/cardsdk?json=" + URLEncoder.encode(title, "UTF-8")));
        ShellHost.pump(50);
        assertEquals("Door", ((TextView) activity.findViewById(R.id.titleTextView)).getText().toString());
        // A json value that is not JSON is answered with a response whose body holds error.code
        // 400.
        assertEquals(400, new JSONObject(new String(client(activity).shouldInterceptRequest(webView(activity),
                request("https://portal.example/cardsdk?json=notjson")).getData().readAllBytes(), "UTF-8"))
                .getJSONObject("error").getInt("code"));
    }

    @Test
    public void cardKeepsTheAppAliveWhileUsed() throws Exception {
        WebViewActivity activity = openCard().get();
        AtomicInteger keepAlives = new AtomicInteger();
        LocalBroadcastManager.getInstance(activity).registerReceiver(
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        keepAlives.incrementAndGet();
                    }
                }, new IntentFilter(WebViewActivity.ACTION_KEEP_ALIVE));
        // One user interaction followed by 61 s of main-looper time must produce at least one
        // ACTION_KEEP_ALIVE local broadcast, and the card must stay open.
        activity.onUserInteraction();
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertTrue(keepAlives.get() > 0);
        assertFalse(activity.isFinishing());
    }
}
