/*
 * Runs the Android-side UI REST service: resources registered with the superclass answer locally,
 * and any request that no local resource resolves is relayed to a gateway over HTTP. Construction
 * builds the gateway client from configuration and the platform's auth token, reads the first
 * network id, and caches the site whose profile supplies locale, temperature unit and owner. An
 * inner runnable long-polls the gateway's deltas path while at least one listener is registered,
 * turns events into SiteEvents, broadcasts connectivity and site-change notices, and reloads the
 * site on changes. Gateway calls carry an MD5 token header built from a nonce, the shared token
 * and the path, and the gate lets every request through with a user it builds once.
 */
package com.elnotra.ui.rest.nga;

import android.content.Context;
import android.util.Log;

import com.elnotra.data.Ihub;
import com.elnotra.data.Ihubs;
import com.elnotra.data.Profile;
import com.elnotra.data.Site;
import com.elnotra.data.TemperatureUnit;
import com.elnotra.i18n.ICGlobal;
import com.elnotra.i18n.ICGlobalFactory;
import com.elnotra.rest.framework.GateIf;
import com.elnotra.rest.framework.HttpCodeException;
import com.elnotra.rest.framework.HttpRestClient;
import com.elnotra.rest.framework.LocalRestClient;
import com.elnotra.rest.framework.RequestPath;
import com.elnotra.rest.framework.RestClient;
import com.elnotra.rest.framework.RestService;
import com.elnotra.rest.framework.RestUser;
import com.elnotra.rest.framework.RestfulRequest;
import com.elnotra.rest.framework.RestfulResponse;
import com.elnotra.rest.framework.service.Endpoint;
import com.elnotra.rest.framework.service.HttpParam;
import com.elnotra.rest.framework.service.PathVar;
import com.elnotra.rest.framework.service.Resource;
import com.elnotra.tsplatform.PlatformManager;
import com.elnotra.tsplatform.ServiceNotReadyException;
import com.elnotra.tsplatform.TSPlatform;
import com.elnotra.ui.rest.nga.data.RefreshableObject;
import com.elnotra.ui.rest.nga.data.SecurityToken;
import com.elnotra.ui.rest.nga.data.SiteState;
import com.elnotra.ui.rest.nga.data.Update;
import com.elnotra.ui.rest.nga.data.v501.Event;
import com.elnotra.ui.rest.nga.data.v501.Events;
import com.elnotra.ui.rest.nga.prefs.Preferences;
import com.elnotra.ui.rest.nga.prefs.UserPreferences;
import com.elnotra.ui.rest.nga.resources.CameraResource;
import com.elnotra.ui.rest.nga.resources.ClientEventsResource;
import com.elnotra.ui.rest.nga.resources.ClientResource;
import com.elnotra.ui.rest.nga.resources.DoorLockResource;
import com.elnotra.ui.rest.nga.resources.DoorResource;
import com.elnotra.ui.rest.nga.resources.HistoryResource;
import com.elnotra.ui.rest.nga.resources.HvwDataResource;
import com.elnotra.ui.rest.nga.resources.HvwSettingsResource;
import com.elnotra.ui.rest.nga.resources.LightingResource;
import com.elnotra.ui.rest.nga.resources.MessagingResource;
import com.elnotra.ui.rest.nga.resources.SecurityResource;
import com.elnotra.ui.rest.nga.resources.SensorResource;
import com.elnotra.ui.rest.nga.resources.SummaryResource;
import com.elnotra.ui.rest.nga.resources.ThermostatResource;
import com.elnotra.ui.rest.nga.resources.UIOperationsResource;
import com.elnotra.ui.rest.nga.resources.UIResource;
import com.elnotra.ui.rest.nga.resources.UIUpdatesResource;
import com.elnotra.ui.rest.nga.util.Utilities;
import com.elnotra.ui.rest.nga.util.ValueConverter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The nested resources and the gate read the package-visible fields site and remoteRestClient
 * directly, so the constructor sets both before it returns.
 */
public class AndroidUIRestService extends AbstractUIRestService
{
	protected final static Logger log = LoggerFactory.getLogger(AndroidUIRestService.class);
	
	/**
	 * Application key handed to each UIState that EveryoneGate builds.
	 */
	private final static String APP_KEY = "YOUR_APP_KEY";
	/**
	 * Gateway address setting (androidRRA.properties; a system property of that name wins).
	 */
	private final static String GATEWAY_URL = "com.elnotra.rra.gatewayUrl";
	
	UIResource.ClientResource clientResource;
	/**
	 * Starts empty; the constructor replaces it with the value of the first network the gateway
	 * lists.
	 */
	String networkId = "";
	/**
	 * Set by initSite at construction and again whenever the deltas poller sees a site change;
	 * request handling reads its locale, and the gate and SiteResource read its id, owner login
	 * and profile.
	 */
	Site site;
	TSPlatform tsPlatform;
	Context context;
	/**
	 * Volatile so the double-checked locking in getSystemConfigInstance publishes a fully built
	 * config to other threads.
	 */
	private volatile SystemConfig systemConfig = null;
	/**
	 * Built as a GatewayHttpRestClient; ClientSecurityTokenResource casts it to that type.
	 */
	private RestClient remoteRestClient;
	/**
	 * Returned by getRestClient whatever the session; built with the /rest context and this
	 * service.
	 */
	private LocalRestClient localRestClient = new LocalRestClient("/rest", this);
	private HttpDeltasListener httpDeltasListener;
	SystemMode systemMode;
	
	public AndroidUIRestService(Context context) throws Exception
	{
		// The gate and resources are registered by class name; service relays to the gateway any
		// verb and path that resolve cannot match against them. createUserData is static because
		// it runs before this instance's fields exist.
		super(new String[]{EveryoneGate.class.getName()}, new String[]{
				ClientResource.class.getName(), ClientEventsResource.class.getName(),UIResource.class.getName(),
				UIUpdatesResource.class.getName(), UIOperationsResource.class.getName(),
				CameraResource.class.getName(), DoorLockResource.class.getName(),HvwDataResource.class.getName(),
				HvwSettingsResource.class.getName(), LightingResource.class.getName(), MessagingResource.class.getName(),
				SecurityResource.class.getName(), SensorResource.class.getName(), 
				SummaryResource.class.getName(), ThermostatResource.class.getName(), DoorResource.class.getName(),
				AndroidUIClientResource.SiteResource.class.getName(), HistoryResource.class.getName(),
				com.elnotra.ui.rest.nga.resources.PanelResource.class.getName(), com.elnotra.ui.rest.nga.resources.PushNotificationSettingsResource.class.getName(), com.elnotra.ui.rest.nga.resources.UserResource.class.getName()
			}, createUserData() );
				
		this.httpDeltasListener = new HttpDeltasListener();
		
		// User and panel names are parsed as decimal ordinals, so a non-numeric name throws
		// NumberFormatException; exactly three user ordinals, 0 to 2, are reported.
		this.systemMode = new SystemMode() {
			
			@Override
			public int getUserOrdinal(String userName) {
				return Integer.parseInt(userName);
			}
			
			@Override
			public int[] getAllUserOrdinals() {
				return new int[] {0,1,2};
			}
			
			@Override
			public String getSeparator() {
				return ",";
			}
			
			@Override
			public int getPanelOrdinal(String panelName) {
				return Integer.parseInt(panelName);
			}
		};
		this.context = context;
		// Must come before getAuthToken, which reads tsPlatform.
		tsPlatform = PlatformManager.getInstance(this.context);
		
		// The gateway URL comes from the system property first, then the androidRRA setting, then
		// the built-in default. The token may be empty if platform services are not ready yet;
		// platformServicesReady re-reads it later.
		remoteRestClient = new GatewayHttpRestClient(System.getProperty(GATEWAY_URL,
				getSystemConfigInstance().get(GATEWAY_URL, "http://192.168.107.1:4370")), getAuthToken());
		
		directGatewayConnection = true;
		
		// Lists the gateway's networks and takes the first; an empty list throws
		// IndexOutOfBoundsException and construction fails.
		RestClient.Response rr = remoteRestClient.invoke("GET", false, "/rest/icontrol/nw", null, null, null);
		Ihubs ihubs = RestClient.getObject( rr.getContentAsString(), "text/xml", Ihubs.class);
		Ihub ihub = ihubs.getIhub().get(0);
		this.networkId = ihub.getValue(); 
		
		//get site
		initSite(networkId);
		log.info("Created AndroidUIRestService");
	}

	/**
	 * Returns the sandbox auth token, or an empty string when the platform throws
	 * ServiceNotReadyException, so callers never see that exception.
	 */
	private String getAuthToken()
	{
		String result = "";
		try {
			result = tsPlatform.getSandboxConfig().authToken;
		} catch (ServiceNotReadyException e) {
		}
		return result;
	}
	
	/**
	 * Fetches and caches the site configuration for a network id; used at construction and by the
	 * deltas poller after site changes.
	 */
	private void initSite(String networkId) throws Exception
	{
		//get site
		RestClient.Response rr = remoteRestClient.invoke("GET", false, "/rest/icontrol/nw/" + networkId + "/config/site", null, null, null);
		site = RestClient.getObject( rr.getContentAsString(), "text/xml", Site.class);
		// When unmarshalling leaves the unit null, the raw XML is searched for the exact text
		// <temperatureUnit>C</temperatureUnit>; only that gives Celsius, and any other form, such
		// as extra whitespace or no element at all, falls back to Fahrenheit.
		if (site.getProfile().getSetting().getTemperatureUnit() == null) {
			if (rr.getContentAsString().contains("<temperatureUnit>C</temperatureUnit>"))
				site.getProfile().getSetting().setTemperatureUnit(TemperatureUnit.C);
			else 
				site.getProfile().getSetting().setTemperatureUnit(TemperatureUnit.F);
		}
	}
	
	/**
	 * Builds the executors the superclass receives as user data: two separate fixed pools of ten
	 * threads, one for gateway calls and one for operations.
	 */
	public static Map<String,Object> createUserData()
	{
		Map<String, Object> userData = new HashMap<String, Object>();
		userData.put("gatewayExecutorService", Executors.newFixedThreadPool(10));
		userData.put("operationExecutorService", Executors.newFixedThreadPool(10));
		return userData;
	}
	
	
	
	public UIResource.ClientResource getClientResource()
	{
		return clientResource;
	}

	public RestClient getRemoteRestClient()
	{
		return remoteRestClient;
	}

	/**
	 * The session is ignored and every listener shares the single poller; each call overwrites
	 * partner and network id, so the latest registration decides the deltas path.
	 */
	@Override
	public void addListener(HttpSession ignore, String partner, String networkId, Listener listener)
	{
		httpDeltasListener.resolveParameters(partner, networkId);
		httpDeltasListener.addListener(listener);
	}

	/**
	 * Returns the same instance, so a caller that changes the "clone" changes the original.
	 */
	@Override
	public Update cloneUpdate(Update update) 
	{
		return update;
	}

	@Override
	public RestClient getRestClient(HttpSession ignore)
	{
		return localRestClient;
	}

	/**
	 * Double-checked locking: the unlocked read serves the common case, and the second read inside
	 * the lock stops two threads from both building a config.
	 */
	@Override
	public SystemConfig getSystemConfigInstance()
	{
		SystemConfig instanceLocal = systemConfig;
		if (instanceLocal == null)
		{
			synchronized (this)
			{
				instanceLocal = systemConfig;
				if (instanceLocal == null)
				{   
					instanceLocal = new SystemConfig(){
						private ConcurrentHashMap<String,String> stringPropCache = null;
						private final static String RRA_CONFIG = "com.elnotra.ui.rest.nga.androidRRA";

						{
							// The bundle is loaded once, when the anonymous config is constructed;
							// a missing bundle throws MissingResourceException out of
							// getSystemConfigInstance.
							buildCachedStringConfig();
						}
						private void buildCachedStringConfig()
						{
							ConcurrentHashMap<String,String> cache = new ConcurrentHashMap<String,String>();
							
							PropertyResourceBundle rb = (PropertyResourceBundle)PropertyResourceBundle.getBundle(RRA_CONFIG);
							
							for (Enumeration<String> enKeys = rb.getKeys(); enKeys.hasMoreElements();)
							{
								String key = enKeys.nextElement();
								String value = rb.getString(key);
								cache.put(key, value);
							}
							stringPropCache = cache;
						}
						@Override
						public <T> T get(String param, T defValue)
						{
							// Converts the raw string for the key via ValueConverter with the
							// supplied default; the raw string is null for unknown keys.
							return ValueConverter.getValue( get(param), defValue);
						}

						@Override
						public String get(String param)
						{
							return stringPropCache.get(param);
						}

						@Override
						public String getPath(String param)
						{
							// Returns the raw string, same as get(param).
							return stringPropCache.get(param);
						}
						
					};
					systemConfig = instanceLocal;
				}
			}
		}
		return instanceLocal;
	}

	@Override
	public SystemMode getSystemMode() {
		return systemMode;
	}

	public TSPlatform getTsPlatform() {
		return tsPlatform;
	}

	/**
	 * Compares two objects by serializing both to JSON with their timestamps zeroed, so objects
	 * that differ only in ts count as unchanged. Either side null counts as modified, and a
	 * serialization error leaves the result true. The timestamps are restored after the comparison
	 * because the catch sits inside it.
	 */
	@Override
	public boolean isModified(RefreshableObject o1, RefreshableObject o2)
	{
		boolean isModified = true;
		
		if (o1==null || o2==null)
			isModified = true;
		else {
			Long o1ts = o1.getTs();
			Long o2ts = o2.getTs();
			o1.setTs( 0l);
			o2.setTs( 0l);

			try {
				isModified = !RestClient.toString( o1, "application/json").equals(  RestClient.toString( o2, "application/json"));
			} catch (Exception e) {
				log.error("Error during converting from POJO to JSON ", e);
			}

			o1.setTs( o1ts);
			o2.setTs( o2ts);
		}

		return isModified;

	}

	/**
	 * iHubToken is static, so a new token applies to every GatewayHttpRestClient at once.
	 */
	public void onAuthToken(String token)
	{
		GatewayHttpRestClient.setiHubToken(token);
	}

	/**
	 * Refreshes the gateway token once platform services can supply it; until then the constructor
	 * may have stored an empty token.
	 */
	public void platformServicesReady()
	{
		GatewayHttpRestClient.setiHubToken(getAuthToken());
	}

	/**
	 * When the last listener leaves, the poller stops its task.
	 */
	@Override
	public void removeListener(HttpSession ignore, String partner, String networkId, Listener listener)
	{
		httpDeltasListener.removeListener(listener);
	}

	/**
	 * HEAD is mapped to GET only for local resolution; the original verb is what goes to the
	 * gateway. Parameters become name/value pairs in map iteration order, every header except
	 * X-version is forwarded as its toString, and any failure is logged and rethrown wrapped in
	 * RuntimeException. Locally resolved calls reach the superclass with a null session.
	 */
	@Override
	public RestClient.Response service(String partner, Map<String, Object> session, 
			String verb, String path, 
			Map<String, String> params, Map<String, Object> headers, 
			byte[] body, String responseType, String contentType)
	throws Exception
	{
		if (resolve( "HEAD".equals(verb) ? "GET" : verb, path) == null && remoteRestClient!=null)
		{
			try
			{
				String[][] remoteParams = new String[params.size()][];
				int count=0;
				for (Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();it.hasNext(); )
				{
					Map.Entry<String,String> entry=it.next();
					remoteParams[count++] = new String[]{entry.getKey(),entry.getValue()};
				}

				
				
				ArrayList<String[]> listHeadrs = new  ArrayList<String[]>();
				for (Iterator<Map.Entry<String, Object>> itheaders = headers.entrySet().iterator(); itheaders.hasNext();) {
					Map.Entry<String, Object> headerEntry = itheaders.next();
					if (!headerEntry.getKey().toString().equals("X-version")){
						listHeadrs.add(new String[] {headerEntry.getKey(),headerEntry.getValue().toString()});
					}
				}
				String[][] xheaders = listHeadrs.toArray(new String[listHeadrs.size()][]);
				
				return remoteRestClient.invoke(verb, false, path, remoteParams, xheaders, body);
			}
			catch (Exception e)
			{
				log.error("Error during service call",e);
				throw new RuntimeException(e);
			}
		}
		
		return super.service(partner, null, verb, path, params, headers, body, responseType, contentType);   
	}

	@Override
	public void service(RestfulRequest request, RestfulResponse response) throws ServletException, IOException
	{
		// HEAD is resolved as GET, but the relayed call below uses request.getMethod(), so the
		// gateway still receives HEAD.
		String verb = request.getMethod();
		boolean isHeadRequest = "HEAD".equals(request.getMethod());
		verb = isHeadRequest ? "GET" : verb; 

		// Each request gets the site's locale on its session before routing, so local resources
		// localize with the current site setting.
		ICGlobal.setSessionLocale(request.getRequest().getSession(), site.getProfile().getSetting().getLocale());
		
		if (resolve( verb, request.getPathInfo()) == null && remoteRestClient!=null)
		{
			try
			{
				List<String[]> headers = new ArrayList<String[]>();
				Enumeration<String> headerNames = request.getRequest().getHeaderNames();
				while (headerNames.hasMoreElements())
				{
					String headerName = headerNames.nextElement();
					// Header names are compared lowercased, so case variants of these connection
					// and browser headers are never forwarded.
					if (!Arrays.asList("host","user-agent","referer","connection",
							"cookie","x-requested-with","accept-encoding").contains(headerName.toLowerCase()))
						headers.add(new String[] {headerName,request.getHeader(headerName)});
				}
				String[][] xheaders = headers.toArray(new String[headers.size()][]);
				// The same list is reused to collect parameters after the headers have been copied
				// out.
				headers.clear();

				Enumeration<String> paramNames = request.getRequest().getParameterNames();
				while (paramNames.hasMoreElements())
				{
					String paramName = paramNames.nextElement();
					headers.add(new String[] {paramName,request.getParameter(paramName)});
				}
				String[][] params = headers.toArray(new String[headers.size()][]);

				// The body is read in 1024-byte chunks; an empty body is sent as null, not as an
				// empty array.
				byte[] body = null;

				try
				{
					ByteArrayOutputStream bAOutStr = new ByteArrayOutputStream();
					InputStream inputStream = request.getRequest().getInputStream();
					byte[] buffer = new byte[1024];
					int i = 0;
					// A request without a body has no input stream
					while( inputStream != null && (i = inputStream.read( buffer ))>0 )
						bAOutStr.write( buffer, 0, i);
					if (inputStream != null)
						inputStream.close();
					body = (bAOutStr.size()==0) ? null : bAOutStr.toByteArray();
				}
				catch (Exception e) { throw e; }
				 
				RestClient.Response rr = remoteRestClient.invoke( request.getMethod(), false, request.getPathInfo(), params, xheaders, body);
				byte[] data = rr.getContentAsByteArray();
				if (data!=null)
					response.getOutputStream().write( data);
				response.setStatus(rr.getStatus());
				if (rr.getHeaderMap() != null)
					for (Map.Entry<?, ?> headerEntry : rr.getHeaderMap().entrySet())
					{
						// The gateway's date, keep-alive, transfer-encoding and vary headers and
						// any null-valued header are not copied onto the response.
						if (headerEntry.getValue() != null && !Arrays.asList("date","keep-alive","transfer-encoding","vary").contains(((String)headerEntry.getKey()).toLowerCase()))						
							response.setHeader((String)headerEntry.getKey(), headerEntry.getValue().toString());
					}
				response.flush();
				response.close();
			}
			catch (Exception e)
			{
				// Any failure while relaying, including reading the body, becomes a 500 with a
				// fixed message.
				log.error( "", e);
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Internal server error" );
			}
		}
		else
		{
			// Local requests may carry credentials: X-password triggers a gateway login with
			// X-login, and X-token is stored only when the client is an HttpRestClient2.
			if (request.getHeader( "X-password") != null)
				remoteRestClient.login(request.getHeader( "X-login"), request.getHeader( "X-password"));
			if ( request.getHeader( "X-token") != null && remoteRestClient instanceof HttpRestClient2)
				((HttpRestClient2)remoteRestClient).token( request.getHeader( "X-login"), request.getHeader( "X-token"));
			
			super.service(request, response);
		}
	}
	
	/**
	 * Long-polls the gateway's deltas path on one background thread while any listener is
	 * registered, and fans each batch of events out to all listeners.
	 */
	class HttpDeltasListener implements Runnable{
		private List<Listener> registeredListeners = new LinkedList<Listener>();
		private Future<?> currentTask = null;
		/**
		 * Sent as the linger parameter on each deltas request.
		 */
		private int linger = 30000;
		private String deltasPath = "";
		/**
		 * Holds the network id given to resolveParameters, not a Site; it shadows the outer site
		 * field inside this class and is what initSite receives.
		 */
		private String site = "";
		/**
		 * One thread, so at most one poll loop runs at a time.
		 */
		private ExecutorService listenerExecutorService = Executors.newFixedThreadPool(1);
		/**
		 * Guards registeredListeners; broadcasts call listeners while holding it, so a listener
		 * that blocks delays add, remove and the next batch.
		 */
		private Object lock = new Object();

		/**
		 * Pulls the device index from an event href, e.g. ".../instances/12/..." gives 12.
		 */
		final Pattern deviceIndexPattern = Pattern.compile("instances/(\\d+)");

		private void broadcastGatewayAvailable()
		{
			synchronized (lock) {
				for(Listener l : registeredListeners)
				{
					l.processGatewayAvailable();
				}
			}
		}
		
		private void broadcastGatewayDisconnected()
		{
			synchronized (lock) {
				for(Listener l : registeredListeners)
				{
					l.processGatewayDisconnected();
				}
			}
		}
		
		/**
		 * Notifies listeners, then reloads the outer site for the network id; a reload failure is
		 * printed and swallowed.
		 */
		private void broadcastSiteChanged()
		{
			synchronized (lock) {
				for(Listener l : registeredListeners)
				{
					l.processSiteChanged();
				}
			}

			try {
				//Also reload Site
				initSite(site);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Every event is added to the result; some also trigger a broadcast first. For
		 * site/config-change the value is split on '|' and only a first field of "1" counts, so
		 * "1|x" reloads the site and "0|x" does not. A device-state change always reloads.
		 * Gateway, comm-path index and primary values map to disconnected or available notices;
		 * any sw-version event counts as available.
		 */
		private SiteEvents buildSiteEvents(List<Event> events){
			
			SiteEvents result = new SiteEvents();
			
			for (Event event : events) {
				String value = event.getValue();
				String mediaType = event.getMediaType();
				if("site/config-change".equals(mediaType)){
					String changeVal = value.split("\\|")[0];
					if("1".equals(changeVal)){
						broadcastSiteChanged();
					}
				} else if("site/device-state-change".equals(mediaType)){
					broadcastSiteChanged();
				} else if (("gateway/connected".equals(mediaType) && "Not Connected".equals(value))
						|| ("comm-path/idx".equals(mediaType) && "None".equals(value))
						|| ("comm-path/primary".equals(mediaType) && "Unavailable".equals(value))){
					broadcastGatewayDisconnected();
				} else if (("device/sw-version".equals(mediaType))
						|| ("gateway/connected".equals(mediaType) && "Connected".equals(value))
						|| ("comm-path/idx".equals(mediaType) && "Primary".equals(value))
						|| ("comm-path/primary".equals(mediaType) && "Online".equals(value))){
					broadcastGatewayAvailable();
				}
				SiteEvent se = buildSiteEvent(event);
				result.getEvent().add(se);
			}
			return result;
		}
		
		/**
		 * Called with the lock held from addListener; submits this runnable only when no task is
		 * active, so extra listeners reuse the running poll.
		 */
		private void startPolling(){
			if(currentTask == null){
				currentTask = listenerExecutorService.submit(this);
			}
		}
		
		/**
		 * cancel(true) interrupts the poll thread; the loop ends through InterruptedException,
		 * from a blocked sleep or a rethrow.
		 */
		private void stopPolling(){
			if(currentTask != null){
				currentTask.cancel(true);
				currentTask = null;
			}
		}

		public void addListener(Listener newListener){
			synchronized (lock) {
				registeredListeners.add(newListener);
				
				startPolling();
			}
		}

		/**
		 * deviceIndex is set only when the href contains "instances/" followed by digits; the href
		 * must be non-null for the matcher.
		 */
		public SiteEvent buildSiteEvent(Event e)
		{
			SiteEvent result = new SiteEvent();
			result.ts = e.getTs();
			result.value = e.getValue();
			result.mediaType = e.getMediaType();
			String href = e.getHref();
			Matcher matcher = deviceIndexPattern.matcher(href);
			if (matcher.find()){
				long deviceIndex = Long.parseLong(matcher.group(1));
				result.deviceIndex = deviceIndex;
			}
			return result;
		}
		
		public void removeListener(Listener removeListener){
			synchronized (lock) {
				registeredListeners.remove(removeListener);
				if(registeredListeners.isEmpty()){
					stopPolling();
				}
			}
		}
		
		/**
		 * e.g. partner "icontrol" and site "123" give "/rest/icontrol/nw/123/deltas".
		 */
		public void resolveParameters(String partner, String site){
			this.site = site;
			this.deltasPath = "/rest/"+partner+"/nw/" + site + "/deltas";
		}

		/**
		 * The first request asks for events since the current time, so older events are not
		 * replayed; each success moves since to the batch ts. Listeners get the built SiteEvents
		 * under the lock after any broadcasts made while building it.
		 */
		@Override
		public void run() {
			try{
				//ask since current TS
				String[][] params = new String[][]{
					new String[]{"linger",String.valueOf(linger)},
					new String[]{"since",String.valueOf(System.currentTimeMillis())}
				};
				SleepScheduler sleepSchedule = new SleepScheduler();
				while(true)
				{
					sleepSchedule.markBeforeRequest();
					try
					{
						RestClient.Response rr = remoteRestClient.invoke("GET", false, deltasPath, params, null, null);
						String xml = rr.getContentAsString();
						Events events = RestClient.getObject( xml, "text/xml", Events.class);
						String lastTS = String.valueOf(events.getTs());
						SiteEvents siteEvents = buildSiteEvents(events.getEvent());
						synchronized (lock) {
							for(Listener listener : registeredListeners){
								listener.processEvents(siteEvents);
							}
						}
						
						//last ts should be stored and set as since parameter next polling
						params[1][1] = lastTS;
						
						//succesfull request
						sleepSchedule.reset();
					}
					catch(Exception e)
					{
						// invoke declares Exception, so an interrupt may surface here; turnOff
						// keeps the finally block from sleeping before the rethrow ends the loop.
						if(e instanceof InterruptedException){
							sleepSchedule.turnOff();
							throw new InterruptedException();
						}
						e.printStackTrace();
						//count the failure, it decides the next sleep
						sleepSchedule.handleCommunicationError();
					}
					finally
					{
						// Sleep runs after both success and failure; an interrupt during it also
						// ends run.
						if(sleepSchedule.shouldSleep()){
							Thread.sleep(sleepSchedule.getSleepTime());
						}
					}
				}
			}catch(InterruptedException e){
				
			}
		}

		/**
		 * Paces polling: after a success it waits out the rest of one second from the request's
		 * start; after 1 to 3 consecutive failures it retries at once; after 4 to 6 it waits one
		 * second; after more than 6 it waits five seconds.
		 */
		class SleepScheduler{

			final int	ONE_SECOND				= 1000;
			private long fixedSleepTime			= 0;
			private int failCounter = 0;
			
			private long beforeRequest;
			private boolean isOff = false;

			/**
			 * A fixed delay wins once set; otherwise it pads to one second, e.g. a 300 ms request
			 * sleeps 700 ms, while a 2 s request sleeps a full 1000 ms.
			 */
			public long getSleepTime(){
				if(fixedSleepTime > 0){
					return fixedSleepTime;
				} else {
					long sleepAbsolute = System.currentTimeMillis() - beforeRequest;
					return (sleepAbsolute < ONE_SECOND) ? ONE_SECOND - sleepAbsolute : ONE_SECOND;
				}
			}
			
			public void turnOff(){
				this.isOff = true;
			}
			
			/**
			 * Stops counting at 7, which is enough to select the five-second delay without
			 * overflow.
			 */
			public void handleCommunicationError(){
				if(failCounter <= 6){
					failCounter++;
				} 
			}
			
			public void markBeforeRequest(){
				beforeRequest = System.currentTimeMillis();
			}
			
			/**
			 * Also clears fixedSleepTime, so the first success after failures returns to
			 * one-second pacing.
			 */
			public void reset(){
				this.fixedSleepTime = 0;
				this.failCounter = 0;
				this.isOff = false;
			}
			
			public boolean shouldSleep(){
				if(this.isOff){
					return false;
				}
				//do no sleep
				if(failCounter > 0 && failCounter <= 3){
					return false;
				} else if(failCounter >= 4 && failCounter <= 6) {
					this.fixedSleepTime = ONE_SECOND;
				} else if(failCounter > 6){
					this.fixedSleepTime = ONE_SECOND * 5; 
				} else {
					return true;
				}
				
				return true;
			}
		}
		
		
		
	}
	
	/**
	 * iHubToken is static: the constructor, setiHubToken, onAuthToken and platformServicesReady
	 * all overwrite one value shared by every instance. contextPath "/rest" is prefixed to the
	 * path when the token is computed.
	 */
	public static class GatewayHttpRestClient extends HttpRestClient
	{
		private final static String HEXES = "0123456789abcdef";
		private static String iHubToken;
		
		GatewayHttpRestClient(String baseURL, String iHubToken)
		{
			super(baseURL, 15000, 300000);
			this.contextPath = "/rest";
			this.iHubToken = iHubToken;
		}
		
		/**
		 * Each byte becomes two lowercase hex digits, high nibble first; masking handles negative
		 * bytes, e.g. -1 gives "ff" and 0x0A gives "0a".
		 */
		public static String encodeByteInHEX(final byte[] bytes)
		{   
			final StringBuilder hex = new StringBuilder(2 * bytes.length);
			for (final byte b : bytes)
			{
				hex.append(HEXES.charAt((b & 0xF0) >> 4))
				.append(HEXES.charAt((b & 0x0F)));
			}  
			return hex.toString();   
		}
		public static void setiHubToken(String token)
		{
			iHubToken = token;
		}
		
		/**
		 * Returns null when no token is set. Otherwise the query and one trailing slash are
		 * stripped, e.g. "/rest/x/nw/5/?a=1" becomes "/rest/x/nw/5", and the MD5 of nonce + token
		 * + path is sent with the nonce so the receiver can recompute it.
		 */
		public String[][] getTokenHeaderForiHub(String path) {
			String[][] result = null;
			try {
				MessageDigest digest = MessageDigest.getInstance("MD5");
				if (! Utilities.isEmpty(iHubToken))
				{
					int par = path.indexOf("?");
					if (par>=0)
						path = path.substring(0, par);
					if (path.endsWith("/"))
						path = path.substring(0, path.length()-1);
					long xTokenNonce = System.currentTimeMillis();
					String xTkn = xTokenNonce + iHubToken + path;
					String xTokenDigest = encodeByteInHEX( digest.digest(xTkn.getBytes()));
					
					result = new String[][]{
							new String[]{"X-token",xTokenDigest},
							new String[]{"X-token-type","gateway-touchscreen"},
							new String[]{"X-token-nonce", Long.toString(xTokenNonce)}
					};
				}
			}		
			catch (NoSuchAlgorithmException e) 
			{
				Log.e("UIRest","MD5 digest is not available");
			}
			return result;
		}
		
		/**
		 * The token header is computed for the full server path, contextPath plus path, and
		 * appended after the caller's headers.
		 */
		@Override
		public Response invoke(String[][] tokenHeader, String method,
				boolean binary, String path, String[][] parameters,
				String[][] headers, byte[] body, String accept, String contentType) throws Exception {
			ArrayList<String[]> joinedHeaders = new ArrayList<String[]>();
			if (headers != null)
				for (String[] header : headers)
					joinedHeaders.add(new String[]{header[0],header[1]});
						
			//No extra headers at all are sent for site paths
			String iHubPartialPath = "/icontrol/site/";
			String[][] xTokenAll = getTokenHeaderForiHub(contextPath + path);
			if (xTokenAll!= null)
			{
				for (String[] xToken : xTokenAll)
					joinedHeaders.add(new String[]{xToken[0],xToken[1]});
			}
			String[][] finalHeaders = joinedHeaders.toArray(new String[joinedHeaders.size()][]);
				
			boolean skipXTokenHearder = path.contains(iHubPartialPath);
			return super.invoke(tokenHeader,method, binary, path, parameters, skipXTokenHearder? null: finalHeaders, body, accept, contentType);
		}
	}

	/**
	 * Each invoke replaces the caller's token header with a fixed X-expires of 900000 and empty
	 * X-login and X-password values; token() stores a login and token in the inherited fields.
	 */
	public static class HttpRestClient2 extends HttpRestClient
	{
		HttpRestClient2(String baseUrl)
		{
			super(baseUrl, 15000, 300000);
			debug = false;
		}
		
		@Override
		public Response invoke(String[][] header, String httpVerb, boolean binary, String path,
				String[][] parameters, String[][] headers, byte[] content, String responseType, String responseContent)
		throws Exception
		{
			String[][] header2 = new String[][]{
					new String[]{"X-expires", "900000"},
					new String[]{"X-login", ""},
					new String[]{"X-password", ""}
			};

			return super.invoke( header2, httpVerb, binary, path, parameters, headers, content, responseType, responseContent);
		}

		public void token( String login, String token)
		{
			this.login = login;
			this.token = token;
		}

	}

	/**
	 * Exposes runtime diagnostics at [partner]/ui/android/systemInfo to every caller.
	 */
	@Resource("[partner]/ui/android")
	public static class UIAndroidResource
	{

		@Resource("systemInfo")
		public static class SystemInfoResource {

			@Endpoint(
					gates = "Everyone"
					)
					public String get(@PathVar("partner") String partner) 
					{
						// Processor count and memory figures come first, then every system
						// property, one "key:value" line each.
						String result = 
							"Processors:"+ Runtime.getRuntime().availableProcessors()+"\n"+
							"freeMemory:"+ Runtime.getRuntime().freeMemory()+"\n"+
							"totalMemory:"+ Runtime.getRuntime().totalMemory()+"\n"
							;
						Properties props = System.getProperties();
						for(Map.Entry<?, ?> entry : props.entrySet()){
							result += entry.getKey() + ":" + entry.getValue() + "\n"; 
						}
						
						return result;
					}
			}
	}


	public static class AndroidUIClientResource
	{
		private static final Logger log = LoggerFactory.getLogger(AndroidUIClientResource.class);
		
		private static String DEFAULT_SCREENSAVER_DATA = "{\"seconds\":-1,\"items\":[]}";
		private static String DEFAULT_SCREENSAVER_REGEXP = ".*";
		private static Integer DEFAULT_SCREENSAVER_MINCHARS = 25;
		private static Integer DEFAULT_SCREENSAVER_MAXCHARS = 99999;
		
		private static String CLIENT_CONTROL_QS_NIGHTMODE_OFF = "?nightMode=false";
		private static String CLIENT_CONTROL_QS_NIGHTMODE_ON = "?nightMode=true";
		private static String CLIENT_CONTROL_QS_LED_OFF = "?led=false";
		private static String CLIENT_CONTROL_QS_LED_ON = "?led=true";
		private static String CLIENT_CONTROL_QS_BACKLIGHT_OFF = "?backlight=off";
		private static String CLIENT_CONTROL_QS_BACKLIGHT_ON = "?backlight=on";
		private static String CLIENT_CONTROL_QS_EMERGENCY_BTN_OFF = "?emergencyBtnVisibility=false";
		private static String CLIENT_CONTROL_QS_EMERGENCY_BTN_ON = "?emergencyBtnVisibility=true";

		
		/**
		 * Presents the service's single cached site to the UI; restService must be non-null before
		 * get or post runs.
		 */
		@Resource("[partner]/ui/client/site")
		public static class SiteResource implements UIResource.ClientResource.SiteResource {

			AndroidUIRestService restService;
			
			@Override
			@Endpoint
			(
					description = "Provides capability to a client to change the current site",
					gates =
						{
						"Everyone"
						}
					)
			public void setSite(UIResource.UIState uiState,
					HttpSession session, HttpServletRequest request, 
					@PathVar("partner") String partner,
					@HttpParam("site") String networkId,
					@HttpParam(value = "operationId",optional = true) String operationId
					) throws Exception
			{
			    
			}

			/**
			 * Rebuilds the site view and replaces it in the UI state.
			 */
			@Endpoint(gates = "Everyone")
			public void post(UIResource.UIState uiState,
					HttpSession session, @PathVar("partner") String partner) throws Exception
			{
				com.elnotra.ui.rest.nga.data.Site s = get(uiState, session, partner);
				uiState.replace(s);
			}
			
			/**
			 * The name is the localized STR.SITES string, locale and id come from the cached site,
			 * and the owner flag reads the session attribute EveryoneGate sets.
			 */
			@Override
			@Endpoint(gates = "Everyone")
			public com.elnotra.ui.rest.nga.data.Site get(UIResource.UIState uiState,
					HttpSession session, @PathVar("partner") String partner) throws Exception
			{
				ICGlobal g = ICGlobalFactory.getInstanceForSessionLocale( uiState.getSession());
				
				com.elnotra.ui.rest.nga.data.Site s = new com.elnotra.ui.rest.nga.data.Site();
				s.setId("site");
				s.setName(g.string("STR.SITES"));
				s.setLocale( restService.site.getProfile().getSetting().getLocale());
				s.setIsOwner( Boolean.TRUE.equals( session.getAttribute("userissiteowner")));

				SiteState state = new SiteState();
				state.setSetSite( restService.site.getId());
				s.setState(state );
				return s;
			}

			/**
			 * Site events change nothing here; the poller itself reloads the site.
			 */
			@Override
			public void processEvents(UIResource.UIState uiState, SiteEvents events) throws Exception
			{
			}
		}

		/**
		 * Gives a client the same token headers the gateway client would send for a path; the path
		 * is hashed as given, without the /rest prefix invoke adds, and a missing token yields
		 * 404.
		 */
		@Resource("[partner]/ui/client/securityToken")
		public static class ClientSecurityTokenResource
		{
			AndroidUIRestService androidUIRestService;
			
			@Endpoint(
					gates = {"Everyone"}
					)
					public SecurityToken get(UIResource.UIState uiState, 	HttpSession session,
							@PathVar("partner") String partner, 
							@HttpParam(value = "path", minLength = 1) String path)
					{
						SecurityToken st = new SecurityToken();
						// Throws ClassCastException if the remote client is not a
						// GatewayHttpRestClient.
						GatewayHttpRestClient httpRestClient = (GatewayHttpRestClient)androidUIRestService.remoteRestClient;
						
						String[][] xToken = httpRestClient.getTokenHeaderForiHub(path);
						if (xToken == null) 
							throw new HttpCodeException(HttpServletResponse.SC_NOT_FOUND, "Security token not found");
						
						for (String[] xTokenEntry : xToken)
						{
							if (! Utilities.isEmpty( xTokenEntry[0]))
							{
								if ("X-token".equals(xTokenEntry[0]))
									st.setXToken( xTokenEntry[1]);
								else if ("X-token-type".equals(xTokenEntry[0]))
									st.setXTokenType( xTokenEntry[1]);
								else if ("X-token-nonce".equals(xTokenEntry[0]))
									st.setXTokenNonce( xTokenEntry[1]);
							}
						}
						
						return st;
					}
			
			
			
		}
	}

	/**
	 * Allows every request and is always enabled, under the gate name "Everyone" used by the
	 * endpoints.
	 */
	public static class EveryoneGate implements GateIf
	{
		RestUser restUser;

		@Override
		public boolean allowed(RestUser user, RestfulRequest request, String resource)
		throws Exception
		{
			return true;
		}

		@Override
		public String getName()
		{
			return "Everyone";
		}

		@Override
		public RestUser getRequestUser( String loginIn, String passIn, String authToken,
				long sessionAge, String remoteaddr, Cookie[] cookies,
				RestfulRequest request, RequestPath requestPath)
		throws Exception
		{
			final AndroidUIRestService arest = (AndroidUIRestService)request.getRestService();

			// The user is built once per gate instance and only after Utilities.validateHeader
			// accepts a request; until then this returns null. Later requests reuse the same user
			// and UIState.
			if (restUser == null && Utilities.validateHeader(request) ) 
			{
				final String login = "icontrol";
				final HttpSession session = request.getRequest().getSession();

				UIResource.UIState uiState = new UIResource.UIState(arest, arest.clientResource, session, arest.remoteRestClient, 
						null, true, APP_KEY)
				{
					UserPreferences uPrefs = null;

					{
						remoteAddr = remoteaddr;
						uPrefs = new UserPreferences( login, arest.remoteRestClient, arest.getSystemConfigInstance());
						// The initializer creates uPrefs before setSite runs, because the setSite
						// override below writes the network id into uPrefs.
						setSite( login, arest.site.getId());
					}

					@Override
					public int getAnsweredQsCount()
					{
						return 0;
					}

					@Override
					public int getUserFailedSignins()
					{
						return 0;
					}

					@Override
					public long getUserId()
					{
						return 0;
					}

					@Override
					public String getUserLastSignin()
					{
						return null;
					}

					@Override
					public String getUserLogin()
					{
						// Identity comes from the site: the login is the owner login and the
						// profile is the site profile; failed sign-ins, question count and id are
						// fixed at zero.
						return arest.site.getOwnerLogin();
					}

					@Override
					public String getUserPassword()
					{
						return null;
					}

					@Override
					public Preferences getUserPreferences()
					{
						// UIState's constructor asks before this class's initializer has run
						if (uPrefs == null)
							uPrefs = new UserPreferences( login, arest.remoteRestClient, arest.getSystemConfigInstance());
						return uPrefs;
					}

					@Override
					public Profile getUserProfile()
					{
						return arest.site.getProfile();
					}

					@Override
					public void invalidate(String key)
					{
					}

					@Override
					public void setSite( String login, String netId)
					{
						uPrefs.setNetworkId( netId);
						super.setSite( login, netId);
					}

					@Override
					public void updatePassword( String newPassword)
					{
					}

				};

				restUser = new RestUser( uiState);
			}
			// These attributes are set on every request, including those that reuse an existing
			// user, so each new session gets them too.
			request.setSessionAttribute("networkid", arest.site.getId());
			// the touchscreen acts as the site's owner (getUserLogin), for whom quick rules are offered
			request.setSessionAttribute("userissiteowner", Boolean.TRUE);
			return restUser;
		}

		@Override
		public boolean isEnabled(RestService restService)
		{
			return true;
		}
	}
	
}
