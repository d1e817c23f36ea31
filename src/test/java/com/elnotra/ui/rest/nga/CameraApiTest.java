/*
 * Sends the page's camera requests to the local REST API and checks both the HTTP status and the
 * state left on the gateway object: its points, its rules and its account content. Before each
 * test the host is started, the client resource is fetched once and the first service is awaited
 * until initialized, so camera-8 is known before any camera request. Camera camera-8 corresponds
 * to gateway device 8, as the point names and the rules' instanceIds show. Unknown cameras or
 * devices answer 404, and bad arguments answer 400.
 */
package com.elnotra.ui.rest.nga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elnotra.module.vpm.StandInKey;
import com.elnotra.stubs.gateway.RulesStore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The local REST API: the page's camera requests, answered by the service the app
 * starts, against the gateway stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CameraApiTest
{
	/**
	 * The trailing slash lets each command name be appended directly.
	 */
	private static final String CAMERA = "rest/icontrol/ui/client/camera/camera-8/";
	private LocalRestHost host;

	@Before
	public void setUp() throws Exception
	{
		host = RestTestHost.start();
		RestTestHost.request(host, "GET", "rest/icontrol/ui/client");
		// The services load the client data in the background; requests made before they finish
		// would not find camera-8.
		RestTestHost.awaitInitialized(host.getService(0));
	}

	/** Snapshot and clip are captured through the camera's points on the gateway. */
	@Test
	public void snapshotAndClipAreCapturedOnTheGateway() throws Exception
	{
		// Both points start empty, so reading "1" afterwards shows that each capture set its
		// point.
		RestTestHost.gateway.setPoint("8", "camera/snapshot", "");
		RestTestHost.gateway.setPoint("8", "camera/videoClip", "");
		assertEquals(200, RestTestHost.request(host, "POST", CAMERA + "newSnapshot").status);
		assertEquals(200, RestTestHost.request(host, "POST", CAMERA + "newClip").status);
		assertEquals("1", RestTestHost.gateway.getPoint("8", "camera/snapshot"));
		assertEquals("1", RestTestHost.gateway.getPoint("8", "camera/videoClip"));
		// An unknown camera id is refused with 404.
		assertEquals(404, RestTestHost.request(host, "POST", "rest/icontrol/ui/client/camera/camera-99/newSnapshot").status);
	}

	/**
	 * A live stream from the gateway's createStream with its credentials; its picture, fetched with
	 * the user's video token, becomes the background image.
	 */
	@Test
	public void liveVideoAndBackgroundImage() throws Exception
	{
		// Channel 91 is accepted and echoed back in the reply; channels 5 and "x" are refused with
		// 400.
		RestTestHost.Reply video = RestTestHost.request(host, "POST", CAMERA + "newVideoStream?channel=91");
		assertEquals(video.toString(), 200, video.status);
		JSONObject url = new JSONObject(video.body);
		assertEquals(91, url.getInt("channel"));
		assertTrue(video.body, url.getString("URL").startsWith(RestTestHost.gateway.getUrl() + "/rest/icontrol/site/"));
		assertTrue(video.body, url.getString("URL").endsWith("?size=medium"));
		assertFalse(url.getString("username").isEmpty());
		assertFalse(url.getString("password").isEmpty());
		assertEquals(400, RestTestHost.request(host, "POST", CAMERA + "newVideoStream?channel=5").status);
		assertEquals(400, RestTestHost.request(host, "POST", CAMERA + "newVideoStream?channel=x").status);

		StandInKey.install();
		// The image request is made after StandInKey.install(), and the reply carries the picture
		// as a base64 JPEG data URL.
		RestTestHost.Reply image = RestTestHost.request(host, "POST", CAMERA + "populateBgImage?size=large");
		assertEquals(image.toString(), 200, image.status);
		assertTrue(image.body, new JSONObject(image.body).getString("bgImage").startsWith("data:image/jpeg;base64,/9j/"));
	}

	/** A doorbell talk session opened on the gateway, kept alive and released. */
	@Test
	public void audioSession() throws Exception
	{
		// The requested codec PCMU comes back at the end of the upstream URL, after the new stream
		// id, together with a 30 second timeout.
		RestTestHost.Reply init = RestTestHost.request(host, "POST", CAMERA + "audioInitialize?upstreamAudioCodec=PCMU");
		assertEquals(init.toString(), 200, init.status);
		JSONObject audio = new JSONObject(init.body);
		String id = audio.getString("audioStreamId");
		assertEquals(30, audio.getInt("timeoutSeconds"));
		assertTrue(init.body, audio.getString("upstreamURL").endsWith(id + "?codec=PCMU"));
		assertFalse(audio.getString("username").isEmpty());

		assertEquals(200, RestTestHost.request(host, "POST", CAMERA + "audioKeepalive?audioStreamId=" + id).status);
		assertEquals(200, RestTestHost.request(host, "POST", CAMERA + "audioRelease?audioStreamId=" + id).status);
		// Once the stream is released, a keepalive for the same id answers 404.
		assertEquals(404, RestTestHost.request(host, "POST", CAMERA + "audioKeepalive?audioStreamId=" + id).status);
	}

	/** The capture-clip-on-motion rule of the camera is written to the gateway's rules and removed again. */
	@Test
	public void captureClipOnMotionRule() throws Exception
	{
		// The quick-rules update is fetched before the rule count is taken, so that count is the
		// baseline that enabling the rule is measured against.
		RestTestHost.request(host, "GET", "rest/icontrol/ui/updates?since=0&more=client.QuickRules");
		RulesStore rules = RestTestHost.gateway.getRoute(RulesStore.class);
		int before = rules.getRules().size();
		// Enabling adds exactly one rule, and with home on and away off its modes contain Home but
		// not Away.
		RestTestHost.Reply on = RestTestHost.request(host, "POST", CAMERA + "changeRule_captureClipOnMotion?enabled=true&homeEnabled=true&awayEnabled=false");
		assertEquals(on.toString(), 200, on.status);
		assertEquals(before + 1, rules.getRules().size());
		String rule = "";
		for (String r : rules.getRules().values())
			if (r.contains("instanceIds=\"8\" sleepBefore=\"0\" templateId=\"action.simple.camera.clip\""))
				rule = r;
		assertTrue(rule, rule.contains("instanceIds=\"8\" mediaTypes=\"sensor/motion\" modes=\"Home,") && !rule.contains("Away"));

		// Disabling with the same mode flags removes the rule and brings the count back to the
		// baseline.
		assertEquals(200, RestTestHost.request(host, "POST", CAMERA + "changeRule_captureClipOnMotion?enabled=false&homeEnabled=true&awayEnabled=false").status);
		assertEquals(before, rules.getRules().size());
	}

	/** Linking a device to the camera stores the site's linked devices and tags the camera. */
	@Test
	public void linkAndUnlinkDevice() throws Exception
	{
		// Linking stores lock-7 among the site's linked devices and tags the camera with
		// link.lock-7; an unknown device gives 404, and linking the camera to itself gives 400.
		assertEquals(200, RestTestHost.request(host, "POST", CAMERA + "linkDevice?deviceID=lock-7").status);
		assertTrue(RestTestHost.gateway.account.content.get("linkedDevices").contains("lock-7"));
		assertTrue(RestTestHost.request(host, "GET", CAMERA).body.contains("link.lock-7"));
		assertEquals(404, RestTestHost.request(host, "POST", CAMERA + "linkDevice?deviceID=lock-70").status);
		assertEquals(400, RestTestHost.request(host, "POST", CAMERA + "linkDevice?deviceID=camera-8").status);

		// Unlinking removes both the stored link and the camera's tag.
		assertEquals(200, RestTestHost.request(host, "POST", CAMERA + "unlinkDevice?deviceID=lock-7").status);
		assertFalse(RestTestHost.gateway.account.content.get("linkedDevices").contains("lock-7"));
		assertFalse(RestTestHost.request(host, "GET", CAMERA).body.contains("link.lock-7"));
	}
}
