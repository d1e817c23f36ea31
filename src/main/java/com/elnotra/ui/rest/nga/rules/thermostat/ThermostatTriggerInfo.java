/*
 * Plain holder for a thermostat trigger's days, description, start time and end time, overriding
 * TriggerInfo's accessors with its own fields.
 */
package com.elnotra.ui.rest.nga.rules.thermostat;

import com.elnotra.ui.rest.nga.rules.base.TriggerInfo;

public class ThermostatTriggerInfo extends TriggerInfo {

  private String days;
  private String description; 
  /**
   * The end time belongs to this class alone; unlike the other fields, its accessors override
   * nothing in TriggerInfo.
   */
  private Long endTime;
  private Long startTime;

  @Override
  public String getDays()
  {
    return days;
  }

  @Override
  public String getDescription()
  {
    return description;
  }

  public Long getEndTime()
  {
    return endTime;
  }

  @Override
  public Long getStartTime()
  {
    return startTime;
  }

  @Override
  public void setDays(String days)
  {
    this.days = days;
  }

  @Override
  public void setDescription(String description)
  {
    this.description = description;
  }

  public void setEndTime(Long endTime)
  {
    this.endTime = endTime;
  }

  @Override
  public void setStartTime(Long startTime)
  {
    this.startTime = startTime;
  }
}
