package com.elnotra.ui.rest.nga;

import static org.junit.Assert.assertNotNull;

import android.net.Uri;
import android.os.Message;
import android.webkit.WebResourceResponse;

import com.elnotra.rest.framework.RestService;
import com.elnotra.stubs.gateway.GatewayStandIn;
import com.elnotra.tsplatform.PlatformManager;
import com.elnotra.tsplatform.PlatformServiceMessages;
import com.elnotra.tsplatform.data.SandboxConfig;
import com.elnotra.ui.rest.nga.resources.ClientResource;
import com.elnotra.ui.rest.nga.resources.UIResource;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app as the page meets it: the gateway stand-in on this machine, the platform services
 * reporting ready with their token, and the local REST service they start answering the page's
 * requests through LocalRestHost.
 */
final class RestTestHost
{
	static final String NETWORK = "101";
	static final String TOKEN = "ts-token-1";
	static GatewayStandIn gateway;

	static synchronized LocalRestHost start() throws Exception
	{
		if (gateway == null)
		{
			gateway = GatewayStandIn.withDefaultSite(NETWORK, TOKEN).start(0);
			System.setProperty("com.elnotra.rra.gatewayUrl", gateway.getUrl());
		}
		LocalRestHost host = LocalRestHost.start(RuntimeEnvironment.getApplication());
		reportPlatformReady();
		AndroidUIRestService service = host.getService(30000);
		if (service == null)
		{
			// a service an earlier start could not create (no gateway then) is created again
			reportPlatformReady();
			service = host.getService(30000);
		}
		assertNotNull("the service starts once the platform is ready", service);
		return host;
	}

	/**
	 * What the platform services send: their sandbox config, then ready.
	 */
	static void reportPlatformReady()
	{
		PlatformManager platform = PlatformManager.getInstance(RuntimeEnvironment.getApplication());
		Message config = Message.obtain(null, PlatformServiceMessages.MSG_SANDBOX_CONFIG);
		config.getData().putParcelable("data", new SandboxConfig(TOKEN, NETWORK));
		platform.handleMessage(config);
		platform.handleMessage(Message.obtain(null, PlatformServiceMessages.MSG_SERVICE_READY));
	}

	/**
	 * Lets a route of the case answer the gateway's calls (e.g. with an error) until the returned
	 * handle is closed; the stand-in has no call to take a route back, so it is removed here.
	 */
	static AutoCloseable route(GatewayStandIn.Route route) throws Exception
	{
		gateway.route(route);
		Field routes = GatewayStandIn.class.getDeclaredField("routes");
		routes.setAccessible(true);
		return () -> {
			synchronized (gateway)
			{
				((List<?>) routes.get(gateway)).remove(route);
			}
		};
	}

	static Map<String, String> pageHeaders()
	{
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("User-Agent", "Mozilla/5.0 (Linux; Android) touchscreen");
		headers.put("X-version", "6.0");
		headers.put("X-clientType", "ngats");
		headers.put("Accept", "application/json, text/plain, */*");
		return headers;
	}

	/**
	 * A request of the page (loaded from the app's assets) to a relative rest/... URL.
	 */
	static Reply request(LocalRestHost host, String method, String pathAndQuery, Map<String, String> headers)
			throws Exception
	{
		WebResourceResponse r = host.serve(method, Uri.parse("file:///android_asset/www/" + pathAndQuery), headers);
		return new Reply(r);
	}

	static Reply request(LocalRestHost host, String method, String pathAndQuery) throws Exception
	{
		return request(host, method, pathAndQuery, pageHeaders());
	}

	/**
	 * The one client state of the touchscreen (the Everyone gate's user).
	 */
	static UIResource.UIState state(AndroidUIRestService service) throws Exception
	{
		Method gates = RestService.class.getDeclaredMethod("getGates");
		gates.setAccessible(true);
		AndroidUIRestService.EveryoneGate gate = (AndroidUIRestService.EveryoneGate) ((Map<?, ?>) gates.invoke(service))
				.get("Everyone");
		return gate.restUser != null ? (UIResource.UIState) gate.restUser.getUser() : null;
	}

	/**
	 * Waits until the client's first full load from the gateway is done.
	 */
	static void awaitInitialized(AndroidUIRestService service) throws Exception
	{
		Field initialized = ClientResource.ClientState.class.getDeclaredField("clientInitialized");
		initialized.setAccessible(true);
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end)
		{
			UIResource.UIState state = state(service);
			if (state != null && initialized.getBoolean(state))
				return;
			Thread.sleep(100);
		}
		throw new AssertionError("client not initialized");
	}

	static final class Reply
	{
		final int status;
		final String body;
		final Map<String, String> headers;

		Reply(WebResourceResponse r) throws Exception
		{
			status = r.getStatusCode();
			headers = r.getResponseHeaders() != null ? r.getResponseHeaders() : new HashMap<String, String>();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream in = r.getData();
			byte[] buf = new byte[4096];
			for (int n; in != null && (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			body = out.toString("UTF-8");
		}

		@Override
		public String toString()
		{
			return status + " " + headers + " " + body;
		}
	}
}
