package com.elnotra.ui.rest.nga;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.elnotra.rest.framework.LocalRestClient;
import com.elnotra.rest.framework.RestClient;
import com.elnotra.tsplatform.PlatformManager;
import com.elnotra.tsplatform.ServiceNotReadyException;
import com.elnotra.tsplatform.TSPlatform;

import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Joins the local REST service to the app on the touchscreen: the service is created off the UI
 * thread once the platform services report ready (it signs its gateway calls with their auth
 * token), is told of each new token, and answers the page's requests to .../rest/... that the web
 * view hands over through {@link RestWebViewClient}.
 */
public class LocalRestHost implements TSPlatform.PlatformServicesStatusListener, TSPlatform.SandboxConfigListener
{
	private static final String TAG = "LocalRestHost";
	private static final String REST_PATH = "/rest/";
	/**
	 * How long a page request waits for the service being created.
	 */
	private static final long SERVICE_WAIT_MS = 30000;

	private static LocalRestHost instance;

	private final Context context;
	private TSPlatform platform;
	private FutureTask<AndroidUIRestService> serviceTask;
	private LocalRestClient client;

	private LocalRestHost(Context context)
	{
		this.context = context;
	}

	/**
	 * Registers the host with the platform services (again when they were recreated); the service
	 * follows when they are ready.
	 */
	public static synchronized LocalRestHost start(Context context)
	{
		if (instance == null)
			instance = new LocalRestHost(context.getApplicationContext());
		TSPlatform platform = PlatformManager.getInstance(context);
		if (platform != instance.platform)
		{
			instance.platform = platform;
			platform.addListener((TSPlatform.PlatformServicesStatusListener) instance);
			platform.addListener((TSPlatform.SandboxConfigListener) instance);
			if (platform.isServiceReady())
				instance.onPlatformServicesStatus(true);
		}
		return instance;
	}

	public static synchronized LocalRestHost getInstance()
	{
		return instance;
	}

	/**
	 * Creates the service on its own thread the first time the platform is ready, and again when
	 * a creation failed; a service that exists takes the platform's current token.
	 */
	@Override
	public synchronized void onPlatformServicesStatus(boolean ready)
	{
		if (!ready)
			return;
		if (serviceTask == null || (serviceTask.isDone() && getService(0) == null))
		{
			serviceTask = new FutureTask<AndroidUIRestService>(() -> new AndroidUIRestService(context));
			new Thread(serviceTask, TAG).start();
		}
		else if (serviceTask.isDone())
		{
			try
			{
				getService(0).onAuthToken(platform.getSandboxConfig().authToken);
			}
			catch (ServiceNotReadyException e)
			{
			}
		}
	}

	@Override
	public void onAuthToken(String token)
	{
		AndroidUIRestService service = getService(0);
		if (service != null)
			service.onAuthToken(token);
	}

	@Override
	public void onNetworkId(String nid)
	{
	}

	/**
	 * The service, waiting up to waitMs for it to be created; null if there is none.
	 */
	public AndroidUIRestService getService(long waitMs)
	{
		FutureTask<AndroidUIRestService> task;
		synchronized (this)
		{
			task = serviceTask;
		}
		if (task == null || (waitMs == 0 && !task.isDone()))
			return null;
		try
		{
			return task.get(waitMs, TimeUnit.MILLISECONDS);
		}
		catch (ExecutionException e)
		{
			Log.e(TAG, "The local REST service could not start", e.getCause());
		}
		catch (Exception e)
		{
			Log.w(TAG, "The local REST service is not ready: " + e);
		}
		return null;
	}

	/**
	 * The page's client of the service: one session for all its requests.
	 */
	private synchronized LocalRestClient getClient(AndroidUIRestService service)
	{
		if (client == null)
			client = new LocalRestClient("/rest", service);
		return client;
	}

	/**
	 * Answers a request whose path holds /rest/... through the service, with the page's method,
	 * headers and query parameters; null for any other request.
	 */
	public WebResourceResponse serve(String method, Uri url, Map<String, String> requestHeaders)
	{
		String path = url.getPath();
		int at = path != null ? path.indexOf(REST_PATH) : -1;
		if (at < 0)
			return null;
		AndroidUIRestService service = getService(SERVICE_WAIT_MS);
		if (service == null)
			return new WebResourceResponse("text/plain", "UTF-8", 503, "Service Unavailable", null,
					new ByteArrayInputStream(new byte[0]));
		try
		{
			List<String[]> params = new ArrayList<String[]>();
			for (String name : url.getQueryParameterNames())
				params.add(new String[] { name, url.getQueryParameter(name) });
			List<String[]> headers = new ArrayList<String[]>();
			if (requestHeaders != null)
				for (Map.Entry<String, String> header : requestHeaders.entrySet())
					headers.add(new String[] { header.getKey(), header.getValue() });
			RestClient.Response r = getClient(service).invoke(method, false, path.substring(at),
					params.toArray(new String[params.size()][]), headers.toArray(new String[headers.size()][]), null);
			Map<String, String> responseHeaders = new HashMap<String, String>();
			if (r.getHeaderMap() != null)
				for (Map.Entry<String, Object> header : r.getHeaderMap().entrySet())
					if (header.getValue() != null && !"Content-Type".equalsIgnoreCase(header.getKey()))
						responseHeaders.put(header.getKey(), header.getValue().toString());
			byte[] data = r.getContentAsByteArray();
			String reason = r.getErrorMessage() != null && r.getErrorMessage().matches("[ -~]+") ? r.getErrorMessage()
					: (r.getStatus() < 400 ? "OK" : "Error");
			return new WebResourceResponse(r.getContentType() != null ? r.getContentType() : "text/plain",
					r.getCharacterEncoding() != null ? r.getCharacterEncoding() : "UTF-8", r.getStatus(), reason,
					responseHeaders, new ByteArrayInputStream(data != null ? data : new byte[0]));
		}
		catch (Exception e)
		{
			Log.e(TAG, "Local REST request failed: " + method + " " + path, e);
			return new WebResourceResponse("text/plain", "UTF-8", 500, "Internal Server Error", null,
					new ByteArrayInputStream(new byte[0]));
		}
	}

	/**
	 * Cordova's web view client that hands the page's REST requests to the local service.
	 */
	public static class RestWebViewClient extends SystemWebViewClient
	{
		public RestWebViewClient(SystemWebViewEngine parentEngine)
		{
			super(parentEngine);
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request)
		{
			LocalRestHost host = getInstance();
			WebResourceResponse response = host != null
					? host.serve(request.getMethod(), request.getUrl(), request.getRequestHeaders()) : null;
			return response != null ? response : super.shouldInterceptRequest(view, request);
		}
	}
}
