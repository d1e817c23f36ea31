/*
 * Stand-in for the rules service of the security gateway's server side
 * (/rest/{partner}/sites/{site}/rules in the code), for the GatewayStandIn.
 */
package com.elnotra.stubs.gateway;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * The site's rules in the rules-core XML: a PUT of a {@code <rule>} stores it under a new id
 * (201), GET lists them as {@code <rules xmlns="rules-core">}, DELETE of an id removes it (200,
 * 404 when unknown).
 */
public class RulesStore implements GatewayStandIn.Route
{
	public static final String NAMESPACE = "rules-core";

	private final Map<String, String> rules = new LinkedHashMap<String, String>();
	private int nextId = 1;

	@Override
	public synchronized GatewayStandIn.Reply route(GatewayStandIn g, String method, String path,
			Map<String, String> params, String body) throws Exception
	{
		String rulesPath = "/rest/" + GatewayStandIn.PARTNER + "/sites/" + g.networkId + "/rules";
		if (path.equals(rulesPath))
		{
			if ("GET".equals(method))
				return new GatewayStandIn.Reply(200, list());
			if ("PUT".equals(method) || "POST".equals(method))
				return create(body);
		}
		else if (path.startsWith(rulesPath + "/"))
		{
			String id = path.substring(rulesPath.length() + 1);
			if ("GET".equals(method))
				return rules.containsKey(id) ? new GatewayStandIn.Reply(200, rules.get(id)) : new GatewayStandIn.Reply(404, null);
			if ("DELETE".equals(method))
				return new GatewayStandIn.Reply(rules.remove(id) != null ? 200 : 404, null);
		}
		return null;
	}

	/**
	 * Stores a rule under a new id; 400 unless the body is a rules-core rule with a template.
	 */
	private GatewayStandIn.Reply create(String body) throws Exception
	{
		Element rule;
		try
		{
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			rule = f.newDocumentBuilder().parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)))
					.getDocumentElement();
		}
		catch (Exception e)
		{
			return new GatewayStandIn.Reply(400, null);
		}
		if (!"rule".equals(rule.getLocalName()) || !NAMESPACE.equals(rule.getNamespaceURI())
				|| rule.getAttribute("templateId").isEmpty())
			return new GatewayStandIn.Reply(400, null);
		String id = Integer.toString(nextId++);
		String xml = body.replaceFirst("^\\s*<\\?xml[^>]*\\?>\\s*", "");
		// the id goes first on the root element, in place of one the client may have given
		xml = xml.replaceFirst("^<(\\w+:)?rule\\b([^>]*?)\\s+id=\"[^\"]*\"", "<$1rule$2").replaceFirst("^<((\\w+:)?rule)\\b",
				"<$1 id=\"" + id + "\"");
		rules.put(id, xml);
		return new GatewayStandIn.Reply(201, "");
	}

	private String list()
	{
		StringBuilder sb = new StringBuilder("<rules xmlns=\"" + NAMESPACE + "\">");
		for (String rule : rules.values())
			sb.append(rule);
		return sb.append("</rules>").toString();
	}

	/**
	 * The stored rules, for a look at what the touchscreen sent.
	 */
	public synchronized Map<String, String> getRules()
	{
		return new LinkedHashMap<String, String>(rules);
	}
}
