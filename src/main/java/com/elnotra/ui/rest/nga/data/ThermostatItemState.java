/*
 * Holds a thermostat item's state as plain mutable fields on top of the inherited group-item
 * state: two setpoints, a level, short and long unit texts, mode, fan mode, activity, a schedule
 * object and a quick-rules flag. Every getter returns its field as stored, and every setter
 * overwrites it without checks. Nothing ties the fields together, so a mode string is never
 * checked against the setpoints.
 */
package com.elnotra.ui.rest.nga.data;

public class ThermostatItemState extends GroupObjectItemState {
 
  /**
   * Boxed Float, so a setpoint that was never set reads back as null rather than zero, and callers
   * that unbox it must check for null first.
   */
  protected Float                     setpointHeating;
  protected Float                     setpointCooling;
  protected String                    thermostatMode;
  protected String                    shortUnitTxt;
  protected String                    longUnitTxt;
  protected Float                     level;
  protected String                    activity;
  protected String                    thermostatFanMode;
  protected RuleThermoSchedule        ruleThermoSchedule;
  /**
   * Primitive boolean, so it reads false until setQuickRules is called, unlike the boxed fields,
   * which start as null.
   */
  protected boolean                   quickRules;
  
public String getActivity() {
    return activity;
}

public Float getLevel() {
    return level;
}

public String getLongUnitTxt() {
    return longUnitTxt;
}

public RuleThermoSchedule getRuleThermoSchedule() {
    return ruleThermoSchedule;
}

public Float getSetpointCooling() {
    return setpointCooling;
}

public Float getSetpointHeating() {
    return setpointHeating;
}

public String getShortUnitTxt() {
    return shortUnitTxt;
}

public String getThermostatFanMode() {
    return thermostatFanMode;
}

public String getThermostatMode() {
    return thermostatMode;
}

public boolean isQuickRules() {
    return quickRules;
}

public void setActivity(String activity) {
    this.activity = activity;
}

public void setLevel(Float level) {
    this.level = level;
}

public void setLongUnitTxt(String longUnitTxt) {
    this.longUnitTxt = longUnitTxt;
}

public void setQuickRules(boolean quickRules) {
    this.quickRules = quickRules;
}

public void setRuleThermoSchedule(RuleThermoSchedule ruleThermoSchedule) {
    this.ruleThermoSchedule = ruleThermoSchedule;
}

public void setSetpointCooling(Float setpointCooling) {
    this.setpointCooling = setpointCooling;
}

public void setSetpointHeating(Float setpointHeating) {
    this.setpointHeating = setpointHeating;
}

public void setShortUnitTxt(String shortUnitTxt) {
    this.shortUnitTxt = shortUnitTxt;
}

public void setThermostatFanMode(String thermostatFanMode) {
    this.thermostatFanMode = thermostatFanMode;
}

public void setThermostatMode(String thermostatMode) {
    this.thermostatMode = thermostatMode;
}
}
