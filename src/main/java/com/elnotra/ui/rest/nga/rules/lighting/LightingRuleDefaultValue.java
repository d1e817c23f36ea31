/*
 * Holds the defaults for a lighting schedule quick rule: the home and away flags, the start and
 * end flags, and the on and off times, time types and offsets. It turns them into a JSON string
 * that uses the same keys LightingDefaultRuleBuilder reads. Missing times and offsets are written
 * as -1. A missing time type is written as the since-midnight value.
 */
package com.elnotra.ui.rest.nga.rules.lighting;

import com.elnotra.ui.rest.nga.rules.base.RuleDefaultValue;
import com.elnotra.ui.rest.nga.rules.base.TriggerTimeType;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents the default values related to the RRA 's LightingSchedule quick rule
 * 
 *
 */
public class LightingRuleDefaultValue implements RuleDefaultValue {

	private static final Logger log = LoggerFactory.getLogger(LightingRuleDefaultValue.class);

	private boolean homeEnabled ; 
	private boolean awayEnabled ; 
	private boolean startEnabled ;
	private boolean endEnabled ;
	/**
	 * The times and offsets are Long, so null means no value was set.
	 */
	private Long startTime ; 
	private Long startOffset;
	private Long endTime ; 
	private Long endOffset ; 
	/**
	 * Holds the time type as its RRA string value.
	 */
	private String startTimeType;
	private String endTimeType;


	@Override
	public String defaultValuesToString() {

		// If building the JSON fails, the caller gets this empty string rather than null.
		String contentAsString = "";
		try {
			JSONObject defaultRuleContent = new JSONObject();
			defaultRuleContent.put("homeEnabled", homeEnabled);
			defaultRuleContent.put("awayEnabled", awayEnabled);
			defaultRuleContent.put("startEnabled", startEnabled);
			defaultRuleContent.put("endEnabled",endEnabled);
			if(startTime != null ){
				defaultRuleContent.put("lightTurnOnTime", startTime);
			} else {
				// -1 is stored, not JSON null. So the builder reads it back as -1, not as its own
				// default.
				defaultRuleContent.put("lightTurnOnTime", -1);
			}
			// A null type becomes the since-midnight RRA value, so this key is always present.
			defaultRuleContent.put("lightTurnOnTimeType",(startTimeType!= null ? startTimeType : TriggerTimeType.TIME_SINCE_MIDNIGHT.getRraValue()));
			if(startOffset != null){
				defaultRuleContent.put("lightTurnOnOffset", startOffset);
			} else {
				// A null offset is written as -1. The builder uses 0 only when the key is null or
				// missing.
				defaultRuleContent.put("lightTurnOnOffset", -1);
			}
			if(endTime != null){
				defaultRuleContent.put("lightTurnOffTime", endTime);
			} else {
				defaultRuleContent.put("lightTurnOffTime", -1);
			}
			defaultRuleContent.put("lightTurnOffTimeType",(endTimeType!= null ? endTimeType : TriggerTimeType.TIME_SINCE_MIDNIGHT.getRraValue()));
			if(endOffset != null ){
				defaultRuleContent.put("lightTurnOffOffset", endOffset);
			} else {
				defaultRuleContent.put("lightTurnOffOffset", -1);
			}
			contentAsString = defaultRuleContent.toString();
		} catch (JSONException e) {
			// Only logs. Callers get the empty string.
			log.error("Error got while building the defaultValues for lighting device", e);
		}
		return contentAsString ; 
	}

	public Long getEndOffset() {
		return endOffset;
	}

	public Long getEndTime() {
		return endTime;
	}

	public String getEndTimeType() {
		return endTimeType;
	}

	public Long getStartOffset() {
		return startOffset;
	}

	public Long getStartTime() {
		return startTime;
	}

	public String getStartTimeType() {
		return startTimeType;
	}

	public boolean isAwayEnabled() {
		return awayEnabled;
	}

	public boolean isEndEnabled() {
		return endEnabled;
	}

	public boolean isHomeEnabled() {
		return homeEnabled;
	}

	public boolean isStartEnabled() {
		return startEnabled;
	}

	public void setAwayEnabled(boolean awayEnabled) {
		this.awayEnabled = awayEnabled;
	}

	public void setEndEnabled(boolean endEnabled) {
		this.endEnabled = endEnabled;
	}

	/**
	 * Every setter stores its value as given, null included, and this class does no checks.
	 */
	public void setEndOffset(Long endOffset) {
		this.endOffset = endOffset;
	}

	public void setEndTime(Long endTime) {
		this.endTime = endTime;
	}

	public void setEndTimeType(String endTimeType) {
		this.endTimeType = endTimeType;
	}

	public void setHomeEnabled(boolean homeEnabled) {
		this.homeEnabled = homeEnabled;
	}

	public void setStartEnabled(boolean startEnabled) {
		this.startEnabled = startEnabled;
	}

	public void setStartOffset(Long startOffset) {
		this.startOffset = startOffset;
	}

	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}

	public void setStartTimeType(String startTimeType) {
		this.startTimeType = startTimeType;
	}
}
