/*
 * Serves the sensor REST resource: it lists all sensors and remotes, returns one sensor, bypasses
 * a sensor, changes a sensor's quick rules, and applies incoming site events to the cached
 * instance points. The list endpoint first refreshes site data through clientResource, then wraps
 * each sensor or remote in a decorator, turns it into a SensorItem through get or getRemote, and
 * sorts the result by name and sort order. post rebuilds that list and stores it in the UI state,
 * and bypassed calls it after a successful bypass. The rule endpoints check the quick-rule
 * feature, validate their input, call SensorRuleBuilder.changeRuleForDevice and map its result
 * code to a response. processEvents first syncs bypass points, then tripped points, then trouble
 * points.
 */
package com.elnotra.ui.rest.nga.resources;

import com.elnotra.i18n.ICGlobal;
import com.elnotra.i18n.ICGlobalFactory;
import com.elnotra.rest.framework.HttpCodeException;
import com.elnotra.rest.framework.RestClient;
import com.elnotra.rest.framework.service.Endpoint;
import com.elnotra.rest.framework.service.HttpParam;
import com.elnotra.rest.framework.service.PathVar;
import com.elnotra.rest.framework.service.Resource;
import com.elnotra.ui.rest.nga.AbstractUIRestService;
import com.elnotra.ui.rest.nga.chime.ChimeItemList;
import com.elnotra.ui.rest.nga.chime.ChimeRuleToPlayToneOnEvent;
import com.elnotra.ui.rest.nga.chime.ChimeTone;
import com.elnotra.ui.rest.nga.data.CaptionInfoTxt;
import com.elnotra.ui.rest.nga.data.CaptionItem;
import com.elnotra.ui.rest.nga.data.ChangeRuleState;
import com.elnotra.ui.rest.nga.data.ChangeRuleStateParams;
import com.elnotra.ui.rest.nga.data.ChangeRuleStateSelectOptions;
import com.elnotra.ui.rest.nga.data.CommandTextInput;
import com.elnotra.ui.rest.nga.data.ItemList;
import com.elnotra.ui.rest.nga.data.RuleStateItems;
import com.elnotra.ui.rest.nga.data.SensorItem;
import com.elnotra.ui.rest.nga.data.SensorItemCommandBypassedBoolean;
import com.elnotra.ui.rest.nga.data.SensorItemCommandBypassedBooleanParams;
import com.elnotra.ui.rest.nga.data.SensorItemCommands;
import com.elnotra.ui.rest.nga.data.SensorItemState;
import com.elnotra.ui.rest.nga.data.v501.Function;
import com.elnotra.ui.rest.nga.data.v501.Instance;
import com.elnotra.ui.rest.nga.data.v501.Instances;
import com.elnotra.ui.rest.nga.data.v501.Item;
import com.elnotra.ui.rest.nga.data.v501.MetaData;
import com.elnotra.ui.rest.nga.data.v501.Point;
import com.elnotra.ui.rest.nga.remote.RemoteDecorator;
import com.elnotra.ui.rest.nga.rules.ContentManagerPathInfo;
import com.elnotra.ui.rest.nga.rules.DefaultRuleValuesDealer;
import com.elnotra.ui.rest.nga.rules.RulesUtilities;
import com.elnotra.ui.rest.nga.rules.base.PlayChimeToneRuleDefaultValue;
import com.elnotra.ui.rest.nga.rules.base.RuleEventType;
import com.elnotra.ui.rest.nga.rules.base.SimpleRuleDefaultValue;
import com.elnotra.ui.rest.nga.rules.base.SimpleRuleInfo;
import com.elnotra.ui.rest.nga.rules.events.RuleEvent;
import com.elnotra.ui.rest.nga.rules.events.WSHSensorTrippedPlayChimeToneRule;
import com.elnotra.ui.rest.nga.rules.sensor.SensorQuickRulesFeature;
import com.elnotra.ui.rest.nga.rules.sensor.SensorRuleBuilder;
import com.elnotra.ui.rest.nga.rules.sensor.SensorRuleParser;
import com.elnotra.ui.rest.nga.sensor.RemoteFactory;
import com.elnotra.ui.rest.nga.sensor.Sensor;
import com.elnotra.ui.rest.nga.sensor.SensorBasedOnItem;
import com.elnotra.ui.rest.nga.sensor.SensorDecorator;
import com.elnotra.ui.rest.nga.util.DeviceId;
import com.elnotra.ui.rest.nga.util.DeviceIdentifier;
import com.elnotra.ui.rest.nga.util.DeviceType;
import com.elnotra.ui.rest.nga.util.TimestampUtil;
import com.elnotra.ui.rest.nga.util.Utilities;
import com.elnotra.ui.rest.nga.util.Version;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles sensor based requests
 */
@Resource("[partner]/ui/client/sensor/[sensorId]")
public class SensorResource implements UIResource.ClientResource.SensorResource {
	/**
	 * Pattern for the sensorId path variable on the single-sensor get and rule-change endpoints,
	 * for example "sensor-12". Code then splits the id on "-" and uses element 1 ("12") as the key
	 * into the sensor collection.
	 */
	private static final String ID_PATTERN = "sensor-[0-9]+";

	private static final Logger log = LoggerFactory.getLogger(SensorResource.class);

    /**
     * Used to refresh site data before sensors are read, and to fetch the item lists that remotes
     * are built from. The get endpoints call it before anything else, so it must be set before
     * they are reached.
     */
    ClientResource clientResource;
    
    /**
     * Handles trouble events of trouble sensors: the instance matching the event's device index
     * (directly, or through the history/deviceId metadata of a ZONE instance) is searched for a
     * tamper point and a trouble point. If only the tamper point exists, the event's value and
     * timestamp are written to it.
	 */
    private void fixT1TroubleContent(UIResource.UIState state, AbstractUIRestService.SiteEvents events) {
    	// Nothing is changed unless instances, a security panel and sensors are all present.
    	if (state.instances != null && state.getSecurityPanel() != null && state.getSensors() != null) {
	    	for (AbstractUIRestService.SiteEvent event : events.getEvent()) {
	    		// Only events from a trouble sensor with variable trouble-detected and media type
	    		// trouble/troubled take part. The media type is matched case-insensitively.
	    		if ("trouble-sensor".equals(event.getFuncType()) && "trouble-detected".equals(event.getVarName()) && "trouble/troubled".equalsIgnoreCase(event.getMediaType())) {
	    			
	    			// The device index is written in decimal, for example 7 becomes "7".
	    			String index = Long.toString(event.getDeviceIndex());
	    			
	    			// Both points are reset for each event and then collected across all
	    			// instances.
	    			Point tamperedPoint = null;
	    			Point troubledPoint = null;
	    			
	    			for (Instance instance : state.instances.getInstance()) {
	    				String instIndex = instance.getIndex();
	    				
	    				// Long.toString never produces a '.', so this branch always runs and drops
	    				// the last dotted segment of the instance index. For example "7.1" becomes
	    				// "7", while "7" stays "7".
	    				if (index.indexOf('.') == -1) {
	    					int lastDot = instIndex.lastIndexOf('.');
	    					if (lastDot >= 0) {
	    						instIndex = instIndex.substring(0, lastDot);
	    					}
	    				}
	    				
	    				if (instIndex.equals(index)) {
	    					for (Point point : instance.getPoints().getPoint()) {
	    		    			if ("tamper/tampered".equals(point.getMediaType())) { 
	    		    				tamperedPoint = point;
	    		    			} else if ("trouble/troubled".equals(point.getMediaType())) {
	    		    				troubledPoint = point;
	    		    			}
	    		    			// Once both point kinds have been seen in this instance, scanning
	    		    			// its points stops.
	    		    			if (tamperedPoint != null && troubledPoint != null) {
	    		    				break;
	    		    			}
	    					}
	    				} else if (instance.getId().indexOf("ZONE") == 0) {
	    					MetaData meta = instance.getMetaData();
		    				if (meta != null) {
		    					List<Item> items = meta.getItem();
		    					if (items != null) {
		    						for (Item item : items) {
		    							// Here the metadata media type is compared
		    							// case-insensitively, unlike in updateTrippedContent.
		    							if ("history/deviceId".equalsIgnoreCase(item.getMediaType())) {
		    								if (index.equals(item.getValue())) {
		    									for (Point point : instance.getPoints().getPoint()) {
		    						    			if ("tamper/tampered".equals(point.getMediaType())) { 
		    						    				tamperedPoint = point;
		    						    			} else if ("trouble/troubled".equals(point.getMediaType())) {
		    						    				troubledPoint = point;
		    						    			}
		    						    			if (tamperedPoint != null && troubledPoint != null) {
		    						    				break;
		    						    			}
		    									}
		    								}
		    							}
		    							// Leaves the metadata loop once both points are known.
		    							if (tamperedPoint != null && troubledPoint != null) {
	    				    				break;
	    				    			}
		    						}
		    					}
		    				}
	    				}
	    				
	    				// The instance loop only stops when both points are found. A later
	    				// matching instance can replace a tamper point found earlier, so the last
	    				// tamper point seen is the one written.
	    				if (tamperedPoint != null && troubledPoint != null) {
    						break;
    					}
	    			}
	    			
	    			// The event is copied only when a tamper point was found and no trouble point
	    			// was. For example, a zone with only a tamper/tampered point gets the event's
	    			// value as its single content entry, plus the event timestamp.
	    			if (tamperedPoint != null && troubledPoint == null) {
	    				tamperedPoint.getContent().clear();
	    				tamperedPoint.getContent().add(event.getValue());
	    				tamperedPoint.setTs(event.getTs());
	    			}
	    		}
	    	}
    	}
	}
	
	/**
	 * Marshal an {@link SensorItem} from a {@link Sensor}
	 *
	 * @param state Server state
	 * @param session Client session
	 * @param partner Partner Name
	 * @param info Sensor to marshal
	 * @return The marshalled {@link SensorItem}
	 * @throws Exception If error
	 */
	private SensorItem get(final UIResource.UIState state, HttpSession session, final String partner, Sensor info) throws Exception {
		// Every label and status text in the item is translated with the locale of this session.
		ICGlobal i18n = ICGlobalFactory.getInstanceForSessionLocale(session);

		SensorItem sensorItem = new SensorItem();
		sensorItem.setId(info.getId());
		// The device index is derived from the SENSOR device type and the sensor's devId.
		sensorItem.setDevIndex(Utilities.getDeviceItemIndex(DeviceType.SENSOR, info.getDevId()));
		sensorItem.setName(info.getName());
		// This base tag can be extended further down with additional tags.
		sensorItem.setTags("sensor");

		if(!Utilities.isEmpty(info.getZone())){
			// A zone that is not numeric makes Long.parseLong throw, which ends the whole call.
			sensorItem.setZone(Long.parseLong(info.getZone()));
		}
		
		// State
		SensorItemState state1 = new SensorItemState();
		
		// Command
		SensorItemCommands sensorItemCommands = null;

		// The sensor is shown as unavailable when it has neither an instance nor an item, when the
		// gateway is offline, or when the panel is missing or offline. In that case sort,
		// timestamps, tripped flag and bypass command are all left unset. The quick-rule part
		// below still runs.
		if ((info.getInstance() == null && info.getItem() == null) || state.getGateway().isOffline() || state.getSecurityPanel() == null || state.getSecurityPanel().isOffline()) {
			state1.setIcon(Utilities.buildNonOkIcon("", ""));
			state1.setStatusTxt(Utilities.buildNonOkStatusText("", "", i18n, true));
			state1.setTroubleTxt(Utilities.buildNonOkStatusText("", "", i18n, true));
		} else {
			state1.setStatusTxt(info.getStatusText(i18n));
			state1.setIcon(info.getIcon());

			// The sort order is read later by the comparator in the list endpoint.
			state1.setSort(info.getSortOrder());
			
			if (info.getInstance() != null) {
				// The last event time is taken from the sensor's instance, formatted with style 2
				// for the session, and also kept as a raw timestamp.
				long ts = TimestampUtil.getLastTimestampForSensor(info.getInstance());
				state1.setLastEvent(TimestampUtil.FormatDateTime(ts, 2, state.getSession()));
				state1.setLastEventTs(ts);
			}

			state1.setBypassed(info.isBypassed());
			
			// The tripped flag is set only for sessions at version 4.2 or later, and only when the
			// sensor is not unknown, installing or awol. It is true when the sensor is open, in
			// motion or tripped.
			if(Version.isGreaterThanOrEqualTo(state.getSession(), Version.V4_2) && !info.isUnknown() && !info.isInstalling() && !info.isAwol()){
				state1.setIsTripped(info.isOpen() || info.isMotion() || info.isTripped());
			}

			if (Version.isGreaterThanOrEqualTo(state.getSession(), Version.V4_2) && info.getAdditionalTags() != null && !info.getAdditionalTags().isEmpty()){
				// Additional tags are appended with a comma, for example "sensor" plus "door"
				// gives "sensor,door".
				sensorItem.setTags(sensorItem.getTags() + "," + info.getAdditionalTags());
			}
			
			// The bypass command is offered only when the service connects directly to the
			// gateway.
			if (state.abstractUIRestService.directGatewayConnection) {
				
				// SensorItemCommandBypassedBoolean params 
				CommandTextInput pin = new CommandTextInput();
				pin.setType("textInput");
				pin.setRegExp("[0-9]?");
				pin.setMinChars(4);
				pin.setMaxChars(8);
				pin.setDefaultValue("");
				
				SensorItemCommandBypassedBooleanParams bypassedBooleanParams = new SensorItemCommandBypassedBooleanParams();
				bypassedBooleanParams.setPin(pin);
				
				// SensorItemCommandBypassedBoolean
				SensorItemCommandBypassedBoolean sensorItemCommandBypassedBoolean = new SensorItemCommandBypassedBoolean();
				sensorItemCommandBypassedBoolean.setLabel(i18n.string("STR.SENSOR.BYPASS"));
				// The action toggles the current state: a bypassed sensor gets value=0 and any
				// other sensor gets value=1. This matches the (1|0) pattern of the bypassed
				// endpoint.
				sensorItemCommandBypassedBoolean.setAction(UIResource.ClientResource.getActionForCommand(state, "sensor", info.getId() + "/bypassed", new String[] { "value=" + (info.isBypassed() ? "0" : "1") }));
				sensorItemCommandBypassedBoolean.setMethod("POST");
				sensorItemCommandBypassedBoolean.setParams(bypassedBooleanParams);
				
				sensorItemCommands = new SensorItemCommands();
				sensorItemCommands.setBypassedBoolean(sensorItemCommandBypassedBoolean);
			}

			if (sensorItemCommands != null) {
				sensorItem.setCommands(sensorItemCommands);
			}
		}
		
		SensorBasedOnItem sensorBasedOnItem = new SensorBasedOnItem(info.getItem(), state.currentEntries); 
		// The last argument is true when the site has at least one chime. The quick-rule feature
		// uses it to decide which rules it offers.
		SensorQuickRulesFeature sensorQuickRulesFeature = new SensorQuickRulesFeature(state, sensorBasedOnItem, !new ChimeItemList(state).isEmpty());
		
		// This is true if either feature is enabled, even when the rule details are not included
		// in this update.
		boolean quickRulesEnabled = false;
		if (sensorQuickRulesFeature.isSendAlertOnSensorTrippedEnabled()) {
			quickRulesEnabled = true;
			// Rule state and rule commands are built only when the update asks for quick rules.
			if (state.getUpdatesMoreData().isQuickRulesIncluded()) {
				
				// The numeric part of the item id is used, for example "sensor-12" gives "12".
				SimpleRuleInfo sensorRuleAlertInfo = new SensorRuleParser(state, RuleEventType.SENSOR).getSensorAlertRuleInfo(sensorItem.getId().split("-")[1]);
				
				RuleStateItems ruleStateItems = new RuleStateItems();
				// The rule counts as enabled only when stored rule info exists, is not empty, and
				// has home or away enabled.
				ruleStateItems.setEnabled(sensorRuleAlertInfo != null && !sensorRuleAlertInfo.isEmpty() && (sensorRuleAlertInfo.isAwayEnabled() || sensorRuleAlertInfo.isHomeEnabled()));
				
				// With no stored rule, the home and away flags come from defaults saved by
				// changeRule_sensorTripAlert. When no defaults are saved, home is off and away is
				// on.
				if(sensorRuleAlertInfo.isEmpty()){
					DefaultRuleValuesDealer defaultRuleValuesDealer = new DefaultRuleValuesDealer(state, new ContentManagerPathInfo(RuleEventType.SENSOR, new DeviceId(sensorItem.getId()), null));
					SimpleRuleDefaultValue sensorRuleAlertDefaultValue = (SimpleRuleDefaultValue) defaultRuleValuesDealer.loadDefaultRuleValues();
					if(sensorRuleAlertDefaultValue != null){
						ruleStateItems.setHomeEnabled(sensorRuleAlertDefaultValue.isHomeEnabled());
						ruleStateItems.setAwayEnabled(sensorRuleAlertDefaultValue.isAwayEnabled());
					}else{
						ruleStateItems.setHomeEnabled(false);
						ruleStateItems.setAwayEnabled(true);
					}
					
				}else {
					// With a stored rule, home and away are read straight from it.
					ruleStateItems.setHomeEnabled(!Utilities.isEmpty(sensorRuleAlertInfo) && sensorRuleAlertInfo.isHomeEnabled());
					ruleStateItems.setAwayEnabled(!Utilities.isEmpty(sensorRuleAlertInfo) && sensorRuleAlertInfo.isAwayEnabled());
				}
				
				state1.setRuleSensorTripAlert(ruleStateItems);
				
				// The commands object may already exist from the bypass block. It is created
				// lazily so that all commands share one object.
				if(sensorItemCommands == null){
					sensorItemCommands = new SensorItemCommands();
				}
				
				ChangeRuleState changeRuleState = new ChangeRuleState();
				// This action routes back to changeRule_sensorTripAlert on this resource.
				changeRuleState.setAction(UIResource.ClientResource.getActionForCommand(state, "sensor", info.getId() + "/changeRule_sensorTripAlert", new String[] { "" }));
				changeRuleState.setMethod("POST");
				changeRuleState.setBusyStatusTxt(i18n.string("STR.RRA.SAVE.CHANGES.BUSY.LABEL"));
				
				CaptionInfoTxt captionInfoTxt = new CaptionInfoTxt();
				CaptionItem captionItem = new CaptionItem();
				captionItem.setTitle(i18n.string("STR.RRA.IC.STRONG.SPAN", i18n.string("STR.RRA.QUICK_RULES.HOME.TITLE")));
				captionItem.setText(i18n.string("STR.RRA.QUICK_RULES.HOME.TEXT"));
				captionInfoTxt.setHome(captionItem);
				
				captionItem = new CaptionItem();
				captionItem.setTitle(i18n.string("STR.RRA.IC.STRONG.SPAN", i18n.string("STR.RRA.QUICK_RULES.AWAY.TITLE")));
				captionItem.setText(i18n.string("STR.RRA.QUICK_RULES.AWAY.TEXT"));
				captionInfoTxt.setAway(captionItem);
				
				changeRuleState.setInfoTxt(captionInfoTxt);

				// The three boolean params describe the enabled, homeEnabled and awayEnabled
				// inputs that changeRule_sensorTripAlert parses.
				ChangeRuleStateParams changeRuleParams = new ChangeRuleStateParams();
				ChangeRuleStateSelectOptions changeRuleStateSelectOptions = new ChangeRuleStateSelectOptions();
				changeRuleStateSelectOptions.setType("boolean");
				changeRuleStateSelectOptions.setLabel(i18n.string("STR.RRA.ENABLE"));
				changeRuleStateSelectOptions.setCaption(i18n.string("STR.RRA.SEND.ALERT.WHEN.SENSOR.TRIPPED.ENABLED.LABEL", i18n.string("STR.RRA.IC.STRONG.SPAN", info.getName())));
				changeRuleParams.setEnabled(changeRuleStateSelectOptions);
				
				changeRuleStateSelectOptions = new ChangeRuleStateSelectOptions();
				changeRuleStateSelectOptions.setType("boolean");
				changeRuleStateSelectOptions.setLabel(i18n.string("STR.RRA.SEND.ALERT.WHEN.SENSOR.TRIPPED.HOME.ENABLED.LABEL "));
				changeRuleParams.setHomeEnabled(changeRuleStateSelectOptions);
				
				changeRuleStateSelectOptions = new ChangeRuleStateSelectOptions();
				changeRuleStateSelectOptions.setType("boolean");
				changeRuleStateSelectOptions.setLabel(i18n.string("STR.RRA.SEND.ALERT.WHEN.SENSOR.TRIPPED.AWAY.ENABLED.LABEL "));
				changeRuleParams.setAwayEnabled(changeRuleStateSelectOptions);
				
				changeRuleState.setParams(changeRuleParams);

				
				sensorItemCommands.setChangeRuleSensorTripAlert(changeRuleState);
			} 
		}
		
		if (sensorQuickRulesFeature.isPlayChimeOnSensorTrippedEnabled()) {
			quickRulesEnabled = true;
			if(state.getUpdatesMoreData().isQuickRulesIncluded()){
				// The chime rule is looked up for this sensor against the chime list in the format
				// given by argument 0.
				WSHSensorTrippedPlayChimeToneRule rule = new WSHSensorTrippedPlayChimeToneRule(state, sensorItem.getId(), new ChimeItemList(state).getChimeRRAFormat(0));
				ChimeRuleToPlayToneOnEvent chimeRule = new ChimeRuleToPlayToneOnEvent(state, rule);

				state1.setRulePlayChimeToneOnSensorTripped(chimeRule.getState());
				
				if(sensorItemCommands == null){
					sensorItemCommands = new SensorItemCommands();
				}
				// When no chime tones exist, the action is null, so the command carries no action.
				String action = Utilities.isEmpty(ChimeTone.getInstance(state).getTones()) ? null : UIResource.ClientResource.getActionForCommand(state, "sensor", info.getId() + "/changeRule_playChimeToneOnSensorTripped", new String[] { "" });
				sensorItemCommands.setChangeRulePlayChimeToneOnSensorTripped(chimeRule.getCommand(action));
			}
		} 

		state1.setQuickRules(quickRulesEnabled);

		sensorItem.setState(state1);
		// Commands are assigned here so that those created in the quick-rule blocks are attached
		// too. The value is null when no command was created.
		sensorItem.setCommands(sensorItemCommands);

		return sensorItem;
	}

	/**
	 * Builds the SensorItem for a remote, using the same availability rule as get. It uses the
	 * REMOTE device index and the "remote" tag, and sets no tripped flag, commands or quick-rule
	 * state.
	 */
	private SensorItem getRemote(UIResource.UIState state, HttpSession session, final String partner, Sensor info) throws Exception {
		ICGlobal i18n = ICGlobalFactory.getInstanceForSessionLocale(session);

		SensorItem sensorItem = new SensorItem();

		sensorItem.setId(info.getId());
		sensorItem.setDevIndex(Utilities.getDeviceItemIndex(DeviceType.REMOTE, info.getDevId()));
		sensorItem.setName(info.getName());
		sensorItem.setTags("remote");
		if(!Utilities.isEmpty(info.getZone())){			
			sensorItem.setZone(Long.parseLong(info.getZone()));
		}

		// These are the same unavailable conditions as in get: no instance and no item, gateway
		// offline, or panel missing or offline.
		if ((info.getInstance() == null && info.getItem() == null) || state.getGateway().isOffline() || state.getSecurityPanel() == null || state.getSecurityPanel().isOffline()) {
			SensorItemState state1 = new SensorItemState();
			state1.setIcon(Utilities.buildNonOkIcon("", ""));
			state1.setStatusTxt(Utilities.buildNonOkStatusText("", "", i18n, true));
			state1.setTroubleTxt(Utilities.buildNonOkStatusText("", "", i18n, true));

			sensorItem.setState(state1);
		} else {
			SensorItemState state1 = new SensorItemState();
			state1.setStatusTxt(info.getStatusText(i18n));
			state1.setIcon(info.getIcon());

			state1.setSort(info.getSortOrder());
			
			if (info.getInstance() != null) {
				long ts = TimestampUtil.getLastTimestampForSensor(info.getInstance());
				state1.setLastEvent(TimestampUtil.FormatDateTime(ts, 2, state.getSession()));
				state1.setLastEventTs(ts);
			}

			sensorItem.setState(state1);

			// Additional tags follow the same comma-append rule as for sensors, and apply only
			// from version 4.2.
			if (Version.isGreaterThanOrEqualTo(state.getSession(), Version.V4_2) && info.getAdditionalTags() != null && !info.getAdditionalTags().isEmpty()){
				sensorItem.setTags(sensorItem.getTags() + "," + info.getAdditionalTags());
			}
		}
		
		return sensorItem;
	}

	/**
	 * Determine if sensor was tripped based on the specified mediaType.
	 */
	private boolean isTrippedMediaType(String mediaType) {
		// A null media type gives an empty array and therefore false. "sensor/open" gives true and
		// "sensor/group" gives false. "button/" gives false, because split drops the trailing
		// empty part and leaves one element. "sensor/a/b" gives false because it has three parts.
		String[] mediaElements = mediaType != null ? mediaType.split("/") : new String[0];
		return ((mediaElements.length == 2) && 
				(("sensor".equalsIgnoreCase(mediaElements[0]) && !"group".equalsIgnoreCase(mediaElements[1])) || 
				 ("button".equalsIgnoreCase(mediaElements[0]) && (mediaElements[1].length() > 0))));
	} 
	
	/**
	 * Validates a required boolean request value. An empty value gives 400 "required", and a value
	 * outside RulesUtilities.BOOLEAN_VALUES (checked after trimming and lowercasing) gives 400
	 * "incorrect data type".
	 */
	private boolean parseBoolean(String value,String label, String siteId, String sensorId, String sensorName, ICGlobal i18n){
		if(Utilities.isEmpty(value)){
			log.error("Unable to set send notification when sensor tripped ({}:{}:{})) - bad input", siteId, sensorId, sensorName);
			throw new HttpCodeException(400, i18n.string("STR.ERROR.PARAMETER.REQUIRED", label));
		}else if(!RulesUtilities.BOOLEAN_VALUES.contains(value.trim().toLowerCase())){
			log.error("Unable to set send notification when sensor tripped ({}:{}:{})) - bad input", siteId, sensorId, sensorName);
 			throw new HttpCodeException(400, i18n.string("STR.ERROR.PARAMETER.INCORRECT.DATA.TYPE", label));
		}
		// Boolean.parseBoolean returns true only for "true" in any case, so any other accepted
		// value gives false.
		return Boolean.parseBoolean(value.trim());
	}

	
	/**
	 * For tripped events, finds the ZONE instances whose history/deviceId metadata matches the
	 * event's device index and copies the event's value and timestamp onto the first of their
	 * tripped points whose media type differs from the event's.
	 */
	private void updateTrippedContent(UIResource.UIState state, AbstractUIRestService.SiteEvents events) {
		// The instances come from the state and are modified in place, so later reads of the state
		// see the copied values.
		Instances dynamicInstances = state.getInstances();
		
		if (dynamicInstances != null) {
			for (AbstractUIRestService.SiteEvent event : events.getEvent()) {
				// Only sensor or button media types count as tripped events; isTrippedMediaType
				// decides.
				if (isTrippedMediaType(event.getMediaType())) {
					for (Instance instance : dynamicInstances.getInstance()) {
		    			// Only instances whose id starts with "ZONE" are checked.
		    			if (instance.getId().indexOf("ZONE") == 0) {
		    				MetaData meta = instance.getMetaData();
		    				if (meta != null) {
		    					List<Item> items = meta.getItem();
		    					if (items != null) {
		    						for (Item item : items) {
		    							final String index = Long.toString(event.getDeviceIndex());
		    			    			// Here the metadata media type must match exactly, and its
		    			    			// value must equal the event's device index in decimal.
		    			    			if ("history/deviceId".equals(item.getMediaType()) && index.equals(item.getValue())) {
		    			    				for (Point point : instance.getPoints().getPoint()) {
		    			    					// A point whose media type equals the event's is
		    			    					// skipped. For example, for an event "sensor/open"
		    			    					// on points sensor/open and sensor/motion, the
		    			    					// sensor/motion point receives the value.
		    			    					boolean isTrippedPoint = (point != null && point.getMediaType().equals(event.getMediaType()));
		    			    					if (!isTrippedPoint && isTrippedMediaType(point.getMediaType())) {
		    			    						point.getContent().clear();
		    					    				point.getContent().add(event.getValue());
		    					    				point.setTs(event.getTs());
		    					    				
		    					    				// Only update the first matching point found
		    					    				break;
		    			    					}
		    			    				}
		    			    			}
		    						}
		    					}
		    				}
		    			}
	    			}
				}
			}
		}
	}
	
	@Endpoint(adminPermission = "AppKey.rr", description = "Mark a sensor as bypassed.", gates = "Everyone")
	public void bypassed(final UIResource.UIState state, @PathVar("partner") String partner, @HttpParam(value = "operationId", optional = true) final String operationId, @PathVar(value = "sensorId") final String sensorId, @HttpParam(value = "value", pattern = "(1|0)") final String value, @HttpParam(value = "pin", pattern = "[0-9]+") final String pin) throws Exception {
		// Locking the state keeps the sensor lookup, the remote bypass call and the local point
		// update together against other code that locks the same state.
		synchronized (state) {

			// The numeric part of the path id is the key, for example "sensor-12" gives "12".
			final String id = sensorId.split("-")[1];
			Sensor sensor = state.getSensors().getSensorById(id);
			if (sensor == null) {
				throw new HttpCodeException(404, "5.6-SENSOR_NOT_FOUND");
			}

			// The bypass function depends on the requested value. A missing function is reported
			// as 404, the same as a missing sensor.
			final Function bypassFunction = sensor.getBypassFunction(value);
			if (bypassFunction == null) {
				throw new HttpCodeException(404, "5.6-SENSOR_NOT_FOUND");
			}
			// The PIN is sent as a form parameter to the function's action on the server.
			final RestClient.Response response = state.serverRestClient.POST(bypassFunction.getAction(), new String[][] { { "PIN", pin } });
			if (response.getStatus() == 200) {
				// The local bypass point is changed only after the server answers 200. Any other
				// status is logged and returned as that status.
				sensor.updateBypassPoint(value);
			} else {
				log.error("Error on Sensor.bypassed: " + response.getStatus() + "-"+response.getErrorMessage()+" " + sensorId + ":" + value);
				throw new HttpCodeException(response.getStatus(), "5.6-SENSOR_BYPASS_FAILURE");
			}
		}

		// The sensor list is rebuilt outside the lock and stored in the state, so clients see the
		// new bypass state.
		post(state, state.getSession(), partner);
		// Success is signalled by throwing an HttpCodeException with status 200.
		throw new HttpCodeException(200, "1.0-OKAY");
	}
	
	@Endpoint(adminPermission = "AppKey.rr", description = "Change the rule for play chime tone when the specified sensor is tripped.", gates = "Everyone")
	public void changeRule_playChimeToneOnSensorTripped(final UIResource.UIState state, @PathVar("partner") String partner, @HttpParam("enabled") String enabled, @HttpParam("chimeIds") String chimeIds, @HttpParam("toneId") String toneId, @PathVar(value = "sensorId", pattern = ID_PATTERN) String sensorId) throws Exception {
		ICGlobal i18n = ICGlobalFactory.getInstanceForSessionLocale(state.getSession());
		ChimeItemList chimeItems = new ChimeItemList(state);
		
		String id = new DeviceId(sensorId).getId();
		Sensor sensor = state.getSensors().getSensorById(id);
		
		// When the play-chime feature is unavailable for this sensor, the endpoint answers 404.
		if(!new SensorQuickRulesFeature(state, sensor, !chimeItems.isEmpty()).isPlayChimeOnSensorTrippedEnabled()){
			throw new HttpCodeException(404, i18n.string("STR.ERRORCODES.1.705-NO_SUCH_RESOURCE"));
		}
		
		// The sensors map is keyed by the numeric part of the id.
		Sensor sensorInfo = state.getSensors().getSensorsMap().get(sensorId.split("-")[1]);
		
		boolean applySolution = true;
		
		// Both the chime ids and the tone must be known, otherwise the endpoint answers 400.
		if(!chimeItems.verifyIfChimeIsValid(chimeIds)){
			throw new HttpCodeException(400, i18n.string("STR.ERROR.PARAMETER.INSTANCE.NOT.FOUND", i18n.string("STR.PANEL.DOOR_CHIME.SHORT")));
		}
		
		if(!ChimeTone.getInstance(state).isToneValid(toneId)){
			throw new HttpCodeException(400, i18n.string("STR.ERROR.PARAMETER.INSTANCE.NOT.FOUND", i18n.string("STR.RRA.QUICK_RULES.TONE.LABEL")));
		}
		RuleEventType ruleEventType = RuleEventType.WSH_SENSOR_TRIPPED_PLAY_CHIME_TONE;
		// When the map has no entry for the id, the method returns without changing anything.
		if(sensorInfo != null){
			boolean sensorEnabledValue = parseBoolean(enabled, i18n.string("STR.RRA.ENABLE"), state.getSiteId(), sensorInfo.getId(), sensorInfo.getName(), i18n);
			RuleEvent chimeRuleEvent = new WSHSensorTrippedPlayChimeToneRule(state, sensorInfo.getId(), chimeIds);
			// Checks whether the stored rule already plays the requested tone.
			boolean sameTones = chimeRuleEvent.getRuleInfo().getActionInputs().equals(toneId);

			// Nothing is written when the requested enabled flag matches whether a rule exists and
			// the tone is the same. For example, enabled=true with an existing rule on the same
			// tone is a no-op.
			if(sensorEnabledValue == !chimeRuleEvent.getRuleInfo().isEmpty() && sameTones){
				applySolution = false;
			}
			
			if(applySolution){
				SensorRuleBuilder sensorRuleBuilder = new SensorRuleBuilder();
				
				SimpleRuleInfo chimeInfo = null;
				// Rule info is built only when enabling. Passing null to changeRuleForDevice
				// stands for removing the rule.
				if(sensorEnabledValue){
					chimeInfo = sensorRuleBuilder.getSimpleChimeRuleInfo(sensorInfo, ruleEventType, sensorId, chimeIds, toneId);
				}
				
				int code = sensorRuleBuilder.changeRuleForDevice(state, ruleEventType, sensorInfo.getId().split("-")[1], chimeInfo);
				// Code 1 means success and code 5 means the old rule could not be restored. Codes
				// 3, 4 and 6 mean creation failed. Any other code ends the call without an error.
				switch (code) {
				case 1:
					// On disable, the chosen chimes and tone are saved as defaults under a path
					// built from the sensor and the chimes.
					if(!sensorEnabledValue){
						PlayChimeToneRuleDefaultValue defaultValues = new PlayChimeToneRuleDefaultValue(chimeIds, toneId);
						DefaultRuleValuesDealer defaultRuleValuesDealer = new DefaultRuleValuesDealer(state, new ContentManagerPathInfo(ruleEventType, new DeviceId(sensorInfo.getId()), new DeviceId(chimeIds)));
						defaultRuleValuesDealer.saveDefaultRuleValues(defaultValues);
					}
					// The rules cache is cleared so the next read sees the changed rule. This also
					// happens on code 5.
					state.resetRulesCache(this);
					break;
				case 5:
					state.resetRulesCache(this);
					throw new HttpCodeException(500, i18n.string("STR.RRA.RESTORE.OLD.RULE.ERROR.MESSAGE"));
				case 3:
				case 6:
				case 4:
					throw new HttpCodeException(500, i18n.string("STR.RRA.CREATE.RULE.ERROR.MESSAGE"));
				}
			}
		}
	}
	
	@Endpoint(adminPermission = "AppKey.rr", description = "Change the rule for sending notification when the specified sensor is tripped.", gates = "Everyone")
	public void changeRule_sensorTripAlert(final UIResource.UIState state, @PathVar("partner") String partner, @HttpParam("enabled") String enabled, @HttpParam("homeEnabled") String homeEnabled, @HttpParam("awayEnabled") String awayEnabled,
			@PathVar(value = "sensorId", pattern = ID_PATTERN) String sensorId) throws Exception {
		ICGlobal i18n = ICGlobalFactory.getInstanceForSessionLocale(state.getSession());
		
		String id = new DeviceId(sensorId).getId();
		Sensor sensor = state.getSensors().getSensorById(id);
		
		if(!new SensorQuickRulesFeature(state, sensor, !new ChimeItemList(state).isEmpty()).isSendAlertOnSensorTrippedEnabled()){
			throw new HttpCodeException(404, i18n.string("STR.ERRORCODES.1.705-NO_SUCH_RESOURCE"));
		}
		
		// get rebuilds the item. Its rule state is filled only when the update includes quick
		// rules, otherwise it stays null.
		SensorItem sensorItem = get(state, state.getSession(), partner, sensorId);
		Sensor sensorInfo = state.getSensors().getSensorsMap().get(sensorId.split("-")[1]);
		
		// Check if sensor exists
		if (sensorItem == null) {
			throw new HttpCodeException(404, i18n.string("STR.ERRORCODES.5.6-SENSOR_NOT_FOUND"));
		}
			
		boolean enabledValue = parseBoolean(enabled, i18n.string("STR.RRA.ENABLE"), state.getSiteId(), sensorItem.getId(), sensorItem.getName(), i18n);
		boolean homeEnabledValue = parseBoolean(homeEnabled, i18n.string("STR.RRA.QUICK_RULES.WHILE_HOME.LABEL"), state.getSiteId(), sensorItem.getId(), sensorItem.getName(), i18n);
		boolean awayEnabledValue = parseBoolean(awayEnabled, i18n.string("STR.RRA.QUICK_RULES.WHILE_AWAY.LABEL"), state.getSiteId(), sensorItem.getId(), sensorItem.getName(), i18n);
		
		RuleStateItems sensorTripAlertRule = sensorItem.getState().getRuleSensorTripAlert();
		// Unknown rule state forces the rule to be rewritten even when the flags look unchanged.
		boolean ruleStateUnknown = sensorTripAlertRule == null;
		if (ruleStateUnknown) {
			sensorTripAlertRule = new RuleStateItems();
			sensorItem.getState().setRuleSensorTripAlert(sensorTripAlertRule);
		}
		
		// The rule is rebuilt when get() reports no rule state, or when at least one of the three
		// flags differs from what get() currently reports.
		if (ruleStateUnknown || enabledValue != sensorTripAlertRule.isEnabled() || homeEnabledValue != sensorTripAlertRule.isHomeEnabled() || awayEnabledValue != sensorTripAlertRule.isAwayEnabled()) {
			SimpleRuleInfo sensorRuleAlertInfo = null;
			
			SensorRuleBuilder sensorRuleBuilder = new SensorRuleBuilder();
			// Rule info is built only when enabling, from the sensor's hardware type and the
			// home/away flags. Null removes the rule.
			if(enabledValue){
				sensorRuleAlertInfo = sensorRuleBuilder.getSimpleRuleInfo(sensorItem.getId(), sensorInfo.getItem().getHwType(), homeEnabledValue, awayEnabledValue);
			}

			int code = sensorRuleBuilder.changeRuleForDevice(state, RuleEventType.SENSOR, sensorItem.getId().split("-")[1], sensorRuleAlertInfo);
			
			switch (code) {
			case 1:
				// The in-memory item is updated only after the builder reports success.
				sensorItem.getState().getRuleSensorTripAlert().setEnabled(enabledValue);
				sensorItem.getState().getRuleSensorTripAlert().setHomeEnabled(homeEnabledValue);
				sensorItem.getState().getRuleSensorTripAlert().setAwayEnabled(awayEnabledValue);
				
				// When the rule is disabled but home or away is requested, those flags are saved
				// as defaults. get reads them back when no rule exists.
				if(!enabledValue && (homeEnabledValue || awayEnabledValue)){
					SimpleRuleDefaultValue alertDefaultValues = new SimpleRuleDefaultValue(sensorItem.getState().getRuleSensorTripAlert().isHomeEnabled(), sensorItem.getState().getRuleSensorTripAlert().isAwayEnabled());
					DefaultRuleValuesDealer alertDefaultRuleValuesDealer = new DefaultRuleValuesDealer(state, new ContentManagerPathInfo(RuleEventType.SENSOR, new DeviceId(sensorItem.getId()), null));
					alertDefaultRuleValuesDealer.saveDefaultRuleValues(alertDefaultValues);
				}
				
				state.resetRulesCache(this);
				break;
				
			case 5:
				state.resetRulesCache(this);
				throw new HttpCodeException(500, i18n.string("STR.RRA.RESTORE.OLD.RULE.ERROR.MESSAGE"));	
			
			case 3:
			case 6:
			case 4:
				throw new HttpCodeException(500, i18n.string("STR.RRA.CREATE.RULE.ERROR.MESSAGE"));
			}

		}
	}
    
    @Override
	@Endpoint(adminPermission = "AppKey.rr", description = "Get information about all sensors.", gates = "Everyone")
	public com.elnotra.ui.rest.nga.data.Sensor get(final UIResource.UIState state, HttpSession session, @PathVar("partner") final String partner) throws Exception {
		// The state's session is used here rather than the session parameter.
		HttpSession session1 = state.getSession();
		ICGlobal i18n = ICGlobalFactory.getInstanceForSessionLocale(session1);

		com.elnotra.ui.rest.nga.data.Sensor group = new com.elnotra.ui.rest.nga.data.Sensor();
		group.setId("sensor");

		// If translation fails, the fixed name "Sensors" is used.
		try {
			group.setName(i18n.string("STR.SENSORS"));
		} catch (Exception e) {
			group.setName("Sensors");
		}

		// Refreshes site data before sensors are read.
		clientResource.get(state, session1, partner, state.getSiteId());
		
		List items = group.getItems();

		if (state.getSensors() != null) {
			for (Sensor info : state.getSensors().getSensorsMap().values()) {
				Sensor sensorInterface = new SensorDecorator(state.getGateway(), state.getSecurityPanel(), info);
				// Only sensors that are shown by default or that their decorator marks as
				// interesting are listed.
				if (sensorInterface.isShownByDefault() || sensorInterface.isInteresting()) {
					items.add(get(state, session1, partner, sensorInterface));
				}
			}
		}
		
		// Remotes come from the REMOTE item list of a second clientResource call.
		ItemList itemList = UIResource.UIState.getItemListByType(clientResource.get(state, state.getSession(), state.partner, state.getSiteId()), DeviceType.REMOTE.getListType());
		if (itemList != null) {
			for (ItemList.Item item : itemList.getItem()) {
				// Each remote is built from its list item, the instance with the matching devId,
				// and the current entries. User preferences are applied before decoration.
				Sensor remoteInfo = RemoteFactory.getInstance(item, Utilities.getInstanceById(state.instances, item.getDevId()), state.currentEntries);
				remoteInfo.setUserPreference(state.getUserPreferences());
				
				Sensor sensorInterface = new RemoteDecorator(state.getGateway(), state.getSecurityPanel(), remoteInfo);
				if (sensorInterface.isShownByDefault() || sensorInterface.isInteresting()) {
					items.add(getRemote(state, session1, partner, sensorInterface));
				}
			}
		}
		
		// Items are ordered by DeviceIdentifier, which is built from the name and the sort order.
		// Both item builders always set a state, so getState is never null here.
		Collections.sort(items, new Comparator<SensorItem>() {
			@Override
			public int compare(SensorItem lhs, SensorItem rhs) {
				DeviceIdentifier li = new DeviceIdentifier(lhs.getName(), lhs.getState().getSort());
				DeviceIdentifier ri = new DeviceIdentifier(rhs.getName(), rhs.getState().getSort());
				return li.compareTo(ri);
			}
		});
		
		return group;
	}

	@Endpoint(adminPermission = "AppKey.rr", description = "Get information about a specific sensor", gates = "Everyone")
	public SensorItem get(final UIResource.UIState state, HttpSession session, @PathVar("partner") final String partner, @PathVar(value = "sensorId", pattern = ID_PATTERN) final String sensorId) throws Exception {
		HttpSession session1 = state.getSession();

		// Refreshes site data before the sensor is looked up.
		clientResource.get(state, session1, partner, state.getSiteId());
		String[] idParts = sensorId.split("-");
		// The lookup uses the numeric part, for example "sensor-12" gives "12".
		Sensor info = state.getSensors().getSensorById(idParts[1]);

		if (info == null) {
			throw new HttpCodeException(404, "5.6-SENSOR_NOT_FOUND");
		}

		// The sensor is decorated with the gateway and panel before conversion, just as in the
		// list endpoint.
		return get(state, session1, partner, new SensorDecorator(state.getGateway(), state.getSecurityPanel(), info));
	}

	@Endpoint(adminPermission = "AppKey.rr", gates = "Everyone")
	public void post(final UIResource.UIState state, HttpSession session, @PathVar("partner") final String partner) throws Exception {
		// Stores a freshly built sensor group in the state, replacing the previous one.
		final com.elnotra.ui.rest.nga.data.Sensor sensorGroup = get(state, session, partner);

		state.replace(sensorGroup);
	}

	@Override
	public void processEvents(final UIResource.UIState state, final AbstractUIRestService.SiteEvents events) throws Exception {
		// Bypass syncing needs instances, a panel and sensors. The tripped and trouble updates
		// below run even when this guard fails.
		if (state.instances != null && state.getSecurityPanel() != null && state.getSensors() != null) {
			Map<String, Sensor> sensorMap = state.getSensors().getSensorsMap();

			AbstractUIRestService.SiteEvent bypassUpdate = null;
			// When several bypassedZones events arrive, the last one wins.
			for (AbstractUIRestService.SiteEvent event : events.getEvent()) {
				if ("security-panel".equals(event.getFuncType()) && "panel/bypassedZones".equalsIgnoreCase(event.getMediaType())) {
					bypassUpdate = event;
				}
			}

			if (bypassUpdate != null) {
				// The value is split on commas followed by optional spaces, so "3, 5,7" gives 3, 5
				// and 7. A null value gives a single empty entry.
				List<String> bypassedZones = Arrays.asList((bypassUpdate.getValue() != null ? bypassUpdate.getValue() : "").split(",[ ]*"));
				
				for (Sensor sensorInfo : sensorMap.values()) {
					Point point = Utilities.getPoint(sensorInfo.getInstance(), "bypass/bypassed");
					// A sensor whose zone is listed gets "1" and any other sensor gets "0".
					String value = bypassedZones.contains(sensorInfo.getZone()) ? "1" : "0";
					// The point may keep its value as the first content entry or in its value
					// field. An unchanged value, or a missing point, is skipped, so the timestamp
					// moves only on a real change.
					if (point != null && point.getContent() != null && !point.getContent().isEmpty()) {
						if (value.equals(point.getContent().get(0).toString())) {
							continue;
						}
						
						point.getContent().clear();
						point.getContent().add(value);
					} else if (point != null && point.getValue() != null) {
						if (value.equals(point.getValue())) {
							continue;
						}
						
						point.setValue(value);
					} else {
						continue;
					}
					
					point.setTs(bypassUpdate.getTs());
				}
			} 
		}
		
		// Tripped points are updated before trouble points for the same batch of events.
		updateTrippedContent(state, events);
		fixT1TroubleContent(state, events);
	}
}
