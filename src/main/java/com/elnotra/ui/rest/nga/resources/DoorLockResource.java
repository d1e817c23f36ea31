/*
 * Serves the door locks of a client site over REST: a list view, a single lock, a state refresh
 * and the lock/unlock command. Each lock in the client's device list becomes a DoorLockItem. Its
 * state comes from the live Z-Wave instance when one exists, or else from the site's current
 * entries. Formatter turns status, lock and battery flags into an icon, a sort rank and status
 * text, and getCommands adds one toggle command. setLock posts to the instance's config function
 * or lock point, registers the expected event and answers 202.
 */
package com.elnotra.ui.rest.nga.resources;

import com.elnotra.data.DeviceStatus;
import com.elnotra.data.Entry;
import com.elnotra.i18n.ICGlobal;
import com.elnotra.i18n.ICGlobalFactory;
import com.elnotra.rest.framework.HttpCodeException;
import com.elnotra.rest.framework.RequestPath;
import com.elnotra.rest.framework.RestClient;
import com.elnotra.rest.framework.RestfulRequest;
import com.elnotra.rest.framework.RestfulResponse;
import com.elnotra.rest.framework.service.Endpoint;
import com.elnotra.rest.framework.service.HttpParam;
import com.elnotra.rest.framework.service.PathVar;
import com.elnotra.rest.framework.service.Resource;
import com.elnotra.ui.rest.nga.AbstractUIRestService;
import com.elnotra.ui.rest.nga.data.Command;
import com.elnotra.ui.rest.nga.data.DoorLock;
import com.elnotra.ui.rest.nga.data.DoorLockItem;
import com.elnotra.ui.rest.nga.data.DoorLockItemCommands;
import com.elnotra.ui.rest.nga.data.DoorLockItemState;
import com.elnotra.ui.rest.nga.data.ItemList;
import com.elnotra.ui.rest.nga.data.OldClient;
import com.elnotra.ui.rest.nga.data.v501.Function;
import com.elnotra.ui.rest.nga.data.v501.Input;
import com.elnotra.ui.rest.nga.data.v501.Instance;
import com.elnotra.ui.rest.nga.data.v501.Point;
import com.elnotra.ui.rest.nga.util.DeviceIdentifier;
import com.elnotra.ui.rest.nga.util.DeviceSort;
import com.elnotra.ui.rest.nga.util.DeviceType;
import com.elnotra.ui.rest.nga.util.TimestampUtil;
import com.elnotra.ui.rest.nga.util.Utilities;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * REST resource exposing the door lock devices of a client (list, single item
 * and the lock/unlock command).
 */
@Resource("[partner]/ui/client/doorLock/[doorLockId]")
public class DoorLockResource implements UIResource.ClientResource.DoorLockResource {
	/**
	 * Used as the id of the list tree, as the prefix checked by ID_PATTERN and as the resource
	 * name in command actions.
	 */
	private static final String DOORLOCK_ID = "doorLock";
	/**
	 * Used to look up instances by index, and also as the base tag string, which becomes
	 * "doorlock,zw".
	 */
	private static final String DOORLOCK_TAG_LOWERCASE = "doorlock";
	/**
	 * pattern a door lock item id ('[doorLockId]' path variable) must match
	 */
	private static final String ID_PATTERN = DOORLOCK_ID + "-[0-9]+";
	static final Logger log = LoggerFactory.getLogger(DoorLockResource.class);
	/**
	 * Supplies the OldClient device list that every endpoint here iterates.
	 */
	ClientResource clientResource;

	public static class Formatter {
		/**
		 * Precedence: a non-online device gets the non-OK sort from Utilities; an online device
		 * gets LOW_BATTERY if the battery is low, otherwise LOCK.
		 */
		public static DeviceSort getSort(String status, String instanceStatus, boolean lowBattery) {
			if (Utilities.isInOnlineState(status, instanceStatus)) {
				// An online device without a low battery falls through to LOCK below.
				if (lowBattery) return DeviceSort.LOW_BATTERY;
			} else {
				return Utilities.buildNonOkSort(status, instanceStatus);
			}
			return DeviceSort.LOCK;
		}

		/**
		 * Online devices get the locked or unlocked text, with the low-battery text prepended when
		 * needed, giving "<low battery>, <locked>"; other devices get the non-OK text from
		 * Utilities.
		 */
		public static String formatStatusText(ICGlobal i18n, String status, String instanceSatus, boolean locked, boolean lowBattery) throws Exception {
			String statusTxt;
			if (Utilities.isInOnlineState(status, instanceSatus)) {
				// device state
				statusTxt = i18n.string((locked) ? "STR.LOCK.STATE.LOCKED" : "STR.LOCK.STATE.UNLOCKED");
				// battery state if low
				if (lowBattery) {
					String batt = i18n.string("STR.DEVICE.HEALTH.LOW_BATTERY");
					statusTxt = batt + ", " + statusTxt;
				}
			} else {
				statusTxt = Utilities.buildNonOkStatusText(status, instanceSatus, 
					i18n);
			}
			return statusTxt;
		}

		/**
		 * Precedence is non-online icon, then low-battery icon, then an icon for the lock state.
		 */
		public static String formatIcon(String status, String instanceStatus, boolean locked, boolean lowBattery, String sourceTags) {
			String icon = null;
			if (!Utilities.isInOnlineState(status, instanceStatus)) {
				icon = Utilities.buildNonOkIcon(status, instanceStatus);
			} else if (lowBattery) {
				icon = "devStatLowBatt";
			} else {
				// The boolean passed is true when unlocked; the default is "devStatOKlock" when
				// locked and "devStatUnlocked" when not.
				icon = Utilities.getSubtypeIconOrDefault(sourceTags, locked ? false : true, locked ? "devStatOKlock" : "devStatUnlocked");
			}
			return icon;
		}
	}

	/**
	 * The item id is the session-dependent device prefix followed by the list index; the
	 * single-item and setLock endpoints rebuild it the same way to find a lock.
	 */
	private String buildDoorLockItemId(HttpSession session, String index) {
		return Utilities.getDevicePrefix(session, DeviceType.LOCK, DOORLOCK_ID) + index;
	}

	/**
	 * Sends one form field to the instance path; the Utilities check is given the device name and
	 * an error key, and any exception it throws propagates to the endpoint.
	 */
	private void executeCommand(UIResource.UIState state, String name, String instancePath, String payloadForm, String payloadValue) throws Exception {
		RestClient.Response postResponse = state.serverRestClient.POST(instancePath, new String[][] { { payloadForm, payloadValue } });
		Utilities.verifyZWCommandResponse(state.getSession(), postResponse, name, "1.222-DOOR_LOCK_SET");
	}

	/**
	 * Builds one lock item. Id, name, device index and tags are always set; state and commands
	 * depend on the branch taken below.
	 */
	private DoorLockItem get(UIResource.UIState state, HttpSession session, String partner, ItemList.Item doorLock) throws Exception {
		ICGlobal i18n = ICGlobalFactory.getInstanceForSessionLocale(session);

		DoorLockItem dlItem = new DoorLockItem();

		dlItem.setId(buildDoorLockItemId(session, doorLock.getIndex()));
		dlItem.setName(doorLock.getName());
		dlItem.setDevIndex(Utilities.getDeviceItemIndex(DeviceType.LOCK, doorLock.getDevId()));

		dlItem.setTags(DOORLOCK_TAG_LOWERCASE + ",zw");

		Instance instance = Utilities.getInstanceByIndex(state.getInstances(), doorLock.getIndex(), DOORLOCK_TAG_LOWERCASE);
		// Live state is built only if the gateway is online and either an instance exists or the
		// device status is not UNKNOWN and current entries are loaded; otherwise the else branch
		// sets a non-OK placeholder state.
		if (!state.getGateway().isOffline() && (instance != null || (!DeviceStatus.UNKNOWN.value().equals(doorLock.getStatus()) && (state.currentEntries != null)))) {
			boolean locked = false, lowBattery = false;
			String status = doorLock.getStatus().toLowerCase();
			
			String instanceStatus = null, tags = null, id = null;
			if (instance != null) { // if there is an instance, update state
				// lock status
				String lockValue = Utilities.getPointValue(instance, "lock/boolean");
				// Both "1" and any case of "locked" count as locked.
				locked = "1".equals(lockValue) || "locked".equals(lockValue.toLowerCase());
				// battery status
				String batteryValue = Utilities.getPointValue(instance, "battery/low");
				lowBattery = "1".equals(batteryValue) || "low".equalsIgnoreCase(batteryValue.toLowerCase());
				 
				// Stays null when the instance reports no status, and null is passed on to the
				// formatters and getCommands.
				instanceStatus = instance.getStatus() != null ? instance.getStatus().value().toLowerCase() : null;
							
				DoorLockItemState doorLockItemState = new DoorLockItemState();
				doorLockItemState.setIcon(Formatter.formatIcon(status, instanceStatus, locked, lowBattery, instance.getTags()));
				doorLockItemState.setSort(Formatter.getSort(status, instanceStatus, lowBattery).getValue());
				doorLockItemState.setStatusTxt(Formatter.formatStatusText(i18n, status, instanceStatus, locked, lowBattery));
				doorLockItemState.setTroubleTxt(Utilities.buildTroubleText(status, instanceStatus, lowBattery, i18n));
				// Both the formatted text and the raw timestamp are stored, so clients can display
				// or compare them.
				long lastEvent = TimestampUtil.getLastTimestamp(instance);
				doorLockItemState.setLastEvent(TimestampUtil.FormatDateTime(lastEvent, 2, state.getSession()));
				doorLockItemState.setLastEventTs(lastEvent);
				doorLockItemState.setActivityTxt("");
				doorLockItemState.setBusy(Boolean.FALSE);
				
				dlItem.setState(doorLockItemState);

				// id and tags feed getCommands; in the entries branch below tags stays null.
				id = dlItem.getId();
				tags = instance.getTags();
			} else { // use device status and current entries
				Boolean lowBatteryBoolean = null;
				Boolean lockedBoolean = null;
				Long mostRecentTimestamp = null;

				// Entries match by instance name or device index. Only the first lock entry and
				// the first battery entry are used, and the timestamp keeps the newer of the two:
				// a lock entry at 100 and a battery entry at 250 give 250.
				for (Entry entry : state.currentEntries.getEntry()) {
					if (doorLock.getName().equals(entry.getInstance()) || doorLock.getIndex().equals(entry.getDeviceIndex())) {
						if (lockedBoolean == null && "door-lock".equals(entry.getFunction()) && "lock".equals(entry.getName())) {
							lockedBoolean = "locked".equals(entry.getValue().toLowerCase());
							if (mostRecentTimestamp == null || mostRecentTimestamp < entry.getTs()) {
								mostRecentTimestamp = entry.getTs();
							}
						}

						if (lowBatteryBoolean == null && "battery-level".equals(entry.getFunction()) && "state".equals(entry.getName())) {
							lowBatteryBoolean = "low".equals(entry.getValue().toLowerCase());
							if (mostRecentTimestamp == null || mostRecentTimestamp < entry.getTs()) {
								mostRecentTimestamp = entry.getTs();
							}
						}
					}
				}

				// No battery entry means not low, and no lock entry means unlocked.
				lowBattery = lowBatteryBoolean == null ? Boolean.FALSE.booleanValue() : lowBatteryBoolean.booleanValue();
				locked = Boolean.TRUE.equals(lockedBoolean);

				DoorLockItemState doorLockItemState = new DoorLockItemState();
				doorLockItemState.setIcon(Formatter.formatIcon(status, null, locked, lowBattery, null));
				doorLockItemState.setSort(Formatter.getSort(status, null, lowBattery).getValue());
				doorLockItemState.setStatusTxt(Formatter.formatStatusText(i18n, status, null, locked, lowBattery));
				doorLockItemState.setTroubleTxt(Utilities.buildTroubleText(status, null, lowBattery, i18n));
				// With no matching entry the last-event fields stay unset.
				if (mostRecentTimestamp != null) {
					doorLockItemState.setLastEvent(TimestampUtil.FormatDateTime(mostRecentTimestamp, 2, state.getSession()));
					doorLockItemState.setLastEventTs(mostRecentTimestamp);
				}
				doorLockItemState.setActivityTxt("");
				doorLockItemState.setBusy(Boolean.FALSE);

				dlItem.setState(doorLockItemState);

				id = dlItem.getId();
			}
			
			// getCommands returns null when the device is not online, so such items carry no
			// commands.
			dlItem.setCommands(getCommands(state, i18n, id, status, instanceStatus, tags, locked));
		} else {
			// Empty status strings make Utilities produce generic non-OK values; the trouble text
			// equals the status text, and no commands are set.
			DoorLockItemState doorLockItemState = new DoorLockItemState();
			doorLockItemState.setIcon(Utilities.buildNonOkIcon("", ""));
			doorLockItemState.setSort(Utilities.buildNonOkSort("", "").getValue());
			doorLockItemState.setStatusTxt(Utilities.buildNonOkStatusText("", "", i18n, true));
			doorLockItemState.setTroubleTxt(Utilities.buildNonOkStatusText("", "", i18n, true));
			dlItem.setState(doorLockItemState);
		}
		
		// update tags property, which has new zw values for subtype
		String newTags = Utilities.getJoinedTagsWithSubtype(state, dlItem.getId(), dlItem.getTags());
		// Keeps the base tags unless the helper returns a non-empty joined value.
		if (newTags != null && !newTags.isEmpty()) {
			dlItem.setTags(newTags);
		}

		return dlItem;
	}

	/**
	 * Builds a single toggle command to the opposite state. For locked=true the label is
	 * STR.LOCK.UNLOCK, the busy text and icon show unlocking, and the action posts "value=0" to
	 * "<id>/setLock"; for unlocked it posts "value=1". Returns null when the device is not online.
	 */
	public static DoorLockItemCommands getCommands(UIResource.UIState state, ICGlobal i18n, String id, 
		String status, String instanceStatus, String tags, boolean locked) {
		DoorLockItemCommands commands = null;
		if (Utilities.isInOnlineState(status, instanceStatus)) {
			commands = new DoorLockItemCommands();
			
			Command lockCommand = new Command();
			lockCommand.setMethod("post");
			lockCommand.setLabel(i18n.string(locked ? "STR.LOCK.UNLOCK" : "STR.LOCK.LOCK"));
			lockCommand.setBusyStatusTxt(i18n.string(locked ? "STR.LOCK.STATE.UNLOCKING_STATE" : 
					"STR.LOCK.STATE.LOCKING_STATE"));
			lockCommand.setBusyIcon(locked ? Utilities.getSubtypeIconOrDefault(tags, true, "devStatUnlocked") :
				Utilities.getSubtypeIconOrDefault(tags, false, "devStatOKlock"));
			lockCommand.setAction(UIResource.ClientResource.getActionForCommand(state, DOORLOCK_ID, 
				id + "/setLock", new String[] { "value=" + (locked ? "0" : "1") }));
			commands.setLockBoolean(lockCommand);
		}
		
		return commands;
	}
	
	/**
	 * Runs before the endpoints and rejects the request with 403 when Z-Wave is disabled in the
	 * user's UI preferences.
	 */
	public void beforeEndPoint(RestfulRequest request, RestfulResponse response, RequestPath path) throws Exception {
		if (!((UIResource.UIState) response.getRestUser().getUser()).getUIPreferencesInstance().isZwaveEnabled()) {
			throw new HttpCodeException(403, "1.222-DOOR_LOCK_ENDPOINT_NOT_ENABLED");
		}
	}

	@Override
	@Endpoint(description = "Get door locks information.", adminPermission = "AppKey.rr", gates = "Everyone")
	public DoorLock get(UIResource.UIState state, HttpSession session, @PathVar("partner") String partner) throws Exception {
		// With Z-Wave disabled the list endpoint returns a null body instead of a tree.
		if (!state.getUIPreferencesInstance().isZwaveEnabled()) {
			return null;
		}
		
		HttpSession requestSession = state.getSession();
		ICGlobal i18n = ICGlobalFactory.getInstanceForSessionLocale(requestSession);

		// Get the current devicetypes tree
		DoorLock doorLockTree = new DoorLock();
		doorLockTree.setId(DOORLOCK_ID);
		// Falls back to the literal name "DoorLock" if the localized string lookup throws.
		try {
			doorLockTree.setName(i18n.string("STR.LOCKS"));
		} catch (Exception other) {
			doorLockTree.setName("DoorLock");
		}

		// Get the devices
		OldClient clientState = clientResource.get(state, requestSession, partner, state.getSiteId());

		// Build DoorLockItem
		List<DoorLockItem> doorLockItemList = doorLockTree.getItems();

		// Get all device items from the device list
		Long items_in_trouble = 0L;
		// Each lock is built with the item builder above, and it counts as in trouble when its
		// trouble text is non-empty.
		for (ItemList.Item item : UIResource.UIState.getItemListByType(clientState, DeviceType.LOCK.getListType()).getItem()) {
			// Setup this doorLockItem
			DoorLockItem doorLockItem = get(state, requestSession, partner, item);
			// Count items in trouble
			if (!Utilities.isEmpty(doorLockItem.getState().getTroubleTxt())) {
				items_in_trouble++;
			}
			// Add it to the list
			doorLockItemList.add(doorLockItem);
		}
		doorLockTree.setNumTrouble(items_in_trouble);

		// sort it
		Collections.sort(doorLockItemList, new Comparator<DoorLockItem>() {
			@Override
			public int compare(DoorLockItem item1, DoorLockItem item2) {
				// The order is delegated to DeviceIdentifier, using each item's name and its sort
				// rank from Formatter.getSort.
				DeviceIdentifier id1 = new DeviceIdentifier(item1.getName(), item1.getState().getSort()),//
						id2 = new DeviceIdentifier(item2.getName(), item2.getState().getSort());

				return id1.compareTo(id2);
			}
		});

		return doorLockTree;
	}

	/**
	 * Scans the lock list and compares rebuilt item ids with the path variable; returns 404 when
	 * none matches.
	 */
	@Endpoint(description = "Get information about a specific door lock.", adminPermission = "AppKey.rr", gates = "Everyone")
	public DoorLockItem get(UIResource.UIState state, HttpSession session, @PathVar("partner") String partner, @PathVar(value = "doorLockId", pattern = ID_PATTERN) String doorLockId) throws Exception {
		// Get the devices
		HttpSession requestSession = state.getSession();
		OldClient clientState = clientResource.get(state, requestSession, partner, state.getSiteId());
		for (ItemList.Item item : UIResource.UIState.getItemListByType(clientState, DeviceType.LOCK.getListType()).getItem()) {
			// Find the requested doorLockItem
			if (buildDoorLockItemId(requestSession, item.getIndex()).equals(doorLockId)) {
				return get(state, requestSession, partner, item);
			}
		}

		throw new HttpCodeException(404, "1.222-DOOR_LOCK_NOT_FOUND");
	}

	/**
	 * Rebuilds the whole list and hands it to the UI state to replace what it holds.
	 */
	@Endpoint(adminPermission = "AppKey.rr", gates = "Everyone")
	public void post(UIResource.UIState state, HttpSession session, @PathVar("partner") String partner) throws Exception {
		state.replace(get(state, session, partner));
	}

	/**
	 * When instances are loaded, rewrites door-lock "lock" event values from "locked" to "1" and
	 * from anything else to "0". This matches the "1" that the item builder reads as locked.
	 */
	@Override
	public void processEvents(UIResource.UIState state, AbstractUIRestService.SiteEvents events) throws Exception {
		if (state.instances != null) {
			for (AbstractUIRestService.SiteEvent e : events.getEvent()) {
				if ("door-lock".equals(e.getFuncType()) && "lock".equals(e.getVarName())) {
					e.setValue(e.getValue().equalsIgnoreCase("locked") ? "1" : "0");
				}
			}
		}
	}

	/**
	 * Flow: resolve the instance index, wait for instances if they are still loading, find the
	 * instance under the state lock, post the command, register the expected event and answer 202.
	 */
	@Endpoint(description = "Lock/Unlock a door lock.", adminPermission = "AppKey.rr", gates = "Everyone")
	public void setLock(UIResource.UIState state, @PathVar("partner") String partner, @HttpParam(optional = true, value = "operationId") String operationId, @PathVar(value = "doorLockId", pattern = ID_PATTERN) String doorLockId, @HttpParam(value = "value", pattern = "(1|0)") String device) throws Exception {
		OldClient oldClient = clientResource.get(state, state.getSession(), partner, state.getSiteId());

		// ID_PATTERN guarantees exactly one hyphen, so "doorLock-7" yields "7".
		String instanceIndex = doorLockId.split("-")[1];

		// Deal with devices that need instances (which do not exist yet)
		if (state.instances == null && state.instancesFuture != null) {
			try {
				// Waits at most 30 seconds. Timeout or failure is ignored here because the null
				// check below decides the outcome.
				state.instancesFuture.get(30000L, TimeUnit.MILLISECONDS);
			} catch (Exception e) {}
			if (state.instances == null && state.instancesFuture != null) {
				String deviceName = "";
				// Only the device name for the error message is resolved here; the last matching
				// item wins, and the name stays "" if none matches.
				for (ItemList.Item item : UIResource.UIState.getItemListByType(oldClient, DeviceType.LOCK.getListType()).getItem()) {
					if (buildDoorLockItemId(state.getSession(), item.getIndex()).equals(doorLockId)) {
						deviceName = item.getName();
					}
				}
				String errorMessage = Utilities.buildZWCommandErrorMessage(state.getSession(), deviceName, null);
				throw new HttpCodeException(504, errorMessage);
			}
		}
		// Locks on the shared UI state so the instance lookup, the command and the event
		// registration do not interleave with other code that locks the same state.
		synchronized (state) {
			Instance instance = Utilities.getInstanceByIndex(state.getInstances(), instanceIndex, DOORLOCK_TAG_LOWERCASE);
			if (instance == null) {
				// instance could not be found
				log.error("Error on DoorLock.setLock, not found: " + doorLockId + ":" + device);
				String deviceName = "";
				for (ItemList.Item item : UIResource.UIState.getItemListByType(oldClient, DeviceType.LOCK.getListType()).getItem()) {
					if (buildDoorLockItemId(state.getSession(), item.getIndex()).equals(doorLockId)) {
						deviceName = item.getName();
					}
				}
				String errorMessage = Utilities.buildZWCommandErrorMessage(state.getSession(), deviceName, "1.222-DOOR_LOCK_NOT_FOUND");
				throw new HttpCodeException(404, errorMessage);
			}
			
			// Prefers the instance's config function, setting its lock input and posting to the
			// function action; otherwise posts field "value" directly to the lock point's href.
			Function ffunction = Utilities.getFunction(instance, "instance/config");
			AbstractUIRestService.SiteEvent expectedEvent = null;
			if (ffunction != null) {
				Input input = Utilities.getInput(ffunction, "lock/boolean");
				input.setValue(device);
				executeCommand(state, instance.getName(), ffunction.getAction(), input.getName(), input.getValue());
				expectedEvent = AbstractUIRestService.buildSiteEvent(instanceIndex, instance.getName(), input.getMediaType(), input.getValue());
			} else {
				Point point = Utilities.getPoint(instance, "lock/boolean");
				executeCommand(state, instance.getName(), point.getHref(), "value", device);
				expectedEvent = AbstractUIRestService.buildSiteEvent(instanceIndex, instance.getName(), "lock/boolean", device);
			}
			// Registers the event the device should report, under the optional operationId, so the
			// later site event can be matched to this request.
			state.expectEvent(operationId, expectedEvent, null);
			// Success is signalled by throwing a 202: the command was accepted, and its result
			// arrives later as an event.
			throw new HttpCodeException(202, "1.0-OKAY");
		}
	}
}
