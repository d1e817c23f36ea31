package com.elnotra.ui.rest.nga;

import static org.junit.Assert.assertEquals;


import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The local REST API: operations posted by the page, completed by the gateway's event
 * or failed when it does not come in time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LocalRestOperationsTest
{
	private LocalRestHost host;

	@Before
	public void setUp() throws Exception
	{
		host = RestTestHost.start();
	}

	/** An operation succeeds when the gateway confirms it, and fails when it does not in time. */
	@Test
	public void operationsCompleteOnTheGatewayEvent() throws Exception
	{
		RestTestHost.request(host, "GET", "rest/icontrol/ui/client");
		RestTestHost.awaitInitialized(host.getService(0));
		String value = "1".equals(RestTestHost.gateway.getPoint("5", "light/boolean")) ? "0" : "1";
		String id = postOperation("/rest/icontrol/ui/client/lighting/lighting-5/setOnOff&onOrOff=" + value);
		assertEquals("success", awaitStatus(id, 15000));
		assertEquals(value, RestTestHost.gateway.getPoint("5", "light/boolean"));

		RestTestHost.gateway.holdEvents(true);
		try
		{
			id = postOperation("/rest/icontrol/ui/client/lighting/lighting-5/setOnOff&onOrOff=" + ("1".equals(value) ? "0" : "1"));
			assertEquals("failed", awaitStatus(id, 15000));
		}
		finally
		{
			RestTestHost.gateway.holdEvents(false);
		}
	}

	private String postOperation(String action) throws Exception
	{
		RestTestHost.Reply op = RestTestHost.request(host, "POST", "rest/icontrol/ui/operations?method=POST&action=" + action);
		assertEquals(op.toString(), 200, op.status);
		JSONObject json = new JSONObject(op.body);
		assertEquals("pending", json.getString("status"));
		return json.getString("id");
	}

	/** Polls the operation (and the updates, which expire unconfirmed operations) until it ends. */
	private String awaitStatus(String id, long timeoutMs) throws Exception
	{
		long end = System.currentTimeMillis() + timeoutMs;
		String status = null;
		while (System.currentTimeMillis() < end)
		{
			RestTestHost.request(host, "GET", "rest/icontrol/ui/updates?since=" + System.currentTimeMillis());
			RestTestHost.Reply op = RestTestHost.request(host, "GET", "rest/icontrol/ui/operations/" + id);
			status = new JSONObject(op.body).getString("status");
			if (!status.startsWith("pending") && !status.startsWith("new"))
				return status;
			Thread.sleep(250);
		}
		return status;
	}
}
