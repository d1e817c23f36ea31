/*
 * Holds a thermostat schedule rule as one ThermoConditionalsData that keeps the thermostat id, the
 * mode and one ThermoConditionalData per schedule period: home wake, day, evening, sleep and away.
 * The per-period getters and setters read and write that shared container by ThermoConditional
 * key, and the id and mode accessors delegate to it as well. Replacing the container with
 * setThermoConditionalsData therefore changes what every accessor sees. isDifferentFrom compares
 * this state against a RuleThermoSchedule to tell whether the stored schedule would change.
 */
package com.elnotra.ui.rest.nga.rules.thermostat;

import com.elnotra.ui.rest.nga.data.RuleThermoSchedule;
import com.elnotra.ui.rest.nga.rules.base.RuleInfo;

/**
 * Thermostat rule info for Home automation.
 */
public class ThermostatRuleInfo extends RuleInfo {
  /**
   * Single store for the id, the mode and the period data. Both constructors create it so the
   * delegating accessors have a target, but setThermoConditionalsData may later replace it with
   * any value, including null.
   */
  private ThermoConditionalsData thermoConditionalsData;
  private String panelId;

  public ThermostatRuleInfo()
  {
    // Both arguments are empty strings, in the slots the second constructor fills with the
    // thermostat id and the scheduler mode.
    thermoConditionalsData = new ThermoConditionalsData("", "");
  }

  public ThermostatRuleInfo(String theromId, String thermoScedulerMode)
  {
    thermoConditionalsData = new ThermoConditionalsData(theromId, thermoScedulerMode);
  }

  public ThermoConditionalData getAwayThermoContitionalData()
  {
    return thermoConditionalsData.getThermoConditionalData(ThermoConditional.AWAY);
  }

  @Override
  public String getDeviceId()
  {
    // Guards against a container cleared through setThermoConditionalsData(null); in that case the
    // device id falls back to an empty string.
    if (thermoConditionalsData != null) return thermoConditionalsData.getThermoId();
    return "";
  }

  public ThermoConditionalData getHomeDayThermoContitionalData()
  {
    return thermoConditionalsData.getThermoConditionalData(ThermoConditional.HOME_DAY);
  }

  public ThermoConditionalData getHomeEveThermoContitionalData()
  {
    return thermoConditionalsData.getThermoConditionalData(ThermoConditional.HOME_EVE);
  }

  public ThermoConditionalData getHomeSleepThermoContitionalData()
  {
    return thermoConditionalsData.getThermoConditionalData(ThermoConditional.HOME_SLEEP);
  }

  public ThermoConditionalData getHomeWakeThermoContitionalData()
  {
    return thermoConditionalsData.getThermoConditionalData(ThermoConditional.HOME_WAKE);
  }

  public String getPanelId()
  {
    return panelId;
  }

  public ThermoConditionalsData getThermoConditionalsData()
  {
    return thermoConditionalsData;
  }

  public String getThermoMode()
  {
    return thermoConditionalsData.getThermoMode();
  }

  /**
   * Returns true at the first difference found, checking the mode first and then the periods in
   * the order wake, day, evening, sleep, away. A null schedule counts as no difference.
   */
  public boolean isDifferentFrom(RuleThermoSchedule ruleThermoSchedule)
  {
	  if(ruleThermoSchedule == null){
		  return false;
	  }
    
    // The mode is compared ignoring case, so "Cool" and "cool" match; any real mode change ends
    // the check here.
    if (!getThermoMode().equalsIgnoreCase(ruleThermoSchedule.getThermoMode()))
    {
      return true;
    }

    // These flags pick which setpoints matter: cool mode compares only cool points, heat mode only
    // heat points, and auto both. With any other mode neither setpoint is compared, only the
    // period's presence and start time.
    boolean isAuto = getThermoMode().equalsIgnoreCase("auto");
    boolean isCool = getThermoMode().equalsIgnoreCase("cool");
    boolean isHeat = getThermoMode().equalsIgnoreCase("heat");

    // HomeWake Info changed
    if ((getHomeWakeThermoContitionalData() != null && !ruleThermoSchedule.isHomeWakeEnabled())
        ||
        (getHomeWakeThermoContitionalData() == null && ruleThermoSchedule.isHomeWakeEnabled()))
    {
      // Presence must agree with the schedule's enabled flag. Stored wake data while the schedule
      // has wake disabled is a change, and so is missing data while wake is enabled.
      return true;
    }

    if (getHomeWakeThermoContitionalData() != null)
    {
      if ((isCool || isAuto) && !getHomeWakeThermoContitionalData().getCoolPoint().equals(ruleThermoSchedule.getHomeWakeCoolSetpoint()))
      {
        return true;
      }

      if ((isHeat || isAuto) && !getHomeWakeThermoContitionalData().getHeatPoint().equals(ruleThermoSchedule.getHomeWakeHeatSetpoint()))
      {
        return true;
      }

      // The start time is compared in every mode, even one that matches none of the three flags.
      if (!getHomeWakeThermoContitionalData().getStartTime().equals(ruleThermoSchedule.getHomeWakeTime()))
      {
        return true;
      }
    }

    // HomeDay Info changed
    if ((getHomeDayThermoContitionalData() != null && !ruleThermoSchedule.isHomeDayEnabled()) ||
        (getHomeDayThermoContitionalData() == null && ruleThermoSchedule.isHomeDayEnabled()))
    {
      return true;
    }

    if (getHomeDayThermoContitionalData() != null)
    {
      if ((isCool || isAuto) && !getHomeDayThermoContitionalData().getCoolPoint().equals(ruleThermoSchedule.getHomeDayCoolSetpoint()))
      {
        return true;
      }

      if ((isHeat || isAuto) && !getHomeDayThermoContitionalData().getHeatPoint().equals(ruleThermoSchedule.getHomeDayHeatSetpoint()))
      {
        return true;
      }

      if (!getHomeDayThermoContitionalData().getStartTime().equals(ruleThermoSchedule.getHomeDayTime()))
      {
        return true;
      }
    }

    // HomeEve Info changed
    if ((getHomeEveThermoContitionalData() != null && !ruleThermoSchedule.isHomeEveEnabled()) ||
        (getHomeEveThermoContitionalData() == null && ruleThermoSchedule.isHomeEveEnabled()))
    {
      return true;
    }

    if (getHomeEveThermoContitionalData() != null)
    {
      if ((isCool || isAuto) && !getHomeEveThermoContitionalData().getCoolPoint().equals(ruleThermoSchedule.getHomeEveCoolSetpoint()))
      {
        return true;
      }

      if ((isHeat || isAuto) && !getHomeEveThermoContitionalData().getHeatPoint().equals(ruleThermoSchedule.getHomeEveHeatSetpoint()))
      {
        return true;
      }

      if (!getHomeEveThermoContitionalData().getStartTime().equals(ruleThermoSchedule.getHomeEveTime()))
      {
        return true;
      }
    }

    // HomeSleep Info changed
    if ((getHomeSleepThermoContitionalData() != null && !ruleThermoSchedule.isHomeSleepEnabled()) ||
        (getHomeSleepThermoContitionalData() == null && ruleThermoSchedule.isHomeSleepEnabled()))
    {
      return true;
    }

    if (getHomeSleepThermoContitionalData() != null)
    {
      if ((isCool || isAuto) && !getHomeSleepThermoContitionalData().getCoolPoint().equals(ruleThermoSchedule.getHomeSleepCoolSetpoint()))
      {
        return true;
      }

      if ((isHeat || isAuto) && !getHomeSleepThermoContitionalData().getHeatPoint().equals(ruleThermoSchedule.getHomeSleepHeatSetpoint()))
      {
        return true;
      }

      if (!getHomeSleepThermoContitionalData().getStartTime().equals(ruleThermoSchedule.getHomeSleepTime()))
      {
        return true;
      }
    }

    // Away Info changed
    if ((getAwayThermoContitionalData() != null && !ruleThermoSchedule.isAwayEnabled()) ||
        (getAwayThermoContitionalData() == null && ruleThermoSchedule.isAwayEnabled()))
    {
      return true;
    }

    // Away is checked for setpoints only, with no start-time comparison; this matches the parser,
    // which sets no start time for away.
    if (getAwayThermoContitionalData() != null)
    {
      if ((isCool || isAuto) && !getAwayThermoContitionalData().getCoolPoint().equals(ruleThermoSchedule.getAwayCoolSetpoint()))
      {
        return true;
      }

      if ((isHeat || isAuto) && !getAwayThermoContitionalData().getHeatPoint().equals(ruleThermoSchedule.getAwayHeatSetpoint()))
      {
        return true;
      }
    }

    // Reached only when the mode, every period's presence and every relevant setpoint and start
    // time match.
    return false;
  }

  /**
   * Each period setter stores its data under that period's ThermoConditional key in the current
   * container, so it acts on whatever container setThermoConditionalsData last installed.
   */
  public void setAwayThermoContitionalData(ThermoConditionalData awayThermoConditionalData)
  {
    thermoConditionalsData.addThermoConditional(ThermoConditional.AWAY, awayThermoConditionalData);
  }

  public void setHomeDayThermoContitionalData(ThermoConditionalData homeDayThermoConditionalData)
  {
    thermoConditionalsData.addThermoConditional(ThermoConditional.HOME_DAY, homeDayThermoConditionalData);
  }

  public void setHomeEveThermoContitionalData(ThermoConditionalData homeEveThermoConditionalData)
  {
    thermoConditionalsData.addThermoConditional(ThermoConditional.HOME_EVE, homeEveThermoConditionalData);
  }

  public void setHomeSleepThermoContitionalData(ThermoConditionalData homeSleepThermoConditionalData)
  {
    thermoConditionalsData.addThermoConditional(ThermoConditional.HOME_SLEEP, homeSleepThermoConditionalData);
  }

  public void setHomeWakeThermoContitionalData(ThermoConditionalData homeWakeThermoConditionalData)
  {
    thermoConditionalsData.addThermoConditional(ThermoConditional.HOME_WAKE, homeWakeThermoConditionalData);
  }

  public void setPanelId(String panelId)
  {
    this.panelId = panelId;
  }

  /**
   * Replaces the whole container, discarding the id, mode and period data held before.
   */
  public void setThermoConditionalsData(ThermoConditionalsData thermoConditionalsData)
  {
    this.thermoConditionalsData = thermoConditionalsData;
  }

  public void setThermoMode(String thermoMode)
  {
    thermoConditionalsData.setThermoMode(thermoMode);
  }

}
