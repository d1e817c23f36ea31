package com.elnotra.ui.rest.nga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The local REST API: summary, messaging, home view data and settings and energy
 * meters, answered by the service the app starts, against the gateway stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HomeViewApiTest
{
	private LocalRestHost host;

	@Before
	public void setUp() throws Exception
	{
		host = RestTestHost.start();
		RestTestHost.request(host, "GET", "rest/icontrol/ui/client");
		RestTestHost.awaitInitialized(host.getService(0));
	}

	/** The summary follows the panel; messages and energy meters answer; warnings clear. */
	@Test
	public void summaryMessagingAndEnergy() throws Exception
	{
		RestTestHost.Reply summary = RestTestHost.request(host, "GET", "rest/icontrol/ui/client/summary");
		assertEquals(summary.toString(), 200, summary.status);
		assertEquals("Disarmed", new JSONObject(summary.body).getJSONObject("state").getString("statusTxt"));
		assertEquals(200, RestTestHost.request(host, "POST", "rest/icontrol/ui/client/summary").status);

		RestTestHost.Reply client = RestTestHost.request(host, "GET", "rest/icontrol/ui/client");
		assertEquals("messaging", new JSONObject(client.body).getJSONObject("messaging").getString("id"));
		assertEquals(202, RestTestHost.request(host, "POST", "rest/icontrol/ui/client/messaging/clearWarnings").status);
		// the messaging card alone, with its optional boolean parameter left out
		RestTestHost.Reply messaging = RestTestHost.request(host, "GET", "rest/icontrol/ui/client/messaging");
		assertEquals(messaging.toString(), 200, messaging.status);

		RestTestHost.Reply energy = RestTestHost.request(host, "GET", "rest/icontrol/ui/client/energyMeter");
		assertEquals(energy.toString(), 200, energy.status);
		JSONObject meter = new JSONObject(energy.body).getJSONArray("items").getJSONObject(0);
		assertEquals("Whole Home", meter.getString("name"));
		assertEquals(350.0, meter.getJSONObject("state").getDouble("level"), 0.01);
	}

	/** Home view data lists the devices; showing home view is kept in the site preferences. */
	@Test
	public void homeViewDataAndSettings() throws Exception
	{
		RestTestHost.Reply data = RestTestHost.request(host, "GET", "rest/icontrol/ui/client/hvwData");
		assertEquals(data.toString(), 200, data.status);
		assertTrue(data.body, data.body.contains("\"Front Camera\"") && data.body.contains("\"Kitchen Light\""));

		assertEquals(200, RestTestHost.request(host, "POST", "rest/icontrol/ui/client/hvwSettings/showHomeView?value=enabled").status);
		assertEquals("enabled", RestTestHost.gateway.sitePreferences.get("homeview/ngats"));
		assertEquals(200, RestTestHost.request(host, "POST", "rest/icontrol/ui/client/hvwSettings/refreshHomeView").status);
		RestTestHost.Reply settings = RestTestHost.request(host, "GET", "rest/icontrol/ui/client/hvwSettings");
		assertEquals(settings.toString(), 200, settings.status);
		assertEquals("hvwSettings", new JSONObject(settings.body).getString("id"));
	}
}
