/*
 * Each case reaches the local REST service the app starts, mostly through RestTestHost.request,
 * which serves a relative rest/... URL as the page would load it and returns a Reply with status,
 * headers and body. RestTestHost keeps one gateway in a static field for every case, so a route a
 * case adds must be closed before the case ends or it keeps answering later requests. Two cases
 * build a LocalRestClient around a new AndroidUIRestService instead, so they can choose the exact
 * headers and body bytes.
 */
package com.elnotra.ui.rest.nga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elnotra.rest.framework.LocalRestClient;
import com.elnotra.rest.framework.RestClient;
import com.elnotra.stubs.gateway.GatewayStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The rules the REST API rests on: routing (405, proxy of the gateway's own paths), path and
 * parameter checks (400, 404), the Everyone gate's header checks, XML and JSONP output.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RestFrameworkRulesTest
{
	private LocalRestHost host;

	@Before
	public void setUp() throws Exception
	{
		// start returns only after it has reported the platform ready and asserted that the
		// service exists, so no case has to wait for it.
		host = RestTestHost.start();
	}

	@Test
	public void routingAndParameterChecks() throws Exception
	{
		// The client path takes no DELETE, so the reply is 405 and the Allow header names GET
		// among the methods that work.
		RestTestHost.Reply wrongMethod = RestTestHost.request(host, "DELETE", "rest/icontrol/ui/client");
		assertEquals(wrongMethod.toString(), 405, wrongMethod.status);
		assertTrue(wrongMethod.toString(), wrongMethod.headers.get("Allow").contains("GET"));

		// The id light-5 fails the parameter check (400, invalidparamnumber key), while
		// lighting-99 below passes that check and fails only the lookup (404).
		RestTestHost.Reply badId = RestTestHost.request(host, "GET", "rest/icontrol/ui/client/lighting/light-5");
		assertEquals(badId.toString(), 400, badId.status);
		assertTrue(badId.toString(), badId.headers.get("X-icErrorCode").startsWith("com.elnotra.error.invalidparamnumber"));

		// securityToken is called with no query at all, so a required parameter is absent.
		RestTestHost.Reply missing = RestTestHost.request(host, "GET", "rest/icontrol/ui/client/securityToken");
		assertEquals(missing.toString(), 400, missing.status);
		assertTrue(missing.toString(), missing.headers.get("X-icErrorCode").startsWith("com.elnotra.error.missingparam"));

		RestTestHost.Reply unknownLight = RestTestHost.request(host, "GET", "rest/icontrol/ui/client/lighting/lighting-99");
		assertEquals(unknownLight.toString(), 404, unknownLight.status);

		// Paths the service does not hold go to the gateway, signed with the touchscreen token.
		RestTestHost.Reply proxied = RestTestHost.request(host, "GET", "rest/icontrol/nw/101/devices");
		// The text Kitchen Light comes only from the gateway's default site, so finding it shows
		// that the request went through to the gateway.
		assertEquals(proxied.toString(), 200, proxied.status);
		assertTrue(proxied.body, proxied.body.contains("Kitchen Light"));
	}

	@Test
	public void xmlAndJsonpOutput() throws Exception
	{
		// pageHeaders returns a new map on every call, so each request below sends the plain page
		// headers plus only the one header it adds.
		Map<String, String> headers = RestTestHost.pageHeaders();
		headers.put("Accept", "text/xml");
		RestTestHost.Reply xml = RestTestHost.request(host, "GET", "rest/icontrol/ui/client/site", headers);
		assertEquals(xml.toString(), 200, xml.status);
		// Accept text/xml alone gives the bare XML: a site element whose setSite attribute holds
		// the network id.
		assertTrue(xml.body, xml.body.contains("<site ") && xml.body.contains("setSite=\"101\""));

		headers = RestTestHost.pageHeaders();
		headers.put("X-format", "xml");
		RestTestHost.Reply envelope = RestTestHost.request(host, "GET", "rest/icontrol/ui/client/site", headers);
		// X-format xml wraps the same site element in a response envelope, so site starts after
		// response.
		assertTrue(envelope.body, envelope.body.indexOf("<site ") > envelope.body.indexOf("<response"));

		headers = RestTestHost.pageHeaders();
		headers.put("X-callback", "cb");
		RestTestHost.Reply jsonp = RestTestHost.request(host, "GET", "rest/icontrol/ui/client/site", headers);
		// X-callback cb turns the reply into the call cb({...}); whose object carries the headers,
		// with X-status among them, and the body.
		assertTrue(jsonp.body, jsonp.body.startsWith("cb({\"headers\":{") && jsonp.body.endsWith("});"));
		assertTrue(jsonp.body, jsonp.body.contains("\"X-status\":200") && jsonp.body.contains("\"body\":{"));

		RestTestHost.Reply jsonpError = RestTestHost.request(host, "GET", "rest/icontrol/ui/client/lighting/lighting-99", headers);
		// headers still holds X-callback, so even the 404 lookup comes back as HTTP 200, and the
		// real status travels only in X-status.
		assertEquals(jsonpError.toString(), 200, jsonpError.status);
		assertTrue(jsonpError.body, jsonpError.body.contains("\"X-status\":404"));
	}

	/** An in-process request's body reaches the gateway whole, bytes past 0x7F included. */
	@Test
	public void proxiedBodyKeepsItsHighBytes() throws Exception
	{
		List<String> received = new CopyOnWriteArrayList<String>();
		// The route answers only the note path and returns null for every other path;
		// try-with-resources closes the handle, so the route leaves the shared gateway even if an
		// assertion fails.
		try (AutoCloseable capture = RestTestHost.route((gateway, method, path, params, body) -> {
			if (!path.equals("/rest/icontrol/nw/101/note"))
				return null;
			received.add(body);
			return new GatewayStandIn.Reply(200, "");
		}))
		{
			LocalRestClient client = new LocalRestClient("/rest", new AndroidUIRestService(RuntimeEnvironment.getApplication()));
			// The body bytes are a, 0xFF and b; 0xFF is not valid UTF-8, so text decoded from all
			// three bytes shows it as U+FFFD between a and b, while a body that was cut or
			// stripped at the high byte would not match.
			RestClient.Response put = client.invoke("PUT", false, "/rest/icontrol/nw/101/note", null,
					new String[][] { { "User-Agent", "test" }, { "X-version", "6.0" }, { "X-clientType", "ngats" } },
					new byte[] { 'a', (byte) 0xFF, 'b' });
			assertEquals(200, put.getStatus());
			assertEquals("a\uFFFDb", received.get(0));
		}
	}

	/** A new client must name its agent and API version before the gate lets it in. */
	@Test
	public void everyoneGateChecksTheClientHeaders() throws Exception
	{
		LocalRestClient client = new LocalRestClient("/rest", new AndroidUIRestService(RuntimeEnvironment.getApplication()));
		// Only User-Agent and Accept are sent; with no X-version the gate answers 400 and names
		// the missing version in X-icErrorCode.
		RestClient.Response noVersion = client.invoke("GET", false, "/rest/icontrol/ui/client/site", null,
				new String[][] { { "User-Agent", "test" }, { "Accept", "application/json" } }, null);
		assertEquals(400, noVersion.getStatus());
		assertEquals("5.121-VERSION_NOT_SPECIFIED", noVersion.getHeader("X-icErrorCode"));

		// Adding X-version and X-clientType lets the same request pass.
		RestClient.Response ok = client.invoke("GET", false, "/rest/icontrol/ui/client/site", null,
				new String[][] { { "User-Agent", "test" }, { "X-version", "6.0" }, { "X-clientType", "ngats" },
						{ "Accept", "application/json" } }, null);
		assertEquals(200, ok.getStatus());
	}

	/** An excluded element is left out with all inside it, also when an element inside it is excluded too. */
	@Test
	public void excludeHidesAnElementWithAllInside() throws Exception
	{
		Map<String, String> headers = RestTestHost.pageHeaders();
		headers.put("X-format", "xml");
		// With the exclude query and the XML envelope, every resource element and all it holds is
		// gone, leaving an empty resources element as the last thing in body.
		RestTestHost.Reply envelope = RestTestHost.request(host, "GET", "rest/icontrol/api/doc?exclude=resource,doc", headers);
		assertTrue(envelope.body, envelope.body.contains("><resources/></body>"));

		headers = RestTestHost.pageHeaders();
		// The X-exclude header works like the query parameter, here on the bare XML, which then
		// ends with the empty resources element.
		headers.put("X-exclude", "resource,doc");
		RestTestHost.Reply xml = RestTestHost.request(host, "GET", "rest/icontrol/api/doc", headers);
		assertTrue(xml.body, xml.body.trim().endsWith("<resources/>"));
	}
}
