/*
 * Starts a local REST host before each test and checks four GET endpoints: the API index, its
 * resource description, its schema and the Android system information. Each assertion carries the
 * reply's text as its message, so a failure shows what came back.
 */
package com.elnotra.ui.rest.nga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The local REST API: the description of its registered resources and the system
 * information, answered by the service the app starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ApiDescriptionTest
{
	private LocalRestHost host;

	@Before
	public void setUp() throws Exception
	{
		// A fresh host for each test, started through RestTestHost.
		host = RestTestHost.start();
	}

	@Test
	public void describesTheRegisteredResources() throws Exception
	{
		RestTestHost.Reply api = RestTestHost.request(host, "GET", "rest/icontrol/api");
		assertEquals(api.toString(), 200, api.status);
		assertTrue(api.body, api.body.contains("/rest/icontrol/api"));

		RestTestHost.Reply doc = RestTestHost.request(host, "GET", "rest/icontrol/api/doc");
		assertEquals(doc.toString(), 200, doc.status);
		// Each camera and client path must appear as a resource element in the description.
		for (String path : new String[] { "[partner]/ui/client/camera/[cameraId]", "[partner]/ui/client/user",
				"[partner]/ui/client/pushNotificationSettings", "[partner]/ui/client/panel", "[partner]/ui/client/summary" })
			assertTrue(path, doc.body.contains("<resource path=\"" + path + "\""));

		RestTestHost.Reply xsd = RestTestHost.request(host, "GET", "rest/icontrol/api/xsd");
		assertEquals(xsd.toString(), 200, xsd.status);
		assertTrue(xsd.body, xsd.body.contains("schema"));

		RestTestHost.Reply info = RestTestHost.request(host, "GET", "rest/icontrol/ui/android/systemInfo");
		assertEquals(info.toString(), 200, info.status);
		// The system information must report the same processor count as this JVM's runtime.
		assertTrue(info.body, info.body.contains("Processors:" + Runtime.getRuntime().availableProcessors()));
	}
}
