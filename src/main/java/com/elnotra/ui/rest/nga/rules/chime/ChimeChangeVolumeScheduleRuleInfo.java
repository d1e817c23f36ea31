/*
 * Holds one chime volume schedule rule for the UI: the conditional settings kept by SimpleRuleInfo
 * plus flat fields for the lower and raise steps. setTimeValues fills those fields from the
 * conditionals. It matches the description markers written by
 * ChimeChangeVolumeScheduleRuleBuilder, reads each step's level from the first action's inputs and
 * reads its time from the first trigger's start time. The parser calls it after the conditionals
 * are set, then marks the rule enabled.
 */
package com.elnotra.ui.rest.nga.rules.chime;

import com.elnotra.ui.rest.nga.rules.base.ConditionalSetting;
import com.elnotra.ui.rest.nga.rules.base.SimpleRuleInfo;
import com.elnotra.ui.rest.nga.util.Utilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used to hold the information about a Chime Schedule Rule.
 *
 */
public class ChimeChangeVolumeScheduleRuleInfo extends SimpleRuleInfo
{
	static final Logger log = LoggerFactory.getLogger(ChimeChangeVolumeScheduleRuleInfo.class);

	/**
	 * False until setEnabled is called; the parser sets it after a successful parse.
	 */
	private boolean isEnabled;

	/**
	 * Step fields stay false and 0 unless a setter or setTimeValues sets them.
	 */
	private boolean isLowerVolumeEnabled;
	private int lowerVolumeLevel;
	private long lowerVolumeTime;

	private boolean isRaiseVolumeEnabled;
	private int raiseVolumeLevel;
	private long raiseVolumeTime;

    /**
     * determine & return the device ID from the rule data.
     *
     * @return the chime ID. If the rule info doesn't have the data, return {@code null}.
     */
    @Override
    public String getDeviceId() {
        String chimeID = null;

        // Use the chime ID from the first condition's first action's call target.
        if (!Utilities.isEmpty(getRuleConditionals()) && !Utilities.isEmpty(getRuleConditionals().get(0).getActions())) {
            // Both checks guard the get(0) calls. Only the first conditional is read, so a rule
            // whose first conditional has no actions yields null.
            chimeID = getRuleConditionals().get(0).getActions().get(0).getInstanceId();
        }

        return chimeID;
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

	public boolean isEnabled()
	{
		return this.isEnabled;
	}

	public boolean isLowerVolumeEnabled()
	{
		return this.isLowerVolumeEnabled;
	}

	public boolean isRaiseVolumeEnabled()
	{
		return this.isRaiseVolumeEnabled;
	}

	public void setEnabled(final boolean isEnabled)
	{
		this.isEnabled = isEnabled;
	}

	public void setLowerVolumeEnabled(final boolean isLowerVolumeEnabled)
	{
		this.isLowerVolumeEnabled = isLowerVolumeEnabled;
	}

	public void setLowerVolumeLevel(final int volumeLevel)
	{
		this.lowerVolumeLevel = volumeLevel;
	}

	public void setLowerVolumeTime(final long volumeTime)
	{
		this.lowerVolumeTime = volumeTime;
	}

	public void setRaiseVolumeEnabled(final boolean isRaiseVolumeEnabled)
	{
		this.isRaiseVolumeEnabled = isRaiseVolumeEnabled;
	}

	public void setRaiseVolumeLevel(final int volumeLevel)
	{
		this.raiseVolumeLevel = volumeLevel;
	}

	public void setRaiseVolumeTime(final long volumeTime)
	{
		this.raiseVolumeTime = volumeTime;
	}

	/**
	 * Used to set the time values internally from the {@link ConditionalSetting}s.
	 */
	public void setTimeValues()
	{
		// The conditional list must already be set, since it is iterated directly.
		for (ConditionalSetting cs : getRuleConditionals())
		{
			// Descriptions made by the builder end in a timestamp after the marker, so contains is
			// used rather than equals.
			if (cs.getConditionalInfo().getDescription()
					.contains("Con$WSH-ChimeSchedule-LowerVolume-"))
			{
				try
				{
					// Inputs hold the volume as a decimal string, e.g. "50" gives 50. If parsing
					// fails, the level keeps its previous value while the time and flag below are
					// still set.
					setLowerVolumeLevel(Integer.parseInt(cs.getActions().get(0).getInputs()));
				}
				catch (NumberFormatException e)
				{
					log.error("Error parsing chime lower volume level, input is: {}", cs.getActions().get(0)
							.getInputs(), e);
				}
				setLowerVolumeTime(cs.getTriggers().get(0).getStartTime());
				setLowerVolumeEnabled(true);
				// Skips the raise check, so a conditional counts as one step only.
				continue;
			}

			if (cs.getConditionalInfo().getDescription()
					.contains("Con$WSH-ChimeSchedule-RaiseVolume-"))
			{
				try
				{
					setRaiseVolumeLevel(Integer.parseInt(cs.getActions().get(0).getInputs()));
				}
				catch (NumberFormatException e)
				{
					log.error("Error parsing chime raise volume level, input is: {}", cs.getActions().get(0)
							.getInputs(), e);
				}
				setRaiseVolumeTime(cs.getTriggers().get(0).getStartTime());
				setRaiseVolumeEnabled(true);
			}
		}

	}
}
