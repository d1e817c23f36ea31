/*
 * Registers this device for push notifications through the pushNotificationSettings commands, then
 * checks the registration twice: as a destination in the gateway account and in the settings'
 * commands. Unregistering is tested both by the channel address, which is refused with 400, and by
 * the destination's id, which removes it.
 */
package com.elnotra.ui.rest.nga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The local REST API: this device registered for push notifications as a destination
 * of the user on the gateway, and removed again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PushRegistrationTest
{
	/**
	 * The prefix of the register and unregister commands.
	 */
	private static final String PUSH = "rest/icontrol/ui/client/pushNotificationSettings/";
	private LocalRestHost host;

	@Before
	public void setUp() throws Exception
	{
		host = RestTestHost.start();
		RestTestHost.request(host, "GET", "rest/icontrol/ui/client");
		RestTestHost.awaitInitialized(host.getService(0));
	}

	@Test
	public void registersAndUnregistersThisDevice() throws Exception
	{
		RestTestHost.Reply on = RestTestHost.request(host, "POST",
				PUSH + "registerPushNotification?channelID=ch-42&deviceID=dev1&deviceName=Hall%20Panel&deviceType=android");
		assertEquals(on.toString(), 200, on.status);
		// Finds the destination whose address is the channel ch-42; if several match, the last one
		// wins, and if none match the next line fails on null.
		Map<String, String> destination = null;
		for (Map<String, String> d : RestTestHost.gateway.account.destinations)
			if ("ch-42".equals(d.get("address")))
				destination = d;
		assertEquals("PUSH", destination.get("type"));
		// The URL-encoded device name arrives decoded as "Hall Panel".
		assertEquals("Hall Panel", destination.get("push.deviceName"));
		RestTestHost.Reply settings = RestTestHost.request(host, "GET", "rest/icontrol/ui/client/pushNotificationSettings");
		assertTrue(settings.body, new JSONObject(settings.body).getJSONObject("commands").toString().contains("\"ch-42\""));

		// The channel address is not accepted as the device to unregister.
		assertEquals(400, RestTestHost.request(host, "POST", PUSH + "unRegisterPushNotification?device=ch-42").status);
		// The destination's gateway id is what removes the registration.
		assertEquals(200, RestTestHost.request(host, "POST", PUSH + "unRegisterPushNotification?device=" + destination.get("id")).status);
		// After that, no destination with the ch-42 address remains.
		assertTrue(RestTestHost.gateway.account.destinations.stream().noneMatch(d -> "ch-42".equals(d.get("address"))));
	}
}
