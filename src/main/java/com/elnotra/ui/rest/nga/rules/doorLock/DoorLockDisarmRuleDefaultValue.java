/*
 * Holds the stay and away flags for the disarm-on-unlock rule and writes them as a JSON object
 * with the keys armedStayEnabled and armedAwayEnabled, the same keys
 * DoorLockDisarmDefaultRuleBuilder reads back.
 */
package com.elnotra.ui.rest.nga.rules.doorLock;

import com.elnotra.ui.rest.nga.rules.base.RuleDefaultValue;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DoorLockDisarmRuleDefaultValue implements RuleDefaultValue
{
	final static Logger log = LoggerFactory.getLogger(DoorLockDisarmRuleDefaultValue.class);
	
	private boolean armedStayEnabled;
	private boolean armedAwayEnabled;

	/**
	 * Leaves both flags false until the setters run.
	 */
	public DoorLockDisarmRuleDefaultValue()
	{
		// empty default constructor
	}
		
	public DoorLockDisarmRuleDefaultValue(boolean armedStayEnabled, boolean armedAwayEnabled)
	{
		this.armedStayEnabled = armedStayEnabled;
		this.armedAwayEnabled = armedAwayEnabled;
	}
	
	@Override
	public String defaultValuesToString()
	{
		// Starts empty, so a JSONException yields an empty string. For example, stay true and away
		// false give a JSON object with armedStayEnabled true and armedAwayEnabled false.
		String defaultValuesToString = "";
		try
		{
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("armedStayEnabled", armedStayEnabled);
			jsonObj.put("armedAwayEnabled", armedAwayEnabled);
			defaultValuesToString = jsonObj.toString();
		}
		catch (JSONException e)
		{
			log.error("Error got while building the defaultValues for sensor", e);
		}	
		
		return defaultValuesToString;
	}

	public boolean isArmedAwayEnabled()
	{
		return armedAwayEnabled;
	}

	public boolean isArmedStayEnabled()
	{
		return armedStayEnabled;
	}

	public void setArmedAwayEnabled(boolean armedAwayEnabled)
	{
		this.armedAwayEnabled = armedAwayEnabled;
	}

	public void setArmedStayEnabled(boolean armedStayEnabled)
	{
		this.armedStayEnabled = armedStayEnabled;
	}
}
