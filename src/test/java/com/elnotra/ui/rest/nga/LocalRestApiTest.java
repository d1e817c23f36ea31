/*
 * Tests the local REST API end to end: site data, device cards, gateway security tokens, how the
 * updates merge a change on the gateway, legacy events, the media-type filter of the events,
 * include and exclude filters, and a service whose gateway fails the preferences calls. Tests that
 * read device cards first request the client state and wait for service 0 to initialize. The
 * filter test builds its own map-backed configuration and needs no host. The failing-preferences
 * test builds a second AndroidUIRestService behind a gateway route that returns 500.
 */
package com.elnotra.ui.rest.nga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elnotra.rest.framework.LocalRestClient;
import com.elnotra.rest.framework.RestClient;
import com.elnotra.stubs.gateway.GatewayStandIn;
import com.elnotra.ui.rest.nga.resources.ClientEventsResource;
import com.elnotra.ui.rest.nga.util.ValueConverter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/**
 * The local REST API: each by the page's request to rest/icontrol/..., answered by
 * the service the app starts on the touchscreen, against the gateway stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LocalRestApiTest
{
	/**
	 * Set in setUp and used by every request in this class.
	 */
	private LocalRestHost host;

	@Before
	public void setUp() throws Exception
	{
		// Only starts the host; tests that need cards do the client request and the wait
		// themselves.
		host = RestTestHost.start();
	}

	/** Started with the platform, the service has read the network and site and answers. */
	@Test
	public void startsOnTheTouchscreenAndAnswersThePage() throws Exception
	{
		RestTestHost.Reply site = RestTestHost.request(host, "GET", "rest/icontrol/ui/client/site");
		assertEquals(site.toString(), 200, site.status);
		JSONObject json = new JSONObject(site.body);
		// The site's setSite state must match the network that RestTestHost set up.
		assertEquals(RestTestHost.NETWORK, json.getJSONObject("state").getString("setSite"));
		assertEquals("en_US", json.getString("locale"));
	}

	/** The client state with the cards built from the gateway's devices; gateway token headers. */
	@Test
	public void clientStateAndSecurityToken() throws Exception
	{
		RestTestHost.request(host, "GET", "rest/icontrol/ui/client");
		RestTestHost.awaitInitialized(host.getService(0));
		RestTestHost.Reply client = RestTestHost.request(host, "GET", "rest/icontrol/ui/client");
		assertEquals(client.toString(), 200, client.status);
		JSONObject json = new JSONObject(client.body);
		assertEquals("Kitchen Light", json.getJSONObject("lighting").getJSONArray("items").getJSONObject(0).getString("name"));
		assertEquals("Thermostat", json.getJSONObject("thermostat").getJSONArray("items").getJSONObject(0).getString("name"));
		assertTrue(client.body, json.getJSONObject("door").toString().contains("Front Door Lock"));
		assertTrue(client.body, json.getJSONObject("sensor").toString().contains("Front Door"));
		assertTrue(client.body, json.getJSONObject("camera").toString().contains("Front Camera"));

		// Asks for a token to call a gateway path.
		RestTestHost.Reply token = RestTestHost.request(host, "GET",
				"rest/icontrol/ui/client/securityToken?path=/rest/icontrol/nw/101/devices");
		assertEquals(token.toString(), 200, token.status);
		JSONObject st = new JSONObject(token.body);
		assertEquals("gateway-touchscreen", st.getString("xTokenType"));
		assertEquals(GatewayStandIn.md5hex(st.getString("xTokenNonce") + RestTestHost.TOKEN + "/rest/icontrol/nw/101/devices"),
				st.getString("xToken"));
	}

	/** Full state first, then the merge of a change the gateway reports; legacy events too. */
	@Test
	public void updatesFollowTheGateway() throws Exception
	{
		RestTestHost.request(host, "GET", "rest/icontrol/ui/client");
		RestTestHost.awaitInitialized(host.getService(0));
		RestTestHost.Reply full = RestTestHost.request(host, "GET", "rest/icontrol/ui/updates?since=0");
		assertEquals(full.toString(), 200, full.status);
		JSONObject first = new JSONObject(full.body);
		assertTrue(full.body, full.body.contains("Kitchen Light"));
		// The full state's ts becomes the since value for the incremental polls.
		long since = first.getLong("ts");

		// Toggles light 5 from whatever it is now, so a change is always reported.
		String value = "1".equals(RestTestHost.gateway.getPoint("5", "light/boolean")) ? "0" : "1";
		RestTestHost.gateway.setPoint("5", "light/boolean", value);
		String merged = "";
		long end = System.currentTimeMillis() + 15000;
		// The light's toggle now offers the opposite of the new state.
		String toggle = "lighting-5/setOnOff&onOrOff=" + ("1".equals(value) ? "0" : "1");
		// Polls with linger=2000 for up to 15 seconds. Bodies are concatenated because the change
		// can arrive in any reply after since.
		while (!merged.contains(toggle) && System.currentTimeMillis() < end)
		{
			RestTestHost.Reply next = RestTestHost.request(host, "GET", "rest/icontrol/ui/updates?since=" + since + "&linger=2000");
			assertEquals(next.toString(), 200, next.status);
			merged += next.body;
		}
		assertTrue(merged, merged.contains("\"lighting\"") && merged.contains(toggle));

		// The legacy event feed from the start (after=0, no linger) must include the light's
		// boolean point.
		RestTestHost.Reply legacy = RestTestHost.request(host, "GET", "rest/icontrol/client/101/events?after=0&linger=0");
		assertEquals(legacy.toString(), 200, legacy.status);
		assertTrue(legacy.body, legacy.body.contains("light/boolean"));
	}

	/** The legacy events' media-type filter reads its list again once its own refresh interval is over. */
	@Test
	public void eventFilterRereadsItsListAfterItsRefreshInterval() throws Exception
	{
		Map<String, String> settings = new HashMap<String, String>();
		// The initial filtered list holds only site/login.
		settings.put("com.elnotra.uirest.getdeltas.mediatypefilterednames", "site/login");
		// A refresh interval of 0 seconds lets the filter read its list again on a later check.
		settings.put("com.elnotra.uirest.getdeltas.refreshintervalsec", "0");
		AbstractUIRestService.SystemConfig config = new AbstractUIRestService.SystemConfig()
		{
			public String getPath(String key) { return settings.get(key); }
			public String get(String key) { return settings.get(key); }
			public <T> T get(String key, T f) { return ValueConverter.getValue(settings.get(key), f); }
		};
		// The filter reads its list through the configuration passed on each call.
		ClientEventsResource.MediaTypeFilter filter = new ClientEventsResource.MediaTypeFilter();
		// The first check reads site/login from the map.
		assertTrue(filter.isFiltered("site/login", config));
		settings.put("com.elnotra.uirest.getdeltas.mediatypefilterednames", "device/relay");
		// Waits a few milliseconds so that the 0-second interval is over before the next check.
		Thread.sleep(5);
		// The changed list, now device/relay, is picked up by the same filter.
		assertTrue(filter.isFiltered("device/relay", config));
	}

	/** The updates filtered by an include list and an exclude list together. */
	@Test
	public void updatesIncludeAndExclude() throws Exception
	{
		RestTestHost.request(host, "GET", "rest/icontrol/ui/client");
		RestTestHost.awaitInitialized(host.getService(0));
		// Include lighting and thermostat, but exclude thermostat: only lighting remains.
		RestTestHost.Reply filtered = RestTestHost.request(host, "GET",
				"rest/icontrol/ui/updates?since=0&only=client.lighting,client.thermostat&exclude=client.thermostat");
		assertEquals(filtered.toString(), 200, filtered.status);
		// The client data of the first update entry.
		JSONObject client = new JSONObject(filtered.body).getJSONArray("update").getJSONObject(0).getJSONObject("data")
				.getJSONObject("client");
		// Sensor is absent because it was never in the include list, and thermostat is absent
		// because the exclude list removes it.
		assertTrue(filtered.body, client.has("lighting") && !client.has("thermostat") && !client.has("sensor"));
	}

	/** A service whose gateway fails the partner and site preferences calls still answers the page. */
	@Test
	public void answersWhenTheGatewayFailsThePreferences() throws Exception
	{
		// The route answers 500 to GET requests whose path ends in "/preferences" and returns null
		// for every other request; try-with-resources closes the route afterwards.
		try (AutoCloseable failing = RestTestHost.route((gateway, method, path, params, body) ->
				"GET".equals(method) && path.endsWith("/preferences") ? new GatewayStandIn.Reply(500, null) : null))
		{
			// A new service, built after the route is in place, wrapped in a local client under
			// "/rest".
			LocalRestClient client = new LocalRestClient("/rest", new AndroidUIRestService(RuntimeEnvironment.getApplication()));
			// The headers the page sends, including the version and client type.
			RestClient.Response site = client.invoke("GET", false, "/rest/icontrol/ui/client/site", null,
					new String[][] { { "User-Agent", "test" }, { "X-version", "6.0" }, { "X-clientType", "ngats" },
							{ "Accept", "application/json" } }, null);
			// The site request still gets 200 even though the preferences calls fail.
			assertEquals(200, site.getStatus());
		}
	}
}
