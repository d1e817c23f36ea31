/*
 * Holds the default settings for a chime volume schedule as a JSON string. There is a lower-volume
 * step and a raise-volume step, each with an enabled flag, a level and a time. The six keys
 * written by defaultValuesToString are the ones ChimeChangeVolumeScheduleRuleDefaultValueBuilder
 * reads back, so a key renamed on one side breaks the round trip. Values come either from the full
 * constructor or from setters called after the empty one.
 */
package com.elnotra.ui.rest.nga.rules.chime;

import com.elnotra.ui.rest.nga.rules.base.RuleDefaultValue;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChimeChangeVolumeScheduleRuleDefaultValue implements RuleDefaultValue
{

	/**
	 * Only used to report a failed JSON build.
	 */
	private final static Logger log = LoggerFactory.getLogger(ChimeChangeVolumeScheduleRuleDefaultValue.class);

	/**
	 * With the builder's hardcoded defaults, the times are milliseconds after midnight, e.g. 23 *
	 * 3600 * 1000 = 82800000 for 11 pm.
	 */
	private boolean lowerVolumeEnabled;
	private int lowerVolumeLevel;
	private long lowerVolumeTime;
	private boolean raiseVolumeEnabled;
	private int raiseVolumeLevel;
	private long raiseVolumeTime;

	/**
	 * Arguments come as the lower trio (enabled, level, time) and then the raise trio in the same
	 * order.
	 */
	public ChimeChangeVolumeScheduleRuleDefaultValue(final boolean lowerVolumeEnabled, final int lowerVolumeLevel,
			final long lowerVolumeTime, final boolean raiseVolumeEnabled, final int raiseVolumeLevel,
			final long raiseVolumeTime)
	{
		super();
		this.lowerVolumeEnabled = lowerVolumeEnabled;
		this.lowerVolumeLevel = lowerVolumeLevel;
		this.lowerVolumeTime = lowerVolumeTime;
		this.raiseVolumeEnabled = raiseVolumeEnabled;
		this.raiseVolumeLevel = raiseVolumeLevel;
		this.raiseVolumeTime = raiseVolumeTime;
	}

	/**
	 * Fields keep the Java defaults, false and 0, until the setters fill them.
	 */
	public ChimeChangeVolumeScheduleRuleDefaultValue()
	{
		super();

	}

	@Override
	public String defaultValuesToString()
	{
		// Returned unchanged, so empty, if the JSON could not be built.
		String jsonValuesAsStr = "";
		try
		{
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("lowerVolumeEnabled", this.lowerVolumeEnabled);
			jsonObj.put("lowerVolumeLevel", this.lowerVolumeLevel);
			jsonObj.put("lowerVolumeTime", this.lowerVolumeTime);
			jsonObj.put("raiseVolumeEnabled", this.raiseVolumeEnabled);
			jsonObj.put("raiseVolumeLevel", this.raiseVolumeLevel);
			jsonObj.put("raiseVolumeTime", this.raiseVolumeTime);
			jsonValuesAsStr = jsonObj.toString();
		}
		catch (JSONException e)
		{
			log.error("Error while building the defaultValues for chime schedule", e);
		}

		return jsonValuesAsStr;
	}

	public int getLowerVolumeLevel()
	{
		return this.lowerVolumeLevel;
	}

	public long getLowerVolumeTime()
	{
		return this.lowerVolumeTime;
	}

	public int getRaiseVolumeLevel()
	{
		return this.raiseVolumeLevel;
	}

	public long getRaiseVolumeTime()
	{
		return this.raiseVolumeTime;
	}

	public boolean isLowerVolumeEnabled()
	{
		return this.lowerVolumeEnabled;
	}

	public boolean isRaiseVolumeEnabled()
	{
		return this.raiseVolumeEnabled;
	}

	public void setLowerVolumeEnabled(boolean lowerVolumeEnabled)
	{
		this.lowerVolumeEnabled = lowerVolumeEnabled;
	}

	public void setLowerVolumeLevel(final int lowerVolumeLevel)
	{
		this.lowerVolumeLevel = lowerVolumeLevel;
	}

	public void setLowerVolumeTime(final long lowerVolumeTime)
	{
		this.lowerVolumeTime = lowerVolumeTime;
	}

	public void setRaiseVolumeEnabled(boolean raiseVolumeEnabled)
	{
		this.raiseVolumeEnabled = raiseVolumeEnabled;
	}

	public void setRaiseVolumeLevel(final int raiseVolumeLevel)
	{
		this.raiseVolumeLevel = raiseVolumeLevel;
	}

	public void setRaiseVolumeTime(final long raiseVolumeTime)
	{
		this.raiseVolumeTime = raiseVolumeTime;
	}

}
