/*
 * Stand-in for the device side of the security gateway (panel, sensors, lights, thermostat,
 * locks, garage door and chime behind http://192.168.107.1:4370/rest/... in the code): the
 * functions those devices offer and what each does to their points, for the GatewayStandIn.
 */
package com.elnotra.stubs.gateway;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Adds to a site the device functions the touchscreen calls (panel arming, zone bypass with the
 * panel's user code, garage door open/close, chime volume and tones, shift mode) and a garage
 * door and a chime, and answers those calls the way the devices do: a panel reports "disarmed"
 * for "off", a bypass needs a valid user code, a barrier reports "Open"/"Closed", a shift change
 * is reported as the gateway's system mode. Rules go to {@link RulesStore}.
 */
public class DeviceStandIn implements GatewayStandIn.Route
{
	/**
	 * The user code of the panel.
	 */
	public static final String PANEL_PIN = "1234";
	static final List<String> ARM_STATES = Arrays.asList("off", "stay", "away", "night");

	private final Map<String, Integer> lastLevels = new HashMap<String, Integer>();

	private static final Pattern CALL = Pattern.compile("/rest/" + GatewayStandIn.PARTNER
			+ "/nw/([^/]+)/instances/([^/]+)/(functions|function|points)/(.+)");

	static void install(GatewayStandIn g)
	{
		function(g, "2", "instance/config", "panel/arm");
		for (String zone : new String[] { "3", "4" })
		{
			function(g, zone, "bypass/bypass", "PIN");
			function(g, zone, "bypass/cancelBypass", "PIN");
		}
		g.add(new GatewayStandIn.Device("9", "Porch Light", "zwave-dimmer", "MultilevelSwitch", "zwave"),
				new GatewayStandIn.Instance("9", "zw9", "Porch Light", "light,dimmer", "MultilevelSwitch")
						.point("light/boolean", "0").point("light/dimmer", "0")
						.function("instance/config", "light/boolean", "light/dimmer"));
		g.add(new GatewayStandIn.Device("10", "Garage Door", "zwave-barrier", "BarrierOperator", "zwave"),
				new GatewayStandIn.Instance("10", "zw10", "Garage Door", "barrier", "BarrierOperator")
						.point("barrierOperator/status", "Closed").point("battery/low", "0")
						.function("barrierOperator/open").function("barrierOperator/close"));
		g.add(new GatewayStandIn.Device("11", "Chime", "zwave-chime", "SmartChime", "zwave"),
				new GatewayStandIn.Instance("11", "zw11", "Chime", "chime", "SmartChime").point("sound/volume", "5")
						.point("sound/play", "0").function("instance/config", "sound/volume", "sound/play"));
		point(g, "1001.1", "system/mode", "shiftModes/shiftName1");
		g.route(new DeviceStandIn()).route(new RulesStore());
	}

	/**
	 * Adds a function to an instance of the site.
	 */
	private static void function(GatewayStandIn g, String index, String mediaType, String... inputs)
	{
		GatewayStandIn.Instance instance = g.instance(index);
		instance.function(mediaType, inputs);
		instance.functions.get(instance.functions.size() - 1).action = base(g, index) + "/functions/" + mediaType;
	}

	private static void point(GatewayStandIn g, String index, String mediaType, String value)
	{
		GatewayStandIn.Instance instance = g.instance(index);
		instance.point(mediaType, value);
		instance.points.get(instance.points.size() - 1).href = base(g, index) + "/points/" + mediaType;
	}

	private static String base(GatewayStandIn g, String index)
	{
		return "/rest/" + GatewayStandIn.PARTNER + "/nw/" + g.networkId + "/instances/" + index;
	}

	@Override
	public synchronized GatewayStandIn.Reply route(GatewayStandIn g, String method, String path, Map<String, String> params,
			String body)
	{
		Matcher m = CALL.matcher(path);
		if (!m.matches() || !m.group(1).equals(g.networkId) || g.instance(m.group(2)) == null)
			return null;
		String index = m.group(2);
		String tags = "," + g.instance(index).tags.toLowerCase() + ",";
		String call = m.group(4);
		if ("GET".equals(method) && "function".equals(m.group(3)) && call.equals("toneList") && tags.contains(",chime,"))
			return new GatewayStandIn.Reply(200, "<tones><tone id=\"1\" name=\"Ding Dong\"/>"
					+ "<tone id=\"2\" name=\"Westminster\"/><tone id=\"3\" name=\"Beep\"/></tones>");
		if (!"POST".equals(method))
			return null;
		boolean armPoint = "points".equals(m.group(3)) && call.equals("panel/arm") && params.containsKey("value");
		if (tags.contains(",securitypanel,")
				&& (armPoint || call.equals("instance/config") && params.containsKey("panel/arm")))
		{
			String arm = params.get(armPoint ? "value" : "panel/arm").toLowerCase();
			if (!ARM_STATES.contains(arm))
				return new GatewayStandIn.Reply(400, null);
			g.setPoint(index, "panel/arm", "off".equals(arm) ? "disarmed" : arm);
			return new GatewayStandIn.Reply(200, "");
		}
		if (tags.contains(",dimmer,") && call.equals("instance/config") && params.containsKey("light/dimmer"))
		{
			// 255 turns the light on at its last level
			int level = Integer.parseInt(params.get("light/dimmer"));
			if (level == 255)
				level = lastLevels.containsKey(index) ? lastLevels.get(index) : 100;
			if (level < 0 || level > 100)
				return new GatewayStandIn.Reply(400, null);
			if (level > 0)
				lastLevels.put(index, level);
			g.setPoint(index, "light/dimmer", Integer.toString(level));
			g.setPoint(index, "light/boolean", level > 0 ? "1" : "0");
			return new GatewayStandIn.Reply(200, "");
		}
		if (call.equals("bypass/bypass") || call.equals("bypass/cancelBypass"))
		{
			if (!PANEL_PIN.equals(params.get("PIN")))
				return new GatewayStandIn.Reply(403, null);
			g.setPoint(index, "bypass/bypassed", call.equals("bypass/bypass") ? "1" : "0");
			return new GatewayStandIn.Reply(200, "");
		}
		if (call.equals("barrierOperator/open") || call.equals("barrierOperator/close"))
		{
			g.setPoint(index, "barrierOperator/status", call.equals("barrierOperator/open") ? "Open" : "Closed");
			return new GatewayStandIn.Reply(200, "");
		}
		if (tags.contains(",shiftmanager,"))
		{
			String mode = params.containsKey("system/shiftMode") ? params.get("system/shiftMode") : params.get("value");
			if (mode == null || g.getPoint(index, mode) == null)
				return new GatewayStandIn.Reply(400, null);
			g.setPoint(index, "system/shiftMode", mode);
			g.setPoint("1001.1", "system/mode", mode);
			return new GatewayStandIn.Reply(200, "");
		}
		return null;
	}
}
