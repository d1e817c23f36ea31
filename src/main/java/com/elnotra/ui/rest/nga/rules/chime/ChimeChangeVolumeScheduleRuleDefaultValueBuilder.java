/*
 * Turns a stored JSON string of chime volume schedule defaults into a
 * ChimeChangeVolumeScheduleRuleDefaultValue. When that fails it falls back to fixed values: both
 * steps enabled, lower to 50 at 11 pm and raise to 100 at 6:30 am. The string goes to the
 * RuleDefaultValueBuilder constructor. buildDefaultRuleValue then reads the jsonObj and
 * defaultValueAsString fields that class holds.
 */
package com.elnotra.ui.rest.nga.rules.chime;

import com.elnotra.ui.rest.nga.rules.RuleDefaultValueBuilder;
import com.elnotra.ui.rest.nga.rules.base.RuleDefaultValue;

import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChimeChangeVolumeScheduleRuleDefaultValueBuilder extends RuleDefaultValueBuilder
{
	private final static Logger log = LoggerFactory
			.getLogger(ChimeChangeVolumeScheduleRuleDefaultValueBuilder.class);

	private final static boolean DEFAULT_LOWER_VOLUME_ENABLED = true;
	
	private final static boolean DEFAULT_RAISE_VOLUME_ENABLED = true;
	
	private final static int DEFAULT_LOWER_VOLUME_LEVEL = 50;

	private final static int DEFAULT_RAISE_VOLUME_LEVEL = 100;

//	11pm
	private final static long DEFAULT_LOWER_VOLUME_TIME = 23 * 3600 * 1000;

//	6:30 am
	private final static long DEFAULT_RAISE_VOLUME_TIME = (6 * 3600 + 1800) * 1000;
	
	public ChimeChangeVolumeScheduleRuleDefaultValueBuilder(String defaultValueAsString)
	{
		super(defaultValueAsString);
	}

	/**
	 * Returns a new object on each call. The times work out to 23 * 3600 * 1000 = 82800000 and (6
	 * * 3600 + 1800) * 1000 = 23400000 ms; both are computed in int and stay below 2147483647, so
	 * they do not overflow.
	 */
	public static ChimeChangeVolumeScheduleRuleDefaultValue BUILD_FROM_HARDCODED_DEFAULTS()
	{
		return new ChimeChangeVolumeScheduleRuleDefaultValue(DEFAULT_LOWER_VOLUME_ENABLED, DEFAULT_LOWER_VOLUME_LEVEL, DEFAULT_LOWER_VOLUME_TIME,
										DEFAULT_RAISE_VOLUME_ENABLED, DEFAULT_RAISE_VOLUME_LEVEL,DEFAULT_RAISE_VOLUME_TIME);
	}

	/**
	 * @see com.elnotra.ui.rest.nga.rules.RuleDefaultValueBuilder#buildDefaultRuleValue()
	 */
	@Override
	public RuleDefaultValue buildDefaultRuleValue()
	{
		// The hardcoded defaults are used when there is no JSON at all. If a key is missing
		// or has the wrong type, reading stops there, the error is logged and the hardcoded
		// defaults are returned instead.
		ChimeChangeVolumeScheduleRuleDefaultValue defaults = null;

		if (jsonObj != null)
		{
			// Filled key by key, so after a failure it may be only half set; the catch replaces it
			// rather than returning it.
			defaults = new ChimeChangeVolumeScheduleRuleDefaultValue();
			
			try
			{
				defaults.setLowerVolumeEnabled(jsonObj.getBoolean("lowerVolumeEnabled"));
				defaults.setLowerVolumeLevel(jsonObj.getInt("lowerVolumeLevel"));
				defaults.setLowerVolumeTime(jsonObj.getLong("lowerVolumeTime"));
				defaults.setRaiseVolumeEnabled(jsonObj.getBoolean("raiseVolumeEnabled"));
				defaults.setRaiseVolumeLevel(jsonObj.getInt("raiseVolumeLevel"));
				defaults.setRaiseVolumeTime(jsonObj.getLong("raiseVolumeTime"));
			}
			catch (JSONException e)
			{
				// Logs the raw string so the bad content can be seen.
				log.error(String.format("Error while loading the default rule values for chime [content: %s]",
						defaultValueAsString), e);
				defaults = BUILD_FROM_HARDCODED_DEFAULTS();
			}
		}
		else
		{
			defaults = BUILD_FROM_HARDCODED_DEFAULTS();
		}

		return defaults;
	}

}
