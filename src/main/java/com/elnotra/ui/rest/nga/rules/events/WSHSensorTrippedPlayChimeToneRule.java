/*
 * Builds the quick-rule event for playing a chime tone when a sensor is tripped. The constructor
 * does all the setup. It reads the stored rule for the source sensor, prepares a default-values
 * loader keyed by the event type and both devices, and picks the string bundle for the session's
 * locale. The getters then use those prepared objects.
 */
package com.elnotra.ui.rest.nga.rules.events;

import com.elnotra.i18n.ICGlobal;
import com.elnotra.i18n.ICGlobalFactory;
import com.elnotra.ui.rest.nga.resources.UIResource;
import com.elnotra.ui.rest.nga.rules.ContentManagerPathInfo;
import com.elnotra.ui.rest.nga.rules.DefaultRuleValuesDealer;
import com.elnotra.ui.rest.nga.rules.base.RuleDefaultValue;
import com.elnotra.ui.rest.nga.rules.base.RuleEventType;
import com.elnotra.ui.rest.nga.rules.base.SimpleRuleInfo;
import com.elnotra.ui.rest.nga.rules.sensor.SensorRuleParser;
import com.elnotra.ui.rest.nga.util.DeviceId;

/**
 * This class represents the RRA 's WhenSensorTrippedPlayChimeToneRule quick rule event
 * 
 *
 */
public class WSHSensorTrippedPlayChimeToneRule implements RuleEvent {

	/**
	 * The one event type is shared by the rule lookup and the content path.
	 */
	private static final RuleEventType EVENT_TYPE = RuleEventType.WSH_SENSOR_TRIPPED_PLAY_CHIME_TONE;  
	private SimpleRuleInfo ruleInfo;
	private DefaultRuleValuesDealer defaultRuleValuesDealer;
	private ICGlobal icg;
	
	public WSHSensorTrippedPlayChimeToneRule(UIResource.UIState cs, DeviceId sourceSensorPointDeviceId , DeviceId targetMCPointDeviceId){
	   
		  //load the data
		  this.ruleInfo = new SensorRuleParser(cs,EVENT_TYPE).getSensorAlertRuleInfo(sourceSensorPointDeviceId.getId());
		  // Only here is the target device used, in the path for default values. The rule lookup
		  // above uses the source sensor alone.
		  this.defaultRuleValuesDealer = new DefaultRuleValuesDealer(cs, new ContentManagerPathInfo(EVENT_TYPE, sourceSensorPointDeviceId,targetMCPointDeviceId)); 
		  this.icg = ICGlobalFactory.getInstanceForSessionLocale(cs.getSession());
	}
	
	/**
	 * Each string id is wrapped in a DeviceId, then the main constructor runs.
	 */
	public WSHSensorTrippedPlayChimeToneRule(UIResource.UIState cs, String sourceSensorPointDeviceId , String targetMCPointDeviceId){
		this(cs, new DeviceId(sourceSensorPointDeviceId), new DeviceId(targetMCPointDeviceId));
	}
	
	@Override
	public String getCaption() {
		return icg.string("STR.RRA.QUICK_RULES.CHIME.PLAY_TONE.SENSOR_TRIPPED.CAPTION");
	}

	@Override
	public RuleDefaultValue getDefaultValue() {
		 // Nothing is cached here, so each call asks the dealer again.
		 return this.defaultRuleValuesDealer.loadDefaultRuleValues();
	}

	@Override
	public String getLabel(String firstParameter, String secondParameter) {
		// Both arguments are joined with a comma into one argument, so "Door" and "Hall" become
		// "Door,Hall".
		return icg.string("STR.RRA.QUICK_RULES.CHIME.PLAY_TONE.SENSOR_TRIPPED.LABEL",  firstParameter + "," + secondParameter);
	}

	@Override
	public SimpleRuleInfo getRuleInfo() {
		// Returns the instance loaded at construction.
		return this.ruleInfo;
	}

}
