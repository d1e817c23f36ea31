/*
 * Stand-in for the parts of the security gateway's REST API that hold the account and the site's
 * content rather than devices: the user with its profile, password questions and notification
 * destinations, the site's stored content documents, and the live-video relay of the cameras
 * (createStream and the JPEG stream it hands out). Served by GatewayStandIn on 127.0.0.1.
 */
package com.elnotra.stubs.gateway;

import com.sun.net.httpserver.HttpExchange;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The account of the site's user (the touchscreen acts for user id 0, the site owner) and the
 * site's content:
 * <ul>
 * <li>{@code /rest/icontrol/users/{id}}: GET the user, POST changes of its fields (a new password
 * needs the current one in {@code currPassword});</li>
 * <li>{@code .../allQuestions} the password questions, {@code .../setAnswers} the chosen ones;</li>
 * <li>{@code .../destinations[/{id}]}: GET, PUT (the whole list), POST (one more), DELETE;</li>
 * <li>{@code /rest/icontrol/site/{nw}/content/{name}}: GET and POST a stored document;</li>
 * <li>the doorbell audio sessions of a camera's audio functions;</li>
 * <li>{@code /rest/icontrol/site/{nw}/media/live-video/createStream?instance,size,format}: a
 * stream of the named camera with fresh credentials; its {@code https-jpeg} URL answers a JPEG of
 * that size to a request carrying an {@code X-videoToken} of the user's login.</li>
 * </ul>
 */
public class GatewayAccount
{
	private static final Pattern USER_PATH = Pattern.compile("/rest/" + GatewayStandIn.PARTNER + "/users/(\\d+)(/.*)?");
	private static final Pattern SITE_PATH = Pattern.compile("/rest/" + GatewayStandIn.PARTNER + "/site/([^/]+)/(content|media/live-video)/(.+)");

	public final Map<String, String> user = new LinkedHashMap<String, String>();
	public final List<Map<String, String>> destinations = new ArrayList<Map<String, String>>();
	public final Map<String, String> content = new LinkedHashMap<String, String>();
	public final List<String> questions = new ArrayList<String>();
	public final List<String> answeredQuestions = new ArrayList<String>();
	/**
	 * The streams handed out: stream id to {camera, size, username, password}.
	 */
	private final Map<String, String[]> streams = new LinkedHashMap<String, String[]>();
	/**
	 * The doorbell audio sessions: stream id to camera instance index.
	 */
	private final Map<String, String> audioSessions = new java.util.concurrent.ConcurrentHashMap<String, String>();
	private final GatewayStandIn gateway;
	private long nextDestinationId = 1;

	GatewayAccount(GatewayStandIn gateway)
	{
		this.gateway = gateway;
		user.put("id", "0");
		user.put("login", gateway.site.get("ownerLogin"));
		user.put("displayName", "Owner");
		user.put("emailAddress", "owner@example.com");
		user.put("password", "secret1A");
		user.put("locale", gateway.site.get("locale"));
		user.put("temperatureUnit", gateway.site.get("temperatureUnit"));
		for (String q : new String[] { "petName", "firstCar", "birthCity" })
			questions.add(q);
	}

	/**
	 * Answers the request when its path is one of these; false otherwise.
	 */
	synchronized boolean handle(HttpExchange exchange, String path) throws Exception
	{
		Matcher u = USER_PATH.matcher(path);
		Matcher s = SITE_PATH.matcher(path);
		boolean userPath = u.matches() && u.group(1).equals(user.get("id"));
		boolean sitePath = s.matches() && s.group(1).equals(gateway.networkId);
		if (!userPath && !sitePath)
			return false;
		String method = exchange.getRequestMethod();
		if (userPath && !gateway.tokenValid(exchange, path))
		{
			reply(exchange, 401, null, null);
			return true;
		}
		byte[] body = GatewayStandIn.readAll(exchange.getRequestBody());
		Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
		if (userPath)
			userCall(exchange, method, u.group(2) != null ? u.group(2) : "", params, body);
		else if (s.group(2).equals("content"))
		{
			if ("POST".equals(method) || "PUT".equals(method))
			{
				content.put(s.group(3), new String(body, StandardCharsets.UTF_8));
				reply(exchange, 200, null, null);
			}
			else
				xml(exchange, content.get(s.group(3)));
		}
		else
			liveVideo(exchange, method, s.group(3), params);
		return true;
	}

	private void userCall(HttpExchange exchange, String method, String rest, Map<String, String> params, byte[] body)
			throws Exception
	{
		if (rest.isEmpty() && "GET".equals(method))
			xml(exchange, "<user" + attr("id", user.get("id")) + attr("login", user.get("login"))
					+ attr("displayName", user.get("displayName")) + attr("emailAddress", user.get("emailAddress"))
					+ "><profile><setting" + attr("locale", user.get("locale"))
					+ attr("temperatureUnit", user.get("temperatureUnit")) + "/></profile></user>");
		else if (rest.isEmpty() && "POST".equals(method))
		{
			params.putAll(params(new String(body, StandardCharsets.UTF_8)));
			if (params.containsKey("password") && !user.get("password").equals(params.get("currPassword")))
			{
				exchange.getResponseHeaders().set("X-icErrorCode", "6.5-CHANGE_PASSWORD_FAILURE");
				reply(exchange, 400, null, null);
				return;
			}
			for (String field : new String[] { "displayName", "emailAddress", "locale", "temperatureUnit", "login",
					"password" })
				if (params.containsKey(field))
					user.put(field, params.get(field));
			reply(exchange, 200, null, null);
		}
		else if (rest.equals("/allQuestions") && "GET".equals(method))
		{
			StringBuilder sb = new StringBuilder("<passwordQuestions count=\"" + questions.size() + "\" requiredCount=\"2\">");
			for (String q : questions)
				sb.append("<passwordQuestion").append(attr("question", q)).append("/>");
			xml(exchange, sb.append("</passwordQuestions>").toString());
		}
		else if (rest.equals("/setAnswers") && "POST".equals(method))
		{
			answeredQuestions.clear();
			NodeList chosen = parse(body).getElementsByTagName("passwordQuestion");
			for (int i = 0; i < chosen.getLength(); i++)
				answeredQuestions.add(((Element) chosen.item(i)).getAttribute("question"));
			reply(exchange, 200, null, null);
		}
		else if (rest.equals("/destinations"))
		{
			if ("GET".equals(method))
				xml(exchange, destinations());
			else if ("PUT".equals(method))
			{
				destinations.clear();
				NodeList list = parse(body).getElementsByTagName("destination");
				for (int i = 0; i < list.getLength(); i++)
					destinations.add(destination((Element) list.item(i)));
				reply(exchange, 200, null, null);
			}
			else if ("POST".equals(method))
			{
				destinations.add(destination(parse(body)));
				reply(exchange, 200, null, null);
			}
			else
				reply(exchange, 405, null, null);
		}
		else if (rest.startsWith("/destinations/") && "DELETE".equals(method))
		{
			String id = rest.substring("/destinations/".length());
			boolean removed = destinations.removeIf(d -> id.equals(d.get("id")));
			reply(exchange, removed ? 200 : 404, null, null);
		}
		else
			reply(exchange, 404, null, null);
	}

	/**
	 * A destination as stored from the XML the client sends; a new one gets the next id.
	 */
	private Map<String, String> destination(Element e)
	{
		Map<String, String> d = new LinkedHashMap<String, String>();
		String id = e.getAttribute("id");
		d.put("id", id.isEmpty() ? Long.toString(nextDestinationId++) : id);
		nextDestinationId = Math.max(nextDestinationId, Long.parseLong(d.get("id")) + 1);
		d.put("type", e.getAttribute("type"));
		d.put("address", e.getAttribute("address"));
		NodeList push = e.getElementsByTagName("pushChannel");
		if (push.getLength() > 0)
			for (String field : new String[] { "deviceChannelId", "deviceId", "deviceName", "type" })
				d.put("push." + field, ((Element) push.item(0)).getAttribute(field));
		return d;
	}

	private String destinations()
	{
		StringBuilder sb = new StringBuilder("<destinations>");
		for (Map<String, String> d : destinations)
		{
			sb.append("<destination").append(attr("id", d.get("id"))).append(attr("type", d.get("type")))
					.append(attr("address", d.get("address"))).append(">");
			if (d.containsKey("push.type"))
				sb.append("<pushChannel").append(attr("deviceChannelId", d.get("push.deviceChannelId")))
						.append(attr("deviceId", d.get("push.deviceId"))).append(attr("deviceName", d.get("push.deviceName")))
						.append(attr("type", d.get("push.type"))).append("/>");
			sb.append("</destination>");
		}
		return sb.append("</destinations>").toString();
	}

	private void liveVideo(HttpExchange exchange, String method, String rest, Map<String, String> params) throws Exception
	{
		if (rest.equals("createStream") && "POST".equals(method))
		{
			String camera = params.get("instance");
			String format = params.containsKey("format") ? params.get("format") : "https-jpeg";
			if (camera == null || !gateway.hasInstanceNamed(camera))
			{
				reply(exchange, 404, null, null);
				return;
			}
			String id = UUID.randomUUID().toString();
			String[] stream = { camera, params.get("size"), "u" + id.substring(0, 8), id.substring(24) };
			streams.put(id, stream);
			String url = "http://127.0.0.1:" + exchange.getLocalAddress().getPort() + "/rest/" + GatewayStandIn.PARTNER
					+ "/site/" + gateway.networkId + "/media/live-video/" + id + "." + (format.contains("jpeg") ? "jpeg" : format)
					+ "?size=" + (stream[1] != null ? stream[1] : "medium");
			xml(exchange, "<liveVideo" + attr("instance", camera) + attr("format", format) + attr("relay", "true")
					+ attr("url", url) + attr("username", stream[2]) + attr("password", stream[3]) + "/>");
			return;
		}
		String[] stream = streams.get(rest.replaceFirst("\\.[a-z0-9-]+$", ""));
		if (stream == null || !"GET".equals(method))
			reply(exchange, 404, null, null);
		else if (videoToken(exchange, params) == null)
			reply(exchange, 401, null, null);
		else if (!videoToken(exchange, params).contains(";login=" + user.get("login") + ";"))
			reply(exchange, 403, null, null);
		else
		{
			int width = "large".equals(params.get("size")) ? 640 : 320;
			BufferedImage image = new BufferedImage(width, width * 3 / 4, BufferedImage.TYPE_INT_RGB);
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			ImageIO.write(image, "jpeg", jpeg);
			reply(exchange, 200, "image/jpeg", jpeg.toByteArray());
		}
	}

	/**
	 * The X-videoToken of a stream request (header or parameter): app=..;login=..;ts=..;sig=..
	 */
	private static String videoToken(HttpExchange exchange, Map<String, String> params)
	{
		String token = exchange.getRequestHeaders().getFirst("X-videoToken");
		return token != null ? token : params.get("X-videoToken");
	}

	/**
	 * A camera's two-way audio functions: audioInitialize opens a session for the codec asked and
	 * answers its stream; audioKeepalive and audioRelease need a session that is open.
	 */
	String audio(String index, String function, Map<String, String> params)
	{
		if (function.equals("camera/audioInitialize"))
		{
			if (params.get("upstreamAudioCodec") == null)
				return null;
			String id = UUID.randomUUID().toString();
			audioSessions.put(id, index);
			return "<audioStream" + attr("audioStreamId", id) + attr("timeoutSeconds", "30")
					+ attr("upstreamURL", "rtsp://127.0.0.1/audio/" + id + "?codec=" + params.get("upstreamAudioCodec"))
					+ attr("username", "a" + id.substring(0, 8)) + attr("password", id.substring(24)) + "/>";
		}
		String id = params.get("audioStreamId");
		if (id == null || !index.equals(audioSessions.get(id)))
			return null;
		if (function.equals("camera/audioRelease"))
			audioSessions.remove(id);
		return "";
	}

	private static Element parse(byte[] body) throws Exception
	{
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body))
				.getDocumentElement();
	}

	private static void xml(HttpExchange exchange, String body) throws IOException
	{
		if (body == null)
			reply(exchange, 404, null, null);
		else
			reply(exchange, 200, "text/xml; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange exchange, int status, String contentType, byte[] data) throws IOException
	{
		if (contentType != null)
			exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, data == null || data.length == 0 ? -1 : data.length);
		if (data != null && data.length > 0)
		{
			OutputStream os = exchange.getResponseBody();
			os.write(data);
			os.close();
		}
		exchange.close();
	}

	private static Map<String, String> params(String query) throws IOException
	{
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (query != null && query.length() > 0 && !query.startsWith("<"))
			for (String pair : query.split("&"))
			{
				int eq = pair.indexOf('=');
				if (eq > 0)
					params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		return params;
	}

	private static String attr(String name, String value)
	{
		return value == null || value.isEmpty() ? ""
				: " " + name + "=\"" + value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;") + "\"";
	}
}
