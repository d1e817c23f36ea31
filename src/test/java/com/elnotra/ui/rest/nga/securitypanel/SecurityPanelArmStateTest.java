/*
 * Each case builds a SimonXtPanel from an Instance that holds only an arm point and an alarm
 * point. It then reads the arm options, the armed flag and the busy-state string keys that the
 * panel derives from those two values.
 */
package com.elnotra.ui.rest.nga.securitypanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elnotra.ui.rest.nga.data.v501.Instance;
import com.elnotra.ui.rest.nga.data.v501.Point;
import com.elnotra.ui.rest.nga.data.v501.Points;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The arm choices the security card offers follow the panel's arm and alarm points.
 */
public class SecurityPanelArmStateTest
{
	/**
	 * The media types panel/arm and panel/alarm are the panel's only inputs; the second
	 * constructor argument is null.
	 */
	private static SecurityPanel panel(String arm, String alarm)
	{
		Instance instance = new Instance();
		instance.setPoints(new Points());
		for (String[] p : new String[][] { { "panel/arm", arm }, { "panel/alarm", alarm } })
		{
			Point point = new Point();
			point.setMediaType(p[0]);
			point.setValue(p[1]);
			instance.getPoints().getPoint().add(point);
		}
		return new SimonXtPanel(instance, null);
	}

	private static Map<String, String> choices(SecurityPanel panel)
	{
		// The copy keeps the panel's key order, and it lets the label entry be dropped without
		// touching the panel's own map.
		Map<String, String> options = new LinkedHashMap<String, String>(panel.getCurrentArmOptions());
		options.remove("ARM_OPTIONS_LABEL_KEY");
		return options;
	}

	@Test
	public void disarmedOffersArmingAndArmedOffersDisarm()
	{
		SecurityPanel disarmed = panel("disarmed", "okay");
		// The keys are compared in order, so a disarmed panel must offer away before stay.
		assertEquals(Arrays.asList("away", "stay"), Arrays.asList(choices(disarmed).keySet().toArray()));
		assertFalse(disarmed.isArmStateArmed());
		assertEquals("STR.PANEL.ARMING_STAY", disarmed.getBusyStateStringKey("stay"));

		for (String armed : new String[] { "stay", "away", "night" })
		{
			SecurityPanel panel = panel(armed, "okay");
			assertTrue(armed, panel.isArmStateArmed());
			// Each armed state, night included, offers off as its only choice.
			assertEquals(armed, Arrays.asList("off"), Arrays.asList(choices(panel).keySet().toArray()));
			assertEquals("STR.PANEL.DISARMING", panel.getBusyStateStringKey("off"));
		}
	}

	/** An alarm leaves only disarming (or clearing it once disarmed with the alarm); an unknown alarm value counts as an alarm. */
	@Test
	public void alarmsLeaveOnlyDisarmOrClear()
	{
		assertEquals(Arrays.asList("off"), Arrays.asList(choices(panel("disarmed", "burglary alarm")).keySet().toArray()));
		// An alarm value the panel does not know is treated like a real alarm.
		assertEquals(Arrays.asList("off"), Arrays.asList(choices(panel("disarmed", "no such value")).keySet().toArray()));
		// This map is read without choices, so the label key stays in; only off and stay are
		// checked.
		Map<String, String> dwa = panel("disarmed with alarm", "burglary alarm").getCurrentArmOptions();
		assertEquals("STR.PANEL.CLEAR_ALARM", dwa.get("off"));
		assertFalse(dwa.containsKey("stay"));
	}
}
