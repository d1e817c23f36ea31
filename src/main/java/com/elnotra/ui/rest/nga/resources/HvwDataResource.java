/*
 * Builds the home-view device list that the client endpoint returns, as one HvwData whose item
 * list every add method appends to in turn. The get method checks that home view is enabled and
 * resolves the session locale and the mobile flag. It then adds items in a fixed order: sensors,
 * cameras, thermostats, door locks or doors depending on the client version, lighting, energy
 * meters and cards. Most add methods take the device index from the second dash-separated part of
 * the item id, look up the matching Instance to get a last-activity timestamp, and build the text
 * through buildStatusTextForHomeview and buildCombinedStatusText. Lighting and energy share a set
 * of device indexes, so lighting must run first for energy meters already listed as lights to be
 * skipped.
 */
package com.elnotra.ui.rest.nga.resources;

import com.elnotra.i18n.ICGlobal;
import com.elnotra.i18n.ICGlobalFactory;
import com.elnotra.rest.framework.HttpCodeException;
import com.elnotra.rest.framework.RequestPath;
import com.elnotra.rest.framework.RestfulRequest;
import com.elnotra.rest.framework.RestfulResponse;
import com.elnotra.rest.framework.service.Endpoint;
import com.elnotra.rest.framework.service.PathVar;
import com.elnotra.rest.framework.service.Resource;
import com.elnotra.ui.rest.nga.data.Card;
import com.elnotra.ui.rest.nga.data.CardItem;
import com.elnotra.ui.rest.nga.data.Door;
import com.elnotra.ui.rest.nga.data.DoorItem;
import com.elnotra.ui.rest.nga.data.DoorLock;
import com.elnotra.ui.rest.nga.data.DoorLockItem;
import com.elnotra.ui.rest.nga.data.EnergyMeter;
import com.elnotra.ui.rest.nga.data.EnergyMeterItem;
import com.elnotra.ui.rest.nga.data.GarageDoor;
import com.elnotra.ui.rest.nga.data.GarageDoorItem;
import com.elnotra.ui.rest.nga.data.HvwData;
import com.elnotra.ui.rest.nga.data.HvwDataItem;
import com.elnotra.ui.rest.nga.data.HvwDataItemState;
import com.elnotra.ui.rest.nga.data.Lighting;
import com.elnotra.ui.rest.nga.data.LightingItem;
import com.elnotra.ui.rest.nga.data.Sensor;
import com.elnotra.ui.rest.nga.data.SensorItem;
import com.elnotra.ui.rest.nga.data.Thermostat;
import com.elnotra.ui.rest.nga.data.ThermostatItem;
import com.elnotra.ui.rest.nga.data.v501.Instance;
import com.elnotra.ui.rest.nga.lifestyle.camera.Camera;
import com.elnotra.ui.rest.nga.resources.UIResource.UIState;
import com.elnotra.ui.rest.nga.sensor.SensorDecorator;
import com.elnotra.ui.rest.nga.util.TimestampUtil;
import com.elnotra.ui.rest.nga.util.Utilities;
import com.elnotra.ui.rest.nga.util.Version;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bound under the partner path variable; get and post both take that value as partnerId.
 */
@Resource("[partner]/ui/client/hvwData")
public class HvwDataResource implements UIResource.ClientResource.HvwDataResource {
	static final Logger log = LoggerFactory.getLogger(HvwDataResource.class);
	
	/**
	 * Maps desktop status icon names to mobile gif file names. It is filled once in the static
	 * block and only read after that; getMobileIcon falls back to the "default" entry for any name
	 * not in the map.
	 */
	private static Map<String, String> iconMap;
	/**
	 * Tag values passed to Utilities.getInstanceByIndex so that an index lookup returns the
	 * instance of the matching device kind.
	 */
	private static final String MOTION_TAG_LOWERCASE = "motion";
	private static final String DIMMER_TAG_LOWERCASE = "dimmer";
	private static final String SWITCH_TAG_LOWERCASE = "appliance";
	private static final String THERMOSTAT_TAG_LOWERCASE = "thermostat";
	private static final String DOORLOCK_TAG_LOWERCASE = "doorlock";
	private static final String GARAGE_DOOR_TAG_LOWERCASE = "barrier";
	private static final String CHIME_TAG_LOWERCASE = "chime";
	 private static final String ENERGY_METER_TAG_LOWERCASE = "energymeter";
	static {
        // The "default" key is what getMobileIcon uses for icons that have no entry of their own.
        iconMap = new HashMap<String, String>();
        iconMap.put("default", "ok.gif");
        iconMap.put("devStatUnknown", "unknown.gif");
        iconMap.put("devStatOffline", "offline.gif");
        iconMap.put("devStatInstalling", "installing.gif");
        iconMap.put("devStatAlarm", "alarm.gif");
        iconMap.put("devStatTamper", "tamper.gif");
        iconMap.put("devStatLowBatt", "lowbatt.gif");
        iconMap.put("devStatOpen", "open.gif");
        iconMap.put("devStatMotion", "motion.gif");
        iconMap.put("devStatUnlocked", "unlocked.gif");
        iconMap.put("devStatGarageOpen", "garageopen.gif");
        iconMap.put("devStatLightOn", "lighton.gif");
        iconMap.put("devStatThermoOn", "thermoon.gif");
        iconMap.put("devStatEnergyOn", "energyon.gif");
        iconMap.put("devStatEnergyWHMOn", "energywhmon.gif");
        iconMap.put("devStatOKcamera", "okcamera.gif");
        iconMap.put("devStatOKlock", "oklock.gif");
        iconMap.put("devStatOKgarage", "okgarage.gif");
        iconMap.put("devStatOKlight", "oklight.gif");
        iconMap.put("devStatOKthermo", "okthermo.gif");
        iconMap.put("devStatOKenergy", "okenergy.gif");
        iconMap.put("devStatOKenergyWHM", "okenergywhm.gif");        
    }
	
	/**
	 * Runs only when the client has a camera group, but it iterates state.cameraMap rather than
	 * that group's items. Online cameras show only a low-battery note or just the name; offline
	 * cameras show the camera's own status text.
	 */
	private void addCamerasData(List<HvwDataItem> listOfHvwData, UIState state, ICGlobal global, boolean mobile) {
		if(state.getClient().getCamera() != null){
			Collection<Camera> allCameras = state.cameraMap.values();
			for (Camera cam : allCameras) {
				HvwDataItem item = new HvwDataItem();
				// The index is the part after the first dash, so an id like x-4 gives 4; an id
				// without a dash throws ArrayIndexOutOfBoundsException.
				String camIndex = cam.getId().split("-")[1];
				Instance instance = Utilities.getInstanceByIndex(state.getInstances(), camIndex, MOTION_TAG_LOWERCASE);
				item.setId(cam.getId());
				item.setDevIndex(cam.getDevIndex());
				item.setName(Utilities.convertHTMLentitiesToUnicode(cam.getName()));
				item.setTags(cam.getTags());

				HvwDataItemState itemState = new HvwDataItemState();
				itemState.setIcon(buildIcon(cam.getIcon(), mobile));
				// Cameras use a camera-specific timestamp lookup on the instance found under the
				// motion tag.
				itemState.setActivityTs(TimestampUtil.getLastTimestampForCameraSensor(instance));
				String statusTxt = null;
				if(cam.isOnline()){
					String troubleTxt = null;
					// Internal battery trouble is the only trouble reported for an online camera.
					// When it is absent, troubleTxt stays null and the text is the name plus any
					// last-activity line.
					if(cam.isInternalBatteryTrouble()){
						troubleTxt = global.string("STR.DEVICE.HEALTH.LOW_BATTERY.SHORT");
					}
					statusTxt = buildCombinedStatusText(cam.getName(), troubleTxt, itemState.getActivityTs(), state.getSession(), global);
				}else{
					statusTxt = buildCombinedStatusText(cam.getName(), cam.getStatusText(), itemState.getActivityTs(), state.getSession(), global);
				}
				itemState.setStatusTxt(Utilities.convertHTMLentitiesToUnicode(statusTxt));
				item.setState(itemState);
				listOfHvwData.add(item);
			}
		}
	}
	
	/**
	 * Cards skip the name, timestamp and HTML conversion that other groups get. The icon is used
	 * as given, even on mobile, and the card name goes straight into the status text.
	 */
	private void addCardData(List<HvwDataItem> listOfHvwData, UIState state, ICGlobal global, boolean mobile) {
		Card card = state.getClient().getCard();
		if (card != null) {
			for (CardItem cardItem : card.getItems()) {
				HvwDataItem item = new HvwDataItem();				
				item.setId(cardItem.getId());
				// The device index is synthesized from the id, so id 7 gives card7.
				item.setDevIndex("card" + cardItem.getId());				
				item.setTags(cardItem.getTags());
				HvwDataItemState itemState = new HvwDataItemState();
				itemState.setIcon(cardItem.getState().getIcon());
				itemState.setStatusTxt(cardItem.getName());
				item.setState(itemState);
				listOfHvwData.add(item);
			}
		}
	}

	/**
	 * Used only for version 2.1 sessions. Each lock gets its activity time from the instance that
	 * has the lock's index and the doorlock tag.
	 */
	private void addDoorLockData(List<HvwDataItem> listOfHvwData, UIState state, ICGlobal global, boolean mobile) {
		DoorLock doorLock = state.getClient().getDoorLock();
		if (doorLock != null) {
			for (DoorLockItem lockItem : doorLock.getItems()) {
				HvwDataItem item = new HvwDataItem();
				String doorLockIndex = lockItem.getId().split("-")[1];
				item.setId(lockItem.getId());
				item.setDevIndex(lockItem.getDevIndex());
				item.setName(Utilities.convertHTMLentitiesToUnicode(lockItem.getName()));
				item.setTags(lockItem.getTags());
				HvwDataItemState itemState = new HvwDataItemState();
				itemState.setIcon(buildIcon(lockItem.getState().getIcon(), mobile));
				Instance instance = Utilities.getInstanceByIndex(state.getInstances(), doorLockIndex, DOORLOCK_TAG_LOWERCASE);
				itemState.setActivityTs(TimestampUtil.getLastTimestamp(instance));
				String statusTxt = buildStatusTextForHomeview(lockItem.getState().getStatusTxt(), lockItem.getState().getTroubleTxt(), global, mobile);
				itemState.setStatusTxt(Utilities.convertHTMLentitiesToUnicode(buildCombinedStatusText(lockItem.getName(), statusTxt, 
								itemState.getActivityTs(), state.getSession(), global)));
				item.setState(itemState);
				listOfHvwData.add(item);
			}
		}
	}

	/**
	 * Used for sessions at version 3.0 or above. It adds all door items first, then every garage
	 * door item, to the same list.
	 */
	private void addDoorsData(List<HvwDataItem> listOfHvwData, UIState state, ICGlobal global, boolean mobile) {

		Door door = state.getClient().getDoor();
		if (door != null) {
			for (DoorItem doorlockItem : door.getItems()) {
				HvwDataItem item = new HvwDataItem();
				String doorLockIndex = doorlockItem.getId().split("-")[1];
				// Tries the doorlock, barrier and chime tags in that order and keeps the first
				// instance found. If none matches, null is passed to getLastTimestamp.
				Optional<Instance> instance = Stream.of(DOORLOCK_TAG_LOWERCASE, GARAGE_DOOR_TAG_LOWERCASE, CHIME_TAG_LOWERCASE)
													.map(tag -> Utilities.getInstanceByIndex(state.getInstances(), doorLockIndex, tag))
													.filter(Objects::nonNull)
													.findFirst();
				item.setId(doorlockItem.getId());
				item.setDevIndex(doorlockItem.getDevIndex());
				item.setName(Utilities.convertHTMLentitiesToUnicode(doorlockItem.getName()));
				item.setTags(doorlockItem.getTags());
				HvwDataItemState itemState = new HvwDataItemState();
				itemState.setIcon(buildIcon(doorlockItem.getState().getIcon(), mobile));
				itemState.setActivityTs(TimestampUtil.getLastTimestamp(instance.orElse(null)));
				String statusTxt = buildStatusTextForHomeview(doorlockItem.getState().getStatusTxt(), doorlockItem.getState().getTroubleTxt(), global, mobile);
				itemState.setStatusTxt(Utilities.convertHTMLentitiesToUnicode(buildCombinedStatusText(doorlockItem.getName(), statusTxt, 
								itemState.getActivityTs(), state.getSession(), global)));
				item.setState(itemState);
				listOfHvwData.add(item);
			}
		}

		// Garage doors come from their own group and are looked up only under the barrier tag.
		GarageDoor garageDoor = state.getClient().getGarageDoor();
		if (garageDoor != null) {
			for (GarageDoorItem garageDoorItem : garageDoor.getItems()) {
				HvwDataItem item = new HvwDataItem();
				String garageDoorIndex = garageDoorItem.getId().split("-")[1];
				item.setId(garageDoorItem.getId());
				item.setDevIndex(garageDoorItem.getDevIndex());
				item.setName(Utilities.convertHTMLentitiesToUnicode(garageDoorItem.getName()));
				item.setTags(garageDoorItem.getTags());
				HvwDataItemState itemState = new HvwDataItemState();
				itemState.setIcon(buildIcon(garageDoorItem.getState().getIcon(), mobile));
				Instance instance = Utilities.getInstanceByIndex(state.getInstances(), garageDoorIndex, GARAGE_DOOR_TAG_LOWERCASE);
				itemState.setActivityTs(TimestampUtil.getLastTimestamp(instance));
				String statusTxt = buildStatusTextForHomeview(garageDoorItem.getState().getStatusTxt(), garageDoorItem.getState().getTroubleTxt(), global, mobile);
				itemState.setStatusTxt(Utilities.convertHTMLentitiesToUnicode(buildCombinedStatusText(garageDoorItem.getName(), statusTxt, 
										itemState.getActivityTs(), state.getSession(), global)));
				item.setState(itemState);
				listOfHvwData.add(item);
			}
		}
	}

	/**
	 * Emits one item per energy meter whose device index was not already recorded by
	 * addLightingData.
	 */
	private void addEnergyData(List<HvwDataItem> listOfHvwData, UIState state, ICGlobal global, boolean mobile, Set<String> listOfTakenDevices) {
		EnergyMeter energy = state.getClient().getEnergyMeter();
		if (energy != null) {
			for (EnergyMeterItem energyItem : energy.getItems()) {
				String id = energyItem.getDevIndex();
				// Skips a device already added as a light, so a device present in both groups
				// shows up once, as a light.
				if (!listOfTakenDevices.contains(id)) {
					HvwDataItem item = new HvwDataItem();
					item.setId(energyItem.getId());
					item.setDevIndex(id);
					item.setName(Utilities.convertHTMLentitiesToUnicode(energyItem.getName()));
					item.setTags(energyItem.getTags());
					HvwDataItemState itemState = new HvwDataItemState();
					itemState.setIcon(buildIcon(energyItem.getState().getIcon(), mobile));
					// A zero timestamp makes buildCombinedStatusText leave out the last-activity
					// line for every energy meter.
					itemState.setActivityTs(0L);
					String statusTxt = buildStatusTextForHomeview(energyItem.getState().getStatusTxt(), energyItem.getState().getTroubleTxt(), global, mobile);
					itemState.setStatusTxt(Utilities.convertHTMLentitiesToUnicode(buildCombinedStatusText(energyItem.getName(), statusTxt,
										itemState.getActivityTs(), state.getSession(), global)));
					item.setState(itemState);
					listOfHvwData.add(item);
				}
			}
		}
	}

	/**
	 * Adds every lighting item and records its device index in listOfTakenDevices, which
	 * addEnergyData later reads to avoid duplicates.
	 */
	private void addLightingData(List<HvwDataItem> listOfHvwData, UIState state, ICGlobal global, boolean mobile, Set<String> listOfTakenDevices) {
		Lighting lighting = state.getClient().getLighting();
		if (lighting != null) {
			for (LightingItem lightItem : lighting.getItems()) {
				String id = lightItem.getDevIndex();
				String index = lightItem.getId().split("-")[1];
				HvwDataItem item = new HvwDataItem();
				item.setId(lightItem.getId());
				item.setDevIndex(id);
				item.setName(Utilities.convertHTMLentitiesToUnicode(lightItem.getName()));
				item.setTags(lightItem.getTags());
				HvwDataItemState itemState = new HvwDataItemState();
				itemState.setIcon(buildIcon(lightItem.getState().getIcon(), mobile));
				// Matches an instance carrying either the appliance or the dimmer tag for this
				// index.
				Instance instance = Utilities.getInstanceByIndex(state.getInstances(), index, Utilities.TagsFilter.CONTAINS_ANY, SWITCH_TAG_LOWERCASE, DIMMER_TAG_LOWERCASE);
				itemState.setActivityTs(TimestampUtil.getLastTimestamp(instance));
				String statusTxt = buildStatusTextForHomeview(lightItem.getState().getStatusTxt(), lightItem.getState().getTroubleTxt(), global, mobile);
				itemState.setStatusTxt(Utilities.convertHTMLentitiesToUnicode(buildCombinedStatusText(lightItem.getName(), statusTxt, 
											itemState.getActivityTs(), state.getSession(), global)));
				item.setState(itemState);
				listOfHvwData.add(item);
				// The index is recorded after the item is added; a duplicate index in lighting is
				// still listed twice, because the set is only read by addEnergyData.
				listOfTakenDevices.add(id);
			}
		}
	}

	/**
	 * Skips sensors whose index is in the off-normal list and sensors tagged remote. Each
	 * remaining sensor takes its activity time from the sensor registered in state under the same
	 * index.
	 */
	private void addSensorsData(List<HvwDataItem> listOfHvwData, UIState state, ICGlobal global, boolean mobile) throws Exception{
		// get the list of off-normal sensor id
		List<String> offNormalSensorIdList = getOffNormalSensorIdList(state);
		
		Sensor sensor = state.getClient().getSensor();
		if (sensor != null) {
			for (SensorItem sensorItem : sensor.getItems()) {
				HvwDataItem item = new HvwDataItem();
				// This suffix is compared with the indexes returned by getOffNormalSensorIdList
				// and used as the key into state.getSensors().
				String sensorIdStr = sensorItem.getId().split("-")[1];
				// sensor is filtered if its id is within the list of off-normal sensor ids or it is tagged as remote
				if(offNormalSensorIdList.contains(sensorIdStr) || (sensorItem.getTags() != null && sensorItem.getTags().contains("remote")))
					continue;
				
				item.setId(sensorItem.getId());
				item.setDevIndex(sensorItem.getDevIndex());
				item.setName(Utilities.convertHTMLentitiesToUnicode(sensorItem.getName()));
				item.setTags(sensorItem.getTags());
				HvwDataItemState itemState = new HvwDataItemState();
				itemState.setIcon(buildIcon(sensorItem.getState().getIcon(), mobile));
				Instance instance = null;
				// When no sensor is registered for the index, instance stays null and the
				// timestamp comes from getLastTimestampForSensor(null).
				if(state.getSensors().getSensorById(sensorIdStr)!=null)
					instance = state.getSensors().getSensorById(sensorIdStr).getInstance();				
				itemState.setActivityTs(TimestampUtil.getLastTimestampForSensor(instance));
				String statusTxt = buildStatusTextForHomeview(sensorItem.getState().getStatusTxt(), sensorItem.getState().getTroubleTxt(), global, mobile);
				itemState.setStatusTxt(Utilities.convertHTMLentitiesToUnicode(buildCombinedStatusText(sensorItem.getName(), statusTxt, 
							itemState.getActivityTs(), state.getSession(), global)));
				item.setState(itemState);
				listOfHvwData.add(item);
			}
		}
	}

	/**
	 * Builds thermostat items like the other groups. It also sets a float text with activity and
	 * detail when the thermostat instance exists, the gateway is online and the instance status
	 * counts as online.
	 */
	private void addThermostatData(List<HvwDataItem> listOfHvwData, UIState state, ICGlobal global, boolean mobile) {
		Thermostat thermostat = state.getClient().getThermostat();
		if (thermostat != null) {
			for (ThermostatItem thermostatDataItem : thermostat.getItems()) {
				HvwDataItem item = new HvwDataItem();
				String thermostatIndex = thermostatDataItem.getId().split("-")[1];
				Instance instance = Utilities.getInstanceByIndex(state.getInstances(), thermostatIndex, THERMOSTAT_TAG_LOWERCASE);
				item.setId(thermostatDataItem.getId());
				item.setDevIndex(thermostatDataItem.getDevIndex());
				item.setName(Utilities.convertHTMLentitiesToUnicode(thermostatDataItem.getName()));
				item.setTags(thermostatDataItem.getTags());
				HvwDataItemState itemState = new HvwDataItemState();
				itemState.setIcon(buildIcon(thermostatDataItem.getState().getIcon(), mobile));
				String statusTxt = buildStatusTextForHomeview(thermostatDataItem.getState().getStatusTxt(), thermostatDataItem.getState().getTroubleTxt(), global, mobile);
				itemState.setActivityTs(TimestampUtil.getLastTimestampForThermostat(instance));
				itemState.setStatusTxt(Utilities.convertHTMLentitiesToUnicode(buildCombinedStatusText(thermostatDataItem.getName(), statusTxt, 
							itemState.getActivityTs(), state.getSession(), global)));
				// Float text is left unset when there is no instance or the gateway is offline.
				if(instance!=null && !state.getGateway().isOffline()){
					String status = null;
					// A null status stays null and is passed as is to isInOnlineState.
					if( instance.getStatus() != null)
						status = instance.getStatus().value().toLowerCase();
					if(Utilities.isInOnlineState("", status)){
						String floatTxt = thermostatDataItem.getState().getDetailTxt();
						// With an activity, the text is the activity text, a comma, and the detail
						// text; for activity text Heating and detail 70 this gives Heating, 70.
						// Without an activity, the detail text gets a single leading space.
						if(!Utilities.isEmpty(thermostatDataItem.getState().getActivity())){
							floatTxt = thermostatDataItem.getState().getActivityTxt() + ", " + floatTxt;
						}
						else{
							floatTxt = " " + floatTxt;
						}
						// Entities are converted before tags are removed from the float text.
						itemState.setFloatTxt(Utilities.removeTagFromText(Utilities.convertHTMLentitiesToUnicode(floatTxt)));
					}
				}					
				item.setState(itemState);
				listOfHvwData.add(item);
			}
		}
	}

	/**
	 * build the combined status text with last activity timestamp.
	 * If the device has not been activated before, the human-readable timestamp will not show.   
	 */
	private static String buildCombinedStatusText(String name, String statusString, Long activityTs,
			HttpSession session, ICGlobal global) {
		// Example: name Front Door, status Closed and a positive timestamp give Front Door -
		// Closed, then a newline and the localized last-activity line holding the formatted time.
		String combinedStatus = name;
		// A null status adds nothing, so the text can be just the name.
		if (statusString != null)
			combinedStatus += " - " + statusString;
		
		// Null, zero or negative timestamps leave out the activity line; the time is formatted
		// with style 2 using the session.
		if (activityTs != null && activityTs > 0) {
			combinedStatus += "\n" + global.string("STR.HOME_VIEW.LAST_ACTIVITY_PARAM", 
					TimestampUtil.FormatDateTime(activityTs.longValue(), 2, session));
		}
		return combinedStatus;
	}

	/**
	 * Build Icon. For mobile site, the mapped mobile icon will be returned
	 * @param mobile whether it's the mobile site
	 * @return the mobile icon if mobile or the original icon.
	 */
	private static String buildIcon(String icon, boolean mobile) {
		// On mobile, names missing from iconMap become the default mobile icon, never the desktop
		// name.
		return mobile ? getMobileIcon(icon) : icon;
	}
	
	/**
	 * Build Status text for Home view. If there is trouble text, it replaces the status text,
	 * except for the low battery trouble text, which keeps the status text.
	 * For mobile site, with the low battery trouble text,
	 * the low battery prefix of the status text is replaced with its SHORT version.
	 */
	private String buildStatusTextForHomeview(String statusTxt, String troubleTxt, ICGlobal global, boolean mobile){
		// An empty trouble text leaves the status text as the result, with tags removed.
		if(Utilities.isEmpty(troubleTxt))
			return Utilities.removeTagFromText(statusTxt);
		// The check is exact string equality with the localized low-battery text. The mobile
		// branch assumes statusTxt starts with that text. If the long text has n characters, the
		// first n characters of statusTxt are replaced; a null statusTxt, or one shorter than n,
		// throws.
		if(global.string("STR.DEVICE.HEALTH.LOW_BATTERY").equals(troubleTxt)){
			if(mobile){
				//Replaces the low battery prefix of the current status text with the short low battery text.
				//Then append the remaining part of the status text.
				statusTxt = global.string("STR.DEVICE.HEALTH.LOW_BATTERY.SHORT") 
						+ statusTxt.substring(global.string("STR.DEVICE.HEALTH.LOW_BATTERY").length()); 				
			}
		}else{
			// Any other trouble text replaces the status text completely.
			statusTxt = troubleTxt;
		}
		return Utilities.removeTagFromText(statusTxt);
	}

	/**
	 * A null icon also falls back to the default, since HashMap.get(null) returns null when no
	 * null key is stored.
	 */
	private static String getMobileIcon(String icon) {
		String mobileIcon = iconMap.get(icon);
		if (mobileIcon == null)
			mobileIcon = iconMap.get("default");
		return mobileIcon;
	}
	
	/**
	 * Collects the indexes of sensors that SensorDecorator reports as not shown by default, judged
	 * with the gateway and security panel from state. It returns an empty list when state has no
	 * sensors.
	 */
	private List<String> getOffNormalSensorIdList(UIState state){
		List<String> offNormalSensorIdList = new ArrayList<String>();
		if(state.getSensors() != null){
			for(com.elnotra.ui.rest.nga.sensor.Sensor _sensor: state.getSensors().getSensorsMap().values()){
				SensorDecorator sensor_dec = new SensorDecorator(state.getGateway(), state.getSecurityPanel(), _sensor);
				if(!sensor_dec.isShownByDefault()){
					// The stored value is the sensor item's index. addSensorsData compares it with
					// the suffix of the UI item id, so the two must use the same index format.
					offNormalSensorIdList.add(_sensor.getItem().getIndex());
				}
			}
		}
		return offNormalSensorIdList;
	}
	

	/**
	 * Rejects the request with HTTP 403 and the endpoint-not-enabled message key when home view is
	 * disabled in the user's UI preferences.
	 */
	public void beforeEndPoint(RestfulRequest request, RestfulResponse response, RequestPath path) throws Exception {
		UIState state = (UIState) response.getRestUser().getUser();
		if (!state.getUIPreferencesInstance().isHomeviewEnabled()) {
			throw new HttpCodeException(HttpServletResponse.SC_FORBIDDEN, "5.8-HOMEVIEW_DATA_ENDPOINT_NOT_ENABLED");
		}
	}

	@Override
	@Endpoint(
			adminPermission = "AppKey.rr,AppKey.hvr",
			description = "Get the homeview data information.",
			gates = "Everyone"
	)
	public HvwData get(UIState state, HttpSession session, @PathVar("partner") String partnerId) throws Exception {
		// A disabled home view makes get return null rather than throw. post then passes that null
		// on to state.replace.
		if (!state.getUIPreferencesInstance().isHomeviewEnabled()) {
			return null;
		}
		// The session argument is replaced with the one held in UIState, so locale, mobile
		// detection and version checks all use the state's session.
		session = state.getSession();
		ICGlobal global = ICGlobalFactory.getInstanceForSessionLocale(session);
		HvwData result = new HvwData();
		result.setId("hvwData");
		boolean isMobilePortal = Utilities.isMobilePortal(session);// whether it's the mobile site		
		// The order of these calls is the order of items in the response.
		addSensorsData(result.getItems(), state, global, isMobilePortal);
		addCamerasData(result.getItems(), state, global, isMobilePortal);
		addThermostatData(result.getItems(), state, global, isMobilePortal);
		// Added Door Lock items for version 2.1 under door locks device group
		if( Version.isVersion21(session) ){
			addDoorLockData(result.getItems(), state, global, isMobilePortal);
		}
		else if(Version.isGreaterThanOrEqualTo(session, Version.V3_0)){
			// Added Lock, Garage Door and Chime items for version >= 3.0 under the Doors device group
			addDoorsData(result.getItems(), state, global, isMobilePortal);
		}
		// Shared by the next two calls, and lighting must run first to fill it.
		Set<String> listOfTakenDevices = new HashSet<>();
		addLightingData(result.getItems(), state, global, isMobilePortal, listOfTakenDevices);
		addEnergyData(result.getItems(), state, global, isMobilePortal, listOfTakenDevices);
		addCardData(result.getItems(), state, global, isMobilePortal);
		return result;
	}

	@Endpoint(
			adminPermission = "AppKey.rr,AppKey.hvr",
			gates = "Everyone"
	)
	public void post(UIState state, HttpSession session, @PathVar("partner") String partnerId) throws Exception {
		// Rebuilds the home-view data through get and gives the result, or null when home view is
		// disabled, to state.replace.
		state.replace(get(state, session, partnerId));
	}
}
