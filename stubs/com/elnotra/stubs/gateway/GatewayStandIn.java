/*
 * Stand-in for the security gateway the touchscreen talks to (http://192.168.107.1:4370/rest/...
 * in the code): an HTTP server on 127.0.0.1 that keeps one site as gateway data and answers the
 * gateway paths the local REST API calls, in the gateway's XML.
 */
package com.elnotra.stubs.gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One site (network id, site config, devices and their instances with points and functions, site
 * and partner preferences) kept as data. Reads are answered from that data; a POST to a point's
 * href ({@code value=}) or to a function's action ({@code inputName=value}) changes the points and
 * each change is reported as an event on the deltas long poll. Every call outside
 * {@code /icontrol/site/} must carry the touchscreen token the client computes:
 * {@code X-token = md5hex(X-token-nonce + authToken + path)}, {@code X-token-type:
 * gateway-touchscreen}; otherwise 401.
 * <p>
 * Tests add their devices with {@link #add(Device, Instance)} and the points and functions
 * they use.
 */
public class GatewayStandIn
{
	public static final String PARTNER = "icontrol";
	public static final String TOKEN_TYPE = "gateway-touchscreen";

	private static final Pattern NW_PATH = Pattern.compile("/rest/" + PARTNER + "/nw/([^/]+)(/.*)?");
	private static final Pattern INSTANCE_PATH = Pattern.compile("/instances/([^/]+)(/.*)?");
	private static final long MAX_LINGER_MS = 30000;

	public final String networkId;
	private final String authToken;
	public final Map<String, String> site = new LinkedHashMap<String, String>();
	public final Map<String, String> sitePreferences = new LinkedHashMap<String, String>();
	public final Map<String, String> partnerPreferences = new LinkedHashMap<String, String>();
	private final List<Device> devices = new ArrayList<Device>();
	private final List<Instance> instances = new ArrayList<Instance>();
	private final List<Event> events = new ArrayList<Event>();
	private final List<Route> routes = new ArrayList<Route>();
	private long lastTs = System.currentTimeMillis();
	private boolean holdEvents = false;
	private HttpServer server;
	/**
	 * The user's account, the site's content and the camera streams.
	 */
	public final GatewayAccount account;

	public GatewayStandIn(String networkId, String authToken)
	{
		this.networkId = networkId;
		this.authToken = authToken;
		site.put("id", networkId);
		site.put("ownerLogin", "owner");
		site.put("timezone", "America/New_York");
		site.put("locale", "en_US");
		site.put("temperatureUnit", "F");
		account = new GatewayAccount(this);
	}

	/**
	 * A small site: the gateway with its shift manager, a security panel, a door/window and a
	 * motion sensor, a light switch, a thermostat, a door lock, a camera and a whole-home energy meter.
	 */
	public static GatewayStandIn withDefaultSite(String networkId, String authToken)
	{
		GatewayStandIn g = new GatewayStandIn(networkId, authToken);
		g.add(new Device("1001", "Gateway", "gateway", "gateway", "ip"),
				new Instance("1001.1", "gateway", "Gateway", "system", "Gateway"));
		g.add(null, new Instance("1001.2", "shiftManager", "Shift", "shiftManager", "ShiftManager")
				.point("system/shiftMode", "shiftModes/shiftName1").point("shiftModes/shiftName1", "Home")
				.point("shiftModes/shiftName2", "Away").point("shiftModes/shiftName3", "Night"));
		g.add(new Device("2", "Security Panel", "simonxt-panel", "simonxt-panel", "sm").firmware("1.2.3"),
				new Instance("2", "panel", "Security Panel", "securityPanel", "SimonXT").point("panel/arm", "disarmed")
						.point("panel/alarm", "okay").point("panel/breachedZones", "").point("panel/quickArmEnabled", "1")
						.point("panel/noEntryDelay", "0").point("trouble/troubled", "0"));
		g.add(new Device("3", "Front Door", "zone", "zone", "sm"),
				new Instance("3", "zone3ver1", "Front Door", "sensor", "DoorWindowZone").point("sensor/doorWindow", "0", "status")
						.point("bypass/bypassed", "0").point("battery/low", "0").point("tamper/tampered", "0")
						.metaData("panel/zoneId", "3"));
		g.add(new Device("4", "Hallway", "zone", "zone", "sm"),
				new Instance("4", "zone4ver1", "Hallway", "sensor", "MotionZone").point("sensor/motion", "0", "status")
						.point("bypass/bypassed", "0").point("battery/low", "0").point("tamper/tampered", "0")
						.metaData("panel/zoneId", "4"));
		g.add(new Device("5", "Kitchen Light", "zwave-switch", "BinarySwitch", "zwave"),
				new Instance("5", "zw5", "Kitchen Light", "light,appliance", "BinarySwitch").point("light/boolean", "0"));
		g.add(new Device("6", "Thermostat", "zwave-thermostat", "Thermostat", "zwave"),
				new Instance("6", "zw6", "Thermostat", "thermostat", "Thermostat").point("thermostat/mode", "heat")
						.point("thermostat/fanMode", "auto").point("setpoint/heating", "68").point("setpoint/cooling", "76")
						.point("thermostat/temperature", "70").point("thermostat/supportedModes", "off,heat,cool,auto")
						.point("thermostat/supportedFanModes", "auto,on").point("thermostat/systemStatus", "idle"));
		g.add(new Device("7", "Front Door Lock", "zwave-lock", "DoorLock", "zwave"),
				new Instance("7", "zw7", "Front Door Lock", "doorLock", "DoorLock").point("lock/boolean", "1")
						.point("battery/low", "0"));
		g.add(new Device("8", "Front Camera", "camera", "SerComm_RC8230", "ip"),
				new Instance("8", "camera8", "Front Camera", "camera", "SerComm_RC8230").point("camera/snapshot", "")
						.point("camera/videoClip", "").point("camera/audioStreamsAvailable", "0")
						.function("camera/audioInitialize").function("camera/audioKeepalive").function("camera/audioRelease"));
		g.add(new Device("20", "Whole Home", "zwave-meter", "PowerMeter", "zwave"),
				new Instance("20", "zw20", "Whole Home", "energyMeter,whm", "PowerMeter").point("powerMeter/level", "350"));
		for (String key : new String[] { "service/deviceSupport/zWave", "service/deviceSupport/camera",
				"service/deviceSupport/panel/armControl", "service/showShift", "service/homeview" })
			g.sitePreferences.put(key, "enabled");
		g.sitePreferences.put("retention/network/uiHistoryDays", "30");
		g.partnerPreferences.put("branding/appSupportEmailAddress", "support@example.com");
		g.sitePreferences.put("service/notification/pushNotifications", "enabled");
		g.sitePreferences.put("service/commPath/primary", "BB");
		g.sitePreferences.put("localization/locale/available", "en_US,fr_CA");
		g.sitePreferences.put("service/deviceSupport/cameraPIRTriggers", "enabled");
		DeviceStandIn.install(g);
		return g;
	}

	/**
	 * Adds a device (may be null for a gateway-internal instance) with its instance; the
	 * instance's point and function hrefs are set under this network.
	 */
	public synchronized GatewayStandIn add(Device device, Instance instance)
	{
		if (device != null)
			devices.add(device);
		String base = "/rest/" + PARTNER + "/nw/" + networkId + "/instances/" + instance.index;
		for (Point p : instance.points)
			p.href = base + "/points/" + p.id;
		for (Function f : instance.functions)
			f.action = base + "/functions/" + f.mediaType;
		instances.add(instance);
		return this;
	}

	/**
	 * Adds the calls of a device or gateway service that plain point and function writes do not
	 * cover (see {@link Route}).
	 */
	public synchronized GatewayStandIn route(Route route)
	{
		routes.add(route);
		return this;
	}

	/**
	 * The first added route of a type, or null.
	 */
	public synchronized <T extends Route> T getRoute(Class<T> type)
	{
		for (Route r : routes)
			if (type.isInstance(r))
				return type.cast(r);
		return null;
	}

	/**
	 * The instance of an index, or null.
	 */
	synchronized Instance instance(String index)
	{
		for (Instance i : instances)
			if (i.index.equals(index))
				return i;
		return null;
	}

	public synchronized GatewayStandIn start(int port) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/rest/", this::handle);
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		server.start();
		return this;
	}

	public String getUrl()
	{
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop()
	{
		synchronized (this)
		{
			notifyAll();
		}
		server.stop(0);
	}

	/**
	 * While held, point changes are applied but not reported on the deltas (a device that does
	 * not confirm).
	 */
	public synchronized void holdEvents(boolean hold)
	{
		holdEvents = hold;
	}

	synchronized boolean hasInstanceNamed(String name)
	{
		for (Instance i : instances)
			if (i.name.equals(name))
				return true;
		return false;
	}

	public synchronized String getPoint(String index, String mediaType)
	{
		Point p = findPoint(index, mediaType);
		return p != null ? p.value : null;
	}

	/**
	 * Changes a point as the device would (e.g. a sensor opens) and reports it.
	 */
	public synchronized void setPoint(String index, String mediaType, String value)
	{
		Point p = findPoint(index, mediaType);
		if (p == null)
			throw new IllegalArgumentException("No point " + mediaType + " on instance " + index);
		change(p, value);
	}

	private Point findPoint(String index, String mediaType)
	{
		for (Instance i : instances)
			if (i.index.equals(index))
				for (Point p : i.points)
					if (p.mediaType.equals(mediaType) || p.id.equals(mediaType))
						return p;
		return null;
	}

	private void change(Point p, String value)
	{
		long ts = Math.max(System.currentTimeMillis(), lastTs + 1);
		p.value = value;
		p.ts = ts;
		if (!holdEvents)
		{
			lastTs = ts;
			events.add(new Event(p.href, p.mediaType, ts, value));
			notifyAll();
		}
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange exchange) throws IOException
	{
		try
		{
			String path = exchange.getRequestURI().getPath();
			if (path.endsWith("/"))
				path = path.substring(0, path.length() - 1);
			if (account.handle(exchange, path))
				return;
			Map<String, String> params = parseParams(exchange.getRequestURI().getRawQuery());
			String content = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
			if ("POST".equals(exchange.getRequestMethod()))
				params.putAll(parseParams(content));
			if (!path.contains("/" + PARTNER + "/site/") && !tokenValid(exchange, path))
			{
				reply(exchange, 401, null);
				return;
			}
			for (Route r : routes)
			{
				Reply own = r.route(this, exchange.getRequestMethod(), path, params, content);
				if (own != null)
				{
					reply(exchange, own.status, own.body);
					return;
				}
			}
			String body = route(exchange.getRequestMethod(), path, params);
			reply(exchange, body != null ? 200 : 404, body);
		}
		catch (Exception e)
		{
			reply(exchange, 500, null);
		}
	}

	boolean tokenValid(HttpExchange exchange, String path) throws Exception
	{
		String token = exchange.getRequestHeaders().getFirst("X-token");
		String nonce = exchange.getRequestHeaders().getFirst("X-token-nonce");
		if (token == null || nonce == null || !TOKEN_TYPE.equals(exchange.getRequestHeaders().getFirst("X-token-type")))
			return false;
		return token.equals(md5hex(nonce + authToken + path));
	}

	public static String md5hex(String text) throws Exception
	{
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
			hex.append(String.format("%02x", b));
		return hex.toString();
	}

	/**
	 * The XML reply of a path, or null when the path is not the gateway's.
	 */
	private String route(String method, String path, Map<String, String> params) throws InterruptedException
	{
		boolean get = "GET".equals(method);
		if (get && path.equals("/rest/" + PARTNER + "/nw"))
			return "<ihubs><ihub>" + esc(networkId) + "</ihub></ihubs>";
		if (path.equals("/rest/" + PARTNER + "/preferences") && get)
			return preferences(partnerPreferences, params.get("keyset"));
		if (path.equals("/rest/" + PARTNER + "/site/" + networkId + "/preferences"))
		{
			if (get)
				return preferences(sitePreferences, params.get("keyset"));
			synchronized (this)
			{
				sitePreferences.putAll(params);
			}
			return "";
		}
		Matcher nw = NW_PATH.matcher(path);
		if (!nw.matches() || !nw.group(1).equals(networkId))
			return null;
		String rest = nw.group(2) != null ? nw.group(2) : "";
		if (get && rest.equals("/config/site"))
			return site();
		if (get && rest.equals("/instances"))
			return instances();
		if (get && rest.equals("/devices"))
			return devices();
		if (get && rest.equals("/entries"))
			return entries();
		if (get && rest.equals("/deltas"))
			return deltas(parseLong(params.get("since"), 0), Math.min(parseLong(params.get("linger"), 0), MAX_LINGER_MS));
		Matcher im = INSTANCE_PATH.matcher(rest);
		if (im.matches())
			return instanceCall(method, im.group(1), im.group(2) != null ? im.group(2) : "", params);
		return null;
	}

	private synchronized String instanceCall(String method, String index, String rest, Map<String, String> params)
	{
		Instance instance = null;
		for (Instance i : instances)
			if (i.index.equals(index))
				instance = i;
		if (instance == null)
			return null;
		if ("GET".equals(method) && rest.equals("/points"))
			return points(instance);
		if (!"POST".equals(method))
			return null;
		if (rest.startsWith("/points/"))
		{
			Point p = findPoint(index, rest.substring("/points/".length()));
			if (p == null || !params.containsKey("value"))
				return null;
			change(p, params.get("value"));
			return "";
		}
		if (rest.startsWith("/functions/"))
		{
			String fn = rest.substring("/functions/".length());
			for (Function f : instance.functions)
				if (f.mediaType.equals(fn))
				{
					if (fn.startsWith("camera/audio"))
						return account.audio(index, fn, params);
					for (Input input : f.inputs)
						if (params.containsKey(input.name) && findPoint(index, input.mediaType) != null)
							change(findPoint(index, input.mediaType), params.get(input.name));
					return "";
				}
		}
		return null;
	}

	private synchronized String deltas(long since, long linger) throws InterruptedException
	{
		long end = System.currentTimeMillis() + linger;
		List<Event> found = eventsSince(since);
		while (found.isEmpty() && System.currentTimeMillis() < end)
		{
			wait(Math.max(1, end - System.currentTimeMillis()));
			found = eventsSince(since);
		}
		long ts = found.isEmpty() ? Math.max(since, lastTs) : found.get(found.size() - 1).ts;
		StringBuilder sb = new StringBuilder("<events ts=\"" + ts + "\" count=\"" + found.size() + "\">");
		for (Event e : found)
			sb.append("<event").append(attr("href", e.href)).append(attr("mediaType", e.mediaType))
					.append(attr("ts", Long.toString(e.ts))).append(attr("value", e.value)).append("/>");
		return sb.append("</events>").toString();
	}

	private List<Event> eventsSince(long since)
	{
		List<Event> found = new ArrayList<Event>();
		for (Event e : events)
			if (e.ts > since)
				found.add(e);
		return found;
	}

	private synchronized String site()
	{
		return "<site" + attr("id", site.get("id")) + attr("ownerLogin", site.get("ownerLogin"))
				+ attr("timezone", site.get("timezone")) + "><profile><setting" + attr("locale", site.get("locale"))
				+ attr("temperatureUnit", site.get("temperatureUnit")) + "/></profile></site>";
	}

	private synchronized String devices()
	{
		StringBuilder sb = new StringBuilder("<devices count=\"" + devices.size() + "\">");
		for (Device d : devices)
			sb.append("<device").append(attr("id", d.index.replaceAll("\\D", ""))).append(attr("index", d.index))
					.append(attr("name", d.name)).append(attr("type", d.type)).append(attr("modelType", d.modelType))
					.append(attr("technology", d.technology)).append(attr("status", d.status))
					.append(attr("firmwareVersion", d.firmwareVersion)).append("/>");
		return sb.append("</devices>").toString();
	}

	private synchronized String instances()
	{
		StringBuilder sb = new StringBuilder("<instances count=\"" + instances.size() + "\">");
		for (Instance i : instances)
		{
			sb.append("<instance").append(attr("id", i.id)).append(attr("index", i.index)).append(attr("name", i.name))
					.append(attr("tags", i.tags)).append(attr("hwtype", i.hwtype)).append(attr("status", i.status))
					.append(">");
			sb.append("<metaData>");
			for (String[] m : i.metaData)
				sb.append("<item").append(attr("mediaType", m[0])).append(attr("name", m[1])).append(attr("value", m[2]))
						.append("/>");
			sb.append("</metaData>");
			sb.append(points(i));
			if (!i.functions.isEmpty())
			{
				sb.append("<functions count=\"" + i.functions.size() + "\">");
				for (Function f : i.functions)
				{
					sb.append("<function").append(attr("mediaType", f.mediaType)).append(attr("name", f.mediaType))
							.append(attr("action", f.action)).append(">");
					for (Input input : f.inputs)
						sb.append("<input").append(attr("name", input.name)).append(attr("mediaType", input.mediaType))
								.append("/>");
					sb.append("</function>");
				}
				sb.append("</functions>");
			}
			sb.append("</instance>");
		}
		return sb.append("</instances>").toString();
	}

	private String points(Instance i)
	{
		StringBuilder sb = new StringBuilder("<points count=\"" + i.points.size() + "\">");
		for (Point p : i.points)
			sb.append("<point").append(attr("href", p.href)).append(attr("mediaType", p.mediaType))
					.append(attr("ts", Long.toString(p.ts))).append(attr("value", p.value)).append("/>");
		return sb.append("</points>").toString();
	}

	/**
	 * The current value of every point as an entry of its device.
	 */
	private synchronized String entries()
	{
		StringBuilder sb = new StringBuilder();
		int count = 0;
		for (Instance i : instances)
			for (Point p : i.points)
			{
				sb.append("<entry").append(attr("deviceIndex", i.index.split("\\.")[0])).append(attr("instance", i.name))
						.append(attr("href", p.href)).append(attr("mediaType", p.mediaType))
						.append(attr("ts", Long.toString(p.ts))).append(attr("value", p.value)).append("/>");
				count++;
			}
		return "<entries count=\"" + count + "\">" + sb + "</entries>";
	}

	private synchronized String preferences(Map<String, String> prefs, String keyset)
	{
		List<String> keys = keyset != null ? Arrays.asList(keyset.split(",")) : null;
		StringBuilder sb = new StringBuilder();
		int count = 0;
		for (Map.Entry<String, String> pref : prefs.entrySet())
			if (keys == null || keys.contains(pref.getKey()))
			{
				sb.append("<pref").append(attr("key", pref.getKey())).append(attr("value", pref.getValue())).append("/>");
				count++;
			}
		return "<preferences count=\"" + count + "\">" + sb + "</preferences>";
	}

	private static void reply(HttpExchange exchange, int status, String body) throws IOException
	{
		byte[] data = body != null ? body.getBytes(StandardCharsets.UTF_8) : new byte[0];
		if (body != null)
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		if (data.length > 0)
		{
			OutputStream os = exchange.getResponseBody();
			os.write(data);
			os.close();
		}
		exchange.close();
	}

	private static Map<String, String> parseParams(String query) throws IOException
	{
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (query != null && query.length() > 0)
			for (String pair : query.split("&"))
			{
				int eq = pair.indexOf('=');
				if (eq > 0)
					params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		return params;
	}

	static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	private static long parseLong(String s, long def)
	{
		try
		{
			return s != null ? Long.parseLong(s) : def;
		}
		catch (NumberFormatException e)
		{
			return def;
		}
	}

	private static String attr(String name, String value)
	{
		return value == null ? "" : " " + name + "=\"" + esc(value) + "\"";
	}

	private static String esc(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Runs the stand-in: {@code GatewayStandIn [port [networkId [authToken]]]}.
	 */
	public static void main(String[] args) throws Exception
	{
		GatewayStandIn g = withDefaultSite(args.length > 1 ? args[1] : "101", args.length > 2 ? args[2] : "token")
				.start(args.length > 0 ? Integer.parseInt(args[0]) : 4370);
		System.out.println("Gateway stand-in at " + g.getUrl());
	}

	// ---------------------------------------------------------------- model

	/**
	 * The calls of one device kind or gateway service beyond plain point and function writes.
	 */
	public interface Route
	{
		/**
		 * The reply to a call (path without a trailing slash, query and form parameters, the
		 * request body), or null when the call is not this route's.
		 */
		Reply route(GatewayStandIn gateway, String method, String path, Map<String, String> params, String body)
				throws Exception;
	}

	public static final class Reply
	{
		final int status;
		final String body;

		public Reply(int status, String body)
		{
			this.status = status;
			this.body = body;
		}
	}

	public static class Device
	{
		final String index, name, type, modelType, technology;
		String status = "online";
		String firmwareVersion;

		public Device(String index, String name, String type, String modelType, String technology)
		{
			this.index = index;
			this.name = name;
			this.type = type;
			this.modelType = modelType;
			this.technology = technology;
		}

		public Device firmware(String version)
		{
			firmwareVersion = version;
			return this;
		}
	}

	public static class Instance
	{
		final String index, id, name, tags, hwtype;
		String status = "ok";
		final List<Point> points = new ArrayList<Point>();
		final List<Function> functions = new ArrayList<Function>();
		/**
		 * Items of {mediaType, name, value}.
		 */
		final List<String[]> metaData = new ArrayList<String[]>();

		public Instance(String index, String id, String name, String tags, String hwtype)
		{
			this.index = index;
			this.id = id;
			this.name = name;
			this.tags = tags;
			this.hwtype = hwtype;
		}

		public Instance point(String mediaType, String value)
		{
			return point(mediaType, value, mediaType);
		}

		/**
		 * A point whose href ends in its own id rather than its media type (a zone's status).
		 */
		public Instance point(String mediaType, String value, String id)
		{
			Point p = new Point();
			p.mediaType = mediaType;
			p.id = id;
			p.value = value;
			p.ts = System.currentTimeMillis();
			points.add(p);
			return this;
		}

		/**
		 * A function whose inputs set the points named by their media types.
		 */
		public Instance function(String mediaType, String... inputMediaTypes)
		{
			Function f = new Function();
			f.mediaType = mediaType;
			for (String input : inputMediaTypes)
				f.inputs.add(new Input(input, input));
			functions.add(f);
			return this;
		}

		public Instance metaData(String mediaType, String value)
		{
			return metaData(mediaType, value, value);
		}

		public Instance metaData(String mediaType, String name, String value)
		{
			metaData.add(new String[] { mediaType, name, value });
			return this;
		}
	}

	static class Point
	{
		String href, mediaType, value, id;
		long ts;
	}

	static class Function
	{
		String mediaType, action;
		final List<Input> inputs = new ArrayList<Input>();
	}

	static class Input
	{
		final String name, mediaType;

		Input(String name, String mediaType)
		{
			this.name = name;
			this.mediaType = mediaType;
		}
	}

	static class Event
	{
		final String href, mediaType, value;
		final long ts;

		Event(String href, String mediaType, long ts, String value)
		{
			this.href = href;
			this.mediaType = mediaType;
			this.ts = ts;
			this.value = value;
		}
	}
}
