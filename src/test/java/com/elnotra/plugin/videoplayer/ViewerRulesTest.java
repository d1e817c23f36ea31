/*
 * Three independent tests of the rules below the viewer: Gson-parsed CameraItem records fed to
 * FallbackChannelLogicImpl, the way HistoryEvent.Builder turns tags into a type and flags, and the
 * data-access classes over the app's content provider. The provider test stores a site and a
 * device before any events, because events are kept per device and site and an event for a device
 * that is not stored is refused.
 */
package com.elnotra.plugin.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.elnotra.plugin.videoplayer.dataaccess.DeviceDataAccess;
import com.elnotra.plugin.videoplayer.dataaccess.HistoryEventsDataAccess;
import com.elnotra.plugin.videoplayer.dataaccess.SiteDataAccess;
import com.elnotra.plugin.videoplayer.doorbell.session.fallback.FallbackChannelLogicImpl;
import com.elnotra.plugin.videoplayer.doorbell.session.fallback.FallbackChannelTree;
import com.elnotra.plugin.videoplayer.model.Device;
import com.elnotra.plugin.videoplayer.model.HistoryEvent;
import com.elnotra.plugin.videoplayer.model.Site;
import com.elnotra.plugin.videoplayer.network.model.cameragroup.CameraItem;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the viewer rests on: channel fallback, event tags, provider queries. */
@RunWith(RobolectricTestRunner.class)
public class ViewerRulesTest {

    @Test
    public void fallbackRingKeepsOnlyPlayableChannelsInOrder() {
        // Gson's fromJson parses leniently, so the unquoted names and single-quoted strings here
        // are accepted.
        String json = "{id:'cam-1',commands:{getLiveVideoURL:{action:'getLiveVideoURL',params:{channel:{options:["
                + "{value:'1',codec:'rtspHttps-h264'},{value:'2',codec:'hls-h265'},{value:'3',codec:'https-mjpeg'}]}}}}}";
        CameraItem camera = new Gson().fromJson(json, CameraItem.class);
        // Of the three channels, values 1 (rtspHttps-h264) and 3 (https-mjpeg) are kept in their
        // given order and value 2 (hls-h265) is dropped.
        FallbackChannelTree tree = new FallbackChannelLogicImpl(null).generateFallbackTree(camera);

        assertEquals("1", tree.getCurrentFallbackChannel().getOption().getValue());
        // fallback() moves from channel 1 to 3, and from 3 the ring wraps around to 1 again.
        assertEquals("3", tree.fallback().getOption().getValue());
        // The last playable channel falls back to the first again.
        assertEquals("1", tree.fallback().getOption().getValue());

        // After the replacements the codecs are hls-h265, hls-h265 and webm, none of which the
        // tree keeps, so no tree is built and the result is null.
        CameraItem none = new Gson().fromJson(json.replace("rtspHttps-h264", "hls-h265").replace("https-mjpeg", "webm"),
                CameraItem.class);
        assertNull(new FallbackChannelLogicImpl(null).generateFallbackTree(none));
    }

    @Test
    public void eventTagsDecideTypeSelectionAndBackground() {
        // "motion,clip" yields CLIP and is selectable; "motion" alone is MOTION and is not;
        // doorbellSessionStart is a background event; an unknown tag such as "armed" yields
        // UNDEFINED; and a type set directly on the builder is used as given.
        HistoryEvent clip = new HistoryEvent.Builder().ts(1).tags("motion,clip").build();
        assertEquals(HistoryEvent.TYPE.CLIP, clip.getType());
        assertTrue(clip.isSelectable());
        HistoryEvent motion = new HistoryEvent.Builder().ts(2).tags("motion").build();
        assertEquals(HistoryEvent.TYPE.MOTION, motion.getType());
        assertFalse(motion.isSelectable());
        HistoryEvent talk = new HistoryEvent.Builder().ts(3).tags("doorbellSessionStart").build();
        assertFalse(talk.isSelectable());
        assertTrue(talk.isBackgroundEvent());
        assertEquals(HistoryEvent.TYPE.UNDEFINED, new HistoryEvent.Builder().ts(4).tags("armed").build().getType());
        assertEquals(HistoryEvent.TYPE.LIVE, new HistoryEvent.Builder().ts(5).type(HistoryEvent.TYPE.LIVE).build().getType());
    }

    @Test
    public void providerKeepsEventsPerStoredDeviceAndSiteAndDeletesInclusiveRanges() {
        Application app = RuntimeEnvironment.getApplication();
        // The site and the device come first, because the event rows point at them.
        new SiteDataAccess(app).insert(new Site.Builder("site-1").locale("en_US").build());
        new DeviceDataAccess(app).insert(new Device("cam-1"));
        HistoryEventsDataAccess events = new HistoryEventsDataAccess(app);
        List<HistoryEvent> list = new ArrayList<>();
        for (long ts : new long[]{1000, 2000, 3000, 4000}) {
            list.add(new HistoryEvent.Builder().ts(ts).tags("pic").mediaUrl("/m/" + ts).build());
        }
        // bulkInsert returns the number of rows it stored, here all 4.
        assertEquals(4, events.bulkInsert(list, "cam-1", "site-1"));
        assertEquals("/m/2000", events.get(2000, "cam-1", "site-1").getMediaUrl());
        // The same timestamp under another device finds nothing, so lookups are keyed by device as
        // well as by time.
        assertNull(events.get(2000, "cam-2", "site-1"));

        // Both ends of the range count, so 2000 through 3000 removes exactly the two events at
        // 2000 and 3000.
        assertEquals(2, events.deleteHistoryEvents(2000, 3000, "cam-1", "site-1"));
        assertNull(events.get(3000, "cam-1", "site-1"));
        assertNotNull(events.get(4000, "cam-1", "site-1"));
        // With the trailing false argument, the call reports no rows deleted for a range that
        // still holds the events at 1000 and 4000.
        assertEquals(0, events.deleteHistoryEvents(1000, 4000, "cam-1", "site-1", false));

        // Events of a device the database does not know are refused.
        try {
            // cam-9 was never inserted as a device, so the insert must throw an SQLException.
            events.bulkInsert(new ArrayList<>(Arrays.asList(new HistoryEvent.Builder().ts(5000).tags("pic").build())),
                    "cam-9", "site-1");
            throw new AssertionError("stored an event of an unknown device");
        } catch (android.database.SQLException expected) {
            // the foreign key on device_id
        }
    }
}
