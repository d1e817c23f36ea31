/*
 * WebView subclass that keeps a reference to the activity hosting it. All three constructors pass
 * their context to init.
 */
package com.elnotra.plugin.shellservices;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class CardWebView extends WebView {
	private WebViewActivity parentActivity;
	public CardWebView(Context context) {
		super(context);
		init(context);
	}

	public CardWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		
	}

	public CardWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// The context must be a WebViewActivity; any other type makes this cast throw
		// ClassCastException.
		parentActivity = (WebViewActivity) context;
	}


}
