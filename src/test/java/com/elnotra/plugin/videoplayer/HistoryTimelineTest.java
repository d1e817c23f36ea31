/*
 * Tests the history path: the viewer's fetch asks for the right interval, and history events from
 * an /updates reply are stored and then stepped through on the timeline. Each test first starts
 * the shared page and opens it, either by itself or by building the activity from the intent it
 * returns. Only after that does it fetch or inject data. The query id and cameras held in the
 * TimelineSession singleton outlive a test, so tearDown clears them after the activity and the
 * page are stopped.
 */
package com.elnotra.plugin.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elnotra.nga.mobile.ShellHost;
import com.elnotra.plugin.videoplayer.dataaccess.HistoryEventsDataAccess;
import com.elnotra.plugin.videoplayer.dataaccess.TimelineIntervalsDataAccess;
import com.elnotra.plugin.videoplayer.dataaccess.datafetch.HistoryEventsFetcher;
import com.elnotra.plugin.videoplayer.model.HistoryEvent;
import com.elnotra.plugin.videoplayer.model.Timeline;
import com.elnotra.plugin.videoplayer.model.TimelineInterval;
import com.elnotra.plugin.videoplayer.network.TimelineSession;
import com.elnotra.plugin.videoplayer.network.request.IcUpdateRequest;
import com.elnotra.plugin.videoplayer.ui.activity.MediaHostActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The events of a history query arrive in an /updates reply, are stored in NgaProvider and shown on
 * the timeline. Prev and Next step through the selectable events (clips and pictures, then live).
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTimelineTest {

    private final ViewerPage page = new ViewerPage();
    /**
     * Only the stepping test builds an activity; the fetch tests leave this null, which is why
     * tearDown checks it.
     */
    private ActivityController<MediaHostActivity> viewer;

    @After
    public void tearDown() {
        if (viewer != null) {
            // The activity is run through its whole lifecycle to destroy before the page is
            // stopped, so it is gone before its backing page.
            viewer.pause().stop().destroy();
        }
        page.stop();
        TimelineSession.getInstance().clear();
    }

    /**
     * The date and time texts are the same for every event, so the caption check depends only on
     * historyTxt. mediaUrl is built from ts, so each event gets its own URL, and tags picks the
     * event's kind.
     */
    private static JSONObject event(long ts, String tags, String text) throws Exception {
        return new JSONObject().put("ts", ts).put("tags", tags).put("shortDateTxt", "12/16")
                .put("timeTxt", "09:00 AM").put("historyTxt", text).put("mediaUrl", "/media/" + ts);
    }

    /** Runs the viewer's history fetch for the first camera; returns the interval it asked the server for. */
    private TimelineInterval fetch(long startTs, long endTs) {
        TimelineIntervalsDataAccess intervals = new TimelineIntervalsDataAccess(page.app);
        // The interval check starts at startTs and runs open-ended, so it finds whatever interval
        // the fetch recorded from the query start onward.
        new HistoryEventsFetcher(page.app).fetch(true,
                HistoryEventsFetcher.generateArgs(ViewerPage.CAMERA_1, startTs, endTs, 1000, true));
        // settle polls the condition and reports whether it came true, so the lookup below runs
        // only once an interval exists.
        assertTrue(ShellHost.settle(() -> !intervals.getIntersectionIntervals(startTs, Long.MAX_VALUE,
                ViewerPage.CAMERA_1, ViewerPage.SITE, 1).isEmpty()));
        return intervals.getIntersectionIntervals(startTs, Long.MAX_VALUE, ViewerPage.CAMERA_1, ViewerPage.SITE, 1).get(0);
    }

    @Test
    public void historyFetchAsksForTheTailPastAStoredIntervalOfTheSameStart() throws Exception {
        page.start();
        page.open("https://127.0.0.1:1", 0);
        long now = System.currentTimeMillis();
        // The stored interval runs from 2 h ago to 1 h ago and has the same start as the fetch
        // below, which asks from 2 h ago up to 1 min ago.
        new TimelineIntervalsDataAccess(page.app).insert(new TimelineInterval.Builder(now - 7200000L, now - 3600000L,
                false, ViewerPage.CAMERA_1).siteId(ViewerPage.SITE).build());
        TimelineInterval asked = fetch(now - 7200000L, now - 60000L);
        // The fetch skips the part already stored and starts 1 ms after the stored end, so the
        // asked interval is (now - 3600000 + 1, now - 60000).
        assertEquals(now - 3600000L + 1, asked.getStartTs());
        assertEquals(now - 60000L, asked.getEndTs());
    }

    @Test
    public void historyFetchStopsAtTheSitesNowForAHalfHourBehindOffset() throws Exception {
        TimeZone device = TimeZone.getDefault();
        // With the device in UTC only the site offset of -19800000 ms (-5.5 h) shifts the clock;
        // the device zone is put back in finally even if an assertion fails.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            page.start();
            page.open("https://127.0.0.1:1", 0);
            page.exec("setTimelineData", ViewerPage.timelineData(0).put("siteTimeZoneOffsetMillis", -19800000L).toString());
            long now = System.currentTimeMillis();
            // The site's clock is 5:30 behind: a query up to 5 h ago is cut at the site's now.
            TimelineInterval asked = fetch(now - 86400000L, now - 5 * 3600000L);
            // The request was for up to 5 h ago, but the end must not pass the site's now of 5.5 h
            // ago. Reading the clock again gives a bound that still holds as time moves on.
            assertTrue(asked.getEndTs() <= System.currentTimeMillis() - 19800000L);
        } finally {
            TimeZone.setDefault(device);
        }
    }

    @Test
    public void queryEventsFromUpdatesAreStoredAndSteppedThrough() throws Exception {
        page.start();
        viewer = Robolectric.buildActivity(MediaHostActivity.class, page.open("https://127.0.0.1:1", 0)).setup();
        MediaHostActivity activity = viewer.get();
        // The getEventsForDevice operation's reply names the query; its events then come in /updates.
        TimelineSession.getInstance().setHistoryQueryId(page.app, "q1");
        long now = System.currentTimeMillis();
        // The events are 30 min, 1 h and 2 h old, newest first; "motion" is the kind that should
        // not be selectable.
        JSONArray events = new JSONArray()
                .put(event(now - 1800000L, "motion", "Motion"))
                .put(event(now - 3600000L, "pic", "Picture <b>door</b>"))
                .put(event(now - 7200000L, "clip", "Clip"));
        JSONObject history = new JSONObject().put("id", "q1").put("startTs", now - 86400000L).put("endTs", now)
                .put("events", events);
        // This envelope holds one replaceobject update whose historyEvents carry id "q1", the
        // query id just set, so the reply is taken as the answer to that query.
        JSONObject updates = new JSONObject().put("ts", now).put("count", 1).put("update", new JSONArray()
                .put(new JSONObject().put("ts", now).put("type", "replaceobject")
                        .put("data", new JSONObject().put("historyEvents", history))));
        // The reply is parsed directly, without going over the network.
        new IcUpdateRequest.Builder().build().parseData(updates.toString());

        List<HistoryEvent> stored = new HistoryEventsDataAccess(page.app).getEvents(ViewerPage.CAMERA_1, ViewerPage.SITE);
        // All three events are stored, the motion one included; only the timeline leaves it out of
        // the selectable list.
        assertEquals(3, stored.size());

        Timeline timeline = ReflectionHelpers.getField(activity, "mTimeline");
        assertTrue(ShellHost.settle(() -> timeline.getSelectableEvents().size() == 3));
        // The selectable list is picture, clip and live (three); motion is the one non-selectable
        // event. The timeline starts on live, its last entry.
        assertEquals(1, timeline.getNonSelectableEvents().size());
        assertEquals(HistoryEvent.TYPE.LIVE, timeline.getCurrentEvent().getType());
        assertTrue(timeline.isLast());

        List<HistoryEvent> shown = new ArrayList<>();
        // Records each event the activity broadcasts when it moves to show one, in order.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                shown.add(intent.getParcelableExtra("history_event"));
            }
        }, new IntentFilter("com.elnotra.plugin.videoplayer.ACTION_START_ACTIVITIES"));

        activity.findViewById(R.id.buttonPrev).performClick();
        // Idling runs the work posted to the main looper, so the caption is set before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HistoryEvent.TYPE.PIC, timeline.getCurrentEvent().getType());
        // The <b> markup in historyTxt does not show, and the caption puts the date and time texts
        // first.
        assertEquals("12/16 09:00 AM Picture door",
                ((TextView) activity.findViewById(R.id.mediaEventCaption)).getText().toString());
        activity.findViewById(R.id.buttonPrev).performClick();
        // A second Prev reaches the oldest selectable event, the clip, so the timeline reports it
        // is at the start.
        assertEquals(HistoryEvent.TYPE.CLIP, timeline.getCurrentEvent().getType());
        assertTrue(timeline.isFirst());
        activity.findViewById(R.id.buttonNext).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HistoryEvent.TYPE.PIC, timeline.getCurrentEvent().getType());
        assertFalse(timeline.isLast());

        // Each of the three steps broadcasts one event, in step order: picture, clip, picture.
        assertEquals(3, shown.size());
        assertEquals(now - 3600000L, shown.get(0).getTs());
        assertEquals(now - 7200000L, shown.get(1).getTs());
    }
}
