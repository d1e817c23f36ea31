/*
 * Reads the armState string out of the JSON held by RuleDefaultValueBuilder and wraps it in a
 * DoorLockRuleDefaultValue, which is the reverse of that class's defaultValuesToString.
 */
package com.elnotra.ui.rest.nga.rules.doorLock;

import com.elnotra.ui.rest.nga.rules.RuleDefaultValueBuilder;
import com.elnotra.ui.rest.nga.rules.base.RuleDefaultValue;

import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DoorLockDefaultRuleBuilder extends RuleDefaultValueBuilder{

	final static Logger log = LoggerFactory.getLogger(DoorLockDefaultRuleBuilder.class);

	public DoorLockDefaultRuleBuilder(String defaultValueAsString)
	{
		super(defaultValueAsString);
	}

	@Override
	public RuleDefaultValue buildDefaultRuleValue()
	{
		DoorLockRuleDefaultValue defaultRuleValue = null;
		if (jsonObj != null)
		{	
			
			// getString throws JSONException when armState is absent, so the value object is
			// created only after a successful read, and a failed read returns null instead of a
			// half-filled object.
			try
			{
				String armState = jsonObj.getString("armState");
				defaultRuleValue = new DoorLockRuleDefaultValue();
				defaultRuleValue.setArmState(armState);
			}
			catch (JSONException e)
			{
				log.error(String.format("Error while loading the default rule values for door lock [content: %s]", defaultValueAsString), e);
			}
		}
		return defaultRuleValue;
	}
}
