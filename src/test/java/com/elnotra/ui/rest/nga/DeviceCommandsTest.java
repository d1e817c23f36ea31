package com.elnotra.ui.rest.nga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elnotra.data.Setting;
import com.elnotra.data.TemperatureUnit;
import com.elnotra.stubs.gateway.DeviceStandIn;
import com.elnotra.stubs.gateway.GatewayStandIn;
import com.elnotra.stubs.gateway.RulesStore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The local REST API: the page's device commands to rest/icontrol/ui/client/...,
 * answered by the service the app starts, against the gateway stand-in whose devices change and
 * report the change on their deltas.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeviceCommandsTest
{
	/**
	 * Parameters of the thermostat schedule rule, ending in "enabled=" so that callers append
	 * "true" or "false"; each time is a count of milliseconds, so 21600000 is 6 hours and 79200000
	 * is 22 hours.
	 */
	private static final String THERMO_SCHEDULE = "thermostat/thermostat-6/changeRule_thermoSchedule?thermoMode=heat"
			+ "&homeWakeEnabled=true&homeWakeTime=21600000&homeWakeHeatSetpoint=68&homeWakeCoolSetpoint=76"
			+ "&homeDayEnabled=true&homeDayTime=32400000&homeDayHeatSetpoint=62&homeDayCoolSetpoint=80"
			+ "&homeEveEnabled=true&homeEveTime=64800000&homeEveHeatSetpoint=68&homeEveCoolSetpoint=76"
			+ "&homeSleepEnabled=true&homeSleepTime=79200000&homeSleepHeatSetpoint=64&homeSleepCoolSetpoint=78"
			+ "&awayEnabled=true&awayHeatSetpoint=60&awayCoolSetpoint=82&enabled=";
	/**
	 * The started local REST host; every request in this class goes through it.
	 */
	private LocalRestHost host;
	private GatewayStandIn gateway;

	/**
	 * Runs before each test, so every test starts with initialized device cards.
	 */
	@Before
	public void setUp() throws Exception
	{
		// Starts the host that all later requests go through.
		host = RestTestHost.start();
		gateway = RestTestHost.gateway;
		// The client state is requested before the wait on the service, the same order the other
		// tests in this package use.
		RestTestHost.request(host, "GET", "rest/icontrol/ui/client");
		// Waits on service 0; commands posted before this point could find no device cards to act
		// on.
		RestTestHost.awaitInitialized(host.getService(0));
		// the page asks for the quick rules' states with its updates
		RestTestHost.request(host, "GET", "rest/icontrol/ui/updates?since=0&more=client.QuickRules");
	}

	/** Arm stay and disarm, a protest on arming with a door open, cancel, force arm; each on the panel's event. */
	@Test
	public void armsAndDisarmsThePanel() throws Exception
	{
		// Arms stay from disarmed; arm then expects the security card to offer "arm=off".
		arm("setArmState?arm=stay&armstate=disarmed", "stay");
		// Disarms again, so the door test below starts from a disarmed panel.
		arm("setArmState?arm=off&armstate=stay", "disarmed");

		// Opens the Front Door (sensor 3), so the arm-away request below draws a protest instead
		// of arming.
		gateway.setPoint("3", "sensor/doorWindow", "1");
		// The door is closed again in finally even when an assertion fails, so later tests and
		// arms see a closed sensor.
		try
		{
			// Polls sensor-3 every 200 ms for up to 15 seconds until it reads "Open". Without this
			// wait the service could still see the door closed and arm with no protest.
			long end = System.currentTimeMillis() + 15000;
			while (!RestTestHost.request(host, "GET", "rest/icontrol/ui/client/sensor/sensor-3").body.contains("\"Open\"")
					&& System.currentTimeMillis() < end)
				Thread.sleep(200);
			// One millisecond before the post, so the updates query below covers events that the
			// post causes.
			long since = System.currentTimeMillis() - 1;
			// A protested arm still answers below 300; the protest arrives in the updates instead
			// of as an error status.
			RestTestHost.Reply protest = post("security/setArmState?arm=away&armstate=disarmed");
			assertTrue(protest.toString(), protest.status < 300);
			String update = RestTestHost.request(host, "GET", "rest/icontrol/ui/updates?since=" + since).body;
			// The protest list must name the open Front Door.
			assertTrue(update, update.contains("protestList") && update.contains("Front Door"));
			// The panel must stay disarmed while the protest is pending.
			assertEquals("disarmed", gateway.getPoint("2", "panel/arm"));
			// Cancels the protest before the forced arm is sent.
			assertTrue(post("security/setCancelProtest").status < 300);

			// Force arm sets "away" even though the door is still open.
			arm("setForceArm?arm=away&armstate=disarmed", "away");
			// Disarms so the panel ends the test in the state it started in.
			arm("setArmState?arm=off&armstate=away", "disarmed");
		}
		finally
		{
			// Closes the door that this test opened.
			gateway.setPoint("3", "sensor/doorWindow", "0");
		}
	}

	/**
	 * Sends an arm command: the gateway's panel takes the new state, and the security card shows
	 * the command busy until the panel reports it.
	 */
	private void arm(String command, String panelState) throws Exception
	{
		// 202 means the command was accepted, but the security card may still show it as busy.
		assertEquals(202, post("security/" + command).status);
		assertEquals(panelState, gateway.getPoint("2", "panel/arm"));
		// Polls the security card every 200 ms for up to 15 seconds until it is no longer busy.
		// Starting from an empty string makes the assertion message show the last body read.
		long end = System.currentTimeMillis() + 15000;
		String security = "";
		while (System.currentTimeMillis() < end)
		{
			security = RestTestHost.request(host, "GET", "rest/icontrol/ui/client/security").body;
			if (security.contains("\"busy\":false"))
				break;
			Thread.sleep(200);
		}
		assertTrue(security, security.contains("\"busy\":false"));
		// The card's command flips with the state: with "off" or "disarmed" it offers "arm=stay",
		// and otherwise it offers "arm=off". For example, arm(..., "stay") expects "arm=off".
		assertTrue(security, security.contains("off".equals(panelState) || "disarmed".equals(panelState)
				? "arm=stay" : "arm=off"));
	}

	/** The panel's alert rules are created on the gateway, read back, and removed. */
	@Test
	public void panelAlertRules() throws Exception
	{
		// The count is taken first so that the checks depend only on the rule this test adds, not
		// on rules already on the gateway.
		RulesStore rules = gateway.getRoute(RulesStore.class);
		int before = rules.getRules().size();
		// Enabling the rule creates exactly one rule on the gateway.
		RestTestHost.Reply on = post("panel/changeRule_alertOnArm?enabled=true");
		assertTrue(on.toString(), on.status < 300);
		assertEquals(before + 1, rules.getRules().size());
		// The panel resource must show the rule after it is created.
		RestTestHost.Reply panel = RestTestHost.request(host, "GET", "rest/icontrol/ui/client/panel");
		assertTrue(panel.body, panel.body.contains("alertOnArm"));
		// Disabling removes that same rule, which brings the count back to the starting number.
		assertTrue(post("panel/changeRule_alertOnArm?enabled=false").status < 300);
		assertEquals(before, rules.getRules().size());
	}

	/** The shift mode goes to the gateway's shift manager, which reports it as the system mode. */
	@Test
	public void setsTheShiftMode() throws Exception
	{
		// Picks the mode that differs from the current one, so the change can be seen: if the
		// gateway holds shiftName2 it sends shiftName1, and otherwise shiftName2.
		String mode = "shiftModes/shiftName2".equals(gateway.getPoint("1001.2", "system/shiftMode"))
				? "shiftModes/shiftName1" : "shiftModes/shiftName2";
		assertEquals(202, post("shift/setCurrentShiftMode?pendingShiftMode=" + mode).status);
		// The shift manager (1001.2) stores the mode, and the system (1001.1) reports the same
		// value as its mode.
		assertEquals(mode, gateway.getPoint("1001.2", "system/shiftMode"));
		assertEquals(mode, gateway.getPoint("1001.1", "system/mode"));
	}

	/** The sensors, one sensor, bypass with the panel's user code (a malformed or wrong code is refused) and restore. */
	@Test
	public void listsAndBypassesSensors() throws Exception
	{
		// The sensor list must contain the Hallway sensor.
		assertTrue(RestTestHost.request(host, "GET", "rest/icontrol/ui/client/sensor").body.contains("Hallway"));
		RestTestHost.Reply one = RestTestHost.request(host, "GET", "rest/icontrol/ui/client/sensor/sensor-3");
		assertEquals("Front Door", new JSONObject(one.body).getString("name"));

		// A pin with letters is rejected with 400 before the gateway is asked.
		assertEquals(400, post("sensor/sensor-3/bypassed?value=1&pin=12ab").status);
		// A well-formed but wrong pin gets 403, and the bypass point stays "0".
		RestTestHost.Reply wrong = post("sensor/sensor-3/bypassed?value=1&pin=9999");
		assertEquals(wrong.toString(), 403, wrong.status);
		assertEquals("0", gateway.getPoint("3", "bypass/bypassed"));
		RestTestHost.Reply bypass = post("sensor/sensor-3/bypassed?value=1&pin=" + DeviceStandIn.PANEL_PIN);
		assertEquals(bypass.toString(), 200, bypass.status);
		assertEquals("1", gateway.getPoint("3", "bypass/bypassed"));
		// Restoring with the same pin sets the point back to "0".
		assertEquals(200, post("sensor/sensor-3/bypassed?value=0&pin=" + DeviceStandIn.PANEL_PIN).status);
		assertEquals("0", gateway.getPoint("3", "bypass/bypassed"));
	}

	/** The sensor trip alert and chime rules. */
	@Test
	public void sensorRules() throws Exception
	{
		// Counting from the current size keeps the assertions independent of rules made elsewhere.
		RulesStore rules = gateway.getRoute(RulesStore.class);
		int before = rules.getRules().size();
		RestTestHost.Reply trip = post("sensor/sensor-3/changeRule_sensorTripAlert?enabled=true&homeEnabled=true&awayEnabled=true");
		assertTrue(trip.toString(), trip.status < 300);
		RestTestHost.Reply chime = post("sensor/sensor-3/changeRule_playChimeToneOnSensorTripped?enabled=true&chimeIds=door-11&toneId=2");
		assertTrue(chime.toString(), chime.status < 300);
		// Each enabled rule adds exactly one rule, so both together add two.
		assertEquals(before + 2, rules.getRules().size());
		assertTrue(post("sensor/sensor-3/changeRule_sensorTripAlert?enabled=false&homeEnabled=true&awayEnabled=true").status < 300);
		// Each disable removes only its own rule, one at a time.
		assertEquals(before + 1, rules.getRules().size());
		assertTrue(post("sensor/sensor-3/changeRule_playChimeToneOnSensorTripped?enabled=false&chimeIds=door-11&toneId=2").status < 300);
		assertEquals(before, rules.getRules().size());
	}

	/** On/off, dimmer, and the switch schedule rule. */
	@Test
	public void switchesAndDimsLights() throws Exception
	{
		assertEquals(202, post("lighting/lighting-9/setOnOff?onOrOff=1").status);
		assertEquals("1", gateway.getPoint("9", "light/boolean"));
		// The dimmer level is stored on the gateway as the same text that was posted.
		assertEquals(202, post("lighting/lighting-9/setDimmer?level=40").status);
		assertEquals("40", gateway.getPoint("9", "light/dimmer"));

		RulesStore rules = gateway.getRoute(RulesStore.class);
		int before = rules.getRules().size();
		// The schedule runs from 68400000 ms (19 hours) to 82800000 ms (23 hours).
		RestTestHost.Reply schedule = post("lighting/lighting-5/changeRule_switchSchedule?enabled=true&homeEnabled=true"
				+ "&awayEnabled=true&startEnabled=true&endEnabled=true&startTime=68400000&endTime=82800000");
		assertTrue(schedule.toString(), schedule.status < 300);
		assertEquals(before + 1, rules.getRules().size());
		// Disabling takes the same parameters apart from enabled, and removes the rule.
		assertTrue(post("lighting/lighting-5/changeRule_switchSchedule?enabled=false&homeEnabled=true"
				+ "&awayEnabled=true&startEnabled=true&endEnabled=true&startTime=68400000&endTime=82800000").status < 300);
		assertEquals(before, rules.getRules().size());
	}

	/** Mode, fan mode, set points in the site's unit, compound state; an out-of-range set point is refused. */
	@Test
	public void controlsTheThermostat() throws Exception
	{
		// Puts the thermostat in cool mode.
		assertEquals(202, post("thermostat/thermostat-6/setMode?mode=cool").status);
		assertEquals("cool", gateway.getPoint("6", "thermostat/mode"));
		// Waits for the card to show cool before the next change, as the page does.
		awaitThermostat("\"thermostatMode\":\"cool\"");
		assertEquals(202, post("thermostat/thermostat-6/setFanMode?fanMode=on").status);
		assertEquals("on", gateway.getPoint("6", "thermostat/fanMode"));
		assertEquals(202, post("thermostat/thermostat-6/setPointCooling?setpointCooling=79").status);
		// The point is parsed as a float and compared within 0.01, so both "79" and "79.0" pass.
		assertEquals(79, Float.parseFloat(gateway.getPoint("6", "setpoint/cooling")), 0.01);
		// The card reports the set point as 79.0.
		awaitThermostat("\"setpointCooling\":79.0");
		// A compound command sets both the mode and the heating set point in one request.
		assertEquals(202, post("thermostat/thermostat-6/setCompoundState?mode=heat&setpointHeating=66").status);
		assertEquals("heat", gateway.getPoint("6", "thermostat/mode"));
		assertEquals(66, Float.parseFloat(gateway.getPoint("6", "setpoint/heating")), 0.01);

		// A cooling set point of 140 F is out of range and is refused with 400.
		RestTestHost.Reply tooHot = post("thermostat/thermostat-6/setPointCooling?setpointCooling=140");
		assertEquals(tooHot.toString(), 400, tooHot.status);
	}

	/** With the site in degrees C, a set point goes to the gateway in degrees F; one beyond 99 F is refused. */
	@Test
	public void setPointsInTheSiteUnit() throws Exception
	{
		// The unit is read from the first service's user profile and put back in finally.
		Setting setting = RestTestHost.state(host.getService(0)).getUserProfile().getSetting();
		TemperatureUnit unit = setting.getTemperatureUnit();
		setting.setTemperatureUnit(TemperatureUnit.C);
		try
		{
			// 18 C is 64.4 F, and the gateway holds 64 within 0.01, so the value is sent as whole
			// degrees F.
			assertEquals(202, post("thermostat/thermostat-6/setPointHeating?setpointHeating=18").status);
			assertEquals(64, Float.parseFloat(gateway.getPoint("6", "setpoint/heating")), 0.01);
			// 38 C is 100.4 F, which is beyond 99 F, so the request is refused.
			RestTestHost.Reply tooHot = post("thermostat/thermostat-6/setPointCooling?setpointCooling=38");
			assertEquals(tooHot.toString(), 400, tooHot.status);
		}
		finally
		{
			setting.setTemperatureUnit(unit);
		}
	}

	/** With the site in degrees C, a switch to auto restores the 3 F gap of the set points in degrees F. */
	@Test
	public void autoModeInTheSiteUnit() throws Exception
	{
		// The three thermostat points that this test overwrites and later restores.
		String[] points = { "thermostat/mode", "setpoint/heating", "setpoint/cooling" };
		// The current values are saved before the test changes them.
		String[] before = { gateway.getPoint("6", points[0]), gateway.getPoint("6", points[1]), gateway.getPoint("6", points[2]) };
		Setting setting = RestTestHost.state(host.getService(0)).getUserProfile().getSetting();
		TemperatureUnit unit = setting.getTemperatureUnit();
		// Heat at 72 F and cool at 73 F leave only a 1 F gap between the set points.
		gateway.setPoint("6", "thermostat/mode", "heat");
		gateway.setPoint("6", "setpoint/heating", "72");
		gateway.setPoint("6", "setpoint/cooling", "73");
		try
		{
			// Waits until the card reflects the 73 F cooling point, so the service works from the
			// new values before the mode changes.
			awaitThermostat("\"setpointCooling\":73.0");
			setting.setTemperatureUnit(TemperatureUnit.C);
			// Switching to auto in C restores the gap in F: cooling becomes 72 + 3 = 75 F.
			assertEquals(202, post("thermostat/thermostat-6/setMode?mode=auto").status);
			assertEquals(75, Float.parseFloat(gateway.getPoint("6", "setpoint/cooling")), 0.01);
		}
		finally
		{
			setting.setTemperatureUnit(unit);
			// Writes the saved mode and set points back to the gateway.
			for (int i = 0; i < points.length; i++)
				gateway.setPoint("6", points[i], before[i]);
		}
	}

	/** After an updates poll without the quick rules, a rule change still builds the rule. */
	@Test
	public void rulesChangeAfterAPollWithoutQuickRules() throws Exception
	{
		// Unlike the poll in setUp, this one leaves out more=client.QuickRules.
		RestTestHost.request(host, "GET", "rest/icontrol/ui/updates?since=0");
		RulesStore rules = gateway.getRoute(RulesStore.class);
		int before = rules.getRules().size();
		// Each entry ends in "enabled=", so the loop appends "true" and then "false".
		String[] changes = { "sensor/sensor-3/changeRule_sensorTripAlert?homeEnabled=true&awayEnabled=true&enabled=",
				"panel/changeRule_alertOnArm?enabled=", THERMO_SCHEDULE,
				"lighting/lighting-5/changeRule_switchSchedule?homeEnabled=true&awayEnabled=true&startEnabled=true"
						+ "&endEnabled=true&startTime=68400000&endTime=82800000&enabled=" };
		// Each change must add exactly one rule and then remove it. The change string is used as
		// the assertion message so that a failure names the rule.
		for (String change : changes)
		{
			RestTestHost.Reply on = post(change + "true");
			assertTrue(change + " " + on, on.status < 300);
			assertEquals(change, before + 1, rules.getRules().size());
			assertTrue(change, post(change + "false").status < 300);
			assertEquals(change, before, rules.getRules().size());
		}
	}

	/** The thermostat schedule rule is created and removed. */
	@Test
	public void thermostatScheduleRule() throws Exception
	{
		RulesStore rules = gateway.getRoute(RulesStore.class);
		int before = rules.getRules().size();
		// The shared schedule parameters, completed below with "true" and then "false".
		String schedule = THERMO_SCHEDULE;
		RestTestHost.Reply on = post(schedule + "true");
		assertTrue(on.toString(), on.status < 300);
		// Enabling the schedule adds one rule.
		assertEquals(before + 1, rules.getRules().size());
		// Disabling it removes that rule again.
		assertTrue(post(schedule + "false").status < 300);
		assertEquals(before, rules.getRules().size());
	}

	/** The lock's disarm rule, the garage door's chime rule and the chime's volume schedule. */
	@Test
	public void doorAndChimeRules() throws Exception
	{
		RulesStore rules = gateway.getRoute(RulesStore.class);
		int before = rules.getRules().size();
		// The lock's disarm rule for keypad unlocks, with both armed states enabled.
		String disarm = "door/door-7/changeRule_disarmOnUnlockFromKeypad?armedStayEnabled=true&armedAwayEnabled=true&enabled=";
		RestTestHost.Reply lock = post(disarm + "true");
		assertTrue(lock.toString(), lock.status < 300);
		// A chime tone played when the garage door opens.
		RestTestHost.Reply garage = post("door/door-10/changeRule_playChimeToneOnGarageDoorOpen?enabled=true&chimeIds=door-11&toneId=1");
		assertTrue(garage.toString(), garage.status < 300);
		// The chime's volume schedule: lower to 20 at 79200000 ms (22 hours) and raise to 80 at
		// 25200000 ms (7 hours).
		RestTestHost.Reply volume = post("door/door-11/changeRule_chimeSchedule?enabled=true&lowerVolumeEnabled=true"
				+ "&lowerVolumeLevel=20&lowerVolumeTime=79200000&raiseVolumeEnabled=true&raiseVolumeLevel=80&raiseVolumeTime=25200000");
		assertTrue(volume.toString(), volume.status < 300);
		// The three commands add one rule each.
		assertEquals(before + 3, rules.getRules().size());
		// Only the lock's disarm rule is removed here, so two of the three added rules remain.
		assertTrue(post(disarm + "false").status < 300);
		assertEquals(before + 2, rules.getRules().size());
	}

	/** Garage door, lock, chime volume and tone test, and the door lock resource's lock. */
	@Test
	public void operatesDoorsLocksAndChime() throws Exception
	{
		// value=0 leaves the garage door's barrier status as "Open".
		assertEquals(202, post("door/door-10/garageDoor?value=0").status);
		assertEquals("Open", gateway.getPoint("10", "barrierOperator/status"));
		// value=0 leaves the lock's boolean point at "0".
		assertEquals(202, post("door/door-7/setLock?value=0").status);
		assertEquals("0", gateway.getPoint("7", "lock/boolean"));
		// Sets the chime volume, which the gateway stores as posted.
		assertEquals(202, post("door/door-11/setChimeVolume?volume=70").status);
		assertEquals("70", gateway.getPoint("11", "sound/volume"));
		// The tone test writes the posted toneId, 2, to the chime's play point.
		assertTrue(post("door/door-11/testChimeVolume?volume=70&toneId=2").status < 300);
		assertEquals("2", gateway.getPoint("11", "sound/play"));
	}

	/** The door lock resource of the 2.1 API, whose locks are doorLock-{index}. */
	@Test
	public void locksThroughTheDoorLockResource() throws Exception
	{
		// what the version check stores for a 2.1 client
		javax.servlet.http.HttpSession session = RestTestHost.state(host.getService(0)).getSession();
		// Sets the version attribute that the version check would store for a 2.1 client, which
		// lists locks as doorLock-{index}.
		session.setAttribute("X-version", "2.1");
		try
		{
			// Lock 7 appears as doorLock-7.
			RestTestHost.Reply locks = RestTestHost.request(host, "GET", "rest/icontrol/ui/client/doorLock");
			assertTrue(locks.toString(), locks.body.contains("doorLock-7"));
			// Sends the opposite of the lock's current value, so a change can be seen whatever its
			// state.
			String value = "1".equals(gateway.getPoint("7", "lock/boolean")) ? "0" : "1";
			assertEquals(202, post("doorLock/doorLock-7/setLock?value=" + value).status);
			assertEquals(value, gateway.getPoint("7", "lock/boolean"));
		}
		finally
		{
			// Sets the session back to version 6.0, the version the other requests in this package
			// send.
			session.setAttribute("X-version", "6.0");
		}
	}

	/** Waits until the thermostat shows what the gateway reported, as the page does before its next change. */
	private void awaitThermostat(String fragment) throws Exception
	{
		// Polls thermostat-6 every 100 ms for up to 15 seconds. The empty start value forces at
		// least one read unless the fragment itself is empty.
		long end = System.currentTimeMillis() + 15000;
		String item = "";
		while (!item.contains(fragment) && System.currentTimeMillis() < end)
		{
			item = RestTestHost.request(host, "GET", "rest/icontrol/ui/client/thermostat/thermostat-6").body;
			Thread.sleep(100);
		}
		// Fails with the last body read as its message.
		assertTrue(item, item.contains(fragment));
	}

	/**
	 * Every device command in this class is a POST to a path relative to rest/icontrol/ui/client/.
	 */
	private RestTestHost.Reply post(String path) throws Exception
	{
		return RestTestHost.request(host, "POST", "rest/icontrol/ui/client/" + path);
	}
}
