/*
 * Shows a card page in a WebView and relays messages between that page and the main web view over
 * local broadcasts. It finishes itself when a loaded URL matches a regex, on back navigation, on a
 * close broadcast, or after a period with no user input. onCreate reads the startup extras, builds
 * the WebView and registers the receiver. The page sends commands as requests to a "cardsdk?json="
 * URL, which are intercepted and either set the header title or are forwarded on
 * CARD_WV_TO_MAIN_WV. Replies come back on MAIN_WV_TO_CARD_WV and are passed to
 * window.cardsdk.response. The page can pick a back-press strategy through the JavaScript
 * interface, while HandlerClass keeps the activity alive and times it out.
 */
package com.elnotra.plugin.shellservices;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.cordova.LOG;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends Activity {

  private static final String TAG = WebViewActivity.class.getName();

  //web views
  public static final String CARD_WV_TO_MAIN_WV = "com.elnotra.plugin.shellservices.action.CARD_WV_TO_MAIN_WV";
  public static final String MAIN_WV_TO_CARD_WV = "com.elnotra.plugin.shellservices.action.MAIN_WV_TO_CARD_WV";

  //different app types
  public static final String WEB_APP_IA = "InstallerApp";

  public static final String EXTRA_MESSAGE = "message";
  //STARTUP PARAMETERS
  public static final String KEY_URL = "url";
  public static final String KEY_CLOSE_ON_MATCH = "closeOnMatch";
  public static final String KEY_COOKIE = "cookie";
  public static final String KEY_TITLE = "title";
  public static final String KEY_ORIENTATION = "orientation";
  public static final String ORIENTATION_LANDSCAPE = "landscape";
  public static final String ORIENTATION_PORTRAIT = "portrait";
  public static final String ORIENTATION_AUTO = "auto";

  private String url;
  /**
   * Close-on-match pattern from the KEY_CLOSE_ON_MATCH extra; closeOnMatch compiles it on every
   * check.
   */
  private String regex;
  private String cookie;
  private String orientation;

  private RelativeLayout titleBarView;
  private CardWebView webView;
  /**
   * True only when the app is built debuggable; it gates the warning in disposeWebView.
   */
  private boolean doLog;

  private static final String JS_INTERFACE_NAME = "inWebView";
  private NativeJSInterface mJsInterface;

  /**
   * Written by the page through isDashboardOpen; IAWebApp reads it to choose sign-out over history
   * navigation.
   */
  private boolean mIsDashboardOpened;
  private static final long INITIAL_TIMESTAMP = -1;
  /**
   * INITIAL_TIMESTAMP means no back press is pending; any other value is the time of a first press
   * still inside the CLOSE_APP_DELAY window.
   */
  private Long lastBackPressTS = INITIAL_TIMESTAMP;

  private WebViewApp mWebApp = new DefaultWebApp();
  /**
   * Used for cookie syncing below API 21.
   */
  private CookieSyncManager cookieSyncManager;
  private CookieManager cookieManager;

  private HandlerClass mHandler;

  public static final String ACTION_KEEP_ALIVE = "com.elnotra.plugin.shellservices.action.KEEP_ALIVE";
  public static final String ACTION_APP_VISIBILITY = "com.elnotra.plugin.shellservices.action.APP_VISIBILITY";
  public static final String ACTION_CLOSE_ACTIVITY = "com.elnotra.plugin.shellservices.action.CLOSE_ACTIVITY";


  // Forwards messages from the main web view to the card and closes the activity on request
  private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {


      // The message is inserted unquoted as the argument of window.cardsdk.response, so the sender
      // must supply a JavaScript expression such as a JSON object literal.
      if (MAIN_WV_TO_CARD_WV.equals(intent.getAction())) {
        if (webView != null) {
          try {
            String message = intent.getStringExtra(EXTRA_MESSAGE);
            webView.loadUrl("javascript:window.cardsdk.response(" + message + ");");
          } catch (Exception e) {
            LOG.e(TAG, e.getMessage());
          }
        }
      }
      else if (ACTION_CLOSE_ACTIVITY.equals(intent.getAction())) {
        finishOverridingTransition();
      }


    }
  };

  @Override protected void onDestroy() {
    // Broadcasts the close notice before the receiver is unregistered; the handler is cleared
    // after super so no pending keep-alive or timeout runs on a destroyed activity.
    sendMessage("{ command : 'CardWebViewClosed'}");
    LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    super.onDestroy();

    mWebApp = null;
    mHandler.removeCallbacksAndMessages(null);
  }

  @Override protected void onStart() {
    super.onStart();

    startCookieSync();
    // The boolean visibility flag travels under the same EXTRA_MESSAGE key that string messages
    // use.
    sendMessage(ACTION_APP_VISIBILITY, true);
  }


  @Override protected void onStop() {
    super.onStop();

    stopCookieSync();
    sendMessage(ACTION_APP_VISIBILITY, false);

    // The WebView is torn down only when the activity is really ending, so a plain stop such as
    // going to the background keeps the page alive.
    if (isFinishing()) {
      disposeWebView();
    }
  }

  private void disposeWebView() {
    try {
      if (webView != null) {
        // The JavaScript bridge is removed and dropped before destroy, so the page cannot reach
        // NativeJSInterface during teardown.
        webView.removeJavascriptInterface(JS_INTERFACE_NAME);
        mJsInterface = null;
        webView.destroy();
        webView = null;
      }
    } catch (Exception e) {
      if (doLog) {
        Log.w(TAG, "Could not properly close WebView", e);
      }
    }
  }

  /**
   * Idle timer that holds the activity only through a WeakReference, so messages still queued do
   * not keep a finished activity reachable. It uses a keep-alive every minute and a timeout after
   * ten minutes.
   */
  static class HandlerClass extends Handler {
    private static final int ACTIVITY_KEEP_ALIVE = 1;
    private static final int ACTIVITY_TIME_OUT = 2;

    private static final long UPDATE_TIME_INTERVAL_MS = 1 * 60 * 1000;
    private static final long TIMEOUT_INTERVAL_MS = 10 * 60 * 1000;

    private final WeakReference<Activity> mActivity;
    /**
     * Starts at 0, so the first keep-alive tick counts as interaction only if
     * handleUserInteraction has stamped a real time.
     */
    private long mLastUpdatedTimeInMs = 0;

    HandlerClass(Activity activity) {
      this.mActivity = new WeakReference<Activity>(activity);
    }

    private void sendKeepAliveIntent(Context context) {
      final Intent keepAliveIntent = new Intent(ACTION_KEEP_ALIVE);
      LocalBroadcastManager.getInstance(context).sendBroadcast(keepAliveIntent);

    }
    @Override public void handleMessage(Message msg) {
      super.handleMessage(msg);
      final Activity activityReferent = mActivity.get();
      if (null != activityReferent) {
        switch (msg.what) {
          case ACTIVITY_KEEP_ALIVE: {
            final Context context = activityReferent.getApplicationContext();
            sendKeepAliveIntent(context);
            // Reschedules only if the user acted within the last minute. Example: input at t=0
            // schedules a keep-alive at 60s and a timeout at 600s. Input at 30s only stamps the
            // time. At 60s the gap is 30s, so both are moved to 120s and 660s. At 120s the gap is
            // 90s, nothing is moved, and the activity closes at 660s.
            if (System.currentTimeMillis() - mLastUpdatedTimeInMs < UPDATE_TIME_INTERVAL_MS) {
              handleUserInteraction();
            }
            return;
          }
          case ACTIVITY_TIME_OUT: {
            // Only a WebViewActivity gets finishOverridingTransition; any other Activity referent
            // gets a plain finish.
            final WebViewActivity webViewActivityReferent =
                (WebViewActivity.class.isAssignableFrom(activityReferent.getClass()))
                    ? (WebViewActivity) activityReferent : null;
            if (null != webViewActivityReferent) {
              webViewActivityReferent.finishOverridingTransition();
            } else {
              activityReferent.finish();
            }
            return;
          }
        }
      }
    }

    public void clearMessages() {
      removeMessages(ACTIVITY_KEEP_ALIVE);
      removeMessages(ACTIVITY_TIME_OUT);
    }

    public void handleUserInteraction() {
      mLastUpdatedTimeInMs = System.currentTimeMillis();
      // While a keep-alive is pending, an interaction only updates the timestamp; the pending tick
      // decides whether to push the timeout back.
      if (!hasMessages(ACTIVITY_KEEP_ALIVE)) {
        handleUserInteraction(UPDATE_TIME_INTERVAL_MS, TIMEOUT_INTERVAL_MS);
      }
    }

    public void handleUserInteraction(final long keepAliveMs, final long timeOutMs) {
      // Removes old messages first, so each activity has at most one keep-alive and one timeout in
      // the queue.
      clearMessages();
      final Message keepAlive = obtainMessage(ACTIVITY_KEEP_ALIVE);
      final Message timeout = obtainMessage(ACTIVITY_TIME_OUT);
      sendMessageDelayed(keepAlive, keepAliveMs);
      sendMessageDelayed(timeout, timeOutMs);
    }
  }

  interface WebViewApp {
    void onBackPressed();
  }

  class BaseWebApp implements WebViewApp {
    WebBackForwardList mHistoryList;
    static final int DEFAULT_PAGE_INDEX = 0;
    int mHistoryCurrentIndex = DEFAULT_PAGE_INDEX;
    int mHistoryLastIndex = DEFAULT_PAGE_INDEX;

    @Override public void onBackPressed() {
      if (webView == null) {
        return;
      }

      // Takes a snapshot of the history before navigating; goBack reads its current index, which
      // is the index from before the back step.
      mHistoryList = webView.copyBackForwardList();
    }

    void goBack() {
      if (webView == null) {
        return;
      }

      // The index saved from the previous press moves to mHistoryLastIndex, so two presses that
      // see the same snapshot index leave both fields equal.
      mHistoryLastIndex = mHistoryCurrentIndex;
      webView.goBack();
      mHistoryCurrentIndex = mHistoryList.getCurrentIndex();
    }

    boolean isBackPressedAgainOnSamePage() {
      // True when two presses in a row saw the same nonzero history index, so going back did not
      // move. Index 0 never counts, because it is also the starting value of both fields.
      return (mHistoryLastIndex == mHistoryCurrentIndex && mHistoryLastIndex != DEFAULT_PAGE_INDEX);
    }
  }

  class DefaultWebApp extends BaseWebApp {

    @Override public void onBackPressed() {
      super.onBackPressed();

      if (webView == null) {
        return;
      }

      // Navigates back while history remains and the last step moved; otherwise the card closes.
      if (webView.canGoBack() && !isBackPressedAgainOnSamePage()) {
        goBack();
        return;
      }

      finishOverridingTransition();
    }
  }

  class IAWebApp extends BaseWebApp {

    @Override public void onBackPressed() {
      super.onBackPressed();

      if (webView == null) {
        return;
      }

      // With the dashboard open, the back press runs the page's sign-out script instead of
      // navigating. This strategy never finishes the activity itself.
      if (mIsDashboardOpened) {
        loadUrl("g.executeSignOut();");
        return;
      }

      goBack();
    }
  }

  class NativeJSInterface {
    private NativeJSInterface() {}

    @JavascriptInterface public boolean isRunningInWebview() {
      return (true);
    }

    @JavascriptInterface public void isDashboardOpen(String isDashboardOpened) {
      try {
        // Boolean.valueOf yields true only for "true" in any letter case; null or any other text
        // gives false.
        mIsDashboardOpened = Boolean.valueOf(isDashboardOpened);
      } catch (Exception e) {
        Log.w(TAG, "Could not open IA dashboard", e);
      }
    }

    @JavascriptInterface public void setApplication(String mApp) {
      if (mApp == null) {
        return;
      }

      // "InstallerApp" selects IAWebApp, and any other non-null name goes back to DefaultWebApp;
      // each call replaces the strategy, resetting its history indices.
      switch (mApp) {
        case WEB_APP_IA: {
          mWebApp = new IAWebApp();
          break;
        }
        default: {
          mWebApp = new DefaultWebApp();
          break;
        }
      }
    }
  }

  @Override public void onBackPressed() {
    // The strategy runs on every press, so it may navigate or finish before the double-press check
    // below.
    if (mWebApp != null) {
      mWebApp.onBackPressed();
    }
    if (lastBackPressTS == INITIAL_TIMESTAMP) {
      lastBackPressTS = System.currentTimeMillis();
      closeCardHandler = new Handler();
      // The delay works out to about CLOSE_APP_DELAY (200 ms). A second press before
      // closeCardRunnable resets the timestamp calls finish; a later press starts a new window.
      closeCardHandler.postDelayed(closeCardRunnable, lastBackPressTS+CLOSE_APP_DELAY-System.currentTimeMillis());
      return;
    }
    finish();
  }

  private Handler closeCardHandler;

  private Runnable closeCardRunnable = new Runnable() {
    public void run() {
      lastBackPressTS = INITIAL_TIMESTAMP;
    }
  };

  private static final long CLOSE_APP_DELAY = 200;


  /**
   * URL for config
   * <p>
   * CONFIG URL and regular expression (used to close the WebView). title, orientation, cookie (url
   * and regex must be included)
   */
  @Override public void onCreate(Bundle savedInstanceState) {
    // Set before the layout inflates the WebView, because this cookie setting has to be in place
    // before any WebView is created.
    CookieManager.setAcceptFileSchemeCookies(true);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.cardwebview);
    titleBarView = (RelativeLayout) findViewById(R.id.titlebar);
    doLog = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));

    // The extras must be parsed before initWebView, which loads url, and before setCookie, which
    // stores the cookie under url.
    parseIntent(getIntent());
    cookieSyncManager = CookieSyncManager.createInstance(getBaseContext());
    cookieManager = CookieManager.getInstance();

    initWebView();
    setCookie(cookie);
    // mHandler must exist before updateOnUserInteraction and before any onUserInteraction callback
    // dereferences it.
    mHandler = new HandlerClass(this);
    updateOnUserInteraction();

    IntentFilter messageFilter = new IntentFilter(MAIN_WV_TO_CARD_WV);
    messageFilter.addAction(ACTION_CLOSE_ACTIVITY);
    // A single receiver handles both reply messages and close requests, registered with the local
    // broadcaster and removed in onDestroy.
    LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, messageFilter);
  }

  private void parseIntent(Intent intent){
    Bundle extras = intent.getExtras();
    if (extras != null) {
      url = extras.getString(KEY_URL);
      regex = extras.getString(KEY_CLOSE_ON_MATCH);
      orientation = extras.getString(KEY_ORIENTATION);
      if(extras.containsKey(KEY_TITLE)){
        // Only a present key touches the title bar; a present but empty title hides it through
        // setActivityTitle.
        setActivityTitle(extras.getString(KEY_TITLE));
      }


      // The "auto" value and any other value leave the requested orientation unchanged.
      if (ORIENTATION_LANDSCAPE.equals(orientation)) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
      } else if (ORIENTATION_PORTRAIT.equals(orientation)) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      }
      cookie = extras.getString(KEY_COOKIE);

    }
  }

  private void startCookieSync() {
    // CookieSyncManager is used only below API 21; on newer levels these calls are skipped.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      cookieSyncManager.startSync();
    }
  }

  private void stopCookieSync() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      cookieSyncManager.stopSync();
    }
  }

  @SuppressWarnings("deprecation") @SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private void initWebView() {
    webView = (CardWebView) findViewById(R.id.content);
    //set JavaScript allowed
    webView.getSettings().setJavaScriptEnabled(true);

    mJsInterface = new NativeJSInterface();
    webView.addJavascriptInterface(mJsInterface, JS_INTERFACE_NAME);
    webView.setWebViewClient(new WebViewClient() {
      private WebResourceResponse handleUrlIntercept(final String url) throws Exception {
        // The whole URL is decoded first, so the JSON may arrive percent-encoded.
        String message = URLDecoder.decode(url, "UTF-8");

        // The lookbehind takes everything after "cardsdk?json=" as the JSON text. This match is
        // case-sensitive, unlike the lowercase check in shouldInterceptRequest, so a mixed-case
        // "CardSDK?json=" reaches the "Not a card" branch.
        Pattern jsonParam = Pattern.compile("(?<=cardsdk\\?json=).*");
        final Matcher matcher = jsonParam.matcher(message);


        if (matcher.find()) {
          try {
            JSONObject jsonCommand = new JSONObject(matcher.group(0));
            String commandType = jsonCommand.getString("command");
            switch (commandType) {
              case "setHeaderTitle":
                // Example: {"command":"setHeaderTitle","params":{"title":"Cards"}} sets the header
                // to "Cards" on the UI thread. An empty title changes nothing, and a missing
                // params or title throws JSONException.
                final String title = jsonCommand.getJSONObject("params").getString("title");
                if (null != title && !title.isEmpty()){
                  runOnUiThread(new Runnable() {
                    @Override public void run() {
                      setActivityTitle(title);
                    }
                  });
                }
                break;

              default:
                runOnUiThread(new Runnable() {
                  @Override public void run() {
                    // Every other command is forwarded unchanged, as the raw matched JSON text, to
                    // the main web view.
                    sendMessage(matcher.group(0));
                  }
                });
            }
          }catch (JSONException e){
            LOG.e(TAG, e.getMessage());
            throw e;
          }
        } else {
          throw new Exception("Not a card");
        }

        // The request is answered with an empty text/plain body so it never reaches the network.
        WebResourceResponse textWebResponse = new WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream("".getBytes()));
        return textWebResponse;
      }

      @Override public void onLoadResource(WebView view, String url) {
        try {
          // On API 19 and below, commands are handled here instead of in shouldInterceptRequest,
          // and the built response is discarded.
          if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            handleUrlIntercept(url);
          }
        } catch (Exception e) {
          Log.w(TAG, e.getMessage());
        }
      }

      @Override public void onPageFinished(WebView view, String url2) {
        super.onPageFinished(view, url2);
        startCookieSync();
      }

      @Override public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
        super.onPageStarted(view, pageUrl, favicon);
        // Matching at page start finishes the activity but does not cancel the load.
        closeOnMatch(pageUrl);

      }

      @SuppressLint("NewApi") @Override public WebResourceResponse shouldInterceptRequest(WebView
          view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        if (uri.toString().toLowerCase().contains("cardsdk?json=")) {
          // convert into fakes responses
          try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
              WebResourceResponse response = handleUrlIntercept(request.getUrl().toString());
              return (response);
            } else {
              return super.shouldInterceptRequest(view, request);
            }
          } catch (Exception e) {
            // Parse failures and non-card URLs become a 400 response whose body is
            // {"error":{"code":400,"message":...}}. If building that JSON fails, the body stays
            // empty.
            String errorMessage = "";
            try {
              JSONObject responseObject = new JSONObject();
              JSONObject errorObject = new JSONObject();
              errorObject.put("code", 400);
              errorObject.put("message", e.getMessage());
              responseObject.put("error", errorObject);
              errorMessage = responseObject.toString();
            } catch (JSONException e1) {
              Log.e(TAG, e1.getMessage());
              // defaulted errorMessage to ""
            }
            HashMap<String, String> headers = new HashMap<>();


            WebResourceResponse errorResponse =
                new WebResourceResponse("application/json", "UTF-8", new ByteArrayInputStream(
                    errorMessage.getBytes()));

            errorResponse.setStatusCodeAndReasonPhrase(400, "json processing error");
            errorResponse.setResponseHeaders(headers);
            return errorResponse;
          }

        } else {
          return super.shouldInterceptRequest(view, request);
        }
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String request) {
        String requestUrl = null;
        try {
          requestUrl = URLDecoder.decode(request, "UTF-8");
        } catch (UnsupportedEncodingException e) {
          Log.w(TAG, "Could not decode url: " + e);
        }

        // Returning true on a match tells the WebView not to load the URL, since the activity is
        // finishing anyway.
        return (closeOnMatch(requestUrl));
      }

      private WebResourceResponse getUtf8EncodedWebResourceResponse(InputStream responseInputStream, String mimeType) {
        return new WebResourceResponse(mimeType, "UTF-8", responseInputStream);
      }
    });

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // From API 21, third-party cookies are off by default for each WebView, so they are enabled
      // here explicitly.
      CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
    }


    // The start URL loads before the chrome client and layer type are set.
    webView.loadUrl(url);
    webView.setWebChromeClient(new WebChromeClient());
    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
  }

  private void setActivityTitle(String title){
    if(null!=title&&!title.isEmpty()){
      TextView titleTextView = (TextView)findViewById(R.id.titleTextView);
      titleTextView.setText(title);
      titleBarView.setVisibility(View.VISIBLE);
    }
    else{
      titleBarView.setVisibility(View.GONE);
    }
  }

  /**
   * Check to see if the closeOnMatch regular expression matches url. If there is a match, close
   * webView, send user back to mainWebView. The page writes the pattern as for a JavaScript test,
   * so a match anywhere in the url counts (anchor it with ^ and $ to match it whole).
   */
  private boolean closeOnMatch(String url) {
    Matcher m = Pattern.compile(regex).matcher(url);
    boolean b = m.find();
    if (b) {
      finishOverridingTransition();
    }
    return b;
  }

  /**
   * Finish the activity.
   */
  private void finishOverridingTransition() {
    finish();
  }

  /**
   * Send a message to mainWebview for processing
   *
   * @param message
   */
  private void sendMessage(String message) {
    // The text is sent as a string extra; onReceive in the main web view's listener gets whatever
    // was built here, including the CardWebViewClosed notice from onDestroy.
    Intent intent = new Intent(CARD_WV_TO_MAIN_WV);
    intent.putExtra(EXTRA_MESSAGE, message);
    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
  }

  private void sendMessage(final String action, final boolean extra) {
    // An empty or null action sends nothing.
    if (TextUtils.isEmpty(action)) {
      return;
    }

    Intent intent = new Intent(action);
    intent.putExtra(EXTRA_MESSAGE, extra);

    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
  }

  /**
   * Runs the given JavaScript in the web view.
   */
  private void loadUrl(String url) {
    // Runs script rather than a page URL, and does nothing once disposeWebView has cleared
    // webView.
    if (webView == null) {
      return;
    }

    // From API 19, evaluateJavascript runs the script without navigating; older levels use a
    // javascript: URL.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      webView.evaluateJavascript(url, null);
    } else {
      webView.loadUrl("javascript:" + url);
    }
  }

  private void setCookie(String cookie) {
    cookieManager.setCookie(url, cookie);
  }

  @Override
  public void onUserInteraction() {
    super.onUserInteraction();
    // Every touch or key event stamps the idle timer, postponing the ten-minute timeout.
    updateOnUserInteraction();
  }

  public void updateOnUserInteraction() {
    mHandler.handleUserInteraction();
  }
}
