/*
 * Custom RelativeLayout that inflates the doorbell control layout into itself. Every constructor
 * ends in init(), so the child views exist however the view is created, from code or from XML.
 */
package com.elnotra.plugin.videoplayer.doorbell.audio.controller;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.elnotra.plugin.videoplayer.R;

public class AudioLayout extends RelativeLayout {

    private static final String TAG = AudioLayout.class.getName();
    private boolean doLog = true;

    public AudioLayout(Context context) {
        super(context);
        init();
    }

    public AudioLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AudioLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The four-argument RelativeLayout constructor only exists from API level 21, so this overload
     * must not be reached on older devices.
     */
    @TargetApi(21)
    public AudioLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Inflating with this as the root attaches the layout's children straight to this view.
     */
    private void init() {
        inflate(getContext(), R.layout.doorbell_control_layout, this);
    }

}
