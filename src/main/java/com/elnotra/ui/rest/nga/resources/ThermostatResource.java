/*
 * Serves Z-Wave thermostat data and commands over REST for a UI client session, keyed by partner
 * and a thermostat id of the form "thermostat-N". Reads start from the client item list, and each
 * thermostat item becomes a ThermostatItem. Its state comes from the matching device Instance
 * points or, when no Instance is loaded, from the session's current entries; commands and
 * quick-rule schedule state are attached afterwards. Write endpoints first wait for instances
 * through initInstancesOrThrow and re-read the item to learn the current setpoints and mode. They
 * then lock the UIState, keep cooling at least 3 degrees above heating, send point writes through
 * CommandExecutor and signal success by throwing a 202 HttpCodeException.
 * changeRule_thermoSchedule validates the quick-rule form and rebuilds the stored rule and its
 * defaults, while processEvents rewrites incoming site events and patches the cached Instance
 * points.
 */
package com.elnotra.ui.rest.nga.resources;

import com.elnotra.data.DeviceStatus;
import com.elnotra.data.Entry;
import com.elnotra.data.TemperatureUnit;
import com.elnotra.i18n.ICGlobal;
import com.elnotra.i18n.ICGlobalFactory;
import com.elnotra.rest.framework.HttpCodeException;
import com.elnotra.rest.framework.RequestPath;
import com.elnotra.rest.framework.RestClient;
import com.elnotra.rest.framework.RestfulRequest;
import com.elnotra.rest.framework.RestfulResponse;
import com.elnotra.rest.framework.service.Endpoint;
import com.elnotra.rest.framework.service.HttpParam;
import com.elnotra.rest.framework.service.PathVar;
import com.elnotra.rest.framework.service.Resource;
import com.elnotra.ui.rest.nga.AbstractUIRestService;
import com.elnotra.ui.rest.nga.data.CaptionInfoTxt;
import com.elnotra.ui.rest.nga.data.CaptionItem;
import com.elnotra.ui.rest.nga.data.ChangeRuleStateSelectOptions;
import com.elnotra.ui.rest.nga.data.ChangeRuleThermoSchedule;
import com.elnotra.ui.rest.nga.data.CommandRange;
import com.elnotra.ui.rest.nga.data.CommandSelectOptions;
import com.elnotra.ui.rest.nga.data.ItemList;
import com.elnotra.ui.rest.nga.data.Label;
import com.elnotra.ui.rest.nga.data.OldClient;
import com.elnotra.ui.rest.nga.data.Option;
import com.elnotra.ui.rest.nga.data.RuleThermoSchedule;
import com.elnotra.ui.rest.nga.data.ThermoChangeRuleParams;
import com.elnotra.ui.rest.nga.data.ThermoMode;
import com.elnotra.ui.rest.nga.data.ThermoSetPoint;
import com.elnotra.ui.rest.nga.data.ThermoTime;
import com.elnotra.ui.rest.nga.data.Thermostat;
import com.elnotra.ui.rest.nga.data.ThermostatItem;
import com.elnotra.ui.rest.nga.data.ThermostatItemCommandCompoundState;
import com.elnotra.ui.rest.nga.data.ThermostatItemCommandCompoundStateParams;
import com.elnotra.ui.rest.nga.data.ThermostatItemCommandFanMode;
import com.elnotra.ui.rest.nga.data.ThermostatItemCommandFanModeParams;
import com.elnotra.ui.rest.nga.data.ThermostatItemCommandSetpointCooling;
import com.elnotra.ui.rest.nga.data.ThermostatItemCommandSetpointCoolingParams;
import com.elnotra.ui.rest.nga.data.ThermostatItemCommandSetpointHeating;
import com.elnotra.ui.rest.nga.data.ThermostatItemCommandSetpointHeatingParams;
import com.elnotra.ui.rest.nga.data.ThermostatItemCommandThermostatMode;
import com.elnotra.ui.rest.nga.data.ThermostatItemCommandThermostatModeParams;
import com.elnotra.ui.rest.nga.data.ThermostatItemCommands;
import com.elnotra.ui.rest.nga.data.ThermostatItemState;
import com.elnotra.ui.rest.nga.data.v501.Instance;
import com.elnotra.ui.rest.nga.data.v501.Point;
import com.elnotra.ui.rest.nga.rules.ContentManagerPathInfo;
import com.elnotra.ui.rest.nga.rules.DefaultRuleValuesDealer;
import com.elnotra.ui.rest.nga.rules.RulesUtilities;
import com.elnotra.ui.rest.nga.rules.base.RuleEventType;
import com.elnotra.ui.rest.nga.rules.thermostat.ThermoConditional;
import com.elnotra.ui.rest.nga.rules.thermostat.ThermoConditionalData;
import com.elnotra.ui.rest.nga.rules.thermostat.ThermoScheduleValidator;
import com.elnotra.ui.rest.nga.rules.thermostat.ThermostatDefaultValueParser;
import com.elnotra.ui.rest.nga.rules.thermostat.ThermostatLabel;
import com.elnotra.ui.rest.nga.rules.thermostat.ThermostatLabelFromDefaults;
import com.elnotra.ui.rest.nga.rules.thermostat.ThermostatLabelFromRuleInfo;
import com.elnotra.ui.rest.nga.rules.thermostat.ThermostatQuickRulesFeature;
import com.elnotra.ui.rest.nga.rules.thermostat.ThermostatRuleBuilder;
import com.elnotra.ui.rest.nga.rules.thermostat.ThermostatRuleDefaultValue;
import com.elnotra.ui.rest.nga.rules.thermostat.ThermostatRuleInfo;
import com.elnotra.ui.rest.nga.util.CommandExecutor;
import com.elnotra.ui.rest.nga.util.DeviceId;
import com.elnotra.ui.rest.nga.util.DeviceIdentifier;
import com.elnotra.ui.rest.nga.util.DeviceSort;
import com.elnotra.ui.rest.nga.util.DeviceType;
import com.elnotra.ui.rest.nga.util.TimestampUtil;
import com.elnotra.ui.rest.nga.util.Utilities;
import com.elnotra.ui.rest.nga.util.Version;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Resource("[partner]/ui/client/thermostat/[thermostatId]")
public class ThermostatResource implements UIResource.ClientResource.ThermostatResource {

    private static final Logger log = LoggerFactory.getLogger(ThermostatResource.class);

    /**
     * Serves as the prefix hint for buildThermostatItemId and as the first tag of each item, which
     * starts out as "thermostat,zw".
     */
    private static final String THERMOSTAT_TAG_LOWERCASE = "thermostat";
    /**
     * Used in three ways: as the Thermostat group id, as the device type key passed to
     * Utilities.getInstanceByIndex, and as the resource name in every command action built with
     * getActionForCommand. Changing it therefore affects lookups and action URLs together.
     */
    private static final String THERMOSTAT_ID = "thermostat";
    private static final String THERMOSTAT_ICON = "symThermostats";
    /**
     * Accepts ids such as "thermostat-12". Code that needs the numeric part splits on "-" and
     * takes element 1, giving "12", so ids are expected to carry exactly this one hyphen.
     */
    private static final String ID_PATTERN = "thermostat-[0-9]+";
    /**
     * The four prefixes below are completed with a temperature unit letter, "F" or "C", to form
     * keys of the temperature map; for example "HEAT_MIN_" plus "F" gives "HEAT_MIN_F".
     */
    private static final String THERMOSTAT_HEAT_MIN = "HEAT_MIN_";
    private static final String THERMOSTAT_HEAT_MAX = "HEAT_MAX_";
    private static final String THERMOSTAT_COOL_MIN = "COOL_MIN_";
    private static final String THERMOSTAT_COOL_MAX = "COOL_MAX_";
    /**
     * Completed with the unit value to pick the localized degree notation, for example
     * STR.TEMPERATURE.NOTATION.F.
     */
    private static final String THERMOSTAT_DEGREE_ROOT_KEY = "STR.TEMPERATURE.NOTATION.";
    /**
     * Step of every range offered to the client, both the quick-rule setpoint sliders and the live
     * setpoint commands.
     */
    private static final float STEP_VALUE = 1;

    /**
     * Bounds for the quick-rule setpoint sliders, keyed by prefix plus unit letter. Only "F" and
     * "C" keys exist. A lookup for any other unit yields null, which cannot be unboxed into the
     * float parameters of buildThermoSetPoint.
     */
    private static final Map<String, Float> temperature;

    static {
        // Heating spans 55..85 F or 13..30 C, and cooling spans 65..95 F or 19..35 C, so each
        // cooling range starts and ends above the matching heating range. These bounds are only
        // offered to the client; changeRule_thermoSchedule does not check submitted values against
        // them.
        temperature = new HashMap<>();
        temperature.put(THERMOSTAT_HEAT_MIN + "F", 55f);
        temperature.put(THERMOSTAT_HEAT_MAX + "F", 85f);
        temperature.put(THERMOSTAT_COOL_MIN + "F", 65f);
        temperature.put(THERMOSTAT_COOL_MAX + "F", 95f);

        temperature.put(THERMOSTAT_HEAT_MIN + "C", 13f);
        temperature.put(THERMOSTAT_HEAT_MAX + "C", 30f);
        temperature.put(THERMOSTAT_COOL_MIN + "C", 19f);
        temperature.put(THERMOSTAT_COOL_MAX + "C", 35f);
    }

    /**
     * Media types of the Instance points written by setPoint. CommandExecutor receives one of
     * these to address the heating point, the cooling point, the mode or the fan mode.
     */
    private static final String SET_COOLING_POINT_MEDIATYPE = "setpoint/cooling";
    private static final String SET_HEATING_POINT_MEDIATYPE = "setpoint/heating";
    private static final String SET_MODE_MEDIATYPE = "thermostat/mode";
    private static final String SET_FAN_MODE_MEDIATYPE = "thermostat/fanMode";

    /**
     * Loads the client item list for a partner and site. It is not assigned anywhere in this
     * class, so it must be set before get or initInstancesOrThrow run.
     */
    ClientResource clientResource;

    /**
     * This method is called before the endpoint method, and it is used to check
     * that Z-Wave endpoints should have effect
     */
    public void beforeEndPoint(RestfulRequest rq, RestfulResponse rsp, RequestPath rqp) throws Exception {
        // The REST user is cast to UIState, so this relies on a UIState being stored there. A
        // disabled Z-Wave preference turns the request into 403 with code
        // 1.221-THERMOSTAT_ENDPOINT_NOT_ENABLED.
        UIResource.UIState state = (UIResource.UIState) rsp.getRestUser().getUser();
        if(!state.getUIPreferencesInstance().isZwaveEnabled()){
            throw new HttpCodeException(403, "1.221-THERMOSTAT_ENDPOINT_NOT_ENABLED");
        }
    }

    /**
     * Fills the quick-rule part of an item state. When the thermostat schedule feature is on, the
     * item is always flagged as having quick rules, but the full RuleThermoSchedule is built only
     * when the update asks for quick rules. Each of the five modes takes its setpoints from the
     * stored rule merged with the loaded defaults, or from the defaults alone when the rule lacks
     * that mode. The four home modes also carry a start time, while away has none. This runs for
     * every item, whether it was built from an instance, from entries or as offline.
     */
    private void buildThermostatQuickRuleState(UIResource.UIState state, ItemList.Item item, ThermostatItemState itemState, ICGlobal global, boolean isFahrenheit) {
        if(new ThermostatQuickRulesFeature(state).isThermostatScheduleEnabled()){
            itemState.setQuickRules(true);
            if(state.getUpdatesMoreData().isQuickRulesIncluded()) {
                RuleThermoSchedule ruleThermoSchedule = new RuleThermoSchedule();

                // The stored rule is looked up by the item index. A missing rule is replaced by an
                // empty ThermostatRuleInfo so that the getters below can still be called on it.
                ThermostatRuleInfo qaasRule = (ThermostatRuleInfo) state.getQaasRules().getQAASRule(RuleEventType.THERMOSTAT, item.getIndex());
                if (qaasRule == null) {
                    qaasRule = new ThermostatRuleInfo();
                }

                // Defaults are stored per device under the path built from "thermostat-" plus the
                // index, the same key shape changeRule_thermoSchedule saves under. The enabled
                // helpers below accept a null result.
                ThermostatRuleDefaultValue defaultValue = (ThermostatRuleDefaultValue) new DefaultRuleValuesDealer(state, new ContentManagerPathInfo(RuleEventType.THERMOSTAT, null, new DeviceId("thermostat-" + item.getIndex()))).loadDefaultRuleValues();
                // A non-empty stored rule decides the overall enabled flag and, for each mode,
                // whether that mode is on. Without one, the per-mode flags come from the saved
                // defaults.
                boolean hasConditionals = !qaasRule.isEmpty();

                ruleThermoSchedule.setEnabled(hasConditionals);

                ruleThermoSchedule.setHomeWakeEnabled(isRuleEnabledForHomeWakeModes(qaasRule, defaultValue, hasConditionals));
                ruleThermoSchedule.setHomeDayEnabled(isRuleEnabledForHomeDayModes(qaasRule, defaultValue, hasConditionals));
                ruleThermoSchedule.setHomeEveEnabled(isRuleEnabledForHomeEveModes(qaasRule, defaultValue, hasConditionals));
                ruleThermoSchedule.setHomeSleepEnabled(isRuleEnabledForHomeSleepModes(qaasRule, defaultValue, hasConditionals));
                ruleThermoSchedule.setAwayEnabled(isRuleEnabledForAwayModes(qaasRule, defaultValue, hasConditionals));
                ThermostatDefaultValueParser defaultValueParser = new ThermostatDefaultValueParser(defaultValue);

                // Every mode follows the same pattern. When there is no stored data, the parser's
                // defaults are used outright; otherwise the stored data is handed the defaults
                // through mergeDefaultValues before its points are read.
                ThermoConditionalData awayThermoContitionalData = qaasRule.getAwayThermoContitionalData();
                if (awayThermoContitionalData == null) {
                    awayThermoContitionalData = defaultValueParser.getDefaultSettingsForAwayMode();
                } else {
                    awayThermoContitionalData.mergeDefaultValues(defaultValueParser.getDefaultSettingsForAwayMode());
                }
                // Setpoints go through ICGlobal.temperatureRounded for the user's unit and back
                // through Float.parseFloat. Nothing here catches a parse failure, so one would
                // propagate out of the item build, whereas buildState catches and logs the same
                // kind of failure.
                ruleThermoSchedule.setAwayHeatSetpoint(Float.parseFloat(ICGlobal.temperatureRounded(awayThermoContitionalData.getHeatPoint(), false, isFahrenheit)));
                ruleThermoSchedule.setAwayCoolSetpoint(Float.parseFloat(ICGlobal.temperatureRounded(awayThermoContitionalData.getCoolPoint(), false, isFahrenheit)));
                ruleThermoSchedule.setAwayLabel(global.string("STR.RRA.QUICK_RULES.WHILE_AWAY.LABEL"));

                ThermoConditionalData homeSleepContitionalData = qaasRule.getHomeSleepThermoContitionalData();
                if (homeSleepContitionalData == null) {
                    homeSleepContitionalData = defaultValueParser.getDefaultSettingsForHomeSleepMode();
                } else {
                    homeSleepContitionalData.mergeDefaultValues(defaultValueParser.getDefaultSettingsForHomeSleepMode());
                }
                ruleThermoSchedule.setHomeSleepHeatSetpoint(Float.parseFloat(ICGlobal.temperatureRounded(homeSleepContitionalData.getHeatPoint(), false, isFahrenheit)));
                ruleThermoSchedule.setHomeSleepCoolSetpoint(Float.parseFloat(ICGlobal.temperatureRounded(homeSleepContitionalData.getCoolPoint(), false, isFahrenheit)));
                // The start time is passed through unchanged; changeRule_thermoSchedule stores it
                // as milliseconds since midnight.
                ruleThermoSchedule.setHomeSleepTime(homeSleepContitionalData.getStartTime());
                ruleThermoSchedule.setHomeSleepLabel(global.string("STR.RRA.SLEEP"));

                ThermoConditionalData homeWakeContitionalData = qaasRule.getHomeWakeThermoContitionalData();
                if (homeWakeContitionalData == null) {
                    homeWakeContitionalData = defaultValueParser.getDefaultSettingsForHomeWakeMode();
                } else {
                    homeWakeContitionalData.mergeDefaultValues(defaultValueParser.getDefaultSettingsForHomeWakeMode());
                }
                ruleThermoSchedule.setHomeWakeHeatSetpoint(Float.parseFloat(ICGlobal.temperatureRounded(homeWakeContitionalData.getHeatPoint(), false, isFahrenheit)));
                ruleThermoSchedule.setHomeWakeCoolSetpoint(Float.parseFloat(ICGlobal.temperatureRounded(homeWakeContitionalData.getCoolPoint(), false, isFahrenheit)));
                ruleThermoSchedule.setHomeWakeTime(homeWakeContitionalData.getStartTime());
                ruleThermoSchedule.setHomeWakeLabel(global.string("STR.RRA.WAKE"));

                ThermoConditionalData homeDayContitionalData = qaasRule.getHomeDayThermoContitionalData();
                if (homeDayContitionalData == null) {
                    homeDayContitionalData = defaultValueParser.getDefaultSettingsForHomeDayMode();
                } else {
                    homeDayContitionalData.mergeDefaultValues(defaultValueParser.getDefaultSettingsForHomeDayMode());
                }
                ruleThermoSchedule.setHomeDayHeatSetpoint(Float.parseFloat(ICGlobal.temperatureRounded(homeDayContitionalData.getHeatPoint(), false, isFahrenheit)));
                ruleThermoSchedule.setHomeDayCoolSetpoint(Float.parseFloat(ICGlobal.temperatureRounded(homeDayContitionalData.getCoolPoint(), false, isFahrenheit)));
                ruleThermoSchedule.setHomeDayTime(homeDayContitionalData.getStartTime());
                ruleThermoSchedule.setHomeDayLabel(global.string("STR.BUTTON.DAY"));

                ThermoConditionalData homeEveContitionalData = qaasRule.getHomeEveThermoContitionalData();
                if (homeEveContitionalData == null) {
                    homeEveContitionalData = defaultValueParser.getDefaultSettingsForHomeEveMode();
                } else {
                    homeEveContitionalData.mergeDefaultValues(defaultValueParser.getDefaultSettingsForHomeEveMode());
                }
                ruleThermoSchedule.setHomeEveHeatSetpoint(Float.parseFloat(ICGlobal.temperatureRounded(homeEveContitionalData.getHeatPoint(), false, isFahrenheit)));
                ruleThermoSchedule.setHomeEveCoolSetpoint(Float.parseFloat(ICGlobal.temperatureRounded(homeEveContitionalData.getCoolPoint(), false, isFahrenheit)));
                ruleThermoSchedule.setHomeEveTime(homeEveContitionalData.getStartTime());
                ruleThermoSchedule.setHomeEveLabel(global.string("STR.RRA.QUICK_RULES.EVENING.LABEL"));

                // When the rule carries no mode, the default mode is written onto the rule object
                // itself. The schedule then reads the mode through getThermoConditionalsData().
                if(Utilities.isEmpty(qaasRule.getThermoMode())){
                    qaasRule.setThermoMode(defaultValueParser.getDefaultSettingsForThermoMode());
                }
                ruleThermoSchedule.setThermoMode(qaasRule.getThermoConditionalsData().getThermoMode());

                itemState.setRuleThermoSchedule(ruleThermoSchedule);
            }
        }
    }

    /**
     * Offers exactly three schedule modes, heat, cool and auto, with no off entry, whereas the
     * live mode command in buildCommands can also offer off. The option value is what comes back
     * as thermoMode, and changeRule_thermoSchedule treats "auto" in any case as requiring heat
     * below cool.
     */
    private List<Option> buildOptionListForThermoMode(ICGlobal global){
        List<Option> mode = new ArrayList<>();
        mode.add(buildOption("heat", global.string("STR.THERMOSTAT.MODE.HEAT")));
        mode.add(buildOption("cool", global.string("STR.THERMOSTAT.MODE.COOL")));
        mode.add(buildOption("auto", global.string("STR.THERMOSTAT.FAN.AUTO")));
        return mode;
    }

    private Option buildOption(String code, String description){
        Option option = new Option();
        option.setLabel(description);
        option.setValue(code);
        return option;
    }

    /**
     * With a stored rule, away is on only if the rule holds an AWAY conditional. Without one, the
     * saved default decides, and when no defaults exist away counts as on. Wake and sleep follow
     * the same rule with true as the fallback, while day and eve fall back to false. A thermostat
     * with neither a rule nor defaults therefore shows wake, sleep and away enabled, and day and
     * eve disabled.
     */
    private boolean isRuleEnabledForAwayModes(ThermostatRuleInfo qaasRule,
                                              ThermostatRuleDefaultValue defaultValue, boolean hasConditionals) {
        boolean defaultAwayMode = true;
        if (hasConditionals) {
            if (qaasRule.getThermoConditionalsData().getThermoConditionalData(ThermoConditional.AWAY) == null) {
                defaultAwayMode = false;
            }
        } else {
            if(defaultValue != null){
                defaultAwayMode = defaultValue.isAwayEnabled();
            }
        }
        return defaultAwayMode;
    }

    /**
     * Same decision as for away, keyed on HOME_SLEEP, falling back to true when there are neither
     * conditionals nor defaults.
     */
    private boolean isRuleEnabledForHomeSleepModes(ThermostatRuleInfo qaasRule,
                                                   ThermostatRuleDefaultValue defaultValue, boolean hasConditionals) {
        boolean defaultSleepMode = true;
        if (hasConditionals) {
            if (qaasRule.getThermoConditionalsData().getThermoConditionalData(ThermoConditional.HOME_SLEEP) == null) {
                defaultSleepMode = false;
            }
        } else {
            if (defaultValue != null) {
                defaultSleepMode = defaultValue.isHomeSleepEnabled();
            }
        }
        return defaultSleepMode;
    }

    /**
     * Keyed on HOME_EVE. Unlike wake, sleep and away, the fallback with neither conditionals nor
     * defaults is false.
     */
    private boolean isRuleEnabledForHomeEveModes(ThermostatRuleInfo qaasRule,
                                                 ThermostatRuleDefaultValue defaultValue, boolean hasConditionals) {
        boolean defaultEveMode = false;
        if (hasConditionals) {
            if (qaasRule.getThermoConditionalsData().getThermoConditionalData(ThermoConditional.HOME_EVE) != null) {
                defaultEveMode = true;
            }
        } else {
            if (defaultValue != null) {
                defaultEveMode = defaultValue.isHomeEveEnabled();
            }
        }
        return defaultEveMode;
    }

    /**
     * Keyed on HOME_DAY with false as the fallback, like eve.
     */
    private boolean isRuleEnabledForHomeDayModes(ThermostatRuleInfo qaasRule,
                                                 ThermostatRuleDefaultValue defaultValue, boolean hasConditionals) {
        boolean defaultDayMode = false;
        if (hasConditionals) {
            if (qaasRule.getThermoConditionalsData().getThermoConditionalData(ThermoConditional.HOME_DAY) != null) {
                defaultDayMode = true;
            }
        } else {
            if (defaultValue != null) {
                defaultDayMode = defaultValue.isHomeDayEnabled();
            }
        }
        return defaultDayMode;
    }

    /**
     * Keyed on HOME_WAKE with true as the fallback, like sleep and away.
     */
    private boolean isRuleEnabledForHomeWakeModes(ThermostatRuleInfo qaasRule,
                                                  ThermostatRuleDefaultValue defaultValue, boolean hasConditionals) {
        boolean defaultWakeMode = true;
        if (hasConditionals) {
            if (qaasRule.getThermoConditionalsData().getThermoConditionalData(ThermoConditional.HOME_WAKE) == null) {
                defaultWakeMode = false;
            }
        } else {
            if (defaultValue != null) {
                defaultWakeMode = defaultValue.isHomeWakeEnabled();
            }
        }
        return defaultWakeMode;
    }

    /**
     * Builds the POST command whose action targets this item's changeRule_thermoSchedule endpoint,
     * with home and away caption texts. The index passed to the params is the one DeviceId
     * extracts from the item id, which is the same index the stored rule and its defaults are
     * keyed by.
     */
    private ChangeRuleThermoSchedule buildThermoScheduleQuickRuleCommand(UIResource.UIState state, ThermostatItem item, ICGlobal global) {
        ChangeRuleThermoSchedule changeRuleThermoSchedule = new ChangeRuleThermoSchedule();
        changeRuleThermoSchedule.setAction(UIResource.ClientResource.getActionForCommand(state, THERMOSTAT_ID, item.getId() + "/changeRule_thermoSchedule", new String[]{""}));
        changeRuleThermoSchedule.setMethod("POST");
        changeRuleThermoSchedule.setLabel(global.string("STR.RRA.SAVE.CHANGES.BUSY.LABEL"));

        CaptionInfoTxt captionInfoTxt = new CaptionInfoTxt();

        CaptionItem home = new CaptionItem();
        // Titles are wrapped by the STR.RRA.IC.STRONG.SPAN template around the localized title;
        // texts are used as they are.
        home.setTitle(global.string("STR.RRA.IC.STRONG.SPAN", global.string("STR.RRA.QUICK_RULES.HOME.TITLE")));
        home.setText(global.string("STR.RRA.QUICK_RULES.HOME.TEXT"));
        captionInfoTxt.setHome(home);

        CaptionItem away = new CaptionItem();
        away.setTitle(global.string("STR.RRA.IC.STRONG.SPAN", global.string("STR.RRA.QUICK_RULES.AWAY.TITLE")));
        away.setText(global.string("STR.RRA.QUICK_RULES.AWAY.TEXT"));
        captionInfoTxt.setAway(away);

        changeRuleThermoSchedule.setInfoTxt(captionInfoTxt);
        changeRuleThermoSchedule.setParams(buildThermoChangeRuleParams(global, state, state.getUserProfile().getSetting().getTemperatureUnit(), item.getName(), new DeviceId(item.getId()).getId()));
        return changeRuleThermoSchedule;
    }

    /**
     * Describes every form field of the schedule command: the overall enabled switch, the mode
     * select, and for each home mode an enabled flag, a start time in milliseconds since midnight,
     * and heating and cooling ranges. Away has no time. The enabled label comes from the stored
     * rule when one exists, otherwise from the saved defaults. Range bounds come from the
     * temperature map for the given unit, so in Fahrenheit every heating range is 55..85 and every
     * cooling range 65..95, in steps of 1.
     */
    private ThermoChangeRuleParams buildThermoChangeRuleParams(ICGlobal global, UIResource.UIState state, TemperatureUnit unit, String thermostatName, String index) {
        ThermoChangeRuleParams params = new ThermoChangeRuleParams();
        ThermostatRuleInfo qaasRule = (ThermostatRuleInfo) state.getQaasRules().getQAASRule(RuleEventType.THERMOSTAT, index);
        ThermostatLabel label;
        if (qaasRule != null) {
            label = new ThermostatLabelFromRuleInfo(global, state.getUserProfile().getSetting().getTemperatureUnit().value().trim(), qaasRule);
        } else {
            DeviceId deviceId = new DeviceId("thermostat-" + index);
            ThermostatRuleDefaultValue defaultValue = (ThermostatRuleDefaultValue) new DefaultRuleValuesDealer(state,
                    new ContentManagerPathInfo(RuleEventType.THERMOSTAT, null, deviceId)).loadDefaultRuleValues();
            label = new ThermostatLabelFromDefaults(global, state.getUserProfile().getSetting().getTemperatureUnit().value().trim(), defaultValue);
        }
        // The caption of the overall switch embeds the thermostat name, wrapped by the strong-span
        // template, into STR.RRA.SWITCH.SCHEDULE.LABEL.
        params.setEnabled(buildChangeRuleStateSelectOptions(label.getLabel(), "boolean",
                global.string("STR.RRA.SWITCH.SCHEDULE.LABEL", global.string("STR.RRA.IC.STRONG.SPAN", thermostatName))));

        params.setThermoMode(buildThermoMode(global.string("STR.RRA.QUICK_RULES.THERMOSTAT.MODE"), "select", global));

        // The notation text is formatted with the literal text \{0\} in place of a number. The
        // result becomes the label of every setpoint's "default" option.
        String degRootKey = THERMOSTAT_DEGREE_ROOT_KEY + unit.value();
        String baseTxt = global.string(degRootKey, new String[]{"\\{0\\}"});

        params.setHomeWakeEnabled(buildChangeRuleStateSelectOptions(global.string("STR.RRA.QUICK_RULES.WAKE.SCHEDULE"), "boolean", null));
        params.setHomeWakeTime(buildThermoTime(global.string("STR.RRA.QUICK_RULES.TIME.LABEL"), "millisSinceMidnight"));
        // Arguments go max before min, matching buildThermoSetPoint's parameter order; for "F"
        // this passes 85 and then 55.
        params.setHomeWakeHeatSetpoint(buildThermoSetPoint(global.string("STR.RRA.QUICK_RULES.THERMOSTAT.HEAT.SET.POINT"), "range",
                temperature.get(THERMOSTAT_HEAT_MAX + unit.value()), temperature.get(THERMOSTAT_HEAT_MIN + unit.value()), STEP_VALUE, "default", baseTxt));
        params.setHomeWakeCoolSetpoint(buildThermoSetPoint(global.string("STR.RRA.QUICK_RULES.THERMOSTAT.COOL.SET.POINT"), "range",
                temperature.get(THERMOSTAT_COOL_MAX + unit.value()), temperature.get(THERMOSTAT_COOL_MIN + unit.value()), STEP_VALUE, "default", baseTxt));

        params.setHomeDayEnabled(buildChangeRuleStateSelectOptions(global.string("STR.RRA.QUICK_RULES.DAY.SCHEDULE"), "boolean", null));
        params.setHomeDayTime(buildThermoTime(global.string("STR.RRA.QUICK_RULES.TIME.LABEL"), "millisSinceMidnight"));
        params.setHomeDayHeatSetpoint(buildThermoSetPoint(global.string("STR.RRA.QUICK_RULES.THERMOSTAT.HEAT.SET.POINT"), "range",
                temperature.get(THERMOSTAT_HEAT_MAX + unit.value()), temperature.get(THERMOSTAT_HEAT_MIN + unit.value()), STEP_VALUE, "default", baseTxt));
        params.setHomeDayCoolSetpoint(buildThermoSetPoint(global.string("STR.RRA.QUICK_RULES.THERMOSTAT.COOL.SET.POINT"), "range",
                temperature.get(THERMOSTAT_COOL_MAX + unit.value()), temperature.get(THERMOSTAT_COOL_MIN + unit.value()), STEP_VALUE, "default", baseTxt));

        params.setHomeEveEnabled(buildChangeRuleStateSelectOptions(global.string("STR.RRA.QUICK_RULES.EVE.SCHEDULE"), "boolean", null));
        params.setHomeEveTime(buildThermoTime(global.string("STR.RRA.QUICK_RULES.TIME.LABEL"), "millisSinceMidnight"));
        params.setHomeEveHeatSetpoint(buildThermoSetPoint(global.string("STR.RRA.QUICK_RULES.THERMOSTAT.HEAT.SET.POINT"), "range",
                temperature.get(THERMOSTAT_HEAT_MAX + unit.value()), temperature.get(THERMOSTAT_HEAT_MIN + unit.value()), STEP_VALUE, "default", baseTxt));
        params.setHomeEveCoolSetpoint(buildThermoSetPoint(global.string("STR.RRA.QUICK_RULES.THERMOSTAT.COOL.SET.POINT"), "range",
                temperature.get(THERMOSTAT_COOL_MAX + unit.value()), temperature.get(THERMOSTAT_COOL_MIN + unit.value()), STEP_VALUE, "default", baseTxt));

        params.setHomeSleepEnabled(buildChangeRuleStateSelectOptions(global.string("STR.RRA.QUICK_RULES.SLEEP.SCHEDULE"), "boolean", null));
        params.setHomeSleepTime(buildThermoTime(global.string("STR.RRA.QUICK_RULES.TIME.LABEL"), "millisSinceMidnight"));
        params.setHomeSleepHeatSetpoint(buildThermoSetPoint(global.string("STR.RRA.QUICK_RULES.THERMOSTAT.HEAT.SET.POINT"), "range",
                temperature.get(THERMOSTAT_HEAT_MAX + unit.value()), temperature.get(THERMOSTAT_HEAT_MIN + unit.value()), STEP_VALUE, "default", baseTxt));
        params.setHomeSleepCoolSetpoint(buildThermoSetPoint(global.string("STR.RRA.QUICK_RULES.THERMOSTAT.COOL.SET.POINT"), "range",
                temperature.get(THERMOSTAT_COOL_MAX + unit.value()), temperature.get(THERMOSTAT_COOL_MIN + unit.value()), STEP_VALUE, "default", baseTxt));

        params.setAwayEnabled(buildChangeRuleStateSelectOptions(global.string("STR.RRA.QUICK_RULES.WHILE_AWAY.LABEL"), "boolean", null));
        params.setAwayHeatSetpoint(buildThermoSetPoint(global.string("STR.RRA.QUICK_RULES.THERMOSTAT.HEAT.SET.POINT"), "range",
                temperature.get(THERMOSTAT_HEAT_MAX + unit.value()), temperature.get(THERMOSTAT_HEAT_MIN + unit.value()), STEP_VALUE, "default", baseTxt));
        params.setAwayCoolSetpoint(buildThermoSetPoint(global.string("STR.RRA.QUICK_RULES.THERMOSTAT.COOL.SET.POINT"), "range",
                temperature.get(THERMOSTAT_COOL_MAX + unit.value()), temperature.get(THERMOSTAT_COOL_MIN + unit.value()), STEP_VALUE, "default", baseTxt));

        return params;
    }

    /**
     * The caption is null for the per-mode switches and is set only for the overall switch.
     */
    private ChangeRuleStateSelectOptions buildChangeRuleStateSelectOptions(String label, String type, String caption) {
        ChangeRuleStateSelectOptions changeRuleStateSelectOptions = new ChangeRuleStateSelectOptions();
        changeRuleStateSelectOptions.setType(type);
        changeRuleStateSelectOptions.setLabel(label);
        changeRuleStateSelectOptions.setCaption(caption);
        return changeRuleStateSelectOptions;
    }

    /**
     * Options are appended to the list ThermoMode holds, so the mode select carries the three
     * entries from buildOptionListForThermoMode.
     */
    private ThermoMode buildThermoMode(String label, String type, ICGlobal global) {
        ThermoMode thermoMode = new ThermoMode();
        thermoMode.setType(type);
        thermoMode.setLabel(label);
        thermoMode.getOptions().addAll(buildOptionListForThermoMode(global));
        return thermoMode;
    }

    private ThermoTime buildThermoTime(String label, String type) {
        ThermoTime thermoTime = new ThermoTime();
        thermoTime.setLabel(label);
        thermoTime.setType(type);
        return thermoTime;
    }

    /**
     * Convenience form with no caption; every quick-rule setpoint in this class uses it.
     */
    private ThermoSetPoint buildThermoSetPoint(String label, String type, float max, float min, float step, String optionValue, String optionLabel) {
        return buildThermoSetPoint(label, type, max, min, step, optionValue, optionLabel, null);
    }

    /**
     * Fills one range field and adds a single label option, with value optionValue and text
     * optionLabel. The parameter order puts max before min.
     */
    private ThermoSetPoint buildThermoSetPoint(String label, String type, float max, float min, float step, String optionValue, String optionLabel, String caption) {
        ThermoSetPoint thermoSetPoint = new ThermoSetPoint();
        thermoSetPoint.setType(type);
        thermoSetPoint.setLabel(label);
        thermoSetPoint.setMax(max);
        thermoSetPoint.setMin(min);
        thermoSetPoint.setStep(step);
        thermoSetPoint.setCaption(caption);
        thermoSetPoint.getLabels().add(buildOption(optionValue, optionLabel));

        return thermoSetPoint;
    }

    /**
     * Item ids are the session-dependent device prefix plus the item index. Item building and id
     * matching both go through this method, so a requested id matches only when it was produced
     * for the same session setup.
     */
    private String buildThermostatItemId(HttpSession session, String devIndex) {
        return Utilities.getDevicePrefix(session, DeviceType.THERMOSTAT, THERMOSTAT_TAG_LOWERCASE)
                + devIndex;
    }

    /**
     * Rebuilds the whole thermostat group and hands it to state.replace. When Z-Wave is disabled,
     * the group get returns null, and that null is what gets passed on.
     */
    @Endpoint(adminPermission = "AppKey.rr", gates = "Everyone")
    public void post(UIResource.UIState state, HttpSession session, @PathVar("partner") String partner)
            throws Exception {

        Thermostat thermostat = get(state, session, partner);
        state.replace(thermostat);
    }

    /**
     * Scans the client item list for the item whose built id equals thermostatId and builds only
     * that one item, including its commands and quick-rule state. Write endpoints use it to read
     * the current setpoints and mode. An id that matches no item gives 404, and the client is
     * reloaded on every call.
     */
    @Endpoint(adminPermission = "AppKey.rr", description = "Get information about a specific thermostat.", gates = "Everyone")
    public ThermostatItem get(UIResource.UIState state, HttpSession session, @PathVar("partner") String partner,
                              @PathVar(pattern = ID_PATTERN, value = "thermostatId") String thermostatId)
            throws Exception {

        final OldClient tmpClient = clientResource.get(state, session, partner, state.getSiteId());
        final ItemList itemList = UIResource.UIState.getItemListByType(tmpClient, DeviceType.THERMOSTAT.getListType());
        List<ItemList.Item> items = itemList.getItem();
        for(final ItemList.Item item: items) {
            String proposeId = buildThermostatItemId(session, item.getIndex());
            if (proposeId.equals(thermostatId)) {
                final ThermostatItem thermostatItem = get(state, session, partner, item);
                return thermostatItem;
            }
        }
        throw new HttpCodeException(404, "1.221-THERMOSTAT_NOT_FOUND");
    }

    /**
     * Builds every thermostat item, counts those with trouble text and sorts the list. It returns
     * null instead of failing when Z-Wave is disabled, so callers must accept a null group.
     */
    @Endpoint(adminPermission = "AppKey.rr", description = "Get information about all thermostats.", gates = "Everyone")
    @Override
    public Thermostat get(UIResource.UIState state, HttpSession session, @PathVar("partner") String partner)
            throws Exception {

        if(!state.getUIPreferencesInstance().isZwaveEnabled()){
            return null;//no data and nothing to populate, Z-Wave is implicitly excluded.
        }

        final HttpSession sessionObj = state.getSession();
        // Strings are localized for the locale of the session held by state, not of the session
        // argument; the client is also loaded with that session.
        final ICGlobal global = ICGlobalFactory.getInstanceForSessionLocale(sessionObj);
        Thermostat thermostat = new Thermostat();
        thermostat.setId(THERMOSTAT_ID);
        thermostat.setIcon(THERMOSTAT_ICON);
        // If the localized name cannot be produced, the group falls back to the literal name
        // "Thermostats".
        try {
            thermostat.setName(global.string("STR.THERMOSTATS"));
        }
        catch (Exception e) {
            thermostat.setName("Thermostats");
        }

        final OldClient tmpClient = clientResource.get(state, sessionObj, partner, state.getSiteId());
        // The group's own item list is filled in place. It is declared raw, so ThermostatItem
        // elements can be added and later sorted with a ThermostatItem comparator.
        List items = thermostat.getItems();
        long numTrouble = 0;
        final ItemList itemList = UIResource.UIState.getItemListByType(tmpClient, DeviceType.THERMOSTAT.getListType());
        for(final ItemList.Item item: itemList.getItem()) {
            ThermostatItem thermostatItem = get(state, sessionObj, partner, item);
            // An item counts as in trouble when its trouble text is non-empty. The count is taken
            // before sorting and does not depend on order.
            if(!Utilities.isEmpty(thermostatItem.getState().getTroubleTxt())){
                numTrouble++;
            }

            // Clients older than 3.4 get the group status text from the items. Each item
            // overwrites it, so the last item in client list order wins, and this happens before
            // sorting.
            if (Version.isLessThan(sessionObj, Version.V3_4)) {
                thermostat.setStatusTxt(thermostatItem.getState().getStatusTxt());
            }
            items.add(thermostatItem);
        }

        thermostat.setNumTrouble(numTrouble);

        // Items are ordered by DeviceIdentifier.compareTo over each item's name and state sort
        // key; getSort supplies that key from the online status and the battery.
        Collections.sort(items, new Comparator<ThermostatItem>() {
            @Override
            public int compare(ThermostatItem thermostatItem1, ThermostatItem thermostatItem2) {
                return new DeviceIdentifier(thermostatItem1.getName(), thermostatItem1.getState().getSort()).compareTo(
                        new DeviceIdentifier(thermostatItem2.getName(), thermostatItem2.getState().getSort()));
            }
        });

        return thermostat;
    }

    /**
     * Builds one item in one of three ways. With the gateway online and an Instance for the index,
     * state and commands come from the instance points. With no instance but a known item status
     * and loaded current entries, state is rebuilt from those entries, and the commands are built
     * from a fixed list of all four modes and both fan modes. Otherwise, including whenever the
     * gateway is offline, the item gets a generic non-OK state and at most the schedule command.
     * Quick-rule state and subtype tags are added in every case.
     */
    private ThermostatItem get(UIResource.UIState state, HttpSession session, String partner, ItemList.Item item) {
        final HttpSession sessionObj = state.getSession();
        final ICGlobal global = ICGlobalFactory.getInstanceForSessionLocale(sessionObj);

        ThermostatItem thermostatItem = new ThermostatItem();

        thermostatItem.setId(buildThermostatItemId(sessionObj, item.getIndex()));
        // The device index is derived from the item's devId, separately from the index used to
        // build the id.
        thermostatItem.setDevIndex(Utilities.getDeviceItemIndex(DeviceType.THERMOSTAT, item.getDevId()));
        thermostatItem.setName(item.getName());
        thermostatItem.setTags(THERMOSTAT_TAG_LOWERCASE + ",zw");

        // Only the exact trimmed value "F" selects Fahrenheit; any other unit counts as not
        // Fahrenheit.
        String unit = state.getUserProfile().getSetting().getTemperatureUnit().value().trim();
        boolean fahrenheit = "F".equals(unit);

        Instance i = Utilities.getInstanceByIndex(state.getInstances(), item.getIndex(), THERMOSTAT_ID);
        // && binds tighter than ||, so this reads: gateway online and (instance present, or status
        // not UNKNOWN with current entries loaded). An item with UNKNOWN status but a loaded
        // instance still takes the instance path.
        if (!state.getGateway().isOffline() && (i != null || !DeviceStatus.UNKNOWN.value().equals(item.getStatus()) && state.currentEntries != null)) {

            final String status = item.getStatus().toLowerCase();

            if (i != null) {
                // A missing instance status becomes null, which isInOnlineState receives alongside
                // the item status.
                String instanceStatus = (i.getStatus() != null) ? i.getStatus().value().toLowerCase() : null;

                thermostatItem.setState(buildState(state, item, i, global));

                thermostatItem.setCommands(buildCommands(state, thermostatItem,
                    Utilities.getPointValue(i, "thermostat/supportedModes"),
                    Utilities.getPointValue(i, "thermostat/supportedFanModes"),
                    global, item.getIndex(), Utilities.isInOnlineState(status,instanceStatus)));
            }
            else {// no instance available: build the state from the current entries
               // Fallback values are collected over all entries of this item. Each variable keeps
               // the first matching entry, and ts keeps the largest timestamp among the entries
               // actually used.
               String systemStatus = null, fanMode = null;
               Double temperature = null, coolSetpoint = null, heatSetpoint = null;
               Long ts = null;
               String systemMode = null;
               Boolean batteryLow = null;

               for (Entry entry: state.currentEntries.getEntry()) {
                   // An entry belongs to the item when its instance equals the item name or its
                   // device index equals the item index.
                   if (item.getName().equals(entry.getInstance()) || item.getIndex().equals(entry.getDeviceIndex())) {
                       if (batteryLow == null && "battery-level".equals(entry.getFunction()) && "state".equals(entry.getName())) {
                           // Only the value "low", in any case, means low battery here; buildState
                           // also accepts "1".
                           batteryLow = "low".equals(entry.getValue().toLowerCase());
                           if (ts == null || ts < entry.getTs()) {
                               ts = entry.getTs();
                           }
                       }

                       if (systemStatus == null && "thermostat".equals(entry.getFunction()) && "system-status".equals(entry.getName())) {
                           systemStatus = entry.getValue().toLowerCase();
                           if (ts == null || ts < entry.getTs()) {
                               ts = entry.getTs();
                           }
                       }

                       // Parsing happens before assignment, so a bad value leaves temperature null
                       // and a later matching entry can still supply it. The failure is logged and
                       // the loop goes on. The two setpoints below follow the same scheme.
                       try {
                           if (temperature == null && "thermometer".equals(entry.getFunction()) && "temperature".equals(entry.getName())) {
                               temperature = Double.parseDouble(entry.getValue());
                               if (ts == null || ts < entry.getTs()) {
                                   ts = entry.getTs();
                               }
                           }
                       }
                       catch (Exception e) {
                           log.error("Thermostat ({}:{}) get temperature exception: ", item.getIndex(), item.getName(), e);
                       }

                       try {
                           if (coolSetpoint == null && "thermostat".equals(entry.getFunction()) && "cool-setpoint".equals(entry.getName())) {
                               coolSetpoint = Double.parseDouble(entry.getValue());
                               if (ts == null || ts < entry.getTs()) {
                                   ts = entry.getTs();
                               }
                           }
                       }
                       catch (Exception e) {
                           log.error("Thermostat ({}:{}) get cooling point exception: ", item.getIndex(), item.getName(), e);
                       }

                       try {
                           if (heatSetpoint == null && "thermostat".equals(entry.getFunction()) && "heat-setpoint".equals(entry.getName())) {
                               heatSetpoint = Double.parseDouble(entry.getValue());
                               if (ts == null || ts < entry.getTs()) {
                                   ts = entry.getTs();
                               }
                           }
                       }
                       catch (Exception e) {
                           log.error("Thermostat ({}:{}) get heating point exception: ", item.getIndex(), item.getName(), e);
                       }

                       if (systemMode == null && "thermostat".equals(entry.getFunction()) && "system-mode".equals(entry.getName())) {
                           systemMode = entry.getValue().toLowerCase();
                           // The value "emergencyheat" becomes "aux heat", matching the rewrite in
                           // processEvents and a mode value setMode accepts; setThermostatMode
                           // later reduces it to "heat".
                           if (systemMode.equals("emergencyheat")) {
                               systemMode = "aux heat";
                           }
                           if (ts == null || ts < entry.getTs()) {
                               ts = entry.getTs();
                           }
                       }

                       // Any value other than "on" becomes "auto low". toSupportedFanModeString
                       // then reduces "on low" to "on" and "auto low" to "auto", so the state ends
                       // up with the same values the fan command offers.
                       if (fanMode == null && "thermostat".equals(entry.getFunction()) && "fan-mode".equals(entry.getName())) {
                           if (entry.getValue().toLowerCase().equals("on"))
                               fanMode = "on low";
                           else
                               fanMode = "auto low";

                           if (ts == null || ts < entry.getTs()) {
                               ts = entry.getTs();
                           }
                       }
                   }
               }

               // When there is no battery entry, the battery is treated as not low.
               if (batteryLow == null) batteryLow = false;

               ThermostatItemState state_ = new ThermostatItemState();
               // Only heating or cooling makes the device active, which selects the active icon
               // and fills the activity field.
               boolean active = "heating".equals(systemStatus) || "cooling".equals(systemStatus);
               String temperatureStr = global.temperatureNotationRounded(temperature, false, fahrenheit);

               state_.setBusy(false);
               state_.setIcon(buildIcon(status, null, active, batteryLow, null));
               state_.setSort(getSort(status, null, batteryLow).getValue());
               state_.setStatusTxt(buildStatusText(status, null, systemStatus, temperatureStr, batteryLow, global));
               state_.setTroubleTxt(Utilities.buildTroubleText(status, null, batteryLow, global));
               // The last-event fields are set only when some entry contributed; with no matching
               // entry they stay unset.
               if (ts != null) {
                   state_.setLastEvent(TimestampUtil.FormatDateTime(ts, 2, state.getSession()));
                   state_.setLastEventTs(ts);
               }

               // Detail, unit and setpoint fields are filled only for online items; offline items
               // keep just the icon, sort and status texts.
               if (Utilities.isInOnlineState(status, null)) {
                   state_.setDetailTxt(temperatureStr);
                   state_.setShortUnitTxt(unit);
                   state_.setLongUnitTxt(Utilities.getLongUnitForTemperature(unit, global));

                   try {
                       // These calls pass true as the second flag of temperatureRounded, where
                       // buildState passes false for the same fields. A failure is logged and
                       // leaves only that field unset.
                       state_.setSetpointCooling(Float.parseFloat(ICGlobal.temperatureRounded(coolSetpoint, true, fahrenheit)));
                   }
                   catch (Exception e) {
                       log.error("Thermostat ({}:{}) setpoint/cooling value exception", item.getIndex(), item.getName(), e);
                   }

                   try {
                       state_.setSetpointHeating(Float.parseFloat(ICGlobal.temperatureRounded(heatSetpoint, true, fahrenheit)));
                   }
                   catch (Exception e) {
                       log.error("Thermostat ({}:{}) setpoint/heating value exception", item.getIndex(), item.getName(), e);
                   }

                   try {
                       state_.setLevel(Float.parseFloat(ICGlobal.temperatureRounded(temperature, true, fahrenheit)));
                   }
                   catch (Exception e) {
                       log.error("Thermostat ({}:{}) localizedThermostatTemperature exception", item.getIndex(), item.getName(), e);
                   }

                   // Any mode containing "heat", such as "aux heat", is shown as "heat"; a missing
                   // mode stays null.
                   state_.setThermostatMode((systemMode != null && systemMode.indexOf("heat") >= 0) ? "heat" : systemMode);
                   state_.setThermostatFanMode(toSupportedFanModeString(fanMode));
                   state_.setActivityTxt(buildActivityText(global, systemStatus));

                   // Clients at 3.3 or later get the activity: the system status when heating or
                   // cooling, otherwise an empty string.
                   if (Version.isGreaterThanOrEqualTo(state.getSession(), Version.V3_3)) {
                       if (active) {
                           state_.setActivity(systemStatus);
                       } else {
                           state_.setActivity("");
                       }
                   }
               }

               thermostatItem.setState(state_);

               // With no instance there is no supported-modes point, so a fixed list is used. The
               // mode command then offers off, heat, cool and auto, and the fan command offers
               // auto and on.
               thermostatItem.setCommands(buildCommands(state, thermostatItem, "off,heat,cool,auto", "auto,on", global, item.getIndex(), Utilities.isInOnlineState(status,null)));
            }
        }
        else {
            // Offline or unresolvable items get the generic non-OK icon, sort and texts, built
            // from empty statuses.
            ThermostatItemState state_ = new ThermostatItemState();
            state_.setIcon(Utilities.buildNonOkIcon("", ""));
            state_.setSort(Utilities.buildNonOkSort("", "").getValue());
            state_.setStatusTxt(Utilities.buildNonOkStatusText("", "", global, true));
            state_.setTroubleTxt(Utilities.buildNonOkStatusText("", "", global, true));
            thermostatItem.setState(state_);

            // The schedule command is added whenever the feature is on, without the
            // isQuickRulesIncluded check that buildCommands applies.
            if(new ThermostatQuickRulesFeature(state).isThermostatScheduleEnabled()){
                ThermostatItemCommands commands = new ThermostatItemCommands();
                ChangeRuleThermoSchedule changeRuleThermoSchedule = buildThermoScheduleQuickRuleCommand(state, thermostatItem, global);
                commands.setChangeRuleThermoSchedule(changeRuleThermoSchedule);
                thermostatItem.setCommands(commands);
            }
        }

        // Runs for every branch, so offline items still report quick-rule state; isFahrenheit uses
        // the same unit test as above.
        buildThermostatQuickRuleState(state, item,  thermostatItem.getState(), global, fahrenheit);

        // Tags are replaced only when the subtype join returns a non-empty string; otherwise
        // "thermostat,zw" stays.
        String mergedTags = Utilities.getJoinedTagsWithSubtype(state, thermostatItem.getId(), thermostatItem.getTags());
        if (mergedTags != null && !mergedTags.isEmpty()) {
            thermostatItem.setTags(mergedTags);
        }

        return thermostatItem;
    }

    /**
     * Maps a status to a localized activity, comparing case-insensitively: fan changes, mode
     * changes, the two setpoint adjustments, heating and cooling. Any other value, including null,
     * yields an empty string without a lookup.
     */
    private String buildActivityText(ICGlobal global, final String status) {
        String activityText = "";
        String label = "";
        if ("setFanMode".equalsIgnoreCase(status)) {
            label = "STR.THERMOSTAT.CHANGING_FAN";
        }
        else if ("setMode".equalsIgnoreCase(status)) {
            label = "STR.THERMOSTAT.CHANGING_MODE";
        }
        else if ("setPointHeating".equalsIgnoreCase(status) || "setPointCooling".equalsIgnoreCase(status)) {
            label = "STR.ADJUSTING";
        }
        else if ("heating".equalsIgnoreCase(status)) {
            label = "STR.SERVER.HEATING";
        }
        else if ("cooling".equalsIgnoreCase(status)) {
            label = "STR.SERVER.COOLING";
        }
        //default is empty, no need to translate
        if (!Utilities.isEmpty(label)) {
            activityText = global.string(label);
        }
        return activityText;
    }

    /**
     * Online items show the temperature text, or "-" when it is empty, wrapped in a template. Low
     * battery takes precedence over activity, and heating or cooling each wrap the text in their
     * own template. For example, a heating device showing 72 gets STR.SERVER.HEATING.WITH.STATUS
     * formatted with that text, and if that lookup throws, the plain text stays. Offline items get
     * the non-OK status text instead.
     */
    private String buildStatusText(final String status, final String instanceStatus, final String systemStatus, final String thermostatTemperature,
                                   boolean batteryLow, final ICGlobal global) {

        String statusText = thermostatTemperature;
        if (Utilities.isInOnlineState(status, instanceStatus)) {
            if(Utilities.isEmpty(statusText)){
                statusText = "-";
            }
            String statusLabel = "";
            if(batteryLow){
                statusText = global.string("STR.SERVER.LOW.BATTERY.WITH.STATUS", statusText);
            }
            else if ("heating".equals(systemStatus) || "cooling".equals(systemStatus)) {
                if ("heating".equals(systemStatus))
                    statusLabel = "STR.SERVER.HEATING.WITH.STATUS";
                else if ("cooling".equals(systemStatus))
                    statusLabel = "STR.SERVER.COOLING.WITH.STATUS";

                try {
                    statusText = global.string(statusLabel, statusText);
                }
                catch (Exception e) {
                    // keep the plain temperature text
                }
            }
        } else {
            statusText = Utilities.buildNonOkStatusText(status, instanceStatus, global);
        }

        return statusText;
    }

    /**
     * Passes the value through ICGlobal.temperatureRounded with both flags false. setPointHeating
     * and setPointCooling use the result only on the synchronous path, as the event value.
     */
    private String convertToCelsius(double temperatureValue) {
        return ICGlobal.temperatureRounded(temperatureValue, false, false);
    }

    /**
     * Keeps cooling at least 3 degrees above heating while moving to the new points, writing
     * without events. Nothing happens when the new points are already 3 or more apart. If cooling
     * is unchanged, and it is not the case that the mode is cool with heating also unchanged,
     * cooling is raised to heating + 3 first and heating is written afterwards. Otherwise heating
     * is lowered to cooling - 3 first and cooling is written afterwards. Example in auto with
     * current cool 75 and heat 70: new heat 74 with cool 75 gives 75 < 77, so cooling goes to 77
     * and then heating to 74.
     */
    private void adjustCoolingHeatingPoint(UIResource.UIState state, String operationId, DeviceId deviceId, Instance i,
                                           Float currentCoolingPoint, Float currentHeatingPoint, Float newCoolingPoint, Float newHettingPoint, String currentMode) throws Exception {
        if (!(newCoolingPoint < newHettingPoint + 3)) {
            return;
        }

        if (newCoolingPoint.equals(currentCoolingPoint) && !("cool".equalsIgnoreCase(currentMode) && newHettingPoint.equals(currentHeatingPoint))) {
            // Raising cooling above 99 is refused with 400 when heating is actually changing,
            // matching the 1..99 limits the endpoints enforce.
            if (newHettingPoint + 3 > 99 && !newHettingPoint.equals(currentHeatingPoint)) {
                throw new HttpCodeException(400, "2.6-BAD_INPUT");
            }

            //Try adjusting cooling point first
            try {
                // If this write fails, a heating write to newCoolingPoint - 3 is sent before the
                // original exception is rethrown.
                setPointCooling(state, operationId, deviceId, i, newHettingPoint + 3, false);
            }
            catch (Exception e) {
                //Revert heating point
                setPointHeating(state, operationId, deviceId, i, newCoolingPoint - 3, false);
                throw e;
            }

            if (!newHettingPoint.equals(currentHeatingPoint)) {
                //Try adjusting heating point
                setPointHeating(state, operationId, deviceId, i, newHettingPoint, false);
            }
        }
        else {
            // Lowering heating below 1 is refused with 400 when cooling is actually changing.
            if (newCoolingPoint - 3 < 1 && !newCoolingPoint.equals(currentCoolingPoint)) {
                throw new HttpCodeException(400, "2.6-BAD_INPUT");
            }

            //Try adjusting heating point first
            try {
                // If the heating write fails and the current points were less than 3 apart, a
                // cooling write to newHettingPoint + 3 is sent before the exception is rethrown.
                setPointHeating(state, operationId, deviceId, i, newCoolingPoint - 3, false);
            }
            catch (Exception e) {
                if (currentCoolingPoint < currentHeatingPoint + 3) {
                    //Revert cooling point
                    setPointCooling(state, operationId, deviceId, i, newHettingPoint + 3, false);
                }
                throw e;
            }

            if (!newCoolingPoint.equals(currentCoolingPoint)) {
                //Try adjusting cooling point
                setPointCooling(state, operationId, deviceId, i, newCoolingPoint, false);
            }
        }
    }

    /**
     * Balances around the current points only, passing them as both the current and the new
     * values; setMode uses it before switching to off or auto. Cooling then always equals its
     * current value, so a current mode of cool lowers heating to cooling - 3, and any other mode
     * raises cooling to heating + 3. Example with cool 72, heat 71 and mode heat: 72 < 74, so
     * cooling is written as 74 and heating is left alone.
     */
    private void adjustCoolingHeatingPoint(UIResource.UIState state, String operationId, DeviceId deviceId, Instance i, Float coolPoint, Float heatPoint, String currentMode) throws Exception {
        adjustCoolingHeatingPoint(state, operationId, deviceId, i, coolPoint, heatPoint, coolPoint, heatPoint, currentMode);
    }

    /**
     * Builds the state from instance points. Temperature, setpoints and battery are read as point
     * strings, and a temperature that is empty or not a float leaves the detail text at "-". The
     * battery counts as low for "1" or "low" in any case. The online-only fields mirror the
     * entries path in the caller, and each parse failure is logged and leaves only its own field
     * unset.
     */
    private ThermostatItemState buildState(UIResource.UIState state, ItemList.Item item, Instance i, ICGlobal global) {
        final String instanceStatus = (i.getStatus() != null) ? i.getStatus().value().toLowerCase() : null;
        final String status = item.getStatus().toLowerCase();

        final String activity = Utilities.getPointValue(i, "thermostat/systemStatus").toLowerCase();
        boolean active = "heating".equals(activity) || "cooling".equals(activity);

        final String unit = state.getUserProfile().getSetting().getTemperatureUnit().value().trim();
        final String temp = Utilities.getPointValue(i, "thermostat/temperature");

        Float localizedThermostatTemperature = null;
        if(!Utilities.isEmpty(temp)){
            try {
                localizedThermostatTemperature = Float.parseFloat(temp);
            }
            catch (NumberFormatException e) {
                log.error("Thermostat ({}:{}): parsing into float the thermostat temperature value ({}) exception", item.getIndex(), item.getName(), temp, e);
            }
        }

        boolean fahrenheit = "F".equals(unit);
        String localizedThermostatTemperatureStr = "-";
        if(localizedThermostatTemperature != null){
            localizedThermostatTemperatureStr = global.temperatureNotationRounded(localizedThermostatTemperature, false, fahrenheit);
        }
        String battLevel = Utilities.getPointValue(i, "battery/low");
        boolean battLow = Arrays.asList("1", "low").contains(battLevel.toLowerCase());
        ThermostatItemState state_ = new ThermostatItemState();

        state_.setBusy(false);
        state_.setIcon(buildIcon(status, instanceStatus, active, battLow, i.getTags()));
        state_.setSort(getSort(status, instanceStatus, battLow).getValue());
        state_.setStatusTxt(buildStatusText(status, instanceStatus, activity, localizedThermostatTemperatureStr, battLow, global));
        state_.setTroubleTxt(Utilities.buildTroubleText(status, instanceStatus, battLow, global));

        // The last-event time is taken from the instance itself, so on this path it is always set,
        // unlike the entries path.
        long ts = TimestampUtil.getLastTimestamp(i);
        state_.setLastEvent(TimestampUtil.FormatDateTime(ts, 2, state.getSession()));
        state_.setLastEventTs(ts);

        if (Utilities.isInOnlineState(status, instanceStatus)) {
            state_.setDetailTxt(localizedThermostatTemperatureStr);
            state_.setShortUnitTxt(unit);
            state_.setLongUnitTxt(Utilities.getLongUnitForTemperature(unit, global));

            try {
                // Cooling and heating points are parsed from the point strings, rounded for the
                // user's unit and parsed again; failures are logged per field.
                state_.setSetpointCooling(Float.parseFloat(ICGlobal.temperatureRounded(Float.parseFloat(Utilities.getPointValue(i, "setpoint/cooling")), false, fahrenheit)));
            }
            catch (Exception e) {
                log.error("Thermostat ({}:{}) setpoint/cooling value exception", item.getIndex(), item.getName(), e);
            }

            try {
                state_.setSetpointHeating(Float.parseFloat(ICGlobal.temperatureRounded(Float.parseFloat(Utilities.getPointValue(i, "setpoint/heating")), false, fahrenheit)));
            }
            catch (Exception e) {
                log.error("Thermostat ({}:{}) setpoint/heating value exception", item.getIndex(), item.getName(), e);
            }

            try {
                // A null temperature from an empty or failed parse reaches temperatureRounded
                // here, and any exception from it is caught and logged.
                state_.setLevel(Float.parseFloat(ICGlobal.temperatureRounded(localizedThermostatTemperature, false, fahrenheit)));
            }
            catch (Exception e) {
                log.error("Thermostat ({}:{}) localizedThermostatTemperature exception", item.getIndex(), item.getName(), e);
            }

            final String mode = Utilities.getPointValue(i, "thermostat/mode").toLowerCase();
            // Same reduction as on the entries path: any mode containing "heat" shows as "heat".
            state_.setThermostatMode((mode.indexOf("heat") >= 0) ? "heat": mode);
            state_.setThermostatFanMode(toSupportedFanModeString(Utilities.getPointValue(i, "thermostat/fanMode")));
            state_.setActivityTxt(buildActivityText(global, activity));

            if (Version.isGreaterThanOrEqualTo(state.getSession(), Version.V3_3)) {
                if (active) {
                    state_.setActivity(activity);
                } else {
                    state_.setActivity("");
                }
            }
        }

        return state_;
    }

    /**
     * Builds the commands for an online item: mode, fan mode when fan modes are given, and heating
     * and cooling ranges. For sessions at 5.2 or later, a compound command reuses the very same
     * option and range objects in its params. The schedule command is added last when the feature
     * is on and quick rules are included. For an offline item with no schedule command, the result
     * is null.
     */
    private ThermostatItemCommands buildCommands(UIResource.UIState state, ThermostatItem thermostatItem, String supportedModes, String supportedFans, final ICGlobal global, String index, boolean isOnline) {
        ThermostatItemCommands commands = null;
        final boolean is52orHigher = Version.isGreaterThanOrEqualTo(state.getSession(), Version.V5_2);
        ThermostatItemCommandCompoundStateParams compoundStateParam = null;
        ThermostatItemCommandCompoundState compoundState = null;

        if(isOnline){
            commands = new ThermostatItemCommands();
            if(is52orHigher){
                compoundState = new ThermostatItemCommandCompoundState();
                compoundState.setAction(UIResource.ClientResource.getActionForCommand(state, THERMOSTAT_ID, thermostatItem.getId() + "/setCompoundState"));
                compoundState.setMethod("POST");
                compoundState.setBusyStatusTxt(global.string("STR.THERMOSTAT.CHANGING_SETTINGS"));
                compoundStateParam = new ThermostatItemCommandCompoundStateParams();
            }

            // Build commands
            ThermostatItemCommandThermostatMode thermostatMode = new ThermostatItemCommandThermostatMode();
            thermostatMode.setAction(UIResource.ClientResource.getActionForCommand(state, THERMOSTAT_ID, thermostatItem.getId() + "/setMode"));
            thermostatMode.setMethod("POST");
            thermostatMode.setBusyStatusTxt(global.string("STR.THERMOSTAT.CHANGING_MODE"));

            CommandSelectOptions modeSelectOptions = new CommandSelectOptions();
            modeSelectOptions.setType("select");

            // The thermostat can have any odd combination of modes. These are
            // all we choose to support.
            String[] fields = supportedModes.split(",");
            // Only heat, cool, auto and off survive, in the device's order;
            // "off,heat,cool,auto,emergencyheat" yields off, heat, cool, auto. Off uses
            // STR.THERMOSTAT.OFF, and the others use STR.THERMOSTAT.MODE. plus the upper-cased
            // mode. "aux heat" is never offered, although setMode's pattern accepts it.
            List<String> modes = new LinkedList<>(Arrays.asList(fields));
            List<String> modesIke = Arrays.asList("heat", "cool",
                    "auto", "off");
            modes.retainAll(modesIke);
            for (String mode : modes) {
                Option option = new Option();
                option.setValue(mode);
                option.setLabel(global.string("off".equals(mode) ? "STR.THERMOSTAT.OFF" : "STR.THERMOSTAT.MODE."+mode.toUpperCase()));
                modeSelectOptions.getOptions().add(option);
            }

            ThermostatItemCommandThermostatModeParams thermostatModeParams = new ThermostatItemCommandThermostatModeParams();
            thermostatModeParams.setMode(modeSelectOptions);
            thermostatMode.setParams(thermostatModeParams);
            if(is52orHigher){
                compoundStateParam.setMode(modeSelectOptions);
            }
            commands.setThermostatMode(thermostatMode);

            // Without a fan list, no fan command is added and the compound params get no fan mode.
            if (!Utilities.isEmpty(supportedFans)) {
                // Fan modes
                ThermostatItemCommandFanMode fanMode = new ThermostatItemCommandFanMode();
                fanMode.setAction(UIResource.ClientResource.getActionForCommand(state, THERMOSTAT_ID, thermostatItem.getId() + "/setFanMode"));
                fanMode.setMethod("POST");
                fanMode.setBusyStatusTxt(global.string("STR.THERMOSTAT.CHANGING_FAN"));

                ThermostatItemCommandFanModeParams fanModeParams = new ThermostatItemCommandFanModeParams();
                CommandSelectOptions fanSelectOptions = new CommandSelectOptions();
                fanSelectOptions.setType("select");

                // Each entry is reduced by toSupportedFanModeString, so "auto low,on low" offers
                // auto and on, labelled STR.THERMOSTAT.FAN.AUTO and STR.THERMOSTAT.FAN.ON. Entries
                // that reduce to the same value each add their own option.
                String[] fanModes = supportedFans.split(",");
                for (String mode : fanModes) {
                    Option option = new Option();
                    String supportedFanMode = toSupportedFanModeString(mode);
                    option.setValue(supportedFanMode);
                    option.setLabel(global.string("STR.THERMOSTAT.FAN."+supportedFanMode.toUpperCase()));
                    fanSelectOptions.getOptions().add(option);
                }

                fanModeParams.setFanMode(fanSelectOptions);
                fanMode.setParams(fanModeParams);
                if(is52orHigher){
                    compoundStateParam.setFanMode(fanSelectOptions);
                }
                commands.setThermostatFanMode(fanMode);
            }

            //Fahrenheit or Celsius
            final boolean fahrenheit = "F".equals(thermostatItem.getState().getShortUnitTxt());

            // Setpoint heating
            ThermostatItemCommandSetpointHeating setpointHeating = new ThermostatItemCommandSetpointHeating();
            setpointHeating.setMethod("POST");
            setpointHeating.setAction(UIResource.ClientResource.getActionForCommand(state, THERMOSTAT_ID, thermostatItem.getId() + "/setPointHeating"));
            setpointHeating.setPrefixTxt(global.string("STR.THERMOSTAT.HEAT_TO"));
            setpointHeating.setBusyStatusTxt(global.string("STR.ADJUSTING"));

            ThermostatItemCommandSetpointHeatingParams setpointHeatingParams = new ThermostatItemCommandSetpointHeatingParams();
            CommandRange range = new CommandRange();
            Label label = new Label();
            label.setLabel(global.getRawString("STR.THERMOSTAT.TEMPERATURE"));
            label.setValue("default");
            range.getLabels().add(label);

            range.setType("range");

            // Both ranges span 1..99, rounded for the unit. The unit is read from shortUnitTxt,
            // which the state builders set under the same online test that made isOnline true. The
            // endpoints check submitted points against 1..99 after converting them with
            // toUnlocalizedTemperatureValue.
            float heatingMin = Float.parseFloat(ICGlobal.temperatureRounded(1, false, fahrenheit));

            range.setMin(heatingMin);
            range.setMax(Float.parseFloat(ICGlobal.temperatureRounded(99, false, fahrenheit)));
            range.setStep(STEP_VALUE);
            setpointHeatingParams.setSetpointHeating(range);
            setpointHeating.setParams(setpointHeatingParams);
            if(is52orHigher){
                compoundStateParam.setSetpointHeating(range);
            }
            commands.setSetpointHeating(setpointHeating);

            // Setpoint cooling
            ThermostatItemCommandSetpointCooling setpointCooling = new ThermostatItemCommandSetpointCooling();
            setpointCooling.setMethod("POST");
            setpointCooling.setAction(UIResource.ClientResource.getActionForCommand(state, THERMOSTAT_ID, thermostatItem.getId() + "/setPointCooling"));
            setpointCooling.setPrefixTxt(global.string("STR.THERMOSTAT.COOL_TO"));
            setpointCooling.setBusyStatusTxt(global.string("STR.ADJUSTING"));

            ThermostatItemCommandSetpointCoolingParams setpointCoolingParams = new ThermostatItemCommandSetpointCoolingParams();
            CommandRange coolingRange = new CommandRange();
            Label labelCoolingSetPoin = new Label();
            labelCoolingSetPoin.setLabel(global.getRawString("STR.THERMOSTAT.TEMPERATURE"));
            labelCoolingSetPoin.setValue("default");
            coolingRange.getLabels().add(labelCoolingSetPoin);

            coolingRange.setType("range");

            float coolingMin = Float.parseFloat(ICGlobal.temperatureRounded(1, false, fahrenheit));

            coolingRange.setMin(coolingMin);
            coolingRange.setMax(Float.parseFloat(ICGlobal.temperatureRounded(99, false, fahrenheit)));
            coolingRange.setStep(STEP_VALUE);
            setpointCoolingParams.setSetpointCooling(coolingRange);
            setpointCooling.setParams(setpointCoolingParams);
            if(is52orHigher){
                compoundStateParam.setSetpointCooling(coolingRange);
            }
            commands.setSetpointCooling(setpointCooling);

            if(is52orHigher){
                compoundState.setParams(compoundStateParam);
                commands.setSetCompoundState(compoundState);
            }
        }

        // When the feature is on and quick rules are included, the schedule command is added even
        // to an offline item, creating the commands holder if none exists.
        if(new ThermostatQuickRulesFeature(state).isThermostatScheduleEnabled()){
            if(state.getUpdatesMoreData().isQuickRulesIncluded()) {
                if(commands == null){
                   commands = new ThermostatItemCommands();
                }
                ChangeRuleThermoSchedule changeRuleThermoSchedule = buildThermoScheduleQuickRuleCommand(state, thermostatItem, global);
                commands.setChangeRuleThermoSchedule(changeRuleThermoSchedule);
            }
        }
        return commands;
    }

    /**
     * Changes the mode. It waits for instances and reads the current item for its setpoints and
     * mode. Then, under the UIState lock, it checks that the instance is still present, balances
     * the points when the new mode is off or auto, and writes the mode with an event. Success is
     * reported by throwing 202 with 1.0-OKAY rather than by returning.
     */
    @Endpoint(adminPermission = "AppKey.rr", description = "Set thermostat mode.", gates = "Everyone")
    public void setMode(UIResource.UIState state, HttpSession session, @PathVar("partner") String partner
        , @HttpParam(optional = true, value = "operationId") String operationId
        , @PathVar(pattern = ID_PATTERN, value = "thermostatId") String thermostatId
        , @HttpParam(pattern = "(heat|cool|auto|off|aux heat)", value = "mode") String newMode) throws Exception {
        initInstancesOrThrow(state, partner, thermostatId);
        ThermostatItem thermostat = get(state, session, partner, thermostatId);

        boolean offOrAuto = "off".equals(newMode) || "auto".equals(newMode);

        // Locking on the UIState serializes this balance-then-write sequence with the other write
        // endpoints here that lock the same state.
        synchronized (state) {
            DeviceId deviceId = new DeviceId(thermostatId);
            Instance i = Utilities.getInstanceByIndex(state.getInstances(), deviceId.getId(), THERMOSTAT_ID);
            //Check if device is still valid in current instances
            if (i == null) {
                throw new HttpCodeException(404, "1.221-THERMOSTAT_NOT_FOUND");
            }

            if (offOrAuto) {
                // The item state holds localized values, so the current points are converted back
                // before balancing. The mode passed is the current one, which decides whether
                // cooling is raised or heating is lowered.
                adjustCoolingHeatingPoint(state, operationId, deviceId, i, toUnlocalizedTemperatureValue(state, session, thermostat.getState().getSetpointCooling()), toUnlocalizedTemperatureValue(state, session, thermostat.getState().getSetpointHeating()), thermostat.getState().getThermostatMode());
            }

            setMode(state, operationId, deviceId, i, newMode, true);
            throw new HttpCodeException(202, "1.0-OKAY");
        }
    }

    @Endpoint(adminPermission = "AppKey.rr", description = "Set thermostat fan mode.", gates = "Everyone")
    public void setFanMode(UIResource.UIState state, HttpSession session, @PathVar("partner") String partner
        , @HttpParam(optional = true, value = "operationId") String operationId
        , @PathVar(pattern = ID_PATTERN, value = "thermostatId") String thermostatId
        , @HttpParam(pattern = "(auto|on)", value = "fanMode") String newMode) throws Exception {
        initInstancesOrThrow(state, partner, thermostatId);
        synchronized (state) {
            DeviceId deviceId = new DeviceId(thermostatId);
            Instance i = Utilities.getInstanceByIndex(state.getInstances(), deviceId.getId(), THERMOSTAT_ID);
            //Check if device is still valid in current instances
            if (i == null) {
                throw new HttpCodeException(404, "1.221-THERMOSTAT_NOT_FOUND");
            }

            // fromSupportedFanModeString turns "on" or "auto" into the device's own fan mode name
            // before writing.
            setFanMode(state, operationId, deviceId, i, newMode, true);
            throw new HttpCodeException(202, "1.0-OKAY");
        }
    }

    /**
     * Converts the submitted point with toUnlocalizedTemperatureValue, rejects results outside
     * 1..99 with 400, and writes only when the point differs from the current one, balancing
     * against the current heating point in off or auto mode. Example in auto with cool 75 and heat
     * 70: a new cooling point of 72 is under 70 + 3, so adjustCoolingHeatingPoint lowers heating
     * to 69 first and then writes 72.
     */
    @Endpoint(adminPermission = "AppKey.rr", description = "Set thermostat cooling point.", gates = "Everyone")
    public void setPointCooling(UIResource.UIState state, HttpSession session, @PathVar("partner") String partner
        , @HttpParam(optional = true, value = "operationId") String operationId
        , @PathVar(pattern = ID_PATTERN, value = "thermostatId") String thermostatId
        , @HttpParam(value = "setpointCooling") Float newCoolingPoint) throws Exception {

        newCoolingPoint = toUnlocalizedTemperatureValue(state, session, newCoolingPoint);
        if (newCoolingPoint > 99 || newCoolingPoint < 1) {
            throw new HttpCodeException(400, "2.6-BAD_INPUT");
        }

        initInstancesOrThrow(state, partner, thermostatId);

        final ThermostatItem thermostat = get(state, session, partner, thermostatId);
        Float currentCoolPoint = toUnlocalizedTemperatureValue(state, session, thermostat.getState().getSetpointCooling());
        Float currentHeatPoint = toUnlocalizedTemperatureValue(state, session, thermostat.getState().getSetpointHeating());
        String mode = thermostat.getState().getThermostatMode();
        // Balancing depends on the device's current mode here, since no mode is requested.
        boolean offOrAuto = "off".equals(mode) || "auto".equals(mode);

        synchronized (state) {
            DeviceId deviceId = new DeviceId(thermostatId);
            Instance i = Utilities.getInstanceByIndex(state.getInstances(), deviceId.getId(), THERMOSTAT_ID);
            //Check if device is still valid in current instances
            if (i == null) {
                throw new HttpCodeException(404, "1.221-THERMOSTAT_NOT_FOUND");
            }

            // An unchanged point sends nothing but still reports 202.
            if (!newCoolingPoint.equals(currentCoolPoint)) {
                setTemperature(state, operationId, deviceId, i, currentCoolPoint, currentHeatPoint, newCoolingPoint, currentHeatPoint, mode, offOrAuto);
            }

            throw new HttpCodeException(202, "1.0-OKAY");
        }
    }

    /**
     * Mirror of setPointCooling for the heating point: the same conversion, the same 1..99 check
     * and the same balancing, with the current cooling point kept.
     */
    @Endpoint(adminPermission = "AppKey.rr", description = "Set thermostat heating point.", gates = "Everyone")
    public void setPointHeating(UIResource.UIState state, HttpSession session, @PathVar("partner") String partner
        , @HttpParam(optional = true, value = "operationId") String operationId
        , @PathVar(pattern = ID_PATTERN, value = "thermostatId") String thermostatId
        , @HttpParam(value = "setpointHeating") Float newHeatingPoint) throws Exception {

        newHeatingPoint = toUnlocalizedTemperatureValue(state, session, newHeatingPoint);
        if (newHeatingPoint > 99 || newHeatingPoint < 1) {
            throw new HttpCodeException(400, "2.6-BAD_INPUT");
        }

        initInstancesOrThrow(state, partner, thermostatId);

        final ThermostatItem thermostat = get(state, session, partner, thermostatId);
        Float currentCoolPoint = toUnlocalizedTemperatureValue(state, session, thermostat.getState().getSetpointCooling());
        Float currentHeatPoint = toUnlocalizedTemperatureValue(state, session, thermostat.getState().getSetpointHeating());
        String mode = thermostat.getState().getThermostatMode();
        boolean offOrAuto = "off".equals(mode) || "auto".equals(mode);

        synchronized (state) {
            DeviceId deviceId = new DeviceId(thermostatId);
            Instance i = Utilities.getInstanceByIndex(state.getInstances(), deviceId.getId(), THERMOSTAT_ID);
            //Check if device is still valid in current instances
            if (i == null) {
                throw new HttpCodeException(404, "1.221-THERMOSTAT_NOT_FOUND");
            }

            if (!newHeatingPoint.equals(currentHeatPoint)) {
                setTemperature(state, operationId, deviceId, i, currentCoolPoint, currentHeatPoint, currentCoolPoint, newHeatingPoint, mode, offOrAuto);
            }

            throw new HttpCodeException(202, "1.0-OKAY");
        }
    }

    /**
     * Saves the thermostat schedule quick rule. Checks run in this order: the feature is on (else
     * 404), the thermostat exists, enabled is given, every flag is a boolean, and time and
     * setpoints are valid for all five modes even when disabled. When the rule is enabled, the
     * times of the enabled home modes must also be in order. The new rule goes to
     * ThermostatRuleBuilder only when it differs from what the item shows, and on success the
     * submitted values are saved as defaults.
     */
    @Endpoint(adminPermission = "AppKey.rr", description = "Change the rule for the specified thermostat.", gates = "Everyone")
    public void changeRule_thermoSchedule(UIResource.UIState state, @PathVar("partner") String partner,
                                                              @HttpParam("enabled") String enabled,
                                                              @HttpParam("thermoMode") String thermoMode,
                                                              @HttpParam("homeWakeEnabled") String homeWakeEnabled,
                                                              @HttpParam("homeWakeTime") String homeWakeTime,
                                                              @HttpParam("homeWakeHeatSetpoint") String homeWakeHeatSetpoint,
                                                              @HttpParam("homeWakeCoolSetpoint") String homeWakeCoolSetpoint,
                                                              @HttpParam("homeDayEnabled") String homeDayEnabled,
                                                              @HttpParam("homeDayTime") String homeDayTime,
                                                              @HttpParam("homeDayHeatSetpoint") String homeDayHeatSetpoint,
                                                              @HttpParam("homeDayCoolSetpoint") String homeDayCoolSetpoint,
                                                              @HttpParam("homeEveEnabled") String homeEveEnabled,
                                                              @HttpParam("homeEveTime") String homeEveTime,
                                                              @HttpParam("homeEveHeatSetpoint") String homeEveHeatSetpoint,
                                                              @HttpParam("homeEveCoolSetpoint") String homeEveCoolSetpoint,
                                                              @HttpParam("homeSleepEnabled") String homeSleepEnabled,
                                                              @HttpParam("homeSleepTime") String homeSleepTime,
                                                              @HttpParam("homeSleepHeatSetpoint") String homeSleepHeatSetpoint,
                                                              @HttpParam("homeSleepCoolSetpoint") String homeSleepCoolSetpoint,
                                                              @HttpParam("awayEnabled") String awayEnabled,
                                                              @HttpParam("awayHeatSetpoint") String awayHeatSetpoint,
                                                              @HttpParam("awayCoolSetpoint") String awayCoolSetpoint,
                                                              @PathVar(pattern = ID_PATTERN, value = "thermostatId") String thermostatId) throws Exception {

        // Error messages in this method are localized strings, rather than the plain codes the
        // setpoint endpoints use.
        ICGlobal global = ICGlobalFactory.getInstanceForSessionLocale(state.getSession());
        if(!new ThermostatQuickRulesFeature(state).isThermostatScheduleEnabled()){
            throw new HttpCodeException(404, global.string("STR.ERRORCODES.1.705-NO_SUCH_RESOURCE"));
        }

        final ThermostatItem thermostat = get(state, state.getSession(), partner, thermostatId);

        if(thermostat == null){
            log.error("Unable to get thermostat ({}:{})) - bad input", state.getSiteId(), thermostatId);
            throw new HttpCodeException(400, global.string("STR.ERRORCODES.1.221-THERMOSTAT_NOT_FOUND"));
        }

        if(Utilities.isEmpty(enabled)){
            throw new HttpCodeException(400, global.string("STR.ERROR.PARAMETER.REQUIRED",  global.string("STR.RRA.ENABLE")));
        }

        // Each flag must be present and a recognized boolean; only "true" in any case counts as
        // on.
        boolean parsedEnabled = parseBoolean(enabled, state.getSiteId(),  thermostat.getId(), thermostat.getName(), global.string("STR.RRA.ENABLE"), global);
        boolean parsedHomeWakeEnabled = parseBoolean(homeWakeEnabled, state.getSiteId(),  thermostat.getId(), thermostat.getName(), global.string("STR.RRA.QUICK_RULES.WAKE.SCHEDULE"), global);
        boolean parsedHomeDayEnabled = parseBoolean(homeDayEnabled, state.getSiteId(),  thermostat.getId(), thermostat.getName(), global.string("STR.RRA.QUICK_RULES.DAY.SCHEDULE"), global);
        boolean parsedHomeEveEnabled = parseBoolean(homeEveEnabled, state.getSiteId(),  thermostat.getId(), thermostat.getName(), global.string("STR.RRA.QUICK_RULES.EVE.SCHEDULE"), global);
        boolean parsedHomeSleepEnabled = parseBoolean(homeSleepEnabled, state.getSiteId(),  thermostat.getId(), thermostat.getName(), global.string("STR.RRA.QUICK_RULES.SLEEP.SCHEDULE"), global);
        boolean parsedAwayEnabled = parseBoolean(awayEnabled, state.getSiteId(),  thermostat.getId(), thermostat.getName(), global.string("STR.RRA.QUICK_RULES.WHILE_AWAY.LABEL"), global);

        // Turning every mode off forces the whole rule off, even when enabled was true.
        if(!parsedHomeWakeEnabled && !parsedHomeDayEnabled && !parsedHomeEveEnabled && !parsedHomeSleepEnabled && !parsedAwayEnabled){
            parsedEnabled = false;
        }
        // Auto, in any case, means heating must be strictly below cooling for every mode; other
        // modes accept any numeric pair.
        boolean isAuto = "auto".equalsIgnoreCase(thermoMode);
        // All modes are validated whether enabled or not, so disabled modes still need a time in
        // 0..86400000 and numeric setpoints. The default-value save below parses every mode's
        // values and relies on this.
        validateModeParameters(homeWakeTime, homeWakeHeatSetpoint, homeWakeCoolSetpoint, state.getSiteId(), thermostatId, "STR.RRA.QUICK_RULES.HOME.WAKE.SCHEDULE", global, isAuto);
        validateModeParameters(homeDayTime, homeDayHeatSetpoint, homeDayCoolSetpoint, state.getSiteId(), thermostatId, "STR.RRA.QUICK_RULES.HOME.DAY.SCHEDULE", global, isAuto);
        validateModeParameters(homeEveTime, homeEveHeatSetpoint, homeEveCoolSetpoint, state.getSiteId(), thermostatId, "STR.RRA.QUICK_RULES.HOME.EVE.SCHEDULE", global, isAuto);
        validateModeParameters(homeSleepTime, homeSleepHeatSetpoint, homeSleepCoolSetpoint, state.getSiteId(), thermostatId, "STR.RRA.QUICK_RULES.HOME.SLEEP.SCHEDULE", global, isAuto);
        validateHeatCoolSetpointParameters(awayHeatSetpoint, awayCoolSetpoint, state.getSiteId(), thermostatId, "STR.RRA.QUICK_RULES.AWAY.SCHEDULE", global, isAuto);

        // Disabled modes are handed to the validator as null times.
        if(parsedEnabled){
            ThermoScheduleValidator validator = new ThermoScheduleValidator();
            if(parsedHomeWakeEnabled){
                validator.addWakeTime(Long.parseLong(homeWakeTime));
            }
            else {
                validator.addWakeTime(null);
            }
            if(parsedHomeDayEnabled){
                validator.addDayTime(Long.parseLong(homeDayTime));
            }
            else {
                validator.addDayTime(null);
            }
            if(parsedHomeEveEnabled){
                validator.addEveTime(Long.parseLong(homeEveTime));
            }
            else {
                validator.addEveTime(null);
            }
            if(parsedHomeSleepEnabled){
                validator.addSleepTime(Long.parseLong(homeSleepTime));
            }
            else {
                validator.addSleepTime(null);
            }

            // if homeWakeEnabled, homeDayEnabled, homeEveEnabled or homeSleepEnabled is true :
            if((parsedHomeWakeEnabled || parsedHomeDayEnabled || parsedHomeEveEnabled || parsedHomeSleepEnabled)){
                // A failed order check is reported with the four home mode labels in wake, day,
                // eve, sleep order.
                if(!validator.validateThermoScheduleTimes()){
                    log.error("Change thermostat rule ({}:{})- bad input: Time parameters not correctly specified ", state.getSiteId(), thermostatId);
                    throw new HttpCodeException(400, global.string("STR.ERROR.INCORRECT.PARAMETERS.ORDER", new String[]{global.string("STR.RRA.QUICK_RULES.WAKE.SCHEDULE"), global.string("STR.RRA.QUICK_RULES.DAY.SCHEDULE"), global.string("STR.RRA.QUICK_RULES.EVE.SCHEDULE"), global.string("STR.RRA.QUICK_RULES.SLEEP.SCHEDULE")}));
                }
            }
        }
        // The rule is keyed by the numeric part of the id: "thermostat-12" gives "12", the same
        // index getQAASRule uses when items are built.
        final ThermostatRuleInfo newRuleInfo = new ThermostatRuleInfo(thermoMode, thermostatId.split("-")[1]);

        if (parsedHomeWakeEnabled) {
            ThermoConditionalData homeWakeThermoConditionalData = new ThermoConditionalData();
            homeWakeThermoConditionalData.setStartTime(Long.parseLong(homeWakeTime));
            // Submitted setpoints are in the user's unit and are stored after
            // toUnlocalizedTemperatureValue; times are stored as given.
            homeWakeThermoConditionalData.setHeatPoint(toUnlocalizedTemperatureValue(state, state.getSession(), Float.parseFloat(homeWakeHeatSetpoint)));
            homeWakeThermoConditionalData.setCoolPoint(toUnlocalizedTemperatureValue(state, state.getSession(), Float.parseFloat(homeWakeCoolSetpoint)));
            newRuleInfo.setHomeWakeThermoContitionalData(homeWakeThermoConditionalData);
        }
        if (parsedHomeDayEnabled) {
            ThermoConditionalData homeDayThermoConditionalData = new ThermoConditionalData();
            homeDayThermoConditionalData.setStartTime(Long.parseLong(homeDayTime));
            homeDayThermoConditionalData.setHeatPoint(toUnlocalizedTemperatureValue(state, state.getSession(), Float.parseFloat(homeDayHeatSetpoint)));
            homeDayThermoConditionalData.setCoolPoint(toUnlocalizedTemperatureValue(state, state.getSession(), Float.parseFloat(homeDayCoolSetpoint)));
            newRuleInfo.setHomeDayThermoContitionalData(homeDayThermoConditionalData);
        }
        if (parsedHomeEveEnabled) {
            ThermoConditionalData homeEveThermoConditionalData = new ThermoConditionalData();
            homeEveThermoConditionalData.setStartTime(Long.parseLong(homeEveTime));
            homeEveThermoConditionalData.setHeatPoint(toUnlocalizedTemperatureValue(state, state.getSession(), Float.parseFloat(homeEveHeatSetpoint)));
            homeEveThermoConditionalData.setCoolPoint(toUnlocalizedTemperatureValue(state, state.getSession(), Float.parseFloat(homeEveCoolSetpoint)));
            newRuleInfo.setHomeEveThermoContitionalData(homeEveThermoConditionalData);
        }
        if (parsedHomeSleepEnabled) {
            ThermoConditionalData homeSleepThermoConditionalData = new ThermoConditionalData();
            homeSleepThermoConditionalData.setStartTime(Long.parseLong(homeSleepTime));
            homeSleepThermoConditionalData.setHeatPoint(toUnlocalizedTemperatureValue(state, state.getSession(), Float.parseFloat(homeSleepHeatSetpoint)));
            homeSleepThermoConditionalData.setCoolPoint(toUnlocalizedTemperatureValue(state, state.getSession(), Float.parseFloat(homeSleepCoolSetpoint)));
            newRuleInfo.setHomeSleepThermoContitionalData(homeSleepThermoConditionalData);
        }
        if (parsedAwayEnabled) {
            // Away data is stored only when a security panel and its instance exist; otherwise the
            // rule carries no away part even though away was enabled. A panel index such as "3.1"
            // is cut at the first dot to "3".
            if(state.getSecurityPanel() != null && state.getSecurityPanel().getPanelInstance() != null) {
                String panelIndex = state.getSecurityPanel().getPanelInstance().getIndex();
                if(panelIndex != null && panelIndex.contains(".")) {
                    panelIndex = panelIndex.substring(0, panelIndex.indexOf("."));
                }
                newRuleInfo.setPanelId(panelIndex);
                ThermoConditionalData awayThermoConditionalData = new ThermoConditionalData();
                awayThermoConditionalData.setHeatPoint(toUnlocalizedTemperatureValue(state, state.getSession(), Float.parseFloat(awayHeatSetpoint)));
                awayThermoConditionalData.setCoolPoint(toUnlocalizedTemperatureValue(state, state.getSession(), Float.parseFloat(awayCoolSetpoint)));
                newRuleInfo.setAwayThermoContitionalData(awayThermoConditionalData);
            }
        }

        // End times for the home modes are set before the comparison with the current schedule.
        newRuleInfo.getThermoConditionalsData().setEndTimeForHomeModes();
        if(parsedEnabled){
            newRuleInfo.setTemplateId("rule.qaas.thermostat");
            // The description embeds the current time in milliseconds, so each enabled save
            // carries a new description.
            newRuleInfo.setDescription("Rule$WSH-Thermo-" + System.currentTimeMillis());
            newRuleInfo.getThermoConditionalsData().setEndTimeForHomeModes();
        }

        // The rule is rebuilt only when the enabled flag changes, or when the rule stays enabled
        // and its content differs. getRuleThermoSchedule is filled only when the get above ran
        // with quick rules included; when it is not filled, the rule is rebuilt.
        if (thermostat.getState().getRuleThermoSchedule() == null ||
                parsedEnabled != thermostat.getState().getRuleThermoSchedule().isEnabled() ||
                (parsedEnabled && newRuleInfo.isDifferentFrom(thermostat.getState().getRuleThermoSchedule()))) {
            // Result code 1 means success. Codes 3, 4 and 6 give 500 with the create error, and
            // code 5 resets the rules cache and then gives 500 with the restore error. Any other
            // code ends the method with no error and no cache reset.
            int createRuleResult = new ThermostatRuleBuilder()
                    .changeRuleForDevice(state, RuleEventType.THERMOSTAT, thermostatId.split("-")[1], newRuleInfo);

            if (createRuleResult == 1) {
                if (parsedHomeWakeEnabled || parsedHomeDayEnabled || parsedHomeEveEnabled || parsedHomeSleepEnabled || parsedAwayEnabled) {
                    // Defaults are saved only when at least one mode is on. They record every
                    // mode's flag, time and converted setpoints under the DeviceId of the full
                    // thermostat id.
                    ThermostatRuleDefaultValue defaultValue = new ThermostatRuleDefaultValue();
                    defaultValue.setThermoMode(thermoMode);

                    defaultValue.setHomeWakeMode(parsedHomeWakeEnabled, Long.parseLong(homeWakeTime),
                            toUnlocalizedTemperatureValue(state, state.getSession(), Float.parseFloat(homeWakeHeatSetpoint)),
                            toUnlocalizedTemperatureValue(state, state.getSession(), Float.parseFloat(homeWakeCoolSetpoint)));
                    defaultValue.setHomeDayMode(parsedHomeDayEnabled, Long.parseLong(homeDayTime),
                            toUnlocalizedTemperatureValue(state, state.getSession(), Float.parseFloat(homeDayHeatSetpoint)),
                            toUnlocalizedTemperatureValue(state, state.getSession(), Float.parseFloat(homeDayCoolSetpoint)));
                    defaultValue.setHomeEveMode(parsedHomeEveEnabled, Long.parseLong(homeEveTime),
                            toUnlocalizedTemperatureValue(state, state.getSession(), Float.parseFloat(homeEveHeatSetpoint)),
                            toUnlocalizedTemperatureValue(state, state.getSession(), Float.parseFloat(homeEveCoolSetpoint)));
                    defaultValue.setHomeSleepMode(parsedHomeSleepEnabled, Long.parseLong(homeSleepTime),
                            toUnlocalizedTemperatureValue(state, state.getSession(), Float.parseFloat(homeSleepHeatSetpoint)),
                            toUnlocalizedTemperatureValue(state, state.getSession(), Float.parseFloat(homeSleepCoolSetpoint)));
                    defaultValue.setAwayMode(parsedAwayEnabled,
                            toUnlocalizedTemperatureValue(state, state.getSession(), Float.parseFloat(awayHeatSetpoint)),
                            toUnlocalizedTemperatureValue(state, state.getSession(), Float.parseFloat(awayCoolSetpoint)));

                    DefaultRuleValuesDealer defaultRuleValuesDealer = new DefaultRuleValuesDealer(state, new ContentManagerPathInfo(RuleEventType.THERMOSTAT, null, new DeviceId(thermostatId)));
                    defaultRuleValuesDealer.saveDefaultRuleValues(defaultValue);
                }
                state.resetRulesCache(this);
            }
            else {
                if (createRuleResult == 3
                        || createRuleResult == 4
                        || createRuleResult == 6) {
                    throw new HttpCodeException(500, global.string("STR.RRA.CREATE.RULE.ERROR.MESSAGE"));
                }
                else if (createRuleResult == 5) {
                    state.resetRulesCache(this);
                    throw new HttpCodeException(500, global.string("STR.RRA.RESTORE.OLD.RULE.ERROR.MESSAGE"));
                }
            }
        }
    }

    /**
     * Blank values are reported as missing. Values outside RulesUtilities.BOOLEAN_VALUES, after
     * trim and lower-casing, are reported as the wrong type. The result is Boolean.parseBoolean of
     * the trimmed string, which is true only for "true" in any case.
     */
    private boolean parseBoolean(String valueToParse, String siteId, String id, String name, String parameterName, ICGlobal global) {
        if(Utilities.isEmpty(valueToParse)){
            log.error("Unable to set thermo schedule ({}:{}:{})) - bad input", siteId, id, name);
            throw new HttpCodeException(400, global.string("STR.ERROR.PARAMETER.REQUIRED", parameterName));
        }
        if(!RulesUtilities.BOOLEAN_VALUES.contains(valueToParse.trim().toLowerCase())){
            log.error("Unable to set thermo schedule quick rule ({}:{}:{})) - bad input", siteId, id, name);
            throw new HttpCodeException(400, global.string("STR.ERROR.PARAMETER.INCORRECT.DATA.TYPE", parameterName));
        }
        return Boolean.parseBoolean(valueToParse.trim());
    }

    /**
     * Checks one heat/cool pair: both must be present and parse as floats, and in auto heat must
     * be strictly below cool, so heat 72 with cool 72 fails. Labels come from prefixLabel plus
     * ".HEAT" or ".COOL". This method checks neither the range nor the 3-degree gap.
     */
    private void validateHeatCoolSetpointParameters(String headSetPoint, String coolSetPoint, String siteId, String id, String prefixLabel, ICGlobal global, boolean isAuto) {
        String coolingPointlabel = global.string(prefixLabel + ".COOL");
        String heatingPointlabel = global.string(prefixLabel + ".HEAT");
        if(Utilities.isEmpty(headSetPoint)){
            log.error("Change thermostat rule ({}:{})- bad input: " + heatingPointlabel + " is missing", siteId, id);
            throw new HttpCodeException(400, global.string("STR.ERROR.PARAMETER.REQUIRED",  heatingPointlabel));
        }
        if(Utilities.isEmpty(coolSetPoint)){
            log.error("Change thermostat rule ({}:{})- bad input: " + coolingPointlabel + " is missing", siteId, id);
            throw new HttpCodeException(400, global.string("STR.ERROR.PARAMETER.REQUIRED",  coolingPointlabel));
        }
        float parsedHeadSetPoint, parsedCoolSetPoint;
        try{
            parsedHeadSetPoint = Float.parseFloat(headSetPoint);
        }
        catch (NumberFormatException e){
            log.error("Change thermostat rule ({}:{})- bad input: " + heatingPointlabel + " should be numeric", siteId, id);
            throw new HttpCodeException(400, global.string("STR.ERROR.PARAMETER.INCORRECT.DATA.TYPE", heatingPointlabel));
        }
        try{
            parsedCoolSetPoint = Float.parseFloat(coolSetPoint);
        }
        catch (NumberFormatException e){
            log.error("Change thermostat rule ({}:{})- bad input: " + coolingPointlabel + " should be numeric", siteId, id);
            throw new HttpCodeException(400, global.string("STR.ERROR.PARAMETER.INCORRECT.DATA.TYPE", coolingPointlabel));
        }

        if(isAuto && parsedHeadSetPoint >= parsedCoolSetPoint){
            log.error("Change thermostat rule ({}:{})- bad input: " + coolingPointlabel + " should be greater than " + heatingPointlabel, siteId, id);
            throw new HttpCodeException(400, global.string("STR.RRA.PARAM.GREATER.THAN", new String[]{global.string(prefixLabel + ".COOL"), global.string(prefixLabel + ".HEAT")}));
        }
    }

    /**
     * Checks a mode's start time, then its setpoints. The time must be a whole number of
     * milliseconds from 0 to 86400000 inclusive; 7:00 is 7 × 3600000 = 25200000.
     */
    private void validateModeParameters(String time, String heatSetPoint, String coolSetPoint, String siteId, String id, String prefixLabel, ICGlobal global, boolean isAuto) {
        String timeLabel = global.string(prefixLabel + ".TIME");
        if(Utilities.isEmpty(time)){
            log.error("Change thermostat rule ({}:{}) - bad input: " + timeLabel + "Time is missing", siteId, id);
            throw new HttpCodeException(400, global.string("STR.ERROR.PARAMETER.REQUIRED", timeLabel));
        }
        else {
            try{
                Long parsedTime = Long.parseLong(time);
                if(parsedTime < 0 || parsedTime > 86400000L){
                    log.error("Change thermostat rule ({}:{}) - bad input: " + timeLabel + "Time value is not in the expected range [0 - 86400000]", siteId, id);
                    throw new HttpCodeException(400, global.string("STR.ERROR.PARAMETER.OUT.OF.RANGE", new String[]{timeLabel, "0", "86400000"}));
                }
            }
            catch (NumberFormatException e){
                log.error("Change thermostat rule ({}:{})- bad input: " + timeLabel + "Time should be numeric", siteId, id);
                throw new HttpCodeException(400, global.string("STR.ERROR.PARAMETER.INCORRECT.DATA.TYPE", timeLabel));
            }
        }
        validateHeatCoolSetpointParameters(heatSetPoint, coolSetPoint, siteId, id, prefixLabel, global, isAuto);
    }

    /**
     * Converts a value from the user's unit for storage and device writes. For "C" it goes through
     * ICGlobal.temperatureRounded with both flags true and is parsed back; any other unit returns
     * the value unchanged. The 1..99 checks in the endpoints apply to the returned value, not to
     * what the client sent.
     */
    private Float toUnlocalizedTemperatureValue(UIResource.UIState state, HttpSession session, Float noLocalizedTemperature){
        final String unit = state.getUserProfile().getSetting().getTemperatureUnit().value().trim();
        if("C".equals(unit)){
            ICGlobalFactory.getInstanceForSessionLocale(session);
            noLocalizedTemperature = Float.parseFloat(ICGlobal.temperatureRounded(noLocalizedTemperature, true, true));
        }
        return noLocalizedTemperature;
    }

    /**
     * Looks through the supportedFanModes point for the first comma-separated entry containing the
     * requested mode, so "on" can become "on low". With no match, the requested value is returned
     * as is. Matching is by substring and is case-sensitive.
     */
    private String fromSupportedFanModeString(Instance instance, String newMode) {
        List<Object> points = Utilities.getPoint(instance, "thermostat/supportedFanModes").getContent();
        for (Object point: points) {
            final String[] fields = point.toString().split(",");
            for(String mode : fields) {
                if (mode.contains(newMode)) {
                    return mode.toString();
                }
            }
        }
        return newMode;
    }

    /**
     * Reduces a device fan mode to the two values the UI uses, ignoring case: anything containing
     * "auto" becomes "auto", then anything containing "on" becomes "on". "auto low" ends as
     * "auto", since "auto" contains no "on"; other values and null pass through unchanged.
     */
    private String toSupportedFanModeString(String fanMode) {
        if (fanMode != null && fanMode.toLowerCase().contains("auto"))
            fanMode ="auto";
        if (fanMode != null && fanMode.toLowerCase().contains("on"))
            fanMode ="on";
        return fanMode;
    }

    private void executeCommand(UIResource.UIState state, String endPoint, String mediatType, String variable, String value) throws Exception {
        RestClient.Response r = state.serverRestClient.POST(mediatType, new String[][]{{variable, value}});
        Utilities.verifyZWCommandResponse(state.getSession(), r, endPoint, null);
    }

    /**
     * Mode values are written as given, for example "aux heat", both as the point value and as the
     * event value.
     */
    private void setMode(UIResource.UIState state, String operationId, DeviceId deviceId, Instance i, String newMode, boolean sync) throws Exception {
        setPoint(state, operationId, deviceId, i, newMode, sync, newMode, SET_MODE_MEDIATYPE);
    }

    private void setFanMode(UIResource.UIState state, String operationId, DeviceId deviceId, Instance i, String newMode, boolean sync) throws Exception {
        String endPointValue = fromSupportedFanModeString(i, newMode);
        setPoint(state, operationId, deviceId, i, endPointValue, sync, endPointValue, SET_FAN_MODE_MEDIATYPE);
    }

    /**
     * Setpoints are written as Float.toString text, for example 74.0; the event value is computed
     * only on the synchronous path.
     */
    private void setPointHeating(UIResource.UIState state, String operationId, DeviceId deviceId, Instance i, Float newHeatingPoint, boolean sync) throws Exception {
        setPoint(state, operationId, deviceId, i, Float.toString(newHeatingPoint), sync, sync ? convertToCelsius(newHeatingPoint) : null, SET_HEATING_POINT_MEDIATYPE);
    }

    private void setPointCooling(UIResource.UIState state, String operationId, DeviceId deviceId, Instance i, Float newCoolingPoint, boolean sync) throws Exception {
        setPoint(state, operationId, deviceId, i, Float.toString(newCoolingPoint), sync, sync ? convertToCelsius(newCoolingPoint) : null, SET_COOLING_POINT_MEDIATYPE);
    }

    /**
     * Synchronous writes go through executeWithEvent with the device id, the operation id and the
     * event value; others use plain execute. A false result from either is logged and turned into
     * 500 with the operation-failed message.
     */
    private void setPoint(UIResource.UIState state, String operationId, DeviceId deviceId, Instance i, String endPointValue, boolean sync, String valueCelsius, String mediaType) throws Exception {
        CommandExecutor executor = new CommandExecutor(state, i);
        boolean success = false;
        if (sync) {
            success = executor.executeWithEvent(mediaType, endPointValue, "STR.ERRORCODES.1.34-OPERATION_FAILED", deviceId, operationId, valueCelsius);
        }
        else {
            success = executor.execute(mediaType, endPointValue, "STR.ERRORCODES.1.34-OPERATION_FAILED");
        }

        if (!success) {
           log.error("Error on {}, Thermostat instance doesn't have a valid {} point or function for thermostat {}", "ThermostatResource.setPoint", mediaType, i.getId());
           final ICGlobal global = ICGlobalFactory.getInstanceForSessionLocale(state.getSession());
           throw new HttpCodeException(500, global.string("STR.ERRORCODES.1.34-OPERATION_FAILED"));
        }
    }

    /**
     * Updates cached instance points from site events, but only once instances are loaded. Three
     * rewrites apply. A cool-setpoint, heat-setpoint or temperature event from a thermostat or
     * thermometer in celsius units goes through ICGlobal.temperatureValue with both flags true. A
     * thermostat fan-mode becomes "on low" or "auto low", and system-mode "emergencyheat" becomes
     * "aux heat". Only rewritten events without warning "1" patch the point whose media type
     * matches the event.
     */
    @Override
    public void processEvents(UIResource.UIState state, AbstractUIRestService.SiteEvents events) throws Exception {
        if (state.instances != null) {
            boolean thermostat ;
            boolean thermometer ;
            boolean variable ;
            boolean fahrenheit;
            boolean googleAnalytics;
            for (final AbstractUIRestService.SiteEvent event : events.getEvent()) {
                googleAnalytics = false;
                thermostat = "thermostat".equals(event.getFuncType());
                thermometer = "thermometer".equals(event.getFuncType());
                variable = "cool-setpoint".equals(event.getVarName()) || "heat-setpoint".equals(event.getVarName()) || "temperature".equals(event.getVarName());
                // Any units other than "celsius", ignoring case and including null, count as
                // Fahrenheit and leave the value alone.
                fahrenheit = !"celsius".equalsIgnoreCase(event.getUnits());

                if ((thermostat || thermometer) && variable && !fahrenheit) {
                    ICGlobal global = ICGlobalFactory.getInstanceForSessionLocale(state.getSession());
                    // The value must parse as a double; an exception here leaves processEvents,
                    // and the remaining events are not handled.
                    final String celsius = Double.toString(ICGlobal.temperatureValue(Double.parseDouble(event.getValue()), true, true));
                    event.setValue(celsius);
                    googleAnalytics = true;
                }
                else if ("thermostat".equals(event.getFuncType()) && "fan-mode".equals(event.getVarName())) {
                    final String mode = event.getValue().equalsIgnoreCase("on") ? "on low" : "auto low";
                    event.setValue(mode);
                    googleAnalytics = true;
                }
                else if ("thermostat".equals(event.getFuncType()) && "system-mode".equals(event.getVarName())) {
                    if (event.getValue().equalsIgnoreCase("emergencyheat")) {
                        final String mode = "aux heat";
                        event.setValue(mode);
                        googleAnalytics = true;
                    }
                }

                // googleAnalytics is true only when one of the rewrites above ran, so unrewritten
                // events and events with warning "1" never touch the instance points.
                if ((event.getWarning() != null && event.getWarning().equals("1")) || !googleAnalytics) continue;

                final String index = Long.toString(event.getDeviceIndex());
                final Instance i = Utilities.getInstanceByIndex(state.getInstances(), index, THERMOSTAT_ID);
                if (i == null) continue;

                // Only the first point with the event's media type gets the new value and
                // timestamp; if none matches, nothing changes.
                for (final Point point : i.getPoints().getPoint()) {
                    if (point.getMediaType() != null && point.getMediaType().equals(event.getMediaType())) {
                        point.getContent().clear();
                        point.getContent().add(event.getValue());
                        point.setTs(event.getTs());
                        break;
                    }
                }
            }
        }
    }

    /**
     * Online items sort as LOW_BATTERY or THERMOSTAT; others take the non-OK sort from their
     * statuses.
     */
    private DeviceSort getSort(String status, String instanceStatus, boolean battLow) {
        if (Utilities.isInOnlineState(status, instanceStatus)) {
            if (battLow) {
                return DeviceSort.LOW_BATTERY;
            }
            else {
                return DeviceSort.THERMOSTAT;
            }
        }
        else {
            return Utilities.buildNonOkSort(status, instanceStatus);
        }
    }

    /**
     * An online item with a low battery shows devStatLowBatt. Otherwise it shows the subtype icon
     * from its tags, with devStatThermoOn or devStatOKthermo as the default depending on activity.
     * The entries path passes null tags.
     */
    private String buildIcon(String status, String instanceStatus, boolean active, boolean battLow, String tags) {
        if (Utilities.isInOnlineState(status, instanceStatus)) {
            if (battLow) {
                return "devStatLowBatt";
            }
            else {
                return Utilities.getSubtypeIconOrDefault(tags, active, active ? "devStatThermoOn" : "devStatOKthermo");
            }
        }
        else {
            return Utilities.buildNonOkIcon(status, instanceStatus);
        }
    }

    /**
     * Makes sure instances are loaded before a write. When they are missing but a loading task
     * exists, it waits up to 30 seconds and ignores any failure of the wait. If instances are
     * still missing, it throws 504 with a command error message naming the thermostat, or with an
     * empty name when no item matches. When no loading task exists, it returns without waiting.
     */
    private void initInstancesOrThrow(UIResource.UIState state, String partner, String thermostatId) throws Exception {
        final OldClient client = clientResource.get(state, state.getSession(), partner, state.getSiteId());
        if (state.instances == null && state.instancesFuture != null) {//unknown state
            try {
                state.instancesFuture.get(30000L, TimeUnit.MILLISECONDS);//wait until worker thread is done (instances). Max 30 seconds wait
            }
            catch (Exception e) {
                //can be InterruptedException, ExecutionException, TimeoutException
            }
            if (state.instances == null && state.instancesFuture != null) {//still not done, get name and throw intermediate HttpCode exception
                ItemList.Item targetItem = null;
                final ItemList itemListThermos = UIResource.UIState.getItemListByType(client, DeviceType.THERMOSTAT.getListType());
                // The scan keeps the last matching item.
                for(final ItemList.Item item : itemListThermos.getItem()) {
                    if (buildThermostatItemId(state.getSession(), item.getIndex()).equals(thermostatId)) {
                        targetItem = item;
                    }
                }
                final String name = targetItem != null ? targetItem.getName() : "";
                String result = Utilities.buildZWCommandErrorMessage(state.getSession(), name, null);
                throw new HttpCodeException(504, result);
            }
        }
    }

    /**
     * Sets any mix of cooling point, heating point, mode and fan in one call, for sessions at 5.2
     * or later; older sessions get 404. Missing values default to the current ones, and the
     * converted points are validated. Under the lock, the writes go temperature first, then mode,
     * then fan, each only when it differs. Balancing uses the requested mode to decide off or
     * auto, but passes the current mode on to setTemperature.
     */
    @Endpoint(adminPermission = "AppKey.rr", description = "Set thermostat cooling point, heating point, mode and fan", gates = "Everyone")
    public void setCompoundState(UIResource.UIState state, HttpSession session, @PathVar("partner") String partner
        , @HttpParam(optional = true, value = "operationId") String operationId
        , @PathVar(pattern = ID_PATTERN, value = "thermostatId") String thermostatId
        , @HttpParam(optional = true, value = "setpointCooling") Float newCoolingPoint
        , @HttpParam(optional = true, value = "setpointHeating") Float newHeatingPoint
        , @HttpParam(optional = true, pattern = "(heat|cool|auto|off|aux heat)", value = "mode") String newMode
        , @HttpParam(optional = true, pattern = "(auto|on)", value = "fanMode") String newFanMode) throws Exception {

        final ICGlobal global = ICGlobalFactory.getInstanceForSessionLocale(state.getSession());
        final boolean isOlderThan52 = Version.isLessThan(state.getSession(), Version.V5_2);
        if(isOlderThan52){
            throw new HttpCodeException(404, global.string("STR.ERRORCODES.1.705-NO_SUCH_RESOURCE"));
        }

        initInstancesOrThrow(state, partner, thermostatId);

        final ThermostatItem thermostat = get(state, session, partner, thermostatId);

        // Current points are converted back from the user's unit so they compare with the
        // converted new points.
        Float currentCoolPoint = toUnlocalizedTemperatureValue(state, session, thermostat.getState().getSetpointCooling());
        Float currentHeatPoint = toUnlocalizedTemperatureValue(state, session, thermostat.getState().getSetpointHeating());
        String currentMode = thermostat.getState().getThermostatMode();
        String currentFanMode = thermostat.getState().getThermostatFanMode();

        if (newCoolingPoint != null) {
            newCoolingPoint = toUnlocalizedTemperatureValue(state, session, newCoolingPoint);
        }

        if (newHeatingPoint != null) {
            newHeatingPoint = toUnlocalizedTemperatureValue(state, session, newHeatingPoint);
        }

        // An absent mode keeps the current one, so a mode is written only when one is requested
        // and it differs.
        if (newMode == null) {
            newMode = currentMode;
        }
        boolean offOrAuto = "off".equals(newMode) || "auto".equals(newMode);

        // Only supplied values are checked: either point outside 1..99, and, when both are
        // supplied, a gap under 3. For example, cool 74 with heat 72 is rejected because 74 < 75.
        // A single supplied point is not checked against the current other point; setTemperature
        // balances that in off or auto mode.
        if (newCoolingPoint != null && (newCoolingPoint > 99 || newCoolingPoint < 1) || newHeatingPoint != null && (newHeatingPoint > 99 || newHeatingPoint < 1)
                || newCoolingPoint != null && newHeatingPoint != null && newCoolingPoint < newHeatingPoint + 3) {
            throw new HttpCodeException(400, "2.6-BAD_INPUT");
        }

        if (newCoolingPoint == null) {
            newCoolingPoint = currentCoolPoint;
        }

        if (newHeatingPoint == null) {
            newHeatingPoint = currentHeatPoint;
        }

        if (newFanMode == null) {
            newFanMode = currentFanMode;
        }

        synchronized (state) {
            DeviceId deviceId = new DeviceId(thermostatId);
            Instance i = Utilities.getInstanceByIndex(state.getInstances(), deviceId.getId(), THERMOSTAT_ID);
            //Check if device is still valid in current instances
            if (i == null) {
                throw new HttpCodeException(404, "1.221-THERMOSTAT_NOT_FOUND");
            }
            if (!newCoolingPoint.equals(currentCoolPoint) || !newHeatingPoint.equals(currentHeatPoint)) {
                setTemperature(state, operationId, deviceId, i, currentCoolPoint, currentHeatPoint, newCoolingPoint, newHeatingPoint, currentMode, offOrAuto);
            }
            // The comparison is with the displayed mode, which shows any heat mode as "heat".
            // Asking for "aux heat" while it shows "heat" writes the new mode, while asking for
            // "heat" in that case writes nothing.
            if (!newMode.equals(currentMode)) {
                setMode(state, operationId, deviceId, i, newMode, true);
            }
            // The displayed fan mode is already reduced to "auto" or "on", the same values the
            // request pattern accepts.
            if (!newFanMode.equals(currentFanMode)) {
                setFanMode(state, operationId, deviceId, i, newFanMode, true);
            }

            throw new HttpCodeException(202, "1.0-OKAY");
        }
    }

    /**
     * Balancing runs only when the new points are under 3 apart and the mode is off or auto;
     * otherwise both points are written as given. For example, new cool 72 with heat 71 in heat
     * mode is written directly, because balancing is skipped outside off and auto.
     */
    private void setTemperature(UIResource.UIState state, String operationId, DeviceId deviceId, Instance i, Float currentCoolPoint, Float currentHeatPoint, Float newCoolingPoint, Float newHeatingPoint, String mode, boolean offOrAuto) throws Exception {
        boolean needToBalance = newCoolingPoint < newHeatingPoint + 3;

        if(needToBalance && offOrAuto){//only in off or auto modes
            adjustCoolingHeatingPoint(state, operationId, deviceId, i, currentCoolPoint, currentHeatPoint, newCoolingPoint, newHeatingPoint, mode);
        }
        else {
            setTemperaturePoints(state, operationId, deviceId, i, currentCoolPoint, currentHeatPoint, newCoolingPoint, newHeatingPoint);
        }
    }

    /**
     * Writes the changed points with events. When both change, the order follows the direction of
     * the cooling change. From 75/70 to 80/78, cooling goes to 80 before heating goes to 78; from
     * 75/70 to 68/65, heating goes to 65 before cooling goes to 68. In both examples the pair
     * between the two writes keeps heating below cooling. Unchanged points are not written.
     */
    private void setTemperaturePoints(UIResource.UIState state, String operationId, DeviceId deviceId, Instance i
        , Float currentCoolPoint, Float currentHeatPoint, Float newCoolingPoint, Float newHeatingPoint) throws Exception {

        if (!currentCoolPoint.equals(newCoolingPoint) && !currentHeatPoint.equals(newHeatingPoint)) {//both are received to be updated

            // pick the update order by the direction of the cooling point change
            if (newCoolingPoint > currentCoolPoint) {
                setPointCooling(state, operationId, deviceId, i, newCoolingPoint, true);
                setPointHeating(state, operationId, deviceId, i, newHeatingPoint, true);
            }
            else {
                setPointHeating(state, operationId, deviceId, i, newHeatingPoint, true);
                setPointCooling(state, operationId, deviceId, i, newCoolingPoint, true);
            }
        }
        else if (!currentCoolPoint.equals(newCoolingPoint)) {
            setPointCooling(state, operationId, deviceId, i, newCoolingPoint, true);
        }
        else if (!currentHeatPoint.equals(newHeatingPoint)) {
            setPointHeating(state, operationId, deviceId, i, newHeatingPoint, true);
        }
    }
}
