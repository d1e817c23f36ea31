package com.elnotra.ui.rest.nga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elnotra.stubs.gateway.GatewayStandIn;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The local REST API: the user's settings and push notification settings, answered
 * by the service the app starts, against the gateway stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UserApiTest
{
	private static final String USER = "rest/icontrol/ui/client/user/";
	private LocalRestHost host;

	@Before
	public void setUp() throws Exception
	{
		host = RestTestHost.start();
		RestTestHost.request(host, "GET", "rest/icontrol/ui/client");
		RestTestHost.awaitInitialized(host.getService(0));
	}

	/** The user from the gateway; its changes are written to the gateway's user. */
	@Test
	public void userAndItsChanges() throws Exception
	{
		RestTestHost.Reply user = RestTestHost.request(host, "GET", "rest/icontrol/ui/client/user");
		assertEquals(user.toString(), 200, user.status);
		JSONObject json = new JSONObject(user.body);
		assertEquals("owner", json.getString("login"));
		assertTrue(user.body, json.getJSONObject("commands").has("changeDisplayName"));
		assertTrue(user.body, json.getJSONObject("commands").getJSONObject("changeLocale").toString().contains("\"fr_CA\""));

		assertEquals(200, RestTestHost.request(host, "POST", USER + "changeDisplayName?displayName=Jane%20Doe").status);
		assertEquals("Jane Doe", RestTestHost.gateway.account.user.get("displayName"));
		assertEquals(200, RestTestHost.request(host, "POST", USER + "changeTemperatureUnit?temperatureUnit=c").status);
		assertEquals("C", RestTestHost.gateway.account.user.get("temperatureUnit"));
		assertEquals(200, RestTestHost.request(host, "POST", USER + "changeTemperatureUnit?temperatureUnit=F").status);
		assertEquals("F", RestTestHost.gateway.account.user.get("temperatureUnit"));
		assertEquals(200, RestTestHost.request(host, "POST", USER + "changeLocale?locale=en_US").status);
		assertEquals("en_US", RestTestHost.gateway.account.user.get("locale"));
		assertEquals("Jane Doe", new JSONObject(RestTestHost.request(host, "GET", "rest/icontrol/ui/client/user").body)
				.getString("displayName"));

		Map<String, String> sms = new HashMap<String, String>();
		sms.put("id", "90");
		sms.put("type", "SMS");
		sms.put("address", "5551234567");
		RestTestHost.gateway.account.destinations.add(sms);
		assertEquals(200, RestTestHost.request(host, "POST", USER + "removeSmsNumbers?smsNumber1=true").status);
		assertTrue(RestTestHost.gateway.account.destinations.stream().noneMatch(d -> "90".equals(d.get("id"))));

		RestTestHost.Reply push = RestTestHost.request(host, "GET", "rest/icontrol/ui/client/pushNotificationSettings");
		assertEquals(push.toString(), 200, push.status);
		assertEquals("pushNotificationSettings", new JSONObject(push.body).getString("id"));
	}

	/**
	 * A display name that is too long or holds a character not allowed never reaches the gateway,
	 * nor does a change that needs the current password: the touchscreen's user holds none.
	 */
	@Test
	public void displayNameIsValidated() throws Exception
	{
		String before = RestTestHost.gateway.account.user.get("displayName");
		assertEquals(400, RestTestHost.request(host, "POST", USER + "changeDisplayName?displayName=" + "x".repeat(31)).status);
		assertEquals(400, RestTestHost.request(host, "POST", USER + "changeDisplayName?displayName=Ann%7CB").status);
		assertEquals(400, RestTestHost.request(host, "POST", USER + "changeLocale?locale=english").status);
		assertEquals(before, RestTestHost.gateway.account.user.get("displayName"));
		String password = RestTestHost.gateway.account.user.get("password");
		assertEquals(400, RestTestHost.request(host, "POST", USER + "changePassword?currentPassword=" + password
				+ "&newPassword=Other2B").status);
		assertEquals(password, RestTestHost.gateway.account.user.get("password"));
	}

	/** Without the user's destinations from the gateway, no SMS number is removed and no list is written back. */
	@Test
	public void smsRemovalNeedsTheDestinations() throws Exception
	{
		List<String> written = new CopyOnWriteArrayList<String>();
		// the account answers its user's calls before any route, so its user steps aside meanwhile
		String id = RestTestHost.gateway.account.user.put("id", "99");
		try (AutoCloseable failing = RestTestHost.route((gateway, method, path, params, body) -> {
			if (!path.equals("/rest/icontrol/users/" + id + "/destinations"))
				return null;
			if (!"PUT".equals(method))
				return new GatewayStandIn.Reply(500, null);
			written.add(body);
			return new GatewayStandIn.Reply(200, "");
		}))
		{
			RestTestHost.Reply remove = RestTestHost.request(host, "POST", USER + "removeSmsNumbers?smsNumber1=true");
			assertTrue(remove.toString(), remove.status >= 400);
			assertTrue(written.toString(), written.isEmpty());
		}
		finally
		{
			RestTestHost.gateway.account.user.put("id", id);
		}
	}
}
