/*
 * Serves the door section of a UI REST client: it lists Z-Wave door locks, garage door openers and
 * chimes, reports one door's state, sends lock, open/close and chime commands, and edits per-door
 * quick rules. Every door view is built by the private get that takes an ItemList.Item. That
 * method reads the client's device list from clientResource and fills a DoorItem from one of three
 * sources: the live Instance, restState.currentEntries, or a non-OK placeholder. Command endpoints
 * wait for restState.instances, lock on restState, post to the device's function or point and
 * register the site event they expect. Rule endpoints first load the item to learn its current
 * rule, call a rule builder only when the request differs, then reset the rules cache.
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
import com.elnotra.ui.rest.nga.AbstractUIRestService.SiteEvent;
import com.elnotra.ui.rest.nga.AbstractUIRestService.SiteEvents;
import com.elnotra.ui.rest.nga.chime.ChimeChangeVolumeScheduleRule;
import com.elnotra.ui.rest.nga.chime.ChimeItemList;
import com.elnotra.ui.rest.nga.chime.ChimeRuleToPlayToneOnEvent;
import com.elnotra.ui.rest.nga.chime.ChimeTone;
import com.elnotra.ui.rest.nga.data.ChangeChimeRuleStateSelectOptions;
import com.elnotra.ui.rest.nga.data.ChangeDisarmRuleState;
import com.elnotra.ui.rest.nga.data.ChangeDisarmRuleStateParams;
import com.elnotra.ui.rest.nga.data.ChangeRuleStateSelectOptions;
import com.elnotra.ui.rest.nga.data.ChimeItemSetChimeVolumeCommand;
import com.elnotra.ui.rest.nga.data.ChimeItemTestChimeVolumeCommand;
import com.elnotra.ui.rest.nga.data.ChimeRuleStateItems;
import com.elnotra.ui.rest.nga.data.ChimeScheduleRuleStateItems;
import com.elnotra.ui.rest.nga.data.Command;
import com.elnotra.ui.rest.nga.data.CommandRange;
import com.elnotra.ui.rest.nga.data.Door;
import com.elnotra.ui.rest.nga.data.DoorItem;
import com.elnotra.ui.rest.nga.data.DoorItemCommands;
import com.elnotra.ui.rest.nga.data.DoorItemState;
import com.elnotra.ui.rest.nga.data.DoorLockRuleStateItems;
import com.elnotra.ui.rest.nga.data.ItemList;
import com.elnotra.ui.rest.nga.data.Label;
import com.elnotra.ui.rest.nga.data.OldClient;
import com.elnotra.ui.rest.nga.data.Option;
import com.elnotra.ui.rest.nga.data.SetVolumeParams;
import com.elnotra.ui.rest.nga.data.TestChimeVolumeParams;
import com.elnotra.ui.rest.nga.data.v501.Function;
import com.elnotra.ui.rest.nga.data.v501.Input;
import com.elnotra.ui.rest.nga.data.v501.Instance;
import com.elnotra.ui.rest.nga.data.v501.Point;
import com.elnotra.ui.rest.nga.data.v501.Tone;
import com.elnotra.ui.rest.nga.door.ChimeStateFormatter;
import com.elnotra.ui.rest.nga.door.DoorLockStateFormatter;
import com.elnotra.ui.rest.nga.door.DoorProperties;
import com.elnotra.ui.rest.nga.door.DoorPropertiesFactory;
import com.elnotra.ui.rest.nga.door.DoorType;
import com.elnotra.ui.rest.nga.door.GarageDoorStateFormatter;
import com.elnotra.ui.rest.nga.resources.UIResource.UIState;
import com.elnotra.ui.rest.nga.rules.ContentManagerPathInfo;
import com.elnotra.ui.rest.nga.rules.DefaultRuleValuesDealer;
import com.elnotra.ui.rest.nga.rules.QuickRulesDisablePreferenceOption;
import com.elnotra.ui.rest.nga.rules.RulesUtilities;
import com.elnotra.ui.rest.nga.rules.base.PlayChimeToneRuleDefaultValue;
import com.elnotra.ui.rest.nga.rules.base.RuleEventType;
import com.elnotra.ui.rest.nga.rules.base.SimpleRuleInfo;
import com.elnotra.ui.rest.nga.rules.chime.ChimeChangeVolumeScheduleRuleBuilder;
import com.elnotra.ui.rest.nga.rules.chime.ChimeChangeVolumeScheduleRuleDefaultValue;
import com.elnotra.ui.rest.nga.rules.chime.ChimeChangeVolumeScheduleRuleInfo;
import com.elnotra.ui.rest.nga.rules.doorLock.DoorLockDisarmRuleBuilder;
import com.elnotra.ui.rest.nga.rules.doorLock.DoorLockDisarmRuleDefaultValue;
import com.elnotra.ui.rest.nga.rules.doorLock.DoorLockRuleBuilder;
import com.elnotra.ui.rest.nga.rules.doorLock.DoorLockRuleInfo;
import com.elnotra.ui.rest.nga.rules.doorLock.DoorLockRuleParser;
import com.elnotra.ui.rest.nga.rules.doorLock.DoorQuickRulesFeature;
import com.elnotra.ui.rest.nga.rules.events.ChimeChangeVolumeScheduleRuleEvent;
import com.elnotra.ui.rest.nga.rules.events.RuleEvent;
import com.elnotra.ui.rest.nga.rules.events.WSHDoorUnlockPlayChimeToneRule;
import com.elnotra.ui.rest.nga.rules.events.WSHGarageDoorOpenPlayChimeToneRule;
import com.elnotra.ui.rest.nga.util.DeviceId;
import com.elnotra.ui.rest.nga.util.DeviceIdentifier;
import com.elnotra.ui.rest.nga.util.DeviceType;
import com.elnotra.ui.rest.nga.util.TimestampUtil;
import com.elnotra.ui.rest.nga.util.Utilities;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Resource path with partner and doorId placeholders; every doorId path variable here is checked
 * against ID_PATTERN.
 */
@Resource(value = "[partner]/ui/client/door/[doorId]")
public class DoorResource implements UIResource.ClientResource.DoorResource{
	static final Logger log = LoggerFactory.getLogger(DoorResource.class);
	/**
	 * Source of the client's device list (OldClient), fetched again on every view and command to
	 * resolve door items by index and name.
	 */
	ClientResource clientResource;

	/**
	 * Tone id sent by testChimeVolume when the request carries no toneId or an empty one.
	 */
	private static final String DEFAULT_TONE_ID = "255";
	/**
	 * Path ids look like door-7; callers then take split("-")[1], which is 7, as the device index
	 * or as the rule lookup key.
	 */
	private static final String ID_PATTERN = "door-[0-9]+";
	public static final String ARM_AWAY = "away";
	public static final String ARM_STAY = "stay";
	private static final String GARAGE_DOOR_TAG_LOWERCASE = "barrier";
	private static final String DOORLOCK_TAG_LOWERCASE = "doorlock";
	private static final String CHIME_TAG_LOWERCASE = "chime";
	/**
	 * Id of the door list and the resource name passed to getActionForCommand when command URLs
	 * are built; it is also passed to getDevicePrefix when item ids are made.
	 */
	private static final String DOOR_ID = "door";
	/**
	 * 24 × 60 × 60 × 1000 ms; chime schedule times must lie in [0, MILLIS_IN_DAY), so 86399999 is
	 * the largest accepted value and 86400000 is rejected with 400.
	 */
	private static final long MILLIS_IN_DAY = 86400000;
	/**
	 * Tag that garageDoor uses to find the barrier Instance by index among restState's instances.
	 */
	private static final String BARRIER_ID = "barrier";
	/**
	 * In seconds; used when the system config has no
	 * com.elnotra.rra.commandTimeout.barrierOperator value.
	 */
	private static final long DEFAULT_BARRIER_DATA_UPDATE_WAIT_TIME = 45L;

	/**
	 * Rejects the request with 403 and DOOR_ENDPOINT_NOT_ENABLED when the user's UI preferences
	 * have Z-Wave switched off. The cast expects the REST user object to be a UIState.
	 */
	public void beforeEndPoint(RestfulRequest request, RestfulResponse response, RequestPath path) throws Exception {
		if (!((UIState) response.getRestUser().getUser()).getUIPreferencesInstance().isZwaveEnabled()) {
			throw new HttpCodeException(403, "1.223-DOOR_ENDPOINT_NOT_ENABLED");
		}
	}

	/**
	 * Builds each door item through the private get and counts the items whose trouble text is
	 * non-empty into numTrouble. It then sorts the list in place. Example: three doors where only
	 * the offline one has trouble text give numTrouble 1. The client list is fetched once here,
	 * and each item is built from that same snapshot.
	 */
	@Endpoint(
		adminPermission = "AppKey.rr",
		description = "Get information about all doors (locks and garage door openers",
		gates = {"Everyone"}
	)
	@Override
	public Door get(UIState restState, HttpSession session, @PathVar("partner") String partner) throws Exception {
		// Returns null, not an empty Door, when Z-Wave is off; post passes that null on to
		// restState.replace.
		if (!restState.getUIPreferencesInstance().isZwaveEnabled()) {
			return null;
		}
		HttpSession stateSession = restState.getSession();
		ICGlobal icgLoc = ICGlobalFactory.getInstanceForSessionLocale(stateSession);
		Door door= new Door();
		door.setId(DOOR_ID);
		// Falls back to the plain English label if the localized lookup throws, so a missing
		// string never fails the whole list.
		try {
			door.setName(icgLoc.string("STR.DOORS"));
		} catch(Exception e){
			door.setName("Doors");
		}
		OldClient clientResult = clientResource.get(restState, stateSession, partner, restState.getSiteId());
		List <DoorItem> listDoor = door.getItems();
		
		long lDoorDeviceIssue=0;
		for (ItemList.Item doorItemFromClient : UIState.getItemListByType(clientResult, DeviceType.DOOR.getListType()).getItem()) {
			DoorItem doorItem = get(restState, stateSession, partner, doorItemFromClient);

			if (!Utilities.isEmpty(doorItem.getState().getTroubleTxt())) {
				lDoorDeviceIssue++;
			}
			listDoor.add(doorItem);
		}
		door.setIcon("symDoors");
		door.setNumTrouble(lDoorDeviceIssue);
		
			// Order is whatever DeviceIdentifier.compareTo gives for the name paired with the
			// state's sort key. Placeholder items get their key from buildNonOkSort, and garage
			// doors and locks get theirs from their formatters. Chime states set no sort key here.
			Collections.sort(listDoor, new Comparator<DoorItem>() {
				@Override
				public int compare(DoorItem a, DoorItem b) {
					return new DeviceIdentifier(a.getName(),a.getState().getSort()).compareTo(new DeviceIdentifier(b.getName(),b.getState().getSort()));
				}
			});

		return door;
	}

	/**
	 * Fetches the client list again, rebuilds each item's id with buildDoorItemId and delegates on
	 * the first exact match. A path id that fits ID_PATTERN but is not the prefix plus some index
	 * gives 404 DOOR_NOT_FOUND. The rule endpoints call this first, both to reject unknown doors
	 * and to read the current rule state held in the returned item.
	 */
	@Endpoint(
		adminPermission = "AppKey.rr",
		description = "Get information about a particular door item.",
		gates = {"Everyone"}
	)
	public DoorItem get(UIState restState, HttpSession session, @PathVar("partner") String partner, @PathVar(value = "doorId", pattern = ID_PATTERN) String doorItemId) throws Exception {
		HttpSession stateSession = restState.getSession();
		OldClient stateClient = clientResource.get(restState, stateSession, partner, restState.getSiteId());
		
		for (ItemList.Item door : UIState.getItemListByType(stateClient, DeviceType.DOOR.getListType()).getItem()) {
			String doorDevItemId = buildDoorItemId(stateSession,door.getIndex());
			if (doorDevItemId.equals(doorItemId)) {
				return get(restState, stateSession, partner, door);
			}
		}
		throw new HttpCodeException(404, "1.223-DOOR_NOT_FOUND");
	}
	
	/**
	 * Builds one DoorItem. Its state comes from one of three branches: a non-OK placeholder, the
	 * points of the live Instance, or the matching entries in restState.currentEntries. Quick-rule
	 * details and subtype tags are then added in every branch. Commands are set per branch and may
	 * stay null.
	 */
	private DoorItem get(UIState restState, HttpSession session, String partner, ItemList.Item doorItemFromClient) throws Exception {
		ICGlobal icgLoc = ICGlobalFactory.getInstanceForSessionLocale(session);
		DoorItem doorItem = new DoorItem();
		String doorItemId = buildDoorItemId(session,doorItemFromClient.getIndex());
		doorItem.setId(doorItemId);
		doorItem.setName(doorItemFromClient.getName());

		// devIndex is derived from the client's devId. It is separate from the item id, which
		// comes from the list index.
		String devIndex = Utilities.getDeviceItemIndex(DeviceType.DOOR, doorItemFromClient.getDevId());
		doorItem.setDevIndex(devIndex);

		// DoorProperties supplies the door type (chime, garage door or lock), the starting tags
		// and the live Instance. The Instance may be null when instances aren't loaded or don't
		// include this door.
		DoorProperties deviceProperties = DoorPropertiesFactory.getInstance(restState, doorItemFromClient);
		doorItem.setTags(deviceProperties.getTags());
		Instance doorDevice = deviceProperties.getInstance();
		// Whether any chime exists decides which chime-based quick rules DoorQuickRulesFeature can
		// offer for this door.
		boolean isAnyChimeAttached = !new ChimeItemList(restState).isEmpty();
		DoorQuickRulesFeature doorQuickRulesFeature = new DoorQuickRulesFeature(restState, isAnyChimeAttached);
		// The placeholder branch runs when the gateway is offline, or when there is no Instance
		// and either the client status is UNKNOWN or there are no current entries. So when the
		// entries branch runs, restState.currentEntries is known to be non-null and can be
		// iterated without a check.
		if (restState.getGateway().isOffline() || 
				(doorDevice == null && (DeviceStatus.UNKNOWN.value().equals(doorItemFromClient.getStatus()) || restState.currentEntries == null))) {
			DoorItemState state = new DoorItemState();
			// Placeholder state gets non-OK icon, sort and text with empty arguments, and no
			// commands are set, so the door can't be operated until data returns.
			state.setIcon(Utilities.buildNonOkIcon("", ""));
			state.setSort(Utilities.buildNonOkSort("", "").getValue());
			state.setStatusTxt(Utilities.buildNonOkStatusText("", "", icgLoc, true));
			state.setTroubleTxt(Utilities.buildNonOkStatusText("", "", icgLoc, true));
			doorItem.setState(state);
		} else {
			if (doorDevice != null) {
				// instStat stays null when the Instance has no status; the formatters and
				// isInOnlineState then receive that null together with the lowercased client
				// status.
				String instStat = null;
				if (null != doorDevice.getStatus()) {
					instStat = doorDevice.getStatus().value().toLowerCase();
				}
				String devStat = doorItemFromClient.getStatus().toLowerCase();
				String batteryLow = Utilities.getPointValue( doorDevice, "battery/low");
				// The battery counts as low when the battery/low point reads 1 or low, in any
				// case; lowBatt feeds the status text, trouble text, icon, sort and the lock busy
				// icon.
				boolean lowBatt = Arrays.asList("1", "low").contains(batteryLow.toLowerCase());
				if (deviceProperties.getType() == DoorType.CHIME) {
					DoorItemState state = new DoorItemState();
					ChimeStateFormatter chimeStateFormatter = new ChimeStateFormatter(icgLoc, doorItemFromClient, doorDevice);

					state.setIcon(chimeStateFormatter.getIcon());
					state.setStatusTxt(chimeStateFormatter.getStatusText());
					long lLastEventTs = TimestampUtil.getLastTimestamp(doorDevice);
					state.setLastEvent(TimestampUtil.FormatDateTime(lLastEventTs, 2, restState.getSession()));
					state.setLastEventTs(lLastEventTs);
					state.setLevel(chimeStateFormatter.getVolume());
					// Chime commands are offered only when the client and instance statuses count
					// as online. Otherwise commands stay null, and getItemCommands creates an
					// empty set later if a quick-rule command is needed.
					doorItem.setCommands(Utilities.isInOnlineState(devStat, instStat) ? getChimeCommands(restState, icgLoc, doorItemId) : null);
					doorItem.setState(state);

				} else if (deviceProperties.getType() == DoorType.GARAGE_DOOR) {
					// Replaces the tags from DoorProperties; getJoinedTagsWithSubtype at the end
					// may replace them again with a joined form.
					doorItem.setTags("barrier,zw");
					String barrierOperStat = Utilities.getPointValue( doorDevice, "barrierOperator/status").toLowerCase();
					// A status of 1, closed or opening counts as closed. A door that is still
					// opening therefore reports isOpen false, and getGarageDoorCommands offers it
					// an Open command with value=0.
					boolean barrierClosed = Arrays.asList("1", "closed", "opening").contains(barrierOperStat);
					String troubleErrCodeList = Utilities.getPointValue( doorDevice, "trouble/errorCodeList");
					GarageDoorStateFormatter garageDoorStateFormatter = new GarageDoorStateFormatter(restState.getSession(),devStat, instStat, barrierOperStat, troubleErrCodeList,
							lowBatt, doorDevice.getTags(), icgLoc);
					DoorItemState state = new DoorItemState();

					state.setStatusTxt(garageDoorStateFormatter.getStatusTxt());
					state.setTroubleTxt(garageDoorStateFormatter.getTroubleTxt());
					state.setActivityTxt(garageDoorStateFormatter.getActivityTxt());
					state.setIcon(garageDoorStateFormatter.getStateIcon());
					state.setSort(garageDoorStateFormatter.getSort().getValue());
					state.setIsOpen(!barrierClosed);
					// Busy means the formatter produced activity text; an empty activity string
					// means the barrier is idle.
					state.setBusy(state.getActivityTxt().length() > 0);
					long lLastEventTs = TimestampUtil.getLastTimestamp(doorDevice);
					state.setLastEvent(TimestampUtil.FormatDateTime(lLastEventTs, 2, restState.getSession()));
					state.setLastEventTs(lLastEventTs);

					doorItem.setState(state);
					// Commands become null when the formatter reports none available, for example
					// when the device is not in a state that accepts them.
					doorItem.setCommands(getGarageDoorCommands(restState, icgLoc, doorItem, garageDoorStateFormatter,
							barrierClosed));

				} else if (deviceProperties.getType() == DoorType.DOOR_LOCK) {
					doorItem.setTags("doorlock,zw");
					// A lock/boolean point of 1 or locked, in any case, means locked. isOpen is
					// its inverse and decides the command: locked doors get Unlock.
					boolean isLocked = Arrays.asList("1", "locked").contains(
							Utilities.getPointValue(doorDevice, "lock/boolean").toLowerCase());
					DoorItemState state = new DoorItemState();

					state.setStatusTxt(DoorLockStateFormatter.formatLockStatusText(icgLoc, devStat, instStat, isLocked,
							lowBatt));
					state.setTroubleTxt(Utilities.buildTroubleText(devStat, instStat, lowBatt, icgLoc));
					state.setIcon(DoorLockStateFormatter.formatIcon(devStat, instStat, isLocked, lowBatt, doorDevice.getTags()));
					state.setSort(DoorLockStateFormatter.getSort(devStat, instStat, lowBatt).getValue());
					state.setActivityTxt("");
					state.setIsOpen(!isLocked);
					state.setBusy(state.getActivityTxt().length() > 0);
					long lastEventTs = TimestampUtil.getLastTimestamp(doorDevice);
					state.setLastEvent(TimestampUtil.FormatDateTime(lastEventTs, 2, restState.getSession()));
					state.setLastEventTs(lastEventTs);

					doorItem.setState(state);
					doorItem.setCommands(getDoorLockCommands(restState, icgLoc, doorItem, devStat, instStat, doorDevice.getTags(), isLocked, lowBatt));
				}
			} else {
				// No Instance exists here, so state is rebuilt from current entries that match
				// this door by instance name or by device index.
				String devStat = doorItemFromClient.getStatus().toLowerCase();

				if (deviceProperties.getType() == DoorType.CHIME) {
					// Defaults when no entry matches: volume level 0 and last-change timestamp 0,
					// which is still formatted and sent as the last event.
					long lastChangedTs = 0L;
					String chimeLevel = "0";
					for (Entry entry : restState.currentEntries.getEntry()) {
						if (doorItemFromClient.getName().equals(entry.getInstance()) || doorItemFromClient.getIndex().equals(entry.getDeviceIndex())) {
							switch(entry.getMediaType()) {
							case "sound/volume":
								chimeLevel = entry.getValue(); // get level if present in the entries
								// intentionally no break, to update the last change ts data.
							case "sound/defaultTone":
							case "sound/play":
							case "sound/mute":
								// Keeps the newest timestamp among volume, default tone, play and
								// mute entries, so any of these moves the last-event time forward.
								if(lastChangedTs < entry.getTs() ){
									lastChangedTs = entry.getTs() ;
								}
								break;
							}
						}
					}
					
					DoorItemState state = new DoorItemState();
					ChimeStateFormatter chimeStateFormatter = new ChimeStateFormatter(icgLoc, doorItemFromClient, chimeLevel);

					state.setIcon(chimeStateFormatter.getIcon());
					state.setStatusTxt(chimeStateFormatter.getStatusText());
					state.setLastEvent(TimestampUtil.FormatDateTime(lastChangedTs, 2, restState.getSession()));
					state.setLastEventTs(lastChangedTs);
					state.setLevel(chimeStateFormatter.getVolume());
					doorItem.setState(state);
					// Unlike the Instance branch, chime commands here are added without an online
					// check on the client status.
					doorItem.setCommands(getChimeCommands(restState, icgLoc, doorItemId));

				} else if (deviceProperties.getType() == DoorType.GARAGE_DOOR) {
					// With no Instance, the instance status and the device tags stay null and are
					// passed to the formatter as null.
					String instanceStatus = null;
					String barrierStatus = null;
					Long lastChangedTs = null;
					Boolean lowBattery = null;
					Boolean barrierClosed = null;
					String troubleErrorCodes = null;
					
					for (Entry entry : restState.currentEntries.getEntry()) {
						if (doorItemFromClient.getName().equals(entry.getInstance()) || doorItemFromClient.getIndex().equals(entry.getDeviceIndex())) {
							// For each field only the first matching entry is used, and
							// lastChangedTs keeps the newest timestamp of the entries taken.
							// Example: a barrier state entry with ts 100 and a barrier status
							// entry with ts 250 give lastChangedTs 250, whatever their order in
							// the list.
							if(null == barrierClosed && "barrier-operator".equals(entry.getFunction()) && "state".equals(entry.getName())) {
								barrierClosed =  "closed".equals(entry.getValue().toLowerCase());
								lastChangedTs = lastChangedTs == null || lastChangedTs < entry.getTs() ? entry.getTs() : lastChangedTs;
							}
							if(null == lowBattery && "battery-level".equals(entry.getFunction()) && "state".equals(entry.getName())) {
								lowBattery =  "low".equals(entry.getValue().toLowerCase());
								lastChangedTs = lastChangedTs == null || lastChangedTs < entry.getTs() ? entry.getTs() : lastChangedTs;
							}
							if(null == troubleErrorCodes && "trouble".equals(entry.getFunction()) && "trouble-errorcode-list".equals(entry.getName())) {
								troubleErrorCodes = entry.getValue().trim().toLowerCase();
								lastChangedTs = lastChangedTs == null || lastChangedTs < entry.getTs() ? entry.getTs() : lastChangedTs;
							}
							if(null == barrierStatus && "barrier-operator".equals(entry.getFunction()) && "status".equals(entry.getName())) {
								barrierStatus =  entry.getValue().toLowerCase();
								lastChangedTs = lastChangedTs == null || lastChangedTs < entry.getTs() ? entry.getTs() : lastChangedTs;
							}
						}
					}
					
					// Missing entries default to not low and not closed. A garage door with no
					// barrier state entry is therefore shown as open and offered Close.
					lowBattery = lowBattery == null ? false : lowBattery;
					barrierClosed = barrierClosed == null ? false : barrierClosed;

					GarageDoorStateFormatter garageDoorStateFormatter = new GarageDoorStateFormatter(restState.getSession(),devStat, instanceStatus, barrierStatus, troubleErrorCodes,
							lowBattery,  null, icgLoc);
					DoorItemState state = new DoorItemState();

					state.setStatusTxt(garageDoorStateFormatter.getStatusTxt());
					state.setTroubleTxt(garageDoorStateFormatter.getTroubleTxt());
					state.setActivityTxt(garageDoorStateFormatter.getActivityTxt());
					state.setIcon(garageDoorStateFormatter.getStateIcon());
					state.setSort(garageDoorStateFormatter.getSort().getValue());
					state.setIsOpen(!barrierClosed);
					state.setBusy(state.getActivityTxt().length() > 0);
					
					// When no entry matched, no last-event fields are set, unlike the chime
					// branch, which always sets them.
					if(lastChangedTs != null) {
						state.setLastEvent(TimestampUtil.FormatDateTime(lastChangedTs, 2, restState.getSession()));
						state.setLastEventTs(lastChangedTs);
					}
					doorItem.setState(state);
					doorItem.setCommands(getGarageDoorCommands(restState, icgLoc, doorItem, garageDoorStateFormatter,
							barrierClosed));
					
					
				} else if (deviceProperties.getType() == DoorType.DOOR_LOCK) {

					Long lastChangedTs = null;
					Boolean lowBattery = null;
					Boolean doorLocked = null;
					
					// Same first-match rule as the garage branch, using the door-lock lock entry
					// and the battery-level state entry, with lastChangedTs taking the newer
					// timestamp.
					for (Entry entry : restState.currentEntries.getEntry()) {
						if (doorItemFromClient.getName().equals(entry.getInstance()) || doorItemFromClient.getIndex().equals(entry.getDeviceIndex())) {
							if(null == doorLocked && "door-lock".equals(entry.getFunction()) && "lock".equals(entry.getName())) {
								doorLocked =  "locked".equals(entry.getValue().toLowerCase());
								lastChangedTs = lastChangedTs == null || lastChangedTs < entry.getTs() ? entry.getTs() : lastChangedTs;
							}
							if(null == lowBattery && "battery-level".equals(entry.getFunction()) && "state".equals(entry.getName())) {
								lowBattery =  "low".equals(entry.getValue().toLowerCase());
								if(lastChangedTs == null || lastChangedTs < entry.getTs()) {
									lastChangedTs = entry.getTs();
								}
							}
						}
					}
					
					lowBattery = lowBattery == null ? false : lowBattery;
					
					DoorItemState state = new DoorItemState();

					// No lock entry means unlocked, so the status text reads unlocked and
					// getDoorLockCommands offers Lock with value=1 when the client status is
					// online.
					doorLocked = doorLocked == null ? false : doorLocked;
					state.setIcon(DoorLockStateFormatter.formatIcon(devStat, null, doorLocked, lowBattery, null));
					state.setSort(DoorLockStateFormatter.getSort(devStat, null, lowBattery).getValue());
					state.setStatusTxt(DoorLockStateFormatter.formatLockStatusText(icgLoc, devStat, null, doorLocked,
							lowBattery));
					state.setTroubleTxt(Utilities.buildTroubleText(devStat, null, lowBattery, icgLoc));
					state.setActivityTxt("");
					state.setBusy(false);
					
					if(lastChangedTs != null) {
						state.setLastEvent(TimestampUtil.FormatDateTime(lastChangedTs, 2, restState.getSession()));
						state.setLastEventTs(lastChangedTs);
					}

					doorItem.setState(state);
					doorItem.setCommands(getDoorLockCommands(restState, icgLoc, doorItem, devStat, null, null,
							doorLocked, lowBattery));
				}
			}
		}
		// Must run after state is set, because it writes rule state into doorItem.getState() and
		// may attach change-rule commands.
		addQuickRuleDetails(restState, doorItem, deviceProperties, doorQuickRulesFeature, icgLoc);

		// Tags are replaced only when the joined result is non-null and non-empty; otherwise the
		// tags set by the branch above stay.
		String idTags = Utilities.getJoinedTagsWithSubtype(restState, doorItem.getId(), doorItem.getTags());
		if (null != idTags && !idTags.isEmpty()) {
			doorItem.setTags(idTags);
		}

		return doorItem;
	}

	/**
	 * Returns the item's commands. When none were set, it creates an empty DoorItemCommands and
	 * attaches it first. Placeholder items, chimes that aren't online and garage doors without
	 * available commands reach this point with no commands.
	 */
	private DoorItemCommands getItemCommands(DoorItem item) {
		DoorItemCommands commands = item.getCommands();

		if (commands == null) {
			commands = new DoorItemCommands();
			item.setCommands(commands);
		}

		return commands;
	}

	/**
	 * Builds the setChimeVolume and testChimeVolume POST commands, with URLs ending in
	 * /setChimeVolume and /testChimeVolume under this item id. Both use one range from 0 to 100 in
	 * steps of 10, which gives 11 positions. The test command also gets a select of every tone
	 * ChimeTone knows, labeled with STR.RRA.QUICK_RULES.TONE.LABEL.
	 */
	public static DoorItemCommands getChimeCommands(UIState restState, ICGlobal icgLoc, String doorItemId) {
		DoorItemCommands commands = new DoorItemCommands();
		ChimeItemSetChimeVolumeCommand setChimeVolume = new ChimeItemSetChimeVolumeCommand();

		setChimeVolume.setAction(UIResource.ClientResource.getActionForCommand(restState, DOOR_ID, doorItemId+"/setChimeVolume"));
		setChimeVolume.setMethod("POST");
		setChimeVolume.setUsePlugIn("UIRest");
		setChimeVolume.setLabel(icgLoc.string("STR.CHIME_RESOURCE.CHIME_VOLUME"));

		Label label = new Label();

		label.setValue("default");
		label.setLabel("{0}%");

		CommandRange range = new CommandRange();

		range.setType("range");
		range.setMin(0);
		range.setMax(100);
		// A step of 10 matches the volume pattern 100|[0-9]?0 that setChimeVolume and
		// testChimeVolume accept. A slider value such as 35 could never be sent.
		range.setStep(10);
		range.getLabels().add(label);
		SetVolumeParams setVolumeParams = new SetVolumeParams();

		setVolumeParams.setVolume(range);
		setChimeVolume.setParams(setVolumeParams);
		commands.setSetChimeVolume(setChimeVolume);

		ChimeItemTestChimeVolumeCommand testChimeVolume = new ChimeItemTestChimeVolumeCommand();

		testChimeVolume.setAction(UIResource.ClientResource.getActionForCommand(restState, DOOR_ID, doorItemId+"/testChimeVolume"));
		testChimeVolume.setMethod("POST");
		testChimeVolume.setUsePlugIn("UIRest");
		testChimeVolume.setLabel(icgLoc.string("STR.CHIME_RESOURCE.CHIME_TEST_VOLUME"));
		TestChimeVolumeParams testChimeVolumeParams = new TestChimeVolumeParams();

		// The same CommandRange object serves both setVolumeParams and testChimeVolumeParams, so a
		// change to one changes both.
		testChimeVolumeParams.setVolume(range);
		ChangeChimeRuleStateSelectOptions chimeRuleStateSelectOptions = new ChangeChimeRuleStateSelectOptions();

		chimeRuleStateSelectOptions.setLabel(icgLoc.string("STR.RRA.QUICK_RULES.TONE.LABEL"));
		chimeRuleStateSelectOptions.setType("select");
		List<Option> options = chimeRuleStateSelectOptions.getOptions();

		// Each tone becomes an option labeled by its name with its id as value; when ChimeTone has
		// no tones the select is sent with an empty option list.
		for (Tone tone : ChimeTone.getInstance(restState).getTones()) {
			Option option = new Option();

			option.setLabel(tone.getName());
			option.setValue(tone.getId());
			options.add(option);
		}

		testChimeVolumeParams.setToneId(chimeRuleStateSelectOptions);
		testChimeVolume.setParams(testChimeVolumeParams);
		commands.setTestChimeVolume(testChimeVolume);

		return commands;
	}

	/**
	 * Returns a command set that holds a setLock command only when isInOnlineState accepts the
	 * statuses; otherwise the set is empty, not null. The command inverts the current state. A
	 * locked door gets the Unlock label, the unlocking busy text and value=0. An unlocked door
	 * gets Lock, the locking text and value=1, which is what setLock expects.
	 */
	public static DoorItemCommands getDoorLockCommands(UIState restState, ICGlobal icgLoc, DoorItem item, String devStatus, String instStatus,
			String tags, boolean isLocked, boolean isLowBattery) {
		DoorItemCommands commands = new DoorItemCommands();
		new ChimeItemList(restState).isEmpty();

		if (Utilities.isInOnlineState(devStatus, instStatus)) {
			String actionDescription = isLocked ? "STR.LOCK.UNLOCK" : "STR.LOCK.LOCK";
			String busyActionDescription = isLocked ? "STR.LOCK.STATE.UNLOCKING_STATE" : "STR.LOCK.STATE.LOCKING_STATE";
			Command setLock = new Command();

			setLock.setMethod("post");
			setLock.setAction(UIResource.ClientResource.getActionForCommand(restState, DOOR_ID, item.getId() + "/setLock", new String[] {"value=" + (isLocked ? "0" : "1")}));
			setLock.setLabel(icgLoc.string(actionDescription));
			setLock.setBusyStatusTxt(icgLoc.string(busyActionDescription));
			// For the busy icon, low battery wins over everything. Otherwise it is the subtype
			// icon for the target state, with devStatUnlocked or devStatOKlock as the defaults.
			setLock.setBusyIcon(isLowBattery ? "devStatLowBatt" : isLocked ? Utilities.getSubtypeIconOrDefault(tags, true,"devStatUnlocked") : Utilities.getSubtypeIconOrDefault(tags, false, "devStatOKlock"));
			commands.setLockBoolean(setLock);
		}
		return commands;
	}

	/**
	 * Returns null when the formatter reports no commands available. A closed door gets Open with
	 * value=0 and an open one gets Close with value=1. garageDoor maps these to
	 * barrierOperator/open and barrierOperator/close.
	 */
	public static DoorItemCommands getGarageDoorCommands(UIState restState, ICGlobal icgLoc, DoorItem item, GarageDoorStateFormatter garageDoorStateFormatter, boolean isBarrierClosed) {
		if (garageDoorStateFormatter.areCommandsAvailable()) {
			DoorItemCommands commands = new DoorItemCommands();
			Command setGarage = new Command();

			setGarage.setMethod("post");
			String actionDescription = isBarrierClosed ? "STR.BARRIER.COMMAND.OPEN" : "STR.BARRIER.COMMAND.CLOSE";
			String busyActionDescription = isBarrierClosed ? "STR.BARRIER.OPENING" : "STR.BARRIER.CLOSING";
			setGarage.setAction(UIResource.ClientResource.getActionForCommand(restState, DOOR_ID, item.getId() + "/garageDoor", new String[] {"value=" + (isBarrierClosed ? "0" : "1")}));
			setGarage.setLabel(icgLoc.string(actionDescription));
			setGarage.setBusyStatusTxt(icgLoc.string(busyActionDescription));
			setGarage.setBusyIcon(garageDoorStateFormatter.getBusyIcon());
			commands.setGarageBoolean(setGarage);
			return commands;
		} else {
			return null;
		}
	}

	/**
	 * Sets the quickRules flag whenever a rule type applies to this door. Rule state and change
	 * commands are filled only when UpdatesMoreData asks for quick rules. Locks can carry both the
	 * keypad disarm rule and the play-tone-on-unlock rule. Garage doors carry the
	 * play-tone-on-open rule, and chimes the volume schedule.
	 */
	private void addQuickRuleDetails(UIState restState, DoorItem doorItem, DoorProperties deviceProperties, DoorQuickRulesFeature doorQuickRulesFeature, ICGlobal icgLoc) {
		DoorItemState state = doorItem.getState();
		boolean quickRulesEnabled = false;

		if (DoorType.DOOR_LOCK.equals(deviceProperties.getType())) {
			DoorItemCommands devCommands = getItemCommands(doorItem);
			if (doorQuickRulesFeature.isDoorLockDisarmOnUnlockEnabled()) {
				quickRulesEnabled = true;
				if (restState.getUpdatesMoreData().isQuickRulesIncluded()) {
					DoorLockRuleParser ruleParser = new DoorLockRuleParser();
					DoorLockRuleInfo currentRuleInfo = ruleParser.getDoorLockDisarmRuleInfo(RuleEventType.DOOR_LOCK_DISARM,
							restState, doorItem.getId().split("-")[1]);
					// The rule state is read before the change command is built;
					// changeRule_disarmOnUnlockFromKeypad later compares requests with this same
					// state.
					state.setRuleDisarmOnUnlockFromKeypad(getDoorLockDisarmRuleState(restState, doorItem.getId(), currentRuleInfo));
					ChangeDisarmRuleState command = new ChangeDisarmRuleState();
					command.setAction(UIResource.ClientResource.getActionForCommand(restState, DOOR_ID,	doorItem.getId() + "/changeRule_disarmOnUnlockFromKeypad"));
					command.setMethod("POST");
					command.setBusyStatusTxt(icgLoc.string("STR.RRA.SAVE.CHANGES.BUSY.LABEL"));
					ChangeDisarmRuleStateParams params = new ChangeDisarmRuleStateParams();
					// The three boolean params mirror the enabled, armedStayEnabled and
					// armedAwayEnabled request params of changeRule_disarmOnUnlockFromKeypad.
					ChangeRuleStateSelectOptions enabled = new ChangeRuleStateSelectOptions();
					enabled.setType("boolean");
					enabled.setLabel(icgLoc.string("STR.RRA.ENABLE"));
					enabled.setCaption(icgLoc.string("STR.RRA.QUICK_RULES.DOOR.LOCK.DISARM.SYSTEM.WHEN.UNLOCK.FROM.KEYPAD", icgLoc.string("STR.RRA.IC.STRONG.SPAN", doorItem.getName())));
					params.setEnabled(enabled);
					ChangeRuleStateSelectOptions armedStay = new ChangeRuleStateSelectOptions();
					armedStay.setType("boolean");
					armedStay.setLabel(icgLoc.string("STR.RRA.QUICK_RULES.WHILE_ARMED_STAY.LABEL"));
					params.setArmedStayEnabled(armedStay);
					ChangeRuleStateSelectOptions armedAway = new ChangeRuleStateSelectOptions();
					armedAway.setType("boolean");
					armedAway.setLabel(icgLoc.string("STR.RRA.QUICK_RULES.WHILE_ARMED_AWAY.LABEL"));
					params.setArmedAwayEnabled(armedAway);
					command.setParams(params);
					devCommands.setChangeRuleDisarmOnUnlockFromKeypad(command);
				}
			}
			if (doorQuickRulesFeature.isPlayChimeToneOnDoorUnlockEnabled()) {
				quickRulesEnabled = true;
				if (restState.getUpdatesMoreData().isQuickRulesIncluded()) {
					WSHDoorUnlockPlayChimeToneRule ruleDoorUnlockPlayToneOnChime;
					// The rule event is built for this door with the chime at position 0 of the
					// chime list, in RRA format.
					ruleDoorUnlockPlayToneOnChime = new WSHDoorUnlockPlayChimeToneRule(restState, doorItem.getId(), new ChimeItemList(restState).getChimeRRAFormat(0));
 
					ChimeRuleToPlayToneOnEvent ruleChimeDefaultToneOnVoiced = new ChimeRuleToPlayToneOnEvent(restState, ruleDoorUnlockPlayToneOnChime);
					state.setRulePlayChimeToneOnDoorUnlock(ruleChimeDefaultToneOnVoiced.getState());
					// With no tones known the change URL is null, and that null is handed to
					// getCommand as is.
					String url = Utilities.isEmpty(ChimeTone.getInstance(restState).getTones()) ? null : UIResource.ClientResource.getActionForCommand(restState, DOOR_ID, doorItem.getId() + "/changeRule_playChimeToneOnDoorUnlock", new String[] {""});
					devCommands.setChangeRulePlayChimeToneOnDoorUnlock(ruleChimeDefaultToneOnVoiced.getCommand(url));
				}
			}
		} else if (DoorType.GARAGE_DOOR.equals(deviceProperties.getType())) {
			if (doorQuickRulesFeature.isPlayChimeToneOnGarageDoorOpenEnabled()) {
				quickRulesEnabled = true;
				if (restState.getUpdatesMoreData().isQuickRulesIncluded()) {
					ChimeRuleToPlayToneOnEvent ruleChimeDefaultToneOnGarageDoorOpen = null;

					if (doorQuickRulesFeature.isPlayChimeToneOnGarageDoorOpenEnabled()) {
						WSHGarageDoorOpenPlayChimeToneRule rulePlayToneOnGarageDoorOpen = new WSHGarageDoorOpenPlayChimeToneRule(restState, doorItem.getId(), new ChimeItemList(restState).getChimeRRAFormat(0));

						ruleChimeDefaultToneOnGarageDoorOpen = new ChimeRuleToPlayToneOnEvent(restState, rulePlayToneOnGarageDoorOpen);
						state.setRulePlayChimeToneOnGarageDoorOpen(ruleChimeDefaultToneOnGarageDoorOpen.getState());
					}
					if (ruleChimeDefaultToneOnGarageDoorOpen != null) {
						String url = Utilities.isEmpty(ChimeTone.getInstance(restState).getTones()) ? null : UIResource.ClientResource.getActionForCommand(restState, DOOR_ID, doorItem.getId() + "/changeRule_playChimeToneOnGarageDoorOpen", new String[] {""});
						getItemCommands(doorItem).setChangeRulePlayChimeToneOnGarageDoorOpen(ruleChimeDefaultToneOnGarageDoorOpen.getCommand(url));
					}
				}
			}
		} else	if (DoorType.CHIME.equals(deviceProperties.getType()) && doorQuickRulesFeature.isChimeScheduleEnabled()) {

			if (restState.getUpdatesMoreData().isQuickRulesIncluded()) {
				// The schedule rule event is keyed by this chime's item id, and its state is what
				// changeRule_chimeSchedule compares requests with.
				ChimeChangeVolumeScheduleRuleEvent ruleEvent = new ChimeChangeVolumeScheduleRuleEvent(restState, doorItem.getId());
				ChimeChangeVolumeScheduleRule rule = new ChimeChangeVolumeScheduleRule(icgLoc, ruleEvent);
				state.setRuleChimeSchedule(rule.getState());
				String url = UIResource.ClientResource.getActionForCommand(restState, DOOR_ID, doorItem.getId() + "/changeRule_chimeSchedule", new String[] {""});
				getItemCommands(doorItem).setChangeRuleChimeSchedule(rule.getCommand(url));
			}
			quickRulesEnabled = true;
		}
		doorItem.getState().setQuickRules(quickRulesEnabled);
	}

	/**
	 * Required by addQuickRuleDetails; builds the disarm-on-unlock rule state from the
	 * existing rule or, if none is enabled, from the saved default values.
	 */
	private DoorLockRuleStateItems getDoorLockDisarmRuleState(UIState state, String doorItemId, DoorLockRuleInfo doorLockDisarmRuleInfo) {
		DoorLockRuleStateItems items = new DoorLockRuleStateItems();

		// The rule counts as enabled only when rule info exists and its template id is non-empty.
		items.setEnabled(doorLockDisarmRuleInfo != null && !Utilities.isEmpty(doorLockDisarmRuleInfo.getTemplateId()));
		if (items.isEnabled()) {
			items.setArmedStayEnabled(doorLockDisarmRuleInfo.isArmedStayEnabled());
			items.setArmedAwayEnabled(doorLockDisarmRuleInfo.isArmedAwayEnabled());
		} else {
			// With no active rule, the arming flags come from defaults saved under this door's id.
			// changeRule_disarmOnUnlockFromKeypad writes them when it disables the rule with at
			// least one flag on. When nothing is saved, both flags default to true.
			DefaultRuleValuesDealer dealer = new DefaultRuleValuesDealer(state,
					new ContentManagerPathInfo(RuleEventType.DOOR_LOCK_DISARM, new DeviceId(doorItemId), null));
			DoorLockDisarmRuleDefaultValue value = (DoorLockDisarmRuleDefaultValue) dealer.loadDefaultRuleValues();

			if (value == null) {
				items.setArmedStayEnabled(true);
				items.setArmedAwayEnabled(true);
			} else {
				items.setArmedStayEnabled(value.isArmedStayEnabled());
				items.setArmedAwayEnabled(value.isArmedAwayEnabled());
			}
		}
		return items;
	}

	/**
	 * An item id is the session's device prefix for doors followed by the client list index. Every
	 * lookup by path id here compares against this value.
	 */
	private String buildDoorItemId(HttpSession session, String doorItemIndex) {
		String devicePrefix = Utilities.getDevicePrefix(session,DeviceType.DOOR, DOOR_ID);

		return devicePrefix + doorItemIndex;
	}

	/**
	 * When instances are not loaded yet, waits up to 30000 ms for restState.instancesFuture. Any
	 * exception from the wait is ignored, because only the null check that follows decides the
	 * outcome. If instances are still null, it throws 504 with a Z-Wave error that names the door,
	 * or an empty name when no item matches. It does nothing when instances are already present or
	 * no future exists.
	 */
	private void initInstancesOrThrow(UIState restState, OldClient stateClient, String partner,
			String doorItemId) throws Exception {
		if (restState.instances == null && restState.instancesFuture != null) {
			try {
				restState.instancesFuture.get(30000, TimeUnit.MILLISECONDS);
			} catch (Exception e) {
			}
			if ((null == restState.instances) && (null != restState.instancesFuture)) {
				String doorItemName = "";
	
				// If several items match, the loop keeps the last one's name.
				for (ItemList.Item door : UIState.getItemListByType(stateClient, DeviceType.DOOR.getListType()).getItem()) {
					String doorDevItemId = buildDoorItemId(restState.getSession(), door.getIndex());
					if (doorDevItemId.equals(doorItemId)) {
						doorItemName = door.getName();
					}
				}
				String errMessage = Utilities.buildZWCommandErrorMessage(restState.getSession(), doorItemName, null);
				throw new HttpCodeException(504, errMessage);
			}
		}
	}
	
	/**
	 * Validates a required boolean request param. An empty value gives 400 parameter-required. A
	 * value that is not in RulesUtilities.BOOLEAN_VALUES after trimming and lowercasing gives 400
	 * incorrect-data-type. Both cases are logged with site, device and name. The result is true
	 * only when the trimmed value is true in any case, so " TRUE " yields true.
	 */
	private boolean parseBoolean(String logErrMessage, String value, String helpChoice, String siteId, String deviceId, String name, ICGlobal icgLoc) {
		if (Utilities.isEmpty(value)) {
			log.error(logErrMessage, siteId, deviceId, name);
			throw new HttpCodeException(400, icgLoc.string("STR.ERROR.PARAMETER.REQUIRED", helpChoice));
		} else if (!RulesUtilities.BOOLEAN_VALUES.contains(value.trim().toLowerCase())) {
			log.error(logErrMessage, siteId, deviceId, name);
			throw new HttpCodeException(400, icgLoc.string("STR.ERROR.PARAMETER.INCORRECT.DATA.TYPE", helpChoice));
		}
		return Boolean.parseBoolean(value.trim());
	}

	/**
	 * Creates, changes or removes the rule that disarms the system when this lock is unlocked from
	 * the keypad. get runs first, so an unknown door gives 404 before any parsing, and the item's
	 * state supplies the current rule for the comparison. Without the disarm feature the endpoint
	 * answers 404 NO_SUCH_RESOURCE.
	 */
	@Endpoint(
		adminPermission = "AppKey.rr",
		description = "Change the rule for disarming the system when the specified door is unlocked from keypad.",
		gates = {"Everyone"}
	)
	public void changeRule_disarmOnUnlockFromKeypad(UIState restState,
			@PathVar("partner") String partner,
			@HttpParam(value = "enabled", optional = false) String enabled,
			@HttpParam(value = "armedStayEnabled", optional = false) String armedStayEnabled,
			@HttpParam(value = "armedAwayEnabled", optional = false) String armedAwayEnabled,
			@PathVar(value = "doorId", pattern = ID_PATTERN) String doorItemId) throws Exception {
		ICGlobal icgLoc = ICGlobalFactory.getInstanceForSessionLocale(restState.getSession());
		DoorItem doorItem = get(restState, restState.getSession(), partner, doorItemId);

		// Chime presence is passed as false because only the disarm feature is checked here.
		DoorQuickRulesFeature doorQuickRulesFeature = new DoorQuickRulesFeature(restState, false);
		if (doorQuickRulesFeature.isDoorLockDisarmOnUnlockEnabled()) {
			boolean newEnabledValue = parseBoolean("Unable to set rule for disarming the system when the door lock is unlocked from keypad({}:{}:{})) - bad input", enabled, icgLoc.string("STR.RRA.ENABLE"), restState.getSiteId(), doorItem.getId(), doorItem.getName(), icgLoc);

			boolean newArmedStayValue = parseBoolean("Unable to set rule for disarming the system when the door lock is unlocked from keypad({}:{}:{})) - bad input", armedStayEnabled, icgLoc.string("STR.RRA.QUICK_RULES.WHILE_ARMED_STAY.LABEL"), restState.getSiteId(), doorItem.getId(), doorItem.getName(), icgLoc);

			boolean newArmedAwayValue = parseBoolean("Unable to set rule for disarming the system when the door lock is unlocked from keypad({}:{}:{})) - bad input", armedAwayEnabled, icgLoc.string("STR.RRA.QUICK_RULES.WHILE_ARMED_AWAY.LABEL"), restState.getSiteId(), doorItem.getId(), doorItem.getName(), icgLoc);

			// Enabling with both arming modes off is treated as disabling. For example,
			// enabled=true, stay=false and away=false sends a null rule info and removes the rule.
			if (newEnabledValue && !newArmedStayValue && !newArmedAwayValue) {
				newEnabledValue = false;
			}
			// Nothing happens when the request disables a rule for which the item carries no rule
			// state.
			if (newEnabledValue || doorItem.getState().getRuleDisarmOnUnlockFromKeypad() != null) {
				// Calls the builder only when the enabled flag or either arming flag differs from
				// the current rule state, so repeating the current settings causes no rule write.
				if ((doorItem.getState().getRuleDisarmOnUnlockFromKeypad() == null && newEnabledValue)
						|| (doorItem.getState().getRuleDisarmOnUnlockFromKeypad() != null && newEnabledValue != doorItem.getState().getRuleDisarmOnUnlockFromKeypad().isEnabled())
						|| (newArmedStayValue != doorItem.getState().getRuleDisarmOnUnlockFromKeypad().isArmedStayEnabled())
						|| (newArmedAwayValue != doorItem.getState().getRuleDisarmOnUnlockFromKeypad().isArmedAwayEnabled())) {
					DoorLockDisarmRuleBuilder builder = new DoorLockDisarmRuleBuilder();
					// The panel id is the part of the panel device id after the first hyphen, cut
					// at the first dot. For example, panel-12.3 becomes 12.
					String panelID = restState.getClient().getPanel().getDeviceId().split("-")[1];

					if(null != panelID) {
						if(panelID.contains(".")) {
							panelID = panelID.substring(0, panelID.indexOf("."));
						}
					}

					// A null rule info asks the builder to remove the rule stored under oldRuleID,
					// the door's index.
					DoorLockRuleInfo builtRuleInfo= newEnabledValue ? builder.getDisarmOnUnlockRuleInfo(doorItem.getId(), newArmedStayValue, newArmedAwayValue, panelID) : null;
					String oldRuleID = doorItem.getId().split("-")[1];
					int result = builder.changeRuleForDevice(restState, RuleEventType.DOOR_LOCK_DISARM, oldRuleID, builtRuleInfo);

					// 1: rule changed; 3, 4, 6: rule could not be created; 5: old rule restored
					switch (result) {
					case 3:
					case 4:
					case 6:
						throw new HttpCodeException(500, icgLoc.string("STR.RRA.CREATE.RULE.ERROR.MESSAGE"));
					// When the builder had to restore the old rule, the local rule state is
					// cleared and the cache reset before the 500 is thrown.
					case 5:
						doorItem.getState().getRuleDisarmOnUnlockFromKeypad().setEnabled(false);
						doorItem.getState().getRuleDisarmOnUnlockFromKeypad().setArmedStayEnabled(false);
						doorItem.getState().getRuleDisarmOnUnlockFromKeypad().setArmedAwayEnabled(false);
						restState.resetRulesCache(this);
						throw new HttpCodeException(500, icgLoc.string("STR.RRA.RESTORE.OLD.RULE.ERROR.MESSAGE"));
					case 1:
						doorItem.getState().getRuleDisarmOnUnlockFromKeypad().setEnabled(newEnabledValue);
						doorItem.getState().getRuleDisarmOnUnlockFromKeypad().setArmedStayEnabled(newArmedStayValue);
						doorItem.getState().getRuleDisarmOnUnlockFromKeypad().setArmedAwayEnabled(newArmedAwayValue);
						// After disabling, the chosen arming flags are saved as defaults when at
						// least one is true, so getDoorLockDisarmRuleState can pre-fill them
						// later.
						if (!newEnabledValue && (newArmedStayValue || newArmedAwayValue)) {
							DoorLockDisarmRuleDefaultValue value = new DoorLockDisarmRuleDefaultValue(newArmedStayValue, newArmedAwayValue);
							DefaultRuleValuesDealer dealer = new DefaultRuleValuesDealer(restState,
										new ContentManagerPathInfo(RuleEventType.DOOR_LOCK_DISARM, new DeviceId(doorItem.getId()), null));
							dealer.saveDefaultRuleValues(value);
						}
						restState.resetRulesCache(this);
						break;
					// Any other result leaves the local state and the rules cache unchanged and
					// returns without error.
					default:
						break;
					}
				}
			}
		} else {
			throw new HttpCodeException(404, icgLoc.string("STR.ERRORCODES.1.705-NO_SUCH_RESOURCE"));
		}
	}

	/**
	 * Creates, changes or removes the chime's two daily volume changes. The order of checks is:
	 * chime id valid, item exists, schedule feature on, then every param required. The three
	 * booleans go through parseBoolean, and the two times and two levels go through the
	 * validators. Only a real difference from the current schedule reaches the rule builder.
	 */
	@Endpoint(
		adminPermission = "AppKey.rr",
		description = "Change the rule for chime global volume scheduling.",
			gates = {"Everyone"}
	)
	public void changeRule_chimeSchedule(UIState restState,
			@PathVar("partner") String partner,
			@PathVar(value = "doorId", pattern = ID_PATTERN) String chimeId, 
			@HttpParam(value = "enabled", optional = false) String enabledChoice,
			@HttpParam(value = "lowerVolumeEnabled") String lowerVolumeEnabledChoice, 
			@HttpParam(value = "lowerVolumeLevel", pattern = "100|[0-9]?0") String lowerVolumeLevelChoice,
			@HttpParam(value = "lowerVolumeTime") String lowerVolumeTimeChoice,
			@HttpParam(value = "raiseVolumeEnabled") String raiseVolumeEnabledChoice,
			@HttpParam(value = "raiseVolumeLevel", pattern = "100|[0-9]?0") String raiseVolumeLevelChoice,
			@HttpParam(value = "raiseVolumeTime") String raiseVolumeTimeChoice

			) throws Exception { 
		ICGlobal icgLoc = ICGlobalFactory.getInstanceForSessionLocale(restState.getSession());

		ChimeItemList chimeList = new ChimeItemList(restState);
		boolean isAnyChimeAttached = chimeList.verifyIfChimeIsValid(chimeId);

		if (!isAnyChimeAttached) {
			throw new HttpCodeException(400,
					icgLoc.string("STR.ERROR.PARAMETER.INSTANCE.NOT.FOUND", icgLoc.string("STR.PANEL.DOOR_CHIME.SHORT")));
		}
		// Loading the item supplies the current schedule state, which the rest of the method
		// compares with and updates in place.
		DoorItem doorItem  = get(restState, restState.getSession(), partner, chimeId);
		DoorQuickRulesFeature doorQuickRulesFeature = new DoorQuickRulesFeature(restState, isAnyChimeAttached);

		if (!doorQuickRulesFeature.isChimeScheduleEnabled()) {
			throw new HttpCodeException(404, icgLoc.string("STR.ERRORCODES.1.705-NO_SUCH_RESOURCE"));
		}

		// Enabled and disabled state for lower and raise
		boolean newEnabledValue = parseBoolean("Unable to set chime schedule quick rule ({}:{}:{})) - bad input", enabledChoice, icgLoc.string("STR.RRA.ENABLE"), restState.getSiteId(), chimeId, doorItem.getName(), icgLoc);
		// lowerVolumeEnabled and raiseVolumeEnabled are not marked required in the annotation, but
		// parseBoolean rejects them with 400 when empty.
		boolean lowerVolumeEnabledValue = parseBoolean("Unable to set chime schedule quick rule ({}:{}:{})) - bad input", lowerVolumeEnabledChoice, "lowerVolumeEnabled", restState.getSiteId(), chimeId, doorItem.getName(), icgLoc);
		boolean raiseVolumeEnabledValue = parseBoolean("Unable to set chime schedule quick rule ({}:{}:{})) - bad input", raiseVolumeEnabledChoice, "raiseVolumeEnabled", restState.getSiteId(), chimeId, doorItem.getName(), icgLoc);

		// Times of day
		long lowerVolumeTime = validateLongParameters(lowerVolumeTimeChoice, "LowerVolumeTime", restState.getSiteId(), chimeId, icgLoc);
		long raiseVolumeTime = validateLongParameters(raiseVolumeTimeChoice, "RaiseVolumeTime", restState.getSiteId(), chimeId, icgLoc);
		
		// Volume percentages
		int lowerVolumeLevel = validateIntegerParameters(lowerVolumeLevelChoice, "LowerVolumeLevel", restState.getSiteId(), chimeId, icgLoc);
		int raiseVolumeLevel = validateIntegerParameters(raiseVolumeLevelChoice, "RaiseVolumeLevel", restState.getSiteId(), chimeId, icgLoc);
		
		// Enabling with both sides off becomes a disable request, like the keypad disarm rule.
		if (newEnabledValue && !lowerVolumeEnabledValue && !raiseVolumeEnabledValue) {

			newEnabledValue = false;
		}
		// Times are milliseconds after midnight. For example, 79200000 is 22:00, and negative
		// values and 86400000 give 400 out-of-range.
		if ( lowerVolumeTime < 0 || lowerVolumeTime >= MILLIS_IN_DAY) {

			throw new HttpCodeException(400, icgLoc.string("STR.ERROR.PARAMETER.OUT.OF.RANGE", new Object[]{"lowerVolumeTime", 0, MILLIS_IN_DAY}));
		}
		if ( raiseVolumeTime < 0 || raiseVolumeTime >= MILLIS_IN_DAY) {

			throw new HttpCodeException(400, icgLoc.string("STR.ERROR.PARAMETER.OUT.OF.RANGE", new Object[]{"raiseVolumeTime", 0, MILLIS_IN_DAY}));
		}
		// get the effective state of THIS door (chime) for comparison
		ChimeScheduleRuleStateItems chimeScheduleRuleStateItems = doorItem.getState().getRuleChimeSchedule();

		// A disabled rule that stays disabled can't change its side flags. Such a request is
		// logged as a warning and ignored without an error.
		if(!chimeScheduleRuleStateItems.isEnabled() && !newEnabledValue &&
				(lowerVolumeEnabledValue != chimeScheduleRuleStateItems.isLowerVolumeEnabled() 
				|| raiseVolumeEnabledValue != chimeScheduleRuleStateItems.isRaiseVolumeEnabled())) {

			log.warn("Incorrect request params: lowerVolumeEnabled={}, chimeScheduleRuleStateItems.isLowerVolumeEnabled={}, raiseVolumeEnabled={}, chimeScheduleRuleStateItems.isRaiseVolumeEnabled={}", 
					lowerVolumeEnabledChoice, chimeScheduleRuleStateItems.isLowerVolumeEnabled(), raiseVolumeEnabledChoice, chimeScheduleRuleStateItems.isRaiseVolumeEnabled());
			return;
		}
		//Obtain lowerVolumeLevel and lowerVolumeTime from chimeScheduleRuleStateItems in case of lowerVolumeEnabledValue == false
		if(!lowerVolumeEnabledValue){ 
			if(lowerVolumeLevel != chimeScheduleRuleStateItems.getLowerVolumeLevel()) {

				lowerVolumeLevel = chimeScheduleRuleStateItems.getLowerVolumeLevel();

			}
			
			if(lowerVolumeTime != chimeScheduleRuleStateItems.getLowerVolumeTime()) {

				lowerVolumeTime = chimeScheduleRuleStateItems.getLowerVolumeTime();

			}
		}
		//Obtain raiseVolumeLevel and raiseVolumeTime from chimeScheduleRuleStateItems in case of raiseVolumeEnabledValue == false
		if(!raiseVolumeEnabledValue){ 
			if(raiseVolumeLevel != chimeScheduleRuleStateItems.getRaiseVolumeLevel()) {

				raiseVolumeLevel = chimeScheduleRuleStateItems.getRaiseVolumeLevel();

			}
			if(raiseVolumeTime != chimeScheduleRuleStateItems.getRaiseVolumeTime()) {

				raiseVolumeTime = chimeScheduleRuleStateItems.getRaiseVolumeTime();

			}
		}

		// The builder runs only when at least one of the seven values differs from the current
		// schedule state.
		if (        newEnabledValue != chimeScheduleRuleStateItems.isEnabled() 
				|| lowerVolumeEnabledValue != chimeScheduleRuleStateItems.isLowerVolumeEnabled()
				|| lowerVolumeLevel != chimeScheduleRuleStateItems.getLowerVolumeLevel()
				|| lowerVolumeTime  != chimeScheduleRuleStateItems.getLowerVolumeTime()
				|| raiseVolumeEnabledValue != chimeScheduleRuleStateItems.isRaiseVolumeEnabled()
				|| raiseVolumeLevel != chimeScheduleRuleStateItems.getRaiseVolumeLevel()
				|| raiseVolumeTime != chimeScheduleRuleStateItems.getRaiseVolumeTime()) {

			ChimeChangeVolumeScheduleRuleBuilder builder = new ChimeChangeVolumeScheduleRuleBuilder();
			ChimeChangeVolumeScheduleRuleInfo builtRuleInfo = newEnabledValue ?
					builder.getChimeScheduleRuleInfo(chimeId, lowerVolumeEnabledValue,lowerVolumeLevel,lowerVolumeTime,
							raiseVolumeEnabledValue,raiseVolumeLevel,raiseVolumeTime) : null;
			// The rule is keyed by the part of the item id after the first hyphen; a null rule
			// info removes it.
			int result = builder.changeRuleForDevice(restState, RuleEventType.CHIME_CHANGE_VOLUME_SCHEDULE, doorItem.getId().split("-")[1], builtRuleInfo);

			// 1: rule changed; 3, 4, 6: rule could not be created; 5: old rule restored
			switch (result) {
			case 3:
			case 4:
			case 6:
				throw new HttpCodeException(500, icgLoc.string("STR.RRA.CREATE.RULE.ERROR.MESSAGE"));
			case 5:
				restState.resetRulesCache(this);
				throw new HttpCodeException(500, icgLoc.string("STR.RRA.RESTORE.OLD.RULE.ERROR.MESSAGE"));
			case 1:
				// Defaults are saved when the rule ends up disabled, or when it stays enabled
				// while a side that was on is switched off.
				if (newEnabledValue && (!lowerVolumeEnabledValue && chimeScheduleRuleStateItems.isLowerVolumeEnabled() || !raiseVolumeEnabledValue && chimeScheduleRuleStateItems.isRaiseVolumeEnabled()) || !newEnabledValue) {
					if (lowerVolumeEnabledValue || raiseVolumeEnabledValue) { // storing the defaults only if new values are being set
						ChimeChangeVolumeScheduleRuleDefaultValue value = new ChimeChangeVolumeScheduleRuleDefaultValue(
								lowerVolumeEnabledValue,lowerVolumeLevel, lowerVolumeTime,
								raiseVolumeEnabledValue, raiseVolumeLevel, raiseVolumeTime);
						DefaultRuleValuesDealer dealer = new DefaultRuleValuesDealer(restState,
								new ContentManagerPathInfo(RuleEventType.CHIME_CHANGE_VOLUME_SCHEDULE, 
										new DeviceId(chimeId), new DeviceId(chimeId)));

						dealer.saveDefaultRuleValues(value);
					}
				}

				// change local values of the volume enable/disable as well as both Volume level and time of day.
				chimeScheduleRuleStateItems.setEnabled(newEnabledValue);
				// The in-memory state is updated only after the builder reports success, so later
				// comparisons in the same session see the new schedule.
				chimeScheduleRuleStateItems.setLowerVolumeEnabled(lowerVolumeEnabledValue);
				chimeScheduleRuleStateItems.setLowerVolumeLevel(lowerVolumeLevel);
				chimeScheduleRuleStateItems.setLowerVolumeTime(lowerVolumeTime);
				chimeScheduleRuleStateItems.setRaiseVolumeEnabled(raiseVolumeEnabledValue);
				chimeScheduleRuleStateItems.setRaiseVolumeLevel(raiseVolumeLevel);
				chimeScheduleRuleStateItems.setRaiseVolumeTime(raiseVolumeTime);    
				restState.resetRulesCache(this);
				break;
			default:
				break;
			}
		}
	}
	/**
	 * 
	 * @param val - string representation of value to be parsed and validated
	 * @param valName - fixed parameter name for log used only when an error occurs
	 * @param siteId - Used for the log as well when an error occurs.
	 * @param deviceId - Used for the log as well when an error occurs.
	 * @param icgLoc - used to return formatted error message based on the locale
	 * @return - valid integer representation of the provided parameter
	 */
	private int validateIntegerParameters(String val, String valName, String siteId, String deviceId, ICGlobal icgLoc) {
		// Returns the parsed level, for example 50 for "50". An empty value gives 400
		// parameter-required and an unparsable one gives 400 incorrect-data-type, each logged with
		// site and device.
		if (Utilities.isEmpty(val)) {
			log.error("Unable to set chime schedule quick rule ({}:{}) - bad input: " + valName
					+ "Chime level value should be numeric", siteId, deviceId);
			throw new HttpCodeException(400, icgLoc.string("STR.ERROR.PARAMETER.REQUIRED", valName));
		} else {
			try { 

				return Integer.parseInt(val);
			} catch (NumberFormatException e) {
				log.error("Unable to set chime schedule quick rule ({}:{})- bad input: " +  valName + "Chime level value should be numeric", siteId, deviceId);
				throw new HttpCodeException(400, icgLoc.string("STR.ERROR.PARAMETER.INCORRECT.DATA.TYPE",  valName));
			}
		}
	}
	/**
	 * 
	 * @param dayTime - time of day in milliseconds
	 * @param valName - fixed parameter name for log used only when an error occurs
	 * @param siteId - Used for the log as well when an error occurs.
	 * @param deviceId - Used for the log as well when an error occurs.
	 * @param icgLoc - used to return formatted error message based on the locale
	 * @return - validated time of day in milliseconds
	 */
	private long validateLongParameters(String dayTime, String valName, String siteId, String deviceId, ICGlobal icgLoc) {
		// Accepts any long, negatives included; changeRule_chimeSchedule checks the range against
		// MILLIS_IN_DAY afterwards.
		if (Utilities.isEmpty(dayTime)) {      

			log.error("Unable to set chime schedule quick rule ({}:{}) - bad input: " + valName + " is missing", siteId, deviceId);
			throw new HttpCodeException(400, icgLoc.string("STR.ERROR.PARAMETER.REQUIRED", valName));
		} else {

			// Ensure value is numeric
			try {
				return Long.parseLong(dayTime);
			} catch (NumberFormatException e) {
				log.error("Unable to set chime schedule quick rule ({}:{})- bad input: " + valName + "should be numeric", siteId, deviceId);
				throw new HttpCodeException(400, icgLoc.string("STR.ERROR.PARAMETER.INCORRECT.DATA.TYPE", valName));
			}
		}
	}

	/**
	 * Creates, changes or removes the rule that plays a tone on a chime when this garage door
	 * opens. The order of checks is: chime id valid, feature on, tone valid, door exists, enabled
	 * parseable. Any failure stops with 400 or 404 before a rule is touched.
	 */
	@Endpoint(
		adminPermission = "AppKey.rr",
		description = "Change the rule for play a tone on wireless chime when the GDO opens.",
		gates = {"Everyone"}
	)
	public void changeRule_playChimeToneOnGarageDoorOpen(UIState restState,
			@PathVar("partner") String partner,
			@PathVar(value = "doorId", pattern = ID_PATTERN) String doorItemId,
			@HttpParam(value = "enabled", optional = false) String enabled,
			@HttpParam(value = "chimeIds", optional = false) String chimeIds,
			@HttpParam(value = "toneId", optional = false) String toneId) throws Exception {
		ICGlobal icgLoc = ICGlobalFactory.getInstanceForSessionLocale(restState.getSession());
		ChimeItemList chimeList = new ChimeItemList(restState);
		
		boolean isChimeValid = chimeList.verifyIfChimeIsValid(chimeIds);
		if (!isChimeValid) {
			throw new HttpCodeException(400, 
					icgLoc.string("STR.ERROR.PARAMETER.INSTANCE.NOT.FOUND", icgLoc.string("STR.PANEL.DOOR_CHIME.SHORT")));
		}

		DoorQuickRulesFeature doorQuickRulesFeature = new DoorQuickRulesFeature(restState, isChimeValid);
		if (!doorQuickRulesFeature.isPlayChimeToneOnGarageDoorOpenEnabled()) {
			throw new HttpCodeException(404, icgLoc.string("STR.ERRORCODES.1.705-NO_SUCH_RESOURCE"));
		}

		boolean isToneValid = ChimeTone.getInstance(restState).isToneValid(toneId);
		if (!isToneValid) {
			throw new HttpCodeException(400,
					icgLoc.string("STR.ERROR.PARAMETER.INSTANCE.NOT.FOUND", icgLoc.string("STR.RRA.QUICK_RULES.TONE.LABEL")));
		}
		DoorItem doorItem = get(restState, restState.getSession(), partner, doorItemId);
		boolean newEnabledValue = parseBoolean("Unable to set rule for play chime tone on door open ({}:{}:{})) - bad input", enabled, icgLoc.string("STR.RRA.ENABLE"), restState.getSiteId(), doorItemId, doorItem.getName(), icgLoc);
		ChimeRuleStateItems rulePlayChimeToneOnGarageDoorOpen = doorItem.getState().getRulePlayChimeToneOnGarageDoorOpen();
		// Compares the requested enabled flag and toneId with the rule state that
		// addQuickRuleDetails put on the item.
		if (newEnabledValue != rulePlayChimeToneOnGarageDoorOpen.isEnabled() || !rulePlayChimeToneOnGarageDoorOpen.getToneId().equals(toneId)) {
			DoorLockRuleBuilder builder = new DoorLockRuleBuilder();
			SimpleRuleInfo builtRuleInfo = newEnabledValue ?
					builder.getSimpleChimeRuleInfo(RuleEventType.WSH_GDO_OPEN_PLAY_CHIME_TONE, doorItemId, chimeIds, toneId) : null;
			// A null rule info removes the rule for this door.
			int result = builder.changeRuleForDevice(restState, RuleEventType.WSH_GDO_OPEN_PLAY_CHIME_TONE, new DeviceId(doorItemId).getId(), builtRuleInfo);

			// 1: rule changed; 3, 4, 6: rule could not be created; 5: old rule restored
			switch (result) {
			case 3:
			case 4:
			case 6:
				throw new HttpCodeException(500, icgLoc.string("STR.RRA.CREATE.RULE.ERROR.MESSAGE"));
			case 5:
				restState.resetRulesCache(this);
				throw new HttpCodeException(500, icgLoc.string("STR.RRA.RESTORE.OLD.RULE.ERROR.MESSAGE"));
			case 1:
				rulePlayChimeToneOnGarageDoorOpen.setEnabled(newEnabledValue);
				rulePlayChimeToneOnGarageDoorOpen.setChimeIds(chimeIds);
				rulePlayChimeToneOnGarageDoorOpen.setToneId(toneId);
				// On disable, the chime ids and tone are saved as defaults, keyed by door and
				// chime, for use when the rule is enabled again.
				if (!newEnabledValue) {
					PlayChimeToneRuleDefaultValue value = new PlayChimeToneRuleDefaultValue(chimeIds, toneId);
					DefaultRuleValuesDealer dealer = new DefaultRuleValuesDealer(restState,
							new ContentManagerPathInfo(RuleEventType.WSH_GDO_OPEN_PLAY_CHIME_TONE, new DeviceId(doorItemId), new DeviceId(chimeIds)));

					dealer.saveDefaultRuleValues(value);
				}
				restState.resetRulesCache(this);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Delegates to processChimeRuleOnEvent with the door-unlock rule event. Every check and the
	 * rule change happen there.
	 */
	@Endpoint(
		adminPermission = "AppKey.rr",
		description = "Change the rule for play chime tone when the specified door is unlocked.",
		gates = {"Everyone"}
	)
	public void changeRule_playChimeToneOnDoorUnlock(UIState restState,
			@PathVar("partner") String partner,
			@HttpParam(value = "enabled", optional = false) String enabled,
			@HttpParam(value = "chimeIds", optional = false) String chimeIds,
			@HttpParam(value = "toneId", optional = false) String toneId,
			@PathVar(value = "doorId", pattern = ID_PATTERN) String doorItemId) throws Exception {

		processChimeRuleOnEvent(restState, RuleEventType.WSH_DOOR_UNLOCK_PLAY_CHIME_TONE, partner, enabled, doorItemId, chimeIds, toneId, QuickRulesDisablePreferenceOption.PLAY_CHIME_TONE_ON_DOOR_UNLOCK);
	}
	
	/**
	* Used by changeRule_playChimeToneOnDoorUnlock to create, change or remove the play chime tone rule.
	*/
	private void processChimeRuleOnEvent(UIState restState, RuleEventType ruleEvent, String partner,
			 String enabled, String deviceId, String chimeIds, String toneId, QuickRulesDisablePreferenceOption preference) throws Exception {
		// Checks run in this order: chime id valid, feature on, tone valid, door exists, enabled
		// parseable. Each failure gives 400 or 404 before any rule changes.
		ICGlobal icgLoc = ICGlobalFactory.getInstanceForSessionLocale(restState.getSession());
		
		// first validate the input for valid chimeId/chime
		ChimeItemList chimeList = new ChimeItemList(restState);
		boolean isChimeValid = chimeList.verifyIfChimeIsValid(chimeIds);
		if (!isChimeValid) {
			throw new HttpCodeException(400,
					icgLoc.string("STR.ERROR.PARAMETER.INSTANCE.NOT.FOUND", icgLoc.string("STR.PANEL.DOOR_CHIME.SHORT")));
		}
		
		//validate door quick rules feature enabled
		DoorQuickRulesFeature doorQuickRulesFeature = new DoorQuickRulesFeature(restState, isChimeValid);
		if (!doorQuickRulesFeature.isPlayChimeToneOnDoorUnlockEnabled()) {
			throw new HttpCodeException(404, icgLoc.string("STR.ERRORCODES.1.705-NO_SUCH_RESOURCE"));
		}
		
		// ensure the tone is valid
		boolean isToneValid = ChimeTone.getInstance(restState).isToneValid(toneId);
		if (!isToneValid) {
			throw new HttpCodeException(400,
					icgLoc.string("STR.ERROR.PARAMETER.INSTANCE.NOT.FOUND", icgLoc.string("STR.RRA.QUICK_RULES.TONE.LABEL")));
		}
	    
		DoorItem doorItem = get(restState, restState.getSession(), partner, deviceId);

		if (doorItem != null) {
			
			// validate the enabled request parameter
			boolean newEnabledValue = parseBoolean("Unable to set rule for play chime on door unlock ({}:{}:{})) - bad input", enabled, icgLoc.string("STR.RRA.ENABLE"), restState.getSiteId(), doorItem.getId(), doorItem.getName(), icgLoc);
		
			// Unlike the garage door endpoint, the existing rule comes from a rule event built for
			// this door and chime, not from the item's state.
			RuleEvent event = new WSHDoorUnlockPlayChimeToneRule(restState, deviceId, chimeIds);
			
			boolean isToneIdChanged = true;
			// The tone counts as unchanged only when the existing rule's action inputs equal
			// toneId exactly.
			if (event.getRuleInfo().getActionInputs().equals(toneId)) {
				isToneIdChanged = false;
			}

			/*
			 * Make the adjustment to the request based on the actual existing rule, first check
			 * is for the rule
			 * secondary is for the tone/ruleInfo
			 */

			if (newEnabledValue != !event.getRuleInfo().isEmpty() || isToneIdChanged == true) {
				// Reached when the requested enabled flag differs from whether a rule exists
				// (non-empty rule info), or when the tone changed. For example, an existing rule
				// with the same tone and enabled=true leaves everything untouched.
				DoorLockRuleBuilder builder = new DoorLockRuleBuilder();

				SimpleRuleInfo info = newEnabledValue ?	builder.getSimpleChimeRuleInfo(ruleEvent, deviceId, chimeIds, toneId) : null;
				int result = builder.changeRuleForDevice(restState, ruleEvent, doorItem.getId().split("-")[1], info);
	
				// 1: rule changed; 3, 4, 6: rule could not be created; 5: old rule restored
				switch (result) {
					case 3:
					case 4:
					case 6:
						throw new HttpCodeException(500, icgLoc.string("STR.RRA.CREATE.RULE.ERROR.MESSAGE"));
					case 5:
						restState.resetRulesCache(this);
						throw new HttpCodeException(500, icgLoc.string("STR.RRA.RESTORE.OLD.RULE.ERROR.MESSAGE"));
					case 1:
						// When disabling, the chime ids and tone are saved as defaults, keyed by
						// ruleEvent, door and chime.
						if (!newEnabledValue) {
							PlayChimeToneRuleDefaultValue value = new PlayChimeToneRuleDefaultValue(chimeIds, toneId);
							DefaultRuleValuesDealer dealer = new DefaultRuleValuesDealer(restState,
									new ContentManagerPathInfo(ruleEvent, new DeviceId(deviceId), new DeviceId(chimeIds)));
	
							dealer.saveDefaultRuleValues(value);
						}
						restState.resetRulesCache(this);
						break;
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * Replaces the client state with a freshly built door list. When Z-Wave is off, get returns
	 * null and that null is passed on.
	 */
	@Endpoint(
		adminPermission = "AppKey.rr",
		gates = {"Everyone"}
	)
	public void post(UIState restState, HttpSession session, @PathVar("partner") String partner) throws Exception {
		restState.replace(get(restState, session, partner));
	}
	
	/**
	 * Rewrites events only once instances are loaded. Any value other than locked, ignoring case,
	 * becomes 0, so both Unlocked and an unexpected value such as jammed give 0.
	 */
	@Override
	public void processEvents(UIState restState, SiteEvents events) throws Exception {
		if (restState.instances != null) {
			for (SiteEvent event : events.getEvent()) {
				// locked/unlocked -> 1/0
				if ("door-lock".equals(event.getFuncType()) && "lock".equals(event.getVarName())) {
					event.setValue(event.getValue().equalsIgnoreCase("locked") ? "1" : "0");
				}
			}
		}
	}

	/**
	 * Sends open or close to a barrier Instance: value 1 closes and 0 opens. It waits for
	 * instances as initInstancesOrThrow does. Then, holding the restState lock, it finds the
	 * instance by index and the barrier tag, posts the function action, verifies the response and
	 * registers the expected barrierOperator/status event.
	 */
	@Endpoint(
		adminPermission = "AppKey.rr",
		description = "Open/Close a garage door.",
		gates = {"Everyone"}
	)
	public void garageDoor(UIState restState,
			@PathVar("partner") String partner,
			@HttpParam(optional = true, value = "operationId") String operationId,
			@PathVar(value = "doorId", pattern = ID_PATTERN) String doorItemId,
			@HttpParam(value = "value", pattern = "(1|0)") String value) throws Exception {
		OldClient stateClient = clientResource.get(restState, restState.getSession(), partner, restState.getSiteId());
		// Index after the first hyphen, for example 7 for door-7. It is used to find the Instance
		// and to build the expected event.
		String doorDevItemId = doorItemId.split("-")[1];

		// Same wait-then-504 steps as initInstancesOrThrow, written out in place.
		if (restState.instances == null && restState.instancesFuture != null) {
			// just in case it's still coming in
			try {
				restState.instancesFuture.get(30000, TimeUnit.MILLISECONDS);
			} catch (Exception e) {
			}
			// truly not there, throw an exception
			if ((null == restState.instances) && (null != restState.instancesFuture)) {
				String doorItemName = "";

				for (ItemList.Item door : UIState.getItemListByType(stateClient, DeviceType.DOOR.getListType()).getItem()) {
					String doorDevItemIdLoc = buildDoorItemId(restState.getSession(), door.getIndex());
					if (doorDevItemIdLoc.equals(doorItemId)) {
						doorItemName = door.getName();
					}
				}
				String errMessage = Utilities.buildZWCommandErrorMessage(restState.getSession(), doorItemName, null);
				throw new HttpCodeException(504, errMessage);
			}
		}

		// Synchronizing on restState serializes instance lookup, posting and expectEvent with
		// other code that locks the same UIState.
		synchronized (restState) {
			Instance garageDoorDevice = Utilities.getInstanceByIndex(restState.getInstances(), doorDevItemId, BARRIER_ID);
			if (garageDoorDevice != null) {
				Function setGarage = Utilities.getFunction(garageDoorDevice, "1".equals(value) ? "barrierOperator/close" : "barrierOperator/open");

				RestClient.Response response = restState.serverRestClient.POST(setGarage.getAction());
				Utilities.verifyZWCommandResponse(restState.getSession(), response, garageDoorDevice.getName(), "1.223-DOOR_SET");
				long defaultTimeout = DEFAULT_BARRIER_DATA_UPDATE_WAIT_TIME;
				long dataUpdateWaitTime = restState.getDataUpdateWaitTime();
				// The command timeout comes from the system config, defaulting to
				// DEFAULT_BARRIER_DATA_UPDATE_WAIT_TIME.
				long commandTimeout = restState.abstractUIRestService.getSystemConfigInstance().get("com.elnotra.rra.commandTimeout.barrierOperator", Long.valueOf(defaultTimeout)).longValue();
				// The expected-event window is the command timeout minus the data update wait, and
				// never negative. For example, 45 and 15 give 30, sent as 30000 ms; a wait of 60
				// gives 0.
				long difference = (commandTimeout > dataUpdateWaitTime ? commandTimeout-dataUpdateWaitTime : 0);
				// The expected value is Closed for value 1 and Open for value 0, matching the
				// status text the barrier reports when done.
				restState.expectEvent(operationId, AbstractUIRestService.buildSiteEvent(doorDevItemId, garageDoorDevice.getName(), "barrierOperator/status", "1".equals(value) ? "Closed" : "Open"), null, TimeUnit.SECONDS.toMillis(difference) );
				// Status 202 reports the command as accepted, and throwing it ends the method, so
				// the not-found code below runs only when no Instance was found.
				throw new HttpCodeException(202, "1.0-OKAY");
			}
			// No barrier Instance at that index: 404 with a not-found message naming the door when
			// the client list has it.
			log.error("Error on Door.garageDoor, not found: " + doorItemId + ":" + value);
			String doorItemName = "";
			for (ItemList.Item door : UIState.getItemListByType(stateClient, DeviceType.DOOR.getListType()).getItem()) {
				String doorDevItemIdLoc = buildDoorItemId(restState.getSession(), door.getIndex());
				if (doorDevItemIdLoc.equals(doorItemId)) {
					doorItemName = door.getName();
				}
			}
			String errMessage = Utilities.buildZWCommandErrorMessage(restState.getSession(), doorItemName, "1.223-DOOR_NOT_FOUND");

			throw new HttpCodeException(404, errMessage);
		}
	}

	/**
	 * Posts a single name/value pair to the action URL. verifyZWCommandResponse then checks the
	 * response, using errorCode and the device name for its message.
	 */
	private void executeCommand(UIState restState, String deviceName, String actionHref, String varName, String value, String errorCode) throws Exception {
		RestClient.Response response = restState.serverRestClient.POST(actionHref, new String[][] { {varName, value} });

		Utilities.verifyZWCommandResponse(restState.getSession(), response, deviceName, errorCode);
	}

	/**
	 * Sets a chime's volume. The pattern restricts volume to multiples of ten from 0 to 100, and
	 * initInstancesOrThrow makes sure instances are loaded or fails with 504. The chime Instance
	 * is found by the id's index and the chime tag.
	 */
	@Endpoint(
		adminPermission = "AppKey.rr",
		description = "Play chime tone with selected toneId and volume.",
		gates = {"Everyone"}
	)
	public void setChimeVolume(UIState restState,
			@PathVar("partner") String partner,
			@HttpParam(optional = true, value = "operationId") String operationId,
			@PathVar(value = "doorId", pattern = ID_PATTERN) String doorItemId,
			@HttpParam(value = "volume", pattern = "100|[0-9]?0") String volume) throws Exception {
		OldClient stateClient = clientResource.get(restState, restState.getSession(), partner, restState.getSiteId());

		initInstancesOrThrow(restState, stateClient, partner, doorItemId);
		DeviceId chimeDeviceId = new DeviceId(doorItemId);
		synchronized (restState) {
			Instance chimeDevice = Utilities.getInstanceByIndex(restState.getInstances(), chimeDeviceId.getId(), CHIME_TAG_LOWERCASE);
			if (chimeDevice != null) {
				// executed records whether either path posted. The do-while(false) below runs
				// once, and its break skips the point fallback after the function path succeeds.
				boolean executed = false;

				// prefer the config function input, fall back to the sound/volume point
				do {
					Function setVolume = Utilities.getFunction(chimeDevice, "instance/config");

					if (setVolume != null) {
						Input volumeLevel = Utilities.getInput(setVolume, "sound/volume");

						if (volumeLevel != null) {
							// The input value is set first, so the posted value and the expected
							// event both carry the requested volume.
							volumeLevel.setValue(volume);
							executeCommand(restState, chimeDevice.getName(), setVolume.getAction(), volumeLevel.getName(), volumeLevel.getValue(), "1.231-FUNCTION_NOT_FOUND");
							restState.expectEvent(operationId, AbstractUIRestService.buildSiteEvent(chimeDeviceId.getId(), chimeDevice.getName(), volumeLevel.getMediaType(), volumeLevel.getValue()), null);
							executed = true;
							break;
						}
					}

					Point volumeLevel = Utilities.getPoint(chimeDevice, "sound/volume");

					if (volumeLevel != null) {
						// The point fallback posts the volume under the name volume and expects a
						// sound/volume event.
						executeCommand(restState, chimeDevice.getName(), volumeLevel.getHref(), "volume", volume, "1.219-POINT_NOT_FOUND");
						restState.expectEvent(operationId, AbstractUIRestService.buildSiteEvent(chimeDeviceId.getId(), chimeDevice.getName(), "sound/volume", volume), null);
						executed = true;
					}
				} while (false);
				// Success is reported as 202. When neither the config input nor the point exists,
				// the result is 500 operation-failed.
				if (executed) {
					throw new HttpCodeException(202, "1.0-OKAY");
				}

				log.error("Error on Door.testChimeVolume, Chime instance doesn't have a valid sound/volume point or function for chime {}", doorItemId);
				throw new HttpCodeException(500, ICGlobalFactory.getInstanceForSessionLocale(restState.getSession()).string("STR.ERRORCODES.1.34-OPERATION_FAILED"));
			}
			// No chime Instance at that index: 404 CHIME_NOT_FOUND naming the door when the client
			// list has it.
			log.error("Error on Door.setChimeVolume, not found chimeId: {}", doorItemId);
			String doorItemName = "";

			for (ItemList.Item door : UIState.getItemListByType(stateClient, DeviceType.DOOR.getListType()).getItem()) {
				String doorDevItemId = buildDoorItemId(restState.getSession(), door.getIndex());
				if (doorDevItemId.equals(doorItemId)) {
					doorItemName = door.getName();
				}
			}
			String errMessage = Utilities.buildZWCommandErrorMessage(restState.getSession(), doorItemName, "1.236-CHIME_NOT_FOUND");

			throw new HttpCodeException(404, errMessage);
		}
	}

	/**
	 * Plays a tone on a chime, using the same lookup and the same function-then-point order as
	 * setChimeVolume. On success it returns normally instead of throwing 202.
	 */
	@Endpoint(
		adminPermission = "AppKey.rr",
		description = "Play chime tone with selected toneId and volume.",
		gates = {"Everyone"}
	)
	public void testChimeVolume(UIState restState,
			@PathVar("partner") String partner,
			@HttpParam(optional = true, value = "operationId") String operationId,
			@PathVar(value = "doorId", pattern = ID_PATTERN) String doorItemId,
			@HttpParam(optional = true, value = "volume", pattern = "100|[0-9]?0") String volume,
			@HttpParam(optional = true, value = "toneId", pattern = "\\d+") String toneId) throws Exception {
		OldClient stateClient = clientResource.get(restState, restState.getSession(), partner, restState.getSiteId());

		initInstancesOrThrow(restState, stateClient, partner, doorItemId);
		DeviceId chimeDeviceId = new DeviceId(doorItemId);
		synchronized (restState) {
			// A missing or empty toneId falls back to DEFAULT_TONE_ID; the pattern \d+ allows only
			// digits otherwise.
			toneId = Utilities.isEmpty(toneId) ? DEFAULT_TONE_ID : toneId;
			Instance chimeDevice = Utilities.getInstanceByIndex(restState.getInstances(), chimeDeviceId.getId(), CHIME_TAG_LOWERCASE);
			if (chimeDevice != null) {
				boolean executed = false;

				// prefer the config function input, fall back to the sound/play point
				do {
					Function playTone = Utilities.getFunction(chimeDevice, "instance/config");

					if (playTone != null) {
						Input playToneId = Utilities.getInput(playTone, "sound/play");

						if (playToneId != null) {
							playToneId.setValue(toneId);
							executeCommand(restState, chimeDevice.getName(), playTone.getAction(), playToneId.getName(), playToneId.getValue(), "1.231-FUNCTION_NOT_FOUND");
							restState.expectEvent(operationId, AbstractUIRestService.buildSiteEvent(chimeDeviceId.getId(), chimeDevice.getName(), playToneId.getMediaType(), playToneId.getValue()), null);
							executed = true;
							break;
						}
					}

					// The point fallback posts the tone under the name toneId and expects a
					// sound/play event.
					Point playToneId = Utilities.getPoint(chimeDevice, "sound/play");

					if (playToneId != null) {
						executeCommand(restState, chimeDevice.getName(), playToneId.getHref(), "toneId", toneId, "1.219-POINT_NOT_FOUND");
						restState.expectEvent(operationId, AbstractUIRestService.buildSiteEvent(chimeDeviceId.getId(), chimeDevice.getName(), "sound/play", toneId), null);
						executed = true;
					}
				} while (false);
				// Neither a config input nor a sound/play point means the tone can't be played, so
				// the result is 500.
				if (!executed) {
					log.error("Error on Door.testChimeVolume, Chime instance doesn't have a valid sound/play point or function for chime {}", doorItemId);
					throw new HttpCodeException(500, ICGlobalFactory.getInstanceForSessionLocale(restState.getSession()).string("STR.ERRORCODES.1.34-OPERATION_FAILED"));
				}
				return;
			}
			log.error("Error on Door.testChimeVolume, not found chimeId: {}", doorItemId);
			String doorItemName = "";
			for (ItemList.Item door : UIState.getItemListByType(stateClient, DeviceType.DOOR.getListType()).getItem()) {
				String doorDevItemId = buildDoorItemId(restState.getSession(), door.getIndex());
				if (doorDevItemId.equals(doorItemId)) {
					doorItemName = door.getName();
				}
			}
			String errMessage = Utilities.buildZWCommandErrorMessage(restState.getSession(), doorItemName, "1.236-CHIME_NOT_FOUND");

			throw new HttpCodeException(404, errMessage);
		}
	}

	/**
	 * Locks a lock Instance with value 1 or unlocks it with value 0. The Instance is found by
	 * index and the doorlock tag. The instance/config function's lock/boolean input is preferred,
	 * and the lock/boolean point is the fallback. Success is reported by throwing 202 OK.
	 */
	@Endpoint(
		adminPermission = "AppKey.rr",
		description = "Lock/Unlock a door lock.",
		gates = {"Everyone"}
	)
	public void setLock(UIState restState,
			@PathVar("partner") String partner,
			@HttpParam(optional = true, value = "operationId") String operationId,
			@PathVar(value = "doorId", pattern = ID_PATTERN) String doorItemId,
			@HttpParam(value = "value", pattern = "(1|0)") String value) throws Exception {
		OldClient stateClient = clientResource.get(restState, restState.getSession(), partner, restState.getSiteId());
		// Index after the first hyphen, for example 7 for door-7, used for the Instance lookup and
		// the expected event.
		String doorDevItemId = doorItemId.split("-")[1];

		if (restState.instances == null && restState.instancesFuture != null) {
			// just in case it's still coming in
			try {
				restState.instancesFuture.get(30000, TimeUnit.MILLISECONDS);
			} catch (Exception e) {
			}
			// truly not there, throw an exception
			if ((null == restState.instances) && (null != restState.instancesFuture)) {
				String doorItemName = "";

				for (ItemList.Item door : UIState.getItemListByType(stateClient, DeviceType.DOOR.getListType()).getItem()) {
					String doorDevItemIdLoc = buildDoorItemId(restState.getSession(), door.getIndex());
					if (doorDevItemIdLoc.equals(doorItemId)) {
						doorItemName = door.getName();
					}
				}
				String errMessage = Utilities.buildZWCommandErrorMessage(restState.getSession(), doorItemName, null);

				throw new HttpCodeException(504, errMessage);
			}
		}

		synchronized (restState) {
			Instance lockDevice = Utilities.getInstanceByIndex(restState.getInstances(), doorDevItemId, DOORLOCK_TAG_LOWERCASE);
			if (lockDevice != null) {
				Function doorLock = Utilities.getFunction(lockDevice, "instance/config");
				SiteEvent siteEvent;

				// With a config function, the input's own name and media type go into the post and
				// the expected event; the point fallback uses the fixed name value and
				// lock/boolean.
				if (doorLock != null) {
					Input lockValue = Utilities.getInput(doorLock, "lock/boolean");

					lockValue.setValue(value);
					executeCommand(restState, lockDevice.getName(), doorLock.getAction(), lockValue.getName(), lockValue.getValue(), "1.223-DOOR_SET");
					siteEvent = AbstractUIRestService.buildSiteEvent(doorDevItemId, lockDevice.getName(), lockValue.getMediaType(), lockValue.getValue());
				} else {
					Point lockPoint = Utilities.getPoint(lockDevice, "lock/boolean");

					executeCommand(restState, lockDevice.getName(), lockPoint.getHref(), "value", value, "1.223-DOOR_SET");
					siteEvent = AbstractUIRestService.buildSiteEvent(doorDevItemId, lockDevice.getName(), "lock/boolean", value);
				}
				// The expected event is registered after the post, with no timeout argument,
				// unlike garageDoor's computed window.
				restState.expectEvent(operationId, siteEvent, null);
				throw new HttpCodeException(202, "OK");
			}
			// No lock Instance at that index: 404 DOOR_NOT_FOUND naming the door when the client
			// list has it.
			log.error("Error on Door.setLock, not found: " + doorItemId + ":" + value);
			String doorItemName = "";
			for (ItemList.Item door : UIState.getItemListByType(stateClient, DeviceType.DOOR.getListType()).getItem()) {
				String doorDevItemIdLoc = buildDoorItemId(restState.getSession(), door.getIndex());
				if (doorDevItemIdLoc.equals(doorItemId)) {
					doorItemName = door.getName();
				}
			}
			String errMessage = Utilities.buildZWCommandErrorMessage(restState.getSession(), doorItemName, "1.223-DOOR_NOT_FOUND");

			throw new HttpCodeException(404, errMessage);
		}
	}
}
