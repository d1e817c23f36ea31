/*
 * Stacks an indeterminate spinner above a white, centered message line, both built in code. show
 * and hide switch the whole view, showProgressBar and hideProgressBar switch only the spinner, and
 * setMessage switches only the text, so callers can show a spinner alone, text alone, or both.
 */
package com.elnotra.plugin.videoplayer.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Centered spinner plus status text ("Connecting securely...", errors) over the camera page.
 */
public class ProgressIndicatorView extends LinearLayout {

    private ProgressBar mProgressBar;
    private TextView mMessage;

    public ProgressIndicatorView(Context context) {
        super(context);
        init();
    }

    public ProgressIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both constructors call this, so mProgressBar and mMessage exist before any setter runs; no
     * layout resource is inflated.
     */
    private void init() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mProgressBar = new ProgressBar(getContext());
        mProgressBar.setIndeterminate(true);
        addView(mProgressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mMessage = new TextView(getContext());
        mMessage.setTextColor(Color.WHITE);
        mMessage.setGravity(Gravity.CENTER);
        addView(mMessage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void showProgressBar() {
        mProgressBar.setVisibility(VISIBLE);
    }

    public void hideProgressBar() {
        // GONE rather than INVISIBLE frees the spinner's space, so an error message alone sits in
        // the middle of the page.
        mProgressBar.setVisibility(GONE);
    }

    /**
     * An empty message hides the text line.
     */
    public void setMessage(String message) {
        mMessage.setText(message);
        // TextUtils.isEmpty treats null like "", and GONE lets the spinner stay centered by
        // itself.
        mMessage.setVisibility(TextUtils.isEmpty(message) ? GONE : VISIBLE);
    }

}
