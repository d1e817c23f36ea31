package com.elnotra.ui.rest.nga.rules.lighting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elnotra.data.bind.DataBinder;
import com.elnotra.rest.framework.RestClient;
import com.elnotra.techdev.rules.core.data.Rule;
import com.elnotra.techdev.rules.core.data.Rules;
import com.elnotra.ui.rest.nga.rules.base.RuleEventType;
import com.elnotra.ui.rest.nga.rules.base.TriggerTimeType;

import org.junit.Test;

/**
 * A switch schedule rule is built, sent as rules-core XML, read back from the gateway's
 * rules reply and found again for its light only.
 */
public class LightingScheduleRuleTest
{
	private static final long ON = 68400000L, OFF = 82800000L;

	/** The rules reply of the gateway holding the rules sent, as it is parsed on the touchscreen. */
	private static Rules reply(Rule... sent) throws Exception
	{
		StringBuilder xml = new StringBuilder("<rules xmlns=\"rules-core\">");
		int id = 1;
		for (Rule rule : sent)
			xml.append(DataBinder.toXML(rule).replaceFirst("^<\\?xml[^>]*\\?>", "")
					.replaceFirst("rule ", "rule id=\"" + id++ + "\" "));
		return RestClient.getObject(xml.append("</rules>").toString(), "text/xml", Rules.class);
	}

	@Test
	public void homeOnlyScheduleRoundTrips() throws Exception
	{
		LightingRuleBuilder builder = new LightingRuleBuilder();
		LightingRuleInfo info = builder.getLightingRuleInfo("5", RuleEventType.LIGHTING_SCHEDULE, true, false, ON, OFF,
				TriggerTimeType.TIME_SINCE_MIDNIGHT, TriggerTimeType.TIME_SINCE_MIDNIGHT, null, null, false);
		Rules rules = reply(builder.createRule("5", info));

		Rule found = builder.getRuleForDevice(RuleEventType.LIGHTING_SCHEDULE, rules.getRule(), "5");
		assertNotNull(found);
		assertEquals("1", found.getId());
		assertNull(builder.getRuleForDevice(RuleEventType.LIGHTING_SCHEDULE, rules.getRule(), "6"));

		LightingRuleInfo parsed = new LightingRuleParser().getLightingRuleInfo(found);
		assertEquals("5", parsed.getDeviceId());
		assertTrue(parsed.isStartEnabled() && parsed.isEndEnabled());
		assertEquals(Long.valueOf(ON), parsed.getStartTime());
		assertEquals(Long.valueOf(OFF), parsed.getEndTime());
		assertTrue(parsed.isHomeEnabled());
		assertFalse(parsed.isAwayEnabled());
	}

	/** A dimmer is switched on at its last level (255); a sunset start keeps its offset and no fixed time. */
	@Test
	public void dimmerAtSunsetWithoutEnd() throws Exception
	{
		LightingRuleBuilder builder = new LightingRuleBuilder();
		LightingRuleInfo info = builder.getLightingRuleInfo("9", RuleEventType.LIGHTING_SCHEDULE, true, true, null, null,
				TriggerTimeType.SUNSET, TriggerTimeType.TIME_SINCE_MIDNIGHT, -1800000L, null, true);
		Rule rule = builder.createRule("9", info);
		assertTrue(DataBinder.toXML(rule).contains("255"));

		LightingRuleInfo parsed = new LightingRuleParser().getLightingRuleInfo(reply(rule).getRule().get(0));
		assertTrue(parsed.isStartEnabled());
		assertFalse(parsed.isEndEnabled());
		assertEquals(TriggerTimeType.SUNSET, parsed.getStartTimeType());
		assertEquals(Long.valueOf(-1800000L), parsed.getStartOffset());
		assertTrue(parsed.isHomeEnabled() && parsed.isAwayEnabled());
	}
}
