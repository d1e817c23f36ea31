/*
 * Builds analytics messages as Intents that share one action string and carry a numeric type extra
 * saying whether the extras describe an event, a screen view or a throwable. Callers first create
 * an Intent with one of the three factory methods and then pass it to sendIntent, which delivers
 * it through LocalBroadcastManager, so it reaches only receivers registered in this process. The
 * public string constants are category and action values that callers pass into newEventIntent.
 */
package com.elnotra.plugin.videoplayer.analytics;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class AnalyticsHelper {

    public static final String CATEGORY_BTN_PRESS = "camera";
    public static final String ACTION_PLAY = "videoclip-play";
    public static final String ACTION_PAUSE = "videoclip-pause";
    public static final String ACTION_VIDEO_CLIP = "video-capture-clip";
    public static final String ACTION_PIC = "video-capture-pic";

    public static final String ACTION_VIDEOTIMELINE_ZOOM= "videotimeline-zoom";
    public static final String CATEGORY_VIDEOTIMELINE = "videotimeline";

    public static final String ACTION_REPLAY = "videoclip-replay";

    /**
     * Intent action shared by every message built here; a receiver filtering on this action tells
     * messages apart by the EXTRA_TYPE value.
     */
    private static final String ANALYTICS_ACTION = "com.elnotra.nga.mobile.analytics.IC_ANALYTICS_MESSAGE";

    /**
     * Values stored under EXTRA_TYPE; each factory method sets exactly one of them.
     */
    private static final int TYPE_EVENT = 0;
    private static final int TYPE_SCREEN = 1;
    private static final int TYPE_EXCEPTION = 2;
    private static final String EXTRA_THROWABLE = "throwable";
    private static final String EXTRA_IS_FATAL = "is_fatal";
    private static final String EXTRA_SCREEN_NAME = "screen_name";

    private static final String EXTRA_CATEGORY = "category";
    private static final String EXTRA_ACTION = "action";
    private static final String EXTRA_VALUE = "value";
    private static final String EXTRA_LABEL = "label";
    private static final String EXTRA_TYPE = "type";

    public static final String ACTION_CLIP = "video-capture";
    public static final String ACTION_DONE = "video-done";
    public static final String CATEGORY_VIDEO_PLAY_STATUS = "vp-play-status";
    public static final String ACTION_SUCCESS = "success";
    public static final String ACTION_FAIL = "failure";

    public static final String ACTION_NEXT = "videotimeline-next";
    public static final String ACTION_PREVIOUS = "videotimeline-previous";

    /**
     * Category and action are always stored, even when null. A null label or value is left out of
     * the extras entirely, so a receiver sees those keys as absent rather than holding null.
     */
    public static Intent newEventIntent(String category, String action,
                                        String label, Long value) {
        Intent intent = new Intent(ANALYTICS_ACTION);
        intent.putExtra(EXTRA_CATEGORY, category);
        intent.putExtra(EXTRA_ACTION, action);
        if (label != null) {
            intent.putExtra(EXTRA_LABEL, label);
        }
        if (value != null) {
            intent.putExtra(EXTRA_VALUE, value);
        }
        intent.putExtra(EXTRA_TYPE, TYPE_EVENT);

        return intent;
    }

    public static Intent newScreenViewIntent(String screenName) {
        Intent intent = new Intent(ANALYTICS_ACTION);
        intent.putExtra(EXTRA_SCREEN_NAME, screenName);
        intent.putExtra(EXTRA_TYPE, TYPE_SCREEN);
        return intent;
    }

    /**
     * The throwable goes in as a Serializable extra, which every Throwable implements, together
     * with the fatal flag.
     */
    public static Intent newThrowableIntent(Throwable throwable, boolean isFatal) {
        Intent intent = new Intent(ANALYTICS_ACTION);
        intent.putExtra(EXTRA_THROWABLE, throwable);
        intent.putExtra(EXTRA_IS_FATAL, isFatal);
        intent.putExtra(EXTRA_TYPE, TYPE_EXCEPTION);

        return intent;
    }

    /**
     * A null context or intent returns silently without sending anything; otherwise the intent
     * goes to the LocalBroadcastManager obtained for the application context.
     */
    public static void sendIntent(Context ctx, Intent intent){
        if(ctx == null || intent == null) return;
        LocalBroadcastManager.getInstance(ctx.getApplicationContext()).sendBroadcast(intent);
    }
}
