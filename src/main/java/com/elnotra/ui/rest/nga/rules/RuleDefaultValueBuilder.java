/*
 * Parses a rule's default-value JSON text once, at construction, and leaves building the typed
 * default value to subclasses. The constructor stores the raw text, then tries to parse it into
 * jsonObj, which subclasses then build their result from in buildDefaultRuleValue. The public
 * string constants give the JSON key spellings for alarm, thermostat, light and door lock rules,
 * but this class itself reads none of them.
 */
package com.elnotra.ui.rest.nga.rules;

import com.elnotra.ui.rest.nga.rules.base.RuleDefaultValue;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract class to build the Default value for the NGR Rules
 */
public abstract class RuleDefaultValueBuilder {

  /**
   * Static and shared by every subclass, so parse errors from any rule type are logged under this
   * class's name.
   */
  private static final Logger log = LoggerFactory.getLogger(RuleDefaultValueBuilder.class);
  /* common fields */
  public static final String FIELD_END_TIME_ENABLED = "endEnabled";
  public static final String FIELD_START_TIME_ENABLED = "startEnabled";
  /* Alarm Related (common) fields */
  public static final String FIELD_CHIME_ID = "chimeId";
  /**
   * JSON keys are case-sensitive, so the capital "ID" here must match the incoming text exactly,
   * unlike the lowercase "Id" of chimeId.
   */
  public static final String FIELD_TONE_ID = "toneID";
  /* Alarm Related fields */
  public static final String FIELD_ARMED_AWAY_ENABLED = "armedAwayEnabled";
  public static final String FIELD_ARMED_STAY_ENABLED = "armedStayEnabled";
  public static final String FIELD_HOME_ENABLED = "homeEnabled";
  public static final String FIELD_AWAY_ENABLED = "awayEnabled";
  /* Thermostat related fields */
  public static final String THERMO_MODE = "thermoMode";
  public static final String AWAY_HEAT_SET_POINT = "awayHeatSetpoint";
  public static final String AWAY_COOL_SET_POINT = "awayCoolSetpoint";
  public static final String HOME_DAY_ENABLED = "homeDayEnabled";
  public static final String HOME_DAY_TIME = "homeDayTime";
  public static final String HOME_DAY_HEAT_SET_POINT = "homeDayHeatSetpoint";
  public static final String HOME_DAY_COOL_SET_POINT = "homeDayCoolSetpoint";
  public static final String HOME_EVE_ENABLED = "homeEveEnabled";
  public static final String HOME_EVE_TIME = "homeEveTime";
  public static final String HOME_EVE_HEAT_SET_POINT = "homeEveHeatSetpoint";
  public static final String HOME_EVE_COOL_SET_POINT = "homeEveCoolSetpoint";
  public static final String HOME_WAKE_ENABLED = "homeWakeEnabled";
  public static final String HOME_WAKE_TIME = "homeWakeTime";
  public static final String HOME_WAKE_HEAT_SET_POINT = "homeWakeHeatSetpoint";
  public static final String HOME_WAKE_COOL_SET_POINT = "homeWakeCoolSetpoint";
  public static final String HOME_SLEEP_ENABLED = "homeSleepEnabled";
  public static final String HOME_SLEEP_TIME = "homeSleepTime";
  public static final String HOME_SLEEP_HEAT_SET_POINT = "homeSleepHeatSetpoint";
  public static final String HOME_SLEEP_COOL_SET_POINT = "homeSleepCoolSetpoint";
  /* Light/Switch dimmer related fields */
  public static final String FIELD_LIGHT_TURN_ON_TIME = "lightTurnOnTime";
  public static final String FIELD_LIGHT_TURN_OFF_TIME = "lightTurnOffTime";
  public static final String FIELD_LIGHT_START_TIME_TYPE = "lightTurnOnTimeType";
  public static final String FIELD_LIGHT_END_TIME_TYPE = "lightTurnOffTimeType";
  public static final String FIELD_LIGHT_START_TIME_OFFSET = "lightTurnOnOffset";
  public static final String FIELD_LIGHT_END_TIME_OFFSET = "lightTurnOffOffset";
  /* Door Lock rule fields */
  public static final String FIELD_DOOR_LOCK_ARM_STATE = "armState";
  public static final String FIELD_RAISE_VOLUME_ENABLED = "raiseVolumeEnabled";
  public static final String FIELD_RAISE_VOLUME_LEVEL = "raiseVolumeLevel";
  public static final String FIELD_RAISE_VOLUME_TIME = "raiseVolumeTime";
  public static final String FIELD_LOWER_VOLUME_ENABLED = "lowerVolumeEnabled";
  public static final String FIELD_LOWER_VOLUME_LEVEL = "lowerVolumeLevel";
  public static final String FIELD_LOWER_VOLUME_TIME = "lowerVolumeTime";

  /**
   * Stays null when parsing in the constructor fails, so code reading it has to allow for a
   * missing object.
   */
  protected JSONObject jsonObj;

  /**
   * Assigned before parsing, so it holds the input even when jsonObj ends up null.
   */
  protected String defaultValueAsString;

  /**
   * Parses the given default values; on a parse error the error is logged and jsonObj stays null.
   *
   * @param defaultValueAsString the default values as JSON text
   */
  public RuleDefaultValueBuilder(String defaultValueAsString) {
    // Storing the text first keeps the raw input available whatever the parse outcome.
    this.defaultValueAsString = defaultValueAsString;
    try {
      // An empty string or text that is not a JSON object, such as "[]", throws JSONException here
      // rather than giving an empty object.
      this.jsonObj = new JSONObject(defaultValueAsString);
    } catch (JSONException e) {
      // The failure is only logged and not rethrown, so construction still succeeds and callers
      // learn of it only through jsonObj being null.
      log.error(String.format(
          "Error while loading the default rule values for door lock [content: %s]",
          defaultValueAsString), e);
    }
  }

  /**
   * Each subclass turns the parsed jsonObj into its own RuleDefaultValue; it can run only after
   * the constructor has tried to parse.
   */
  public abstract RuleDefaultValue buildDefaultRuleValue();
}
