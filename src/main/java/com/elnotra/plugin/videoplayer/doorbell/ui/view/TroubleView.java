/*
 * Error overlay with a message and an optional icon that can hide itself after a timeout. The
 * superclass constructor inflates the trouble layout, and the private init then finds the icon
 * view. setData applies the timeout, the message and the bitmap from a Bundle.
 */
package com.elnotra.plugin.videoplayer.doorbell.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elnotra.plugin.videoplayer.R;

/**
 * Trouble Template View which has {@link android.widget.TextView} and {@link ImageView}.
 */
public class TroubleView extends MessageView {
    private static final String TAG = TroubleView.class.getName();

    public final static String KEY_ICON = "trouble_icon";

    private ImageView mIcon;

    public TroubleView(Context context) {
        super(context);
        init();
    }

    public TroubleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TroubleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mIcon = (ImageView)findViewById(R.id.icon);
    }

    /**
     * A null value hides the icon. A Parcelable that is not a Bitmap throws ClassCastException,
     * which is caught and also hides the icon.
     */
    private void setBitmap(Parcelable parcelable) {
        try {
            Bitmap bitmap = (Bitmap)parcelable;
            if (bitmap != null) {
                mIcon.setImageBitmap(bitmap);
                mIcon.setVisibility(VISIBLE);
            } else {
                mIcon.setVisibility(GONE);
            }
        } catch (Exception e) {
            if (mIcon != null) {
                mIcon.setVisibility(GONE);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.doorbell_trouble_layout;
    }

    @Override
    public void setData(Bundle data) {
        if (data == null) {
            return;
        }
        // getLong yields 0 for a missing key, so a bundle without a timeout cancels any pending
        // dismissal. A value of 1500 hides the view after 1.5 s.
        setTimeout(data.getLong(KEY_TIMEOUT));
        setMessage(data.getString(KEY_MESSAGE_TEXT));
        setBitmap(data.getParcelable(KEY_ICON));
    }
}
