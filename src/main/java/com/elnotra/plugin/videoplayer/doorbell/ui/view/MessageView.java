/*
 * Abstract base for doorbell message overlays. Each constructor inflates the layout chosen by the
 * subclass into this view and finds its message TextView. Callers then pass a Bundle to the
 * subclass's setData, which calls setMessage to show or hide the text and may call setTimeout,
 * which posts a runnable that hides the whole view. Detaching from the window cancels that pending
 * dismissal.
 */
package com.elnotra.plugin.videoplayer.doorbell.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnotra.plugin.videoplayer.R;

/**
 * Message Template View which has a {@link TextView}.
 * It hides the view automatically after specified timeout if timeout value is greater than 0.
 */
public abstract class MessageView extends RelativeLayout {
    public final static String KEY_MESSAGE_TEXT = "message_text";
    public final static String KEY_TIMEOUT = "message_timeout";
    public final static long DEFAULT_TIMEOUT = 1500;

    /**
     * Hides the whole view, not only the text. setTimeout and onDetachedFromWindow both refer to
     * this one instance, so either can cancel it.
     */
    private Runnable mDismissRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };

    protected TextView mMessage;

    public MessageView(Context context) {
        super(context);
        init();
    }

    public MessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MessageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Runs inside the superclass constructor, before subclass fields are set, so getLayoutId must
     * return a constant.
     */
    private void init() {
        inflate(getContext(), getLayoutId(), this);

        mMessage = (TextView)findViewById(R.id.message);
    }

    protected abstract int getLayoutId();

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(mDismissRunnable);
    }

    public abstract void setData(Bundle data);

    protected void setMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            mMessage.setText(message);
            mMessage.setVisibility(VISIBLE);
        } else {
            mMessage.setVisibility(GONE);
        }
    }

    /**
     * A null timeout leaves any pending dismissal as it is, and zero or negative cancels it. A
     * positive value such as 1500 hides the view 1500 ms later. A second positive call does not
     * cancel the first callback.
     */
    protected void setTimeout(Long timeout) {
        if (timeout == null) {
            return;
        }

        if (timeout <= 0) {
            removeCallbacks(mDismissRunnable);
        } else {
            postDelayed(mDismissRunnable, timeout);
        }
    }
}
