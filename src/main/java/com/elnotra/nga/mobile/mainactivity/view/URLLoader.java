/*
 * Wraps a Cordova web view so that javascript URLs requested before the page reports ready are
 * queued and replayed in order once it is, while other URLs load at once. setAngularReady changes
 * the flag and drains the queue only on the main thread; from any other thread it posts a
 * URLLoaderRunnable that repeats the call on the main looper.
 */
package com.elnotra.nga.mobile.mainactivity.view;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;

import org.apache.cordova.CordovaWebView;

public class URLLoader {
  private CordovaWebView mWebView;
  private boolean mAngularReady = false;
  private LinkedList<String> mPendingJS;
  private Handler mMainThreadHandler;
  private static final String TAG = "URLLoader";

  URLLoader(CordovaWebView webView) {
    mPendingJS = new LinkedList<String>();
    mMainThreadHandler = new Handler(Looper.getMainLooper());
    mWebView = webView;
  }

  public void loadUrl(String url) {
    // Setting ready back to false makes later javascript URLs queue again.
    if (url.startsWith("javascript") && !mAngularReady) {
      mPendingJS.add(url);
    }
    else {
      mWebView.loadUrl(url);
    }
  }

  public void setAngularReady(boolean angularReady) {
    Looper looper = Looper.myLooper();
    // Compares thread ids; a thread with no looper counts as off the main thread.
    if (looper != null
        && Looper.getMainLooper().getThread().getId() == looper.getThread()
            .getId()) {
      mAngularReady = angularReady;
      if (mAngularReady) {
        // Drains first in, first out, so scripts run in the order loadUrl received them.
        while (!mPendingJS.isEmpty()) {
          mWebView.loadUrl(mPendingJS.remove());
        }
      }
    }
    else {
      mMainThreadHandler.post(new URLLoaderRunnable(this, angularReady));
    }
  }

  protected static class URLLoaderRunnable implements Runnable {

    private boolean mAngularReady;
    private URLLoader mURLLoader;

    public URLLoaderRunnable(URLLoader urlLoader, boolean angularReady) {
      mURLLoader = urlLoader;
      mAngularReady = angularReady;
    }

    @Override
    public void run() {
      mURLLoader.setAngularReady(mAngularReady);
    }
  }
}
