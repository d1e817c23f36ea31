/*
 * Holds a single armState string and serializes it as a JSON object with one armState key, the
 * shape DoorLockDefaultRuleBuilder parses back.
 */
package com.elnotra.ui.rest.nga.rules.doorLock;

import com.elnotra.ui.rest.nga.rules.base.RuleDefaultValue;
import com.elnotra.ui.rest.nga.util.Utilities;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DoorLockRuleDefaultValue implements RuleDefaultValue
{
	final static Logger log = LoggerFactory.getLogger(DoorLockRuleDefaultValue.class);
	
	/**
	 * Defaults to empty, so an instance made with the no-argument constructor serializes to an
	 * empty string.
	 */
	private String armState="";

	public DoorLockRuleDefaultValue()
	{
		// empty constructor
	}
		
	public DoorLockRuleDefaultValue(String armStateArr)
	{
		this.armState = armStateArr;
	}
	
	@Override
	public String defaultValuesToString()
	{
		String defaultValuesToString = "";
		
		// Only a non-empty armState is written; for example, "away" becomes {"armState":"away"}.
		// In any other case, or on JSONException, the empty string is returned.
		if (!Utilities.isEmpty(armState))
		{
			try
			{
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("armState", armState);
				defaultValuesToString = jsonObj.toString();
			}
			catch (JSONException e)
			{
				log.error("Error got while building the defaultValues for door lock", e);
			}
		}

		return defaultValuesToString;
	}

	public String getArmState()
	{
		return armState;
	}

	public void setArmState(String armState)
	{
		this.armState = armState;
	}
}
