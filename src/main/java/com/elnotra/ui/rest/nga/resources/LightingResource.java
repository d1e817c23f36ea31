/*
 * Serves lighting devices, both on/off switches and dimmers, to a client UI over REST. It lists
 * them, reads one, sends on/off and dimmer commands, and edits a per-light switch-schedule quick
 * rule. Reads start from the site's item list fetched through clientResource, and the private get
 * turns each entry into a LightingItem: state comes from the cached instance via getState or,
 * without an instance, from the current entries, and buildCommands then attaches the commands.
 * Command endpoints wait for the cached instances, post the value through the server REST client,
 * register the expected site event and report success by throwing a 202 HttpCodeException.
 * processEvents rescales incoming dimmer events and writes them into the cached instance, and
 * setDimmer and setOnOff lock the shared UIState while they look up and send.
 */
package com.elnotra.ui.rest.nga.resources;

import com.elnotra.data.DeviceStatus;
import com.elnotra.data.Entry;
import com.elnotra.data.Item;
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
import com.elnotra.ui.rest.nga.data.ChangeRuleSwitchSchedule;
import com.elnotra.ui.rest.nga.data.ChangeRuleSwitchScheduleParams;
import com.elnotra.ui.rest.nga.data.Command;
import com.elnotra.ui.rest.nga.data.CommandOffsetOptions;
import com.elnotra.ui.rest.nga.data.CommandRange;
import com.elnotra.ui.rest.nga.data.CommandSelectOptions;
import com.elnotra.ui.rest.nga.data.ItemList;
import com.elnotra.ui.rest.nga.data.Label;
import com.elnotra.ui.rest.nga.data.Lighting;
import com.elnotra.ui.rest.nga.data.LightingItem;
import com.elnotra.ui.rest.nga.data.LightingItemCommandLightDimmer;
import com.elnotra.ui.rest.nga.data.LightingItemCommandLightDimmerParams;
import com.elnotra.ui.rest.nga.data.LightingItemCommands;
import com.elnotra.ui.rest.nga.data.LightingItemState;
import com.elnotra.ui.rest.nga.data.OffsetOption;
import com.elnotra.ui.rest.nga.data.OldClient;
import com.elnotra.ui.rest.nga.data.Option;
import com.elnotra.ui.rest.nga.data.RuleSwitchSchedule;
import com.elnotra.ui.rest.nga.data.v501.Function;
import com.elnotra.ui.rest.nga.data.v501.Input;
import com.elnotra.ui.rest.nga.data.v501.Instance;
import com.elnotra.ui.rest.nga.data.v501.Instances;
import com.elnotra.ui.rest.nga.data.v501.Point;
import com.elnotra.ui.rest.nga.resources.UIResource.UIState;
import com.elnotra.ui.rest.nga.rules.ContentManagerPathInfo;
import com.elnotra.ui.rest.nga.rules.DefaultRuleValuesDealer;
import com.elnotra.ui.rest.nga.rules.base.RuleEventType;
import com.elnotra.ui.rest.nga.rules.base.TriggerTimeType;
import com.elnotra.ui.rest.nga.rules.lighting.LightingQuickRulesFeature;
import com.elnotra.ui.rest.nga.rules.lighting.LightingRuleBuilder;
import com.elnotra.ui.rest.nga.rules.lighting.LightingRuleDefaultValue;
import com.elnotra.ui.rest.nga.rules.lighting.LightingRuleInfo;
import com.elnotra.ui.rest.nga.rules.lighting.LightingRuleParser;
import com.elnotra.ui.rest.nga.util.DeviceId;
import com.elnotra.ui.rest.nga.util.DeviceIdentifier;
import com.elnotra.ui.rest.nga.util.DeviceSort;
import com.elnotra.ui.rest.nga.util.DeviceType;
import com.elnotra.ui.rest.nga.util.TimestampUtil;
import com.elnotra.ui.rest.nga.util.Utilities;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Resource("[partner]/ui/client/lighting/[lightId]")
public class LightingResource implements UIResource.ClientResource.LightingResource {

    /**
     * Offset in milliseconds used for a new schedule's end until stored defaults or a current rule
     * replace it; 0 means switching exactly at the sunrise or sunset trigger.
     */
    private static final long DEFAULT_LIGHTING_END_OFFSET = 0;

    /**
     * The -1 time values fill the time-of-day slot when the trigger is sunrise or sunset; getState
     * writes -1 the same way into whichever slot, time or offset, a stored rule does not use.
     */
    private static final long DEFAULT_LIGHTING_END_TIME = -1L;

    /**
     * 23 × 60 × 60 × 1000 = 82,800,000 ms after midnight, the default switch-off time used when
     * sunrise and sunset triggers are unavailable.
     */
    private static final long DEFAULT_LIGHTING_START_END_MILLIES_SINCE_MIDNIGHT = 23L * 60L * 60L * 1000L; //23:00:00

    /**
     * Start counterpart of the end offset above; with the default sunset trigger it means
     * switching on right at sunset.
     */
    private static final long DEFAULT_LIGHTING_START_OFFSET = 0;

    private static final long DEFAULT_LIGHTING_START_TIME = -1L;

    /**
     * 18 × 3,600,000 + 30 × 60,000 = 66,600,000 ms after midnight, the default switch-on time used
     * when sunrise and sunset triggers are unavailable.
     */
    private static final long DEFAULT_LIGHTING_START_TIME_MILLIES_SINCE_MIDNIGHT = 18L * 60L * 60L * 1000L + 30L * 60L * 1000L; //18:30:00

    /**
     * Tags are compared in lowercase because every tag list in this class is lowercased before
     * contains is called, so an instance tag written "Dimmer" still matches.
     */
    private static final String DIMMER_TAG_LOWERCASE = "dimmer";

    /**
     * Accepts identifiers such as "lighting-12"; the endpoints take the device index with
     * split("-")[1], which gives "12" for that example.
     */
    private static final String ID_PATTERN = "lighting-[0-9]+";

    private static final String LIGHTING_ICON = "symSwitches";

    private static final String LIGHTING_ID = "lighting";

    /**
     * Compared with equalsIgnoreCase against the item names of the site's feature list in
     * isSunriseSunsetEnabledForSite.
     */
    private static final String SUNRISE_SUNSET_FEATURE_LABEL = "sunrisesunset";

    private static final String SWITCH_TAG_LOWERCASE = "appliance";

    private static final Logger log = LoggerFactory.getLogger(LightingResource.class);

    //Triggers with Offsets
    private static final TriggerTimeType DEFAULT_LIGHTING_START_TIME_TYPE = TriggerTimeType.SUNSET;

    /**
     * Start at sunset and end at sunrise form the default pair when both the UI preference and the
     * site allow sunrise/sunset triggers; otherwise getState swaps in the TIME_SINCE_MIDNIGHT pair
     * declared below.
     */
    private static final TriggerTimeType DEFAULT_LIGHTING_END_TIME_TYPE = TriggerTimeType.SUNRISE;

    //Triggers with Time of Day
    private static final TriggerTimeType DEFAULT_LIGHTING_START_TIME_TYPE_MILLIES_SINCE_MIDNIGHT = TriggerTimeType.TIME_SINCE_MIDNIGHT;

    private static final TriggerTimeType DEFAULT_LIGHTING_END_TIME_TYPE_MILLIES_SINCE_MIDNIGHT = TriggerTimeType.TIME_SINCE_MIDNIGHT;

    /**
     * Offsets in minutes offered in the schedule editor, symmetric around 0; buildCommands turns
     * each into milliseconds, so -90 becomes -5,400,000 and 15 becomes 900,000.
     */
    private static final List<Long> OFFSETS = Arrays.asList(new Long[] { -90L, -75L, -60L, -45L, -30L, -15L, -5L, 0L, 5L, 15L, 30L, 45L, 60L, 75L, 90L });

    /**
     * Separate positive and negative patterns make the sign explicit: 15 formats as "+15" and -15
     * as "-15"; 0 never reaches this format because the no-offset label is used for it.
     */
    private static final NumberFormat MINUTE_NUMBER_FORMAT = new DecimalFormat("+#;-#");

    /**
     * Source of the site's OldClient, from which every read and command endpoint takes the
     * lighting item list; nothing in this class assigns it.
     */
    ClientResource clientResource;

    /**
     * Create the commands that are applicable to this device
     * @param global
     * @param state
     * @param lighting
     * @param level
     * @param boolOn
     * @param isDimmer
     * @param tags
     * @param online
     * @return the commands
     */
    private LightingItemCommands buildCommands(ICGlobal global, UIState state, LightingItem lighting, Double level, Boolean boolOn,
            boolean isDimmer, String tags, boolean online) {

        // Stays null for an offline light unless the switch-schedule command below is added, so
        // offline lights never get an on/off or dimmer command.
        LightingItemCommands cmds = null;
        if (online) {
            cmds = new LightingItemCommands();

            // A light counts as on if the switch reports on or the dimmer level is above zero; for
            // example boolOn false with level 0.4 is on, so the command offered is "turn off".
            boolean on = boolOn || ((level != null) && (level > 0d));

            Command cmd = new Command();
            // The parameter is the target state, the opposite of the current one: onOrOff=0 for a
            // light that is on and 1 for one that is off, matching the (0|1) pattern setOnOff
            // accepts.
            cmd.setAction(UIResource.ClientResource.getActionForCommand(state, LIGHTING_ID, lighting.getId() + "/setOnOff", "onOrOff=" + (on ? 0 : 1)));
            cmd.setMethod("POST");
            cmd.setLabel(global.string(on ? "STR.TURN_OFF" : "STR.TURN_ON"));
            cmd.setBusyStatusTxt(global.string(on ? "STR.TURNING_OFF" : "STR.TURNING_ON"));
            // The busy icon shows the state the light is heading to: the plain OK light icon while
            // turning off, the lit icon while turning on; tags may be null, in which case the
            // given default names are used.
            cmd.setBusyIcon(on ? Utilities.getSubtypeIconOrDefault(tags, false, "devStatOKlight") : Utilities.getSubtypeIconOrDefault(tags,
                    true, "devStatLightOn"));
            cmds.setLightBoolean(cmd);
            if (isDimmer) {
                LightingItemCommandLightDimmer c = new LightingItemCommandLightDimmer();
                c.setAction(UIResource.ClientResource.getActionForCommand(state, LIGHTING_ID, lighting.getId() + "/setDimmer"));
                c.setMethod("POST");
                c.setBusyStatusTxt(global.string("STR.ADJUSTING"));
                // While adjusting a lit dimmer the busy icon keeps the icon already computed for
                // its state; an unlit dimmer shows the lit icon.
                c.setBusyIcon((level != null && level > 0) ? lighting.getState().getIcon() : Utilities.getSubtypeIconOrDefault(tags, true,
                        "devStatLightOn"));
                LightingItemCommandLightDimmerParams params = new LightingItemCommandLightDimmerParams();
                // The slider covers 0 to 100 in steps of 10, eleven positions; the chosen value is
                // posted as the level parameter of setDimmer, which forwards it unchanged.
                CommandRange r = new CommandRange();
                r.setType("range");
                r.setMin(0f);
                r.setMax(100f);
                r.setStep(10f);
                Label l = new Label();
                l.setValue("default");
                // The label is taken raw from the resource bundle rather than through string(),
                // and is the single "default" label of the range.
                l.setLabel(global.getRawString("STR.DIMMER.LIGHTING"));
                r.getLabels().add(l);
                params.setLevel(r);
                c.setParams(params);
                cmds.setLightDimmer(c);
            }
        }

        // The schedule command needs both the quick-rules feature and a request that includes
        // quick rules, the same two conditions under which getState builds the RuleSwitchSchedule
        // read on the next lines; it is offered even when the light is offline.
        if (new LightingQuickRulesFeature(state).isSwitchScheduleEnabled() && state.getUpdatesMoreData().isQuickRulesIncluded()) {
            if (cmds == null) {
                cmds = new LightingItemCommands();
            }
            ChangeRuleSwitchSchedule changeRuleSwitchSchedule = new ChangeRuleSwitchSchedule();
            RuleSwitchSchedule ruleSwitchSchedule = lighting.getState().getRuleSwitchSchedule();
            StringBuilder sb = new StringBuilder();
            if (ruleSwitchSchedule.isStartEnabled()) {
                sb.append(getCmdLabel(global, "STR.RRA.SWITCH.SCHEDULE.ON.LABEL", ruleSwitchSchedule.getStartTimeType(), ruleSwitchSchedule.getStartTimeOffset(), ruleSwitchSchedule.getStartTime()));
            }
            if (ruleSwitchSchedule.isEndEnabled()) {
                // The separator is added only when a start part precedes it, so a schedule with
                // only the end enabled gets no leading comma and one with neither enabled gets an
                // empty label.
                if (!sb.toString().isEmpty()) {
                    sb.append(", ");
                }
                sb.append(getCmdLabel(global, "STR.RRA.SWITCH.SCHEDULE.OFF.LABEL", ruleSwitchSchedule.getEndTimeType(), ruleSwitchSchedule.getEndTimeOffset(), ruleSwitchSchedule.getEndTime()));
            }
            changeRuleSwitchSchedule.setLabel(sb.toString());
            CaptionInfoTxt help = new CaptionInfoTxt();
            CaptionItem home = new CaptionItem();
            // Help captions for the home and away choices; each title is wrapped through the
            // STR.RRA.IC.STRONG.SPAN template before display.
            home.setTitle(global.string("STR.RRA.IC.STRONG.SPAN", global.string("STR.RRA.QUICK_RULES.HOME.TITLE")));
            home.setText(global.string("STR.RRA.QUICK_RULES.HOME.TEXT"));
            help.setHome(home);
            CaptionItem away = new CaptionItem();
            away.setTitle(global.string("STR.RRA.IC.STRONG.SPAN", global.string("STR.RRA.QUICK_RULES.AWAY.TITLE")));
            away.setText(global.string("STR.RRA.QUICK_RULES.AWAY.TEXT"));
            help.setAway(away);
            changeRuleSwitchSchedule.setInfoTxt(help);
            // Command params
            ChangeRuleSwitchScheduleParams changeRuleSwitchScheduleParams = new ChangeRuleSwitchScheduleParams();
            // Each editable field of the schedule is described by a type and a label; the boolean
            // fields here correspond one-to-one to the required flag parameters of
            // changeRule_switchSchedule.
            ChangeRuleStateSelectOptions enabled = new ChangeRuleStateSelectOptions();
            enabled.setType("boolean");
            enabled.setLabel(global.string("STR.RRA.ENABLE"));
            enabled.setCaption(global.string("STR.RRA.SWITCH.SCHEDULE.LABEL", global.string("STR.RRA.IC.STRONG.SPAN", lighting.getName())));
            changeRuleSwitchScheduleParams.setEnabled(enabled);
            ChangeRuleStateSelectOptions homeEnabled = new ChangeRuleStateSelectOptions();
            homeEnabled.setType("boolean");
            homeEnabled.setLabel(global.string("STR.RRA.QUICK_RULES.WHILE_HOME.LABEL"));
            changeRuleSwitchScheduleParams.setHomeEnabled(homeEnabled);
            ChangeRuleStateSelectOptions awayEnabled = new ChangeRuleStateSelectOptions();
            awayEnabled.setType("boolean");
            awayEnabled.setLabel(global.string("STR.RRA.QUICK_RULES.WHILE_AWAY.LABEL"));
            changeRuleSwitchScheduleParams.setAwayEnabled(awayEnabled);
            ChangeRuleStateSelectOptions startEnabled = new ChangeRuleStateSelectOptions();
            startEnabled.setType("boolean");
            startEnabled.setLabel(global.string("STR.RRA.QUICK_RULES.SWITCH.ON"));
            changeRuleSwitchScheduleParams.setStartEnabled(startEnabled);
            // The offset list and the sunrise/sunset selector are offered only when both the user
            // preference and the site feature allow them; otherwise only times of day can be
            // edited. isSunriseSunsetEnabledForSite sends a server request each time it is called.
            if (state.getUIPreferencesInstance().isSunriseSunsetEnabled() && isSunriseSunsetEnabledForSite(state)) {
                CommandOffsetOptions startTimeOffset = new CommandOffsetOptions();
                startTimeOffset.setType("select");
                startTimeOffset.setLabel(global.string("STR.RRA.QUICK_RULES.SWITCH.OFFSET.LABEL"));
                // Each option's value is in milliseconds and its label in minutes: -30 gives value
                // -1,800,000 with STR.MINUTES filled with "-30"; 0 gets the no-offset label
                // instead.
                for (Long offset : OFFSETS) {
                    OffsetOption option = new OffsetOption();
                    option.setValue(offset * 60L * 1000L);
                    option.setLabel(offset == 0 ? global.string("STR.SUNRISE_SUNSET.NO_OFFSET") : global.string("STR.MINUTES",
                            MINUTE_NUMBER_FORMAT.format(offset)));

                    startTimeOffset.getOptions().add(option);
                }
                changeRuleSwitchScheduleParams.setStartTimeOffset(startTimeOffset);
                // The same option object serves both the start and end offsets, and startTime
                // below likewise serves both time types, so a change to one changes both.
                changeRuleSwitchScheduleParams.setEndTimeOffset(startTimeOffset);
                //Startup time type
                CommandSelectOptions startTime = new CommandSelectOptions();
                startTime.setType("select");
                Option option = new Option();
                // Option values are "sunrise" and "sunset"; changeRule_switchSchedule resolves a
                // submitted type through TriggerTimeType.getTimeTypeByRRAValue and rejects names
                // it cannot resolve.
                option.setValue("sunrise");
                option.setLabel(global.string("STR.WIDGET.WEATHER.SUNRISE"));
                startTime.getOptions().add(option);
                Option optionSunSet = new Option();
                optionSunSet.setLabel(global.string("STR.WIDGET.WEATHER.SUNSET"));
                optionSunSet.setValue("sunset");
                startTime.getOptions().add(optionSunSet);
                changeRuleSwitchScheduleParams.setStartTimeType(startTime);
                changeRuleSwitchScheduleParams.setEndTimeType(startTime);
            }

            ChangeRuleStateSelectOptions endEnabled = new ChangeRuleStateSelectOptions();
            endEnabled.setType("boolean");
            endEnabled.setLabel(global.string("STR.RRA.QUICK_RULES.SWITCH.OFF"));
            changeRuleSwitchScheduleParams.setEndEnabled(endEnabled);
            // Time-of-day fields are offered in every case, typed as milliseconds since midnight,
            // the unit and the 0 to 86,400,000 range that changeRule_switchSchedule checks.
            ChangeRuleStateSelectOptions startTime = new ChangeRuleStateSelectOptions();
            startTime.setType("millisSinceMidnight");
            startTime.setLabel(global.string("STR.RRA.QUICK_RULES.TIME.LABEL"));
            changeRuleSwitchScheduleParams.setStartTime(startTime);
            ChangeRuleStateSelectOptions endTime = new ChangeRuleStateSelectOptions();
            endTime.setType("millisSinceMidnight");
            endTime.setLabel(global.string("STR.RRA.QUICK_RULES.TIME.LABEL"));
            changeRuleSwitchScheduleParams.setEndTime(endTime);
            changeRuleSwitchSchedule.setParams(changeRuleSwitchScheduleParams);
            // Posting goes to changeRule_switchSchedule of this resource, which needs all five
            // flag parameters even though the action carries none.
            changeRuleSwitchSchedule.setAction(UIResource.ClientResource.getActionForCommand(state, LIGHTING_ID,
                    lighting.getId() + "/changeRule_switchSchedule", ""));
            changeRuleSwitchSchedule.setMethod("POST");
            changeRuleSwitchSchedule.setBusyStatusTxt(global.string("STR.RRA.SAVE.CHANGES.BUSY.LABEL"));
            cmds.setChangeRuleSwitchSchedule(changeRuleSwitchSchedule);
        }
        return cmds;
    }

    private String buildLightingItemId(HttpSession session, String index) {
        return Utilities.getDevicePrefix(session, DeviceType.LIGHTING, LIGHTING_ID) + index;
    }

    /**
     * Execute a Z-Wave command
     *
     * @param state
     * @param deviceName
     * @param action
     * @param var
     * @param value
     * @throws Exception
     */
    private void executeCommand(UIState state, String deviceName, String action, String var, String value) throws Exception {
        // Execute command
        RestClient.Response response = state.serverRestClient.POST(action, new String[][] { { var, value } });
        // executeCommand posts one name/value pair to the action URL and hands the response and
        // device name to Utilities.verifyZWCommandResponse; it returns nothing, so a rejected
        // command surfaces only through what that check does.
        Utilities.verifyZWCommandResponse(state.getSession(), response, deviceName, null);
    }

    /**
     * Builds one LightingItem from an item-list entry: id, name and device index first, then tags
     * from the hardware type, then state and commands from whichever source is available, and
     * finally the tags joined with the device's subtype.
     */
    private LightingItem get(UIState state, HttpSession session, String partner, ItemList.Item itemListItem) throws Exception {
        ICGlobal global = ICGlobalFactory.getInstanceForSessionLocale(session);

        LightingItem l = new LightingItem();
        l.setId(buildLightingItemId(session, itemListItem.getIndex()));
        l.setName(itemListItem.getName());

        l.setDevIndex(Utilities.getDeviceItemIndex(DeviceType.LIGHTING, itemListItem.getDevId()));

        // The hardware type gives the first tags, "BinarySwitch" a switch and "MultilevelSwitch" a
        // dimmer; a matching instance below overrides them, and any other type leaves tags null.
        String tags = null;
        if ("BinarySwitch".equals(itemListItem.getHwType())) {
            tags = "lighting,switch,zw"; // Binary switch
            l.setTags(tags);
        } else if ("MultilevelSwitch".equals(itemListItem.getHwType())) {
            tags = "lighting,dimmer,zw"; // Multilevel switch
            l.setTags(tags);
        }

        // Analyzing the current instance :
        //  - need to check the tags 'appliance' and 'dimmer' too.
        Instance instance =
                Utilities.getInstanceByIndex(state.getInstances(), itemListItem.getIndex(), Utilities.TagsFilter.CONTAINS_ANY, SWITCH_TAG_LOWERCASE, DIMMER_TAG_LOWERCASE);

        // The instance looked up above is the cached one with this index tagged appliance or
        // dimmer, or null; the locals declared here carry what buildCommands needs from either
        // data source.
        boolean online = false;
        Boolean boolOn = null;
        Double level = null;
        boolean isDimmer;
        // A placeholder non-OK state without commands is used when the gateway is offline, or when
        // no instance exists and either the item status is UNKNOWN or no current entries were
        // loaded; the last test also keeps the entries loop from reading a null list.
        if (state.getGateway().isOffline() || (instance == null && (DeviceStatus.UNKNOWN.value().equals(itemListItem.getStatus()) || state.currentEntries == null))) {
            LightingItemState lis = new LightingItemState();
            lis.setIcon(Utilities.buildNonOkIcon("", ""));
            lis.setSort(Utilities.buildNonOkSort("", "").getValue());
            lis.setStatusTxt(Utilities.buildNonOkStatusText("", "", global, true));
            lis.setTroubleTxt(Utilities.buildNonOkStatusText("", "", global, true));
            l.setState(lis);
        } else {
            // detail is the instance's own status, lowercased; together with the item status it
            // decides online state, icon, sort and trouble text.
            String detail = (instance != null && (instance.getStatus() != null)) ? instance.getStatus().value().toLowerCase() : null;
            String status = itemListItem.getStatus().toLowerCase();
            if (instance != null) {
                // Missing tags become a single empty tag, so the list is never null and isDimmer
                // and isSwitch simply return false.
                List<String> tagList = Arrays.asList(((instance.getTags() != null) ? instance.getTags().toLowerCase() : "").split(","));
                // Instance tags replace the hardware-type tags; dimmer is checked first, so an
                // instance tagged both appliance and dimmer is treated as a dimmer.
                if (isDimmer(tagList)) {
                    tags = "lighting,dimmer,zw"; // Multilevel switch
                    l.setTags(tags);
                } else if (isSwitch(tagList)) {
                    tags = "lighting,switch,zw"; // Binary switch
                    l.setTags(tags);
                }
                l.setState(getState(global, state, session, partner, itemListItem, instance, tagList));
                level = getDimmerLevel(state, instance, tagList);
                boolOn = getOnOffStatus(state, instance, tagList);
                isDimmer = isDimmer(tagList);
                // From here tags holds the instance's raw tag string, which buildCommands passes
                // to the icon lookup, while l keeps the normalized "lighting,…,zw" tags.
                tags = instance.getTags();
                online = Utilities.isInOnlineState(status, detail);
            } else {
                Long ts = null;
                Double kwh = null;
                // Without an instance, values come from current entries matching the item by
                // instance name or device index; for on/off, dimmer and power meter only the first
                // matching "level" entry is used, and ts ends as the newest timestamp among the
                // entries used.
                for (Entry entry : state.currentEntries.getEntry()) {
                    if (itemListItem.getName().equals(entry.getInstance()) || (itemListItem.getIndex().equals(entry.getDeviceIndex()))) {
                        if (boolOn == null && ("light-onoff".equals(entry.getFunction())) && "level".equals(entry.getName())) {
                            // Any value other than "on", in any case, counts as off.
                            boolOn = "on".equals(entry.getValue().toLowerCase());
                            if ((ts == null) || (ts < entry.getTs())) {
                                ts = entry.getTs();
                            }
                        }
                        if (level == null && ("light-dimmer".equals(entry.getFunction())) && "level".equals(entry.getName())) {
                            // The entry value is taken as the level directly, whereas on the
                            // instance path getDimmerLevel divides the point value by 100.
                            level = Double.parseDouble(entry.getValue());
                            if ((ts == null) || (ts < entry.getTs())) {
                                ts = entry.getTs();
                            }
                        }
                        if (kwh == null && ("power-meter".equals(entry.getFunction())) && "level".equals(entry.getName())) {
                            kwh = Double.valueOf(entry.getValue());
                            if ((ts == null) || (ts < entry.getTs())) {
                                ts = entry.getTs();
                            }
                        }
                    }
                }

                LightingItemState lis = new LightingItemState();
                // Texts and icon start from the item status alone, since there is no instance
                // detail; the online block below then overrides them with live values.
                lis.setStatusTxt(Formatter.formatStatusText(global, status, null));
                lis.setIcon(Formatter.formatIcon(status, null, null));
                lis.setSort(Formatter.getSort(status, null).getValue());
                lis.setActivityTxt(Formatter.formatActivityText(global, null));
                lis.setTroubleTxt(Formatter.formatTroubleText(global, status, null));
                lis.setBusy(false);
                // The last-event fields are set only when at least one matching entry supplied a
                // timestamp.
                if (ts != null) {
                    lis.setLastEvent(TimestampUtil.FormatDateTime(ts, 2, state.getSession()));
                    lis.setLastEventTs(ts);
                }

                // Update current device status.
                online = Utilities.isInOnlineState(status, null);
                // If online set the status.
                if (online) {
                    // The on/off value sets the status first; a dimmer level then overrides it, so
                    // a dimmer above zero shows the text from global.percent while one at zero
                    // shows off.
                    if (boolOn != null) {
                        if (boolOn) {
                            lis.setIcon(Utilities.getSubtypeIconOrDefault(null, true, "devStatLightOn"));
                        }
                        lis.setStatusTxt(global.string(boolOn ? "STR.LIGHT.STATE.ON" : "STR.LIGHT.STATE.OFF"));
                    }
                    if (level != null) {
                        if (level > 0d) {
                            lis.setIcon(Utilities.getSubtypeIconOrDefault(null, true, "devStatLightOn"));
                            lis.setStatusTxt(global.percent(level));
                        } else {
                            lis.setStatusTxt(global.string("STR.LIGHT.STATE.OFF"));
                        }
                        lis.setLevel((float) level.doubleValue());
                    }
                    //Populate energy values
                    if (kwh != null && kwh > 0d) {
                        // A positive reading is placed before the current status through
                        // STR.SERVER.PREPEND.WATTS; zero or no reading clears the detail and unit
                        // texts.
                        lis.setStatusTxt(global.string("STR.SERVER.PREPEND.WATTS", Formatter.formatEnergyStatusText(global, kwh), lis.getStatusTxt()));
                        lis.setDetailTxt(Formatter.formatEnergyValue(global, kwh));
                        lis.setShortUnitTxt(Formatter.formatEnergyShortUnit(global, kwh));
                        lis.setLongUnitTxt(Formatter.formatEnergyLongUnit(global, kwh));
                    } else {
                        lis.setDetailTxt("");
                        lis.setLongUnitTxt("");
                        lis.setShortUnitTxt("");
                    }
                }
                l.setState(lis);
                // Values are normalized for buildCommands: a missing on/off reading becomes false,
                // dimmer capability comes from the hardware type, and tags become null so the
                // default icons apply.
                boolOn = boolOn != null ? boolOn : false;
                isDimmer = "MultilevelSwitch".equals(itemListItem.getHwType());
                online = Utilities.isInOnlineState(status, null);
                tags = null;
            }
            // Commands are attached only on the two data paths; the placeholder state above leaves
            // commands unset.
            l.setCommands(buildCommands(global, state, l, level, boolOn, isDimmer, tags, online));
        }
        // The final tags combine the item's tags with its subtype for this id; a null or empty
        // result keeps the tags already set.
        String fullTags = Utilities.getJoinedTagsWithSubtype(state, l.getId(), l.getTags());
        if (fullTags != null && !fullTags.isEmpty()) {
            l.setTags(fullTags);
        }
        return l;
    }

    /**
     * Compose a command label containing the type, offset and the time of day to trigger start/end of switch lighting event.
     *
     * @param global
     * @param key
     * @param startTimeType
     * @param startTimeOffset
     * @param startTime
     *
     * @return
     */
    private String getCmdLabel(ICGlobal global, final String key, String startTimeType, Long startTimeOffset, Long startTime) {
        // With a time type the text is the localized sunrise or sunset word plus a minute offset:
        // -900,000 ms gives -15 minutes, passed to STR.MINUTES as " -15", and 900,000 ms gives "
        // +15". Without a type the stored time of day is formatted instead. The result fills the
        // given on or off template.
        StringBuilder builder = new StringBuilder();
        if (!Utilities.isEmpty(startTimeType)) {
            builder.append(global.string("STR.WIDGET.WEATHER." + startTimeType.toUpperCase()));
            if (startTimeOffset != 0) {
                // Integer division truncates toward zero, so an offset of 90,000 ms, one and a
                // half minutes, shows as +1.
                long minutes = startTimeOffset / 60000;
                String sign = minutes > 0 ? " +" : " ";
                builder.append(" ").append(global.string("STR.MINUTES", sign + minutes));
            }
        } else {
            builder.append(global.shortTimeOfDay(startTime));
        }
        return global.string(key, builder.toString());
    }

    /**
     * Returns the dimmer level (point value divided by 100)
     *
     * @param state
     * @param instance
     * @param tagList
     * @return
     */
    private Double getDimmerLevel(UIState state, Instance instance, List<String> tagList) {
        // Only instances tagged dimmer have a level; the point value is on a 0 to 100 scale, so
        // "70" returns 0.7, an empty value returns null, and a read or parse failure is logged and
        // also returns null.
        if (isDimmer(tagList)) {
            try {
                String level = Utilities.getPointValue(instance, "light/dimmer");
                return Utilities.isEmpty(level)? null:Double.parseDouble(level) / 100d;
            } catch (Exception e) {
                log.error("getDimmerLevel: " + instance.getIndex(), e);
            }
        }
        return null;
    }

    /**
     * Returns the energy meter level
     *
     * @param state
     * @param instance
     * @return
     */
    private Double getEnergyLevel(UIState state, Instance instance) {
        // Tags are lowercased and split as elsewhere and matched against "energymeter"; a reading
        // that cannot be read or parsed is logged and returns null.
        List<String> tagList = Arrays.asList(((instance.getTags() != null) ? instance.getTags().toLowerCase() : "").split(","));
        if (tagList.contains("energyMeter".toLowerCase())) {
            try {
                String kwh = Utilities.getPointValue(instance, "powerMeter/level");
                return Double.valueOf(kwh);
            } catch (Exception e) {
                log.error("getEnergyLevel: " + instance.getIndex(), e);
            }
        }
        return null;
    }

    /**
     * Returns the on/off status of the switch or dimmer
     *
     * @param state
     * @param instance
     * @param tagList
     * @return
     */
    private Boolean getOnOffStatus(UIState state, Instance instance, List<String> tagList) {
        // Applies to switches and dimmers; the point value "1" or "On" means on, any other value
        // means off, and a failure while reading is logged and returns null, which callers treat
        // as unknown.
        if (isSwitch(tagList) || isDimmer(tagList)) {
            try {
                String value = Utilities.getPointValue(instance, "light/boolean");
                return "1".equals(value) || ("On".equals(value));
            } catch (Exception e) {
                log.error("getOnOffStatus: " + instance.getIndex(), e);
            }
        }
        return null;
    }

    /**
     * Builds the state shown for a light that has a cached instance: texts, icon and sort from the
     * item and instance status, the last-event time from the instance, live values when online,
     * and, when quick rules apply, the switch schedule the editor displays.
     */
    private LightingItemState getState(ICGlobal global, UIState state, HttpSession session, String partner, ItemList.Item itemListItem, Instance instance, List<String> tags) throws Exception {

        RuleSwitchSchedule ruleSwitchSchedule;

        String detail = (instance.getStatus() != null) ? instance.getStatus().value().toLowerCase() : null;
        String status = itemListItem.getStatus().toLowerCase();

        LightingItemState lis = new LightingItemState();

        lis.setStatusTxt(Formatter.formatStatusText(global, status, detail));
        lis.setIcon(Formatter.formatIcon(status, detail, instance.getTags()));
        lis.setSort(Formatter.getSort(status, detail).getValue());
        lis.setActivityTxt(Formatter.formatActivityText(global, null));
        lis.setTroubleTxt(Formatter.formatTroubleText(global, status, detail));
        lis.setBusy(false);

        // The instance's last timestamp is always shown, unlike the entries path, which sets it
        // only when an entry supplied one.
        long ts = TimestampUtil.getLastTimestamp(instance);
        lis.setLastEvent(TimestampUtil.FormatDateTime(ts, 2, state.getSession()));
        lis.setLastEventTs(ts);

        // Live values are read only for online devices; offline ones keep the non-OK texts and
        // icon set above.
        if (Utilities.isInOnlineState(status, detail)) {

            // Order matters: the switch sets the on/off text, the dimmer then replaces it with a
            // percentage when its level is above zero, and energy runs last so its watt text is
            // prepended to whichever status won.
            prepareSwitchValues(global, lis, state, instance, tags);
            prepareDimmerValues(global, lis,state, instance, tags);


            //Populate energy values
            Instance energyInstance = Utilities.getInstanceByIndex(state.getInstances(),
                    itemListItem.getIndex(), "energyMeter".toLowerCase());

            // The meter is a separate instance with the same index tagged energymeter; without one
            // the energy fields stay unset.
            if (energyInstance != null) {
                prepareEnergyValues(global, lis, state, energyInstance);
            }
        }

        // The quickRules flag follows the feature alone, while the schedule itself is built only
        // if this request also includes quick rules.
        if (new LightingQuickRulesFeature(state).isSwitchScheduleEnabled()) {
            lis.setQuickRules(true);
            // QUICK RULES  - ruled in
            if (state.getUpdatesMoreData().isQuickRulesIncluded()) {
                ruleSwitchSchedule = new RuleSwitchSchedule();
                LightingRuleInfo currentRule = new LightingRuleParser()
                .getLightingRuleInfo(state, itemListItem.getIndex());
                // Stored defaults are keyed by the schedule event type and a device id of the form
                // "lighting-<index>".
                final LightingRuleDefaultValue defaultRuleValues = (LightingRuleDefaultValue) new DefaultRuleValuesDealer(
                        state, new ContentManagerPathInfo(RuleEventType.LIGHTING_SCHEDULE, null,
                                new DeviceId(LIGHTING_ID + "-" + itemListItem.getIndex())))
                .loadDefaultRuleValues();
                // A non-empty current rule means the schedule is on; its values then take priority
                // over everything below.
                boolean enabled = !currentRule.isEmpty();

                //Initialize model for displaying default values
                boolean homeEnabled = true;
                boolean awayEnabled = true;
                // Values are layered: built-in defaults, then stored default values if any, then
                // the current rule's values if a rule exists. With sunrise/sunset unavailable the
                // built-in pair is 18:30 to 23:00 by time of day; otherwise it is sunset to
                // sunrise with zero offset and time -1.
                Long startTime = DEFAULT_LIGHTING_START_TIME;
                Long endTime = DEFAULT_LIGHTING_END_TIME;
                Long startOffset = DEFAULT_LIGHTING_START_OFFSET;
                Long endOffset = DEFAULT_LIGHTING_END_OFFSET;
                boolean startEnabled = true;
                boolean endEnabled = true;
                TriggerTimeType startTimeType = DEFAULT_LIGHTING_START_TIME_TYPE;
                TriggerTimeType endTimeType = DEFAULT_LIGHTING_END_TIME_TYPE;
                if (!state.getUIPreferencesInstance().isSunriseSunsetEnabled() || !(isSunriseSunsetEnabledForSite(state))) {
                    startTime = DEFAULT_LIGHTING_START_TIME_MILLIES_SINCE_MIDNIGHT;
                    startTimeType = DEFAULT_LIGHTING_START_TIME_TYPE_MILLIES_SINCE_MIDNIGHT;
                    endTime = DEFAULT_LIGHTING_START_END_MILLIES_SINCE_MIDNIGHT;
                    endTimeType = DEFAULT_LIGHTING_END_TIME_TYPE_MILLIES_SINCE_MIDNIGHT;
                }

                ruleSwitchSchedule.setEnabled(enabled);
                // Stored defaults replace every field at once, including the time types, which are
                // resolved from their stored RRA values.
                if (defaultRuleValues != null) {
                    homeEnabled = defaultRuleValues.isHomeEnabled();
                    awayEnabled = defaultRuleValues.isAwayEnabled();
                    startTime = defaultRuleValues.getStartTime();
                    endTime = defaultRuleValues.getEndTime();
                    startEnabled = defaultRuleValues.isStartEnabled();
                    endEnabled = defaultRuleValues.isEndEnabled();
                    startOffset = defaultRuleValues.getStartOffset();
                    endOffset = defaultRuleValues.getEndOffset();
                    startTimeType = TriggerTimeType.getTimeTypeByRRAValue(defaultRuleValues.getStartTimeType());
                    endTimeType = TriggerTimeType.getTimeTypeByRRAValue(defaultRuleValues.getEndTimeType());
                }

                //Check the currently stored lighting rule for values
                if (enabled) {
                    homeEnabled = currentRule.isHomeEnabled();
                    awayEnabled = currentRule.isAwayEnabled();
                    startEnabled = currentRule.isStartEnabled();
                    endEnabled = currentRule.isEndEnabled();
                    if (startEnabled) {
                        startTimeType = currentRule.getStartTimeType();
                        // For each enabled end the rule's trigger decides which slot is real: a
                        // time-of-day rule keeps its time and sets the offset to -1, a sunrise or
                        // sunset rule keeps its offset and sets the time to -1. A disabled end
                        // keeps the earlier values.
                        if (TriggerTimeType.TIME_SINCE_MIDNIGHT == startTimeType) {
                            startTime = currentRule.getStartTime();
                            startOffset = -1L;
                        } else {
                            startTime = -1L;
                            startOffset = currentRule.getStartOffset();
                        }
                    }
                    if (endEnabled) {
                        endTimeType = currentRule.getEndTimeType();
                        if (TriggerTimeType.TIME_SINCE_MIDNIGHT == endTimeType) {
                            endTime = currentRule.getEndTime();
                            endOffset = -1L;
                        } else {
                            endTime = -1L;
                            endOffset = currentRule.getEndOffset();
                        }
                    }
                }

                //Display states off all attributes
                ruleSwitchSchedule.setHomeEnabled(homeEnabled);
                ruleSwitchSchedule.setAwayEnabled(awayEnabled);
                ruleSwitchSchedule.setStartTime(startTime);
                ruleSwitchSchedule.setEndTime(endTime);
                // Time types are stored as their RRA internal values; buildCommands turns them
                // into label keys of the form STR.WIDGET.WEATHER.<TYPE>.
                ruleSwitchSchedule.setStartTimeType(startTimeType.getRraInternalValue());
                ruleSwitchSchedule.setEndTimeType(endTimeType.getRraInternalValue());
                ruleSwitchSchedule.setStartTimeOffset(startOffset);
                ruleSwitchSchedule.setEndTimeOffset(endOffset);
                ruleSwitchSchedule.setStartEnabled(startEnabled);
                ruleSwitchSchedule.setEndEnabled(endEnabled);
                lis.setRuleSwitchSchedule(ruleSwitchSchedule);
            }
        }
        return lis;
    }

    /**
     * Determine if the instance is a Dimmer
     *
     * @param tags
     * @return true if it's a Dimmer
     */
    private boolean isDimmer(List<String> tags) {
        return tags.contains(DIMMER_TAG_LOWERCASE);
    }

    /**
     * Return true if sunrise/sunset rules are enabled for the site
     *
     * @param state
     * @return
     */
    private boolean isSunriseSunsetEnabledForSite(UIState state) {
        // Asks the server for the site's feature list on every call; only a 200 response holding a
        // "sunrisesunset" item whose value is "enabled", both compared ignoring case, returns
        // true, and any exception is logged at debug level and yields false.
        try {
            //Check if the site supports sunrise sunset
            RestClient.Response response = state.serverRestClient.GET("/rest/" + state.partner + "/site/" + state.getSiteId() + "/features");
            if (response.getStatus() == 200) {
                com.elnotra.data.List returnValue = RestClient.getObject(com.elnotra.data.List.class, response);
                if (!Utilities.isEmpty(returnValue)) {
                    for (Item feature : returnValue.getItem()) {
                        if (feature.getName().equalsIgnoreCase(SUNRISE_SUNSET_FEATURE_LABEL)) {
                            if ("enabled".equalsIgnoreCase(feature.getValue())) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            log.debug("Error while accessing '/features' endpoint", e);
        }
        return false;
    }

    /**
     * Determine if the instance is a Switch
     *
     * @param tags
     * @return true if it's a Switch
     */
    private boolean isSwitch(List<String> tags) {
        return tags.contains(SWITCH_TAG_LOWERCASE);
    }

    /**
    * Adds dimmer status level to the LightingItemState
    *
    * @param global
    * @param lighting
    * @param state
    * @param instance
    * @param tags
    * @throws Exception
    */
   private void prepareDimmerValues(ICGlobal global, LightingItemState lighting, UIState state, Instance instance,
           List<String> tags) throws Exception {
        // Status text and icon change only for a level above zero, so a dimmer at zero keeps the
        // text set by prepareSwitchValues; the level field is filled whenever a level exists.
        Double level = getDimmerLevel(state, instance, tags);
        if (level != null) {
            if (level > 0d) {
                lighting.setIcon(Utilities.getSubtypeIconOrDefault(instance.getTags(), true, "devStatLightOn"));
                lighting.setStatusTxt(global.percent(level));
            }
            lighting.setLevel((float) level.doubleValue());
        }
    }

    /**
    * Adds energy meter values to LightingItemState
     *
     * @param global
     * @param lighting
     * @param state
     * @param energyInstance
     * @throws Exception
     */
    private void prepareEnergyValues(ICGlobal global, LightingItemState lighting, UIState state,
            Instance energyInstance) throws Exception {
        // kwh is the raw meter value; Formatter picks watts or kilowatts from its size.
        Double kwh = getEnergyLevel(state, energyInstance);
        if (kwh != null && kwh > 0d) {
            lighting.setStatusTxt(global.string("STR.SERVER.PREPEND.WATTS",
                    Formatter.formatEnergyStatusText(global, kwh), lighting.getStatusTxt()));
            lighting.setDetailTxt(Formatter.formatEnergyValue(global, kwh));
            lighting.setShortUnitTxt(Formatter.formatEnergyShortUnit(global, kwh));
            lighting.setLongUnitTxt(Formatter.formatEnergyLongUnit(global, kwh));
        } else {
            lighting.setDetailTxt("");
            lighting.setLongUnitTxt("");
            lighting.setShortUnitTxt("");
        }
    }

    /**
     * Adds on/off status to the LightingItemState
     *
     * @param global
     * @param lighting
     * @param state
     * @param instance
     * @param tags
     * @throws Exception
     */
    private void prepareSwitchValues(ICGlobal global, LightingItemState lighting, UIState state, Instance instance, List<String> tags) throws Exception {
        // A null result leaves the texts from getState unchanged; true also swaps in the lit icon
        // for the instance's subtype.
        Boolean boolOn = getOnOffStatus(state, instance, tags);
        if (boolOn != null) {
            if (boolOn) {
                lighting.setIcon(Utilities.getSubtypeIconOrDefault(instance.getTags(), true, "devStatLightOn"));
            }
            lighting.setStatusTxt(global.string(boolOn ? "STR.LIGHT.STATE.ON" : "STR.LIGHT.STATE.OFF"));
        }
    }

    /**
     * Rejects the request with 403 when Z-Wave is disabled in the UI preferences.
     */
    public void beforeEndPoint(RestfulRequest request, RestfulResponse response, RequestPath requestPath) throws Exception {
        UIState state = (UIState) response.getRestUser().getUser();
        if (state.getUIPreferencesInstance().isZwaveEnabled() == false) {
            throw new HttpCodeException(403, "1.224-LIGHTING_ENDPOINT_NOT_ENABLED");
        }
    }

    /**
     * Validates a full schedule submission, compares it with the light's current schedule and,
     * only if something changed, writes the rule through LightingRuleBuilder; on success it may
     * store the submission as default values and then resets the rules cache.
     */
    @Endpoint(adminPermission = "AppKey.rr", description = "Change the value for switch rule.", gates = "Everyone")
    public void changeRule_switchSchedule(UIState state, @PathVar("partner") String partner,
            @HttpParam(value = "enabled") String enabledString, @HttpParam(value = "homeEnabled") String homeEnabledString,
            @HttpParam(value = "awayEnabled") String awayEnabledString, @HttpParam(value = "startEnabled") String startEnableString,
            @HttpParam(value = "endEnabled") String endEnableString,
            @HttpParam(value = "startTime", optional = true) String startTimeStr,
            @HttpParam(value = "endTime", optional = true) String endTimeStr,
            @HttpParam(value = "startTimeType", optional = true) String startTimeTypeString,
            @HttpParam(value = "endTimeType", optional = true) String endTimeTypeString,
            @HttpParam(value = "startTimeOffset", optional = true) String startTimeOffsetStr,
            @HttpParam(value = "endTimeOffset", optional = true) String endTimeOffsetStr,
            @PathVar(value = "lightId", pattern = ID_PATTERN) String lightId) throws Exception {

        final ICGlobal global = ICGlobalFactory.getInstanceForSessionLocale(state.getSession());
        // 404 when the quick-rules schedule feature is off, so the endpoint answers as if it did
        // not exist.
        if (!new LightingQuickRulesFeature(state).isSwitchScheduleEnabled()) {
            throw new HttpCodeException(404,
                    global.string("STR.ERRORCODES.1.705-NO_SUCH_RESOURCE"));
        }
        // Reading the light first gives the 404 for an unknown id and the current schedule used
        // for change detection below.
        LightingItem lighting = get(state, state.getSession(), partner, lightId);
        if (lighting == null) {
            throw new HttpCodeException(404, "1.224-LIGHTING_NOT_FOUND");
        }

        // The five flags are required and parsed with Boolean.parseBoolean, so any non-empty text
        // other than "true" in any case means false.
        if (Utilities.isEmpty(enabledString)) {
            throw new HttpCodeException(400,
                    global.string("STR.ERROR.PARAMETER.REQUIRED", global.string("STR.RRA.ENABLE"))); //ENABLE
        }
        boolean enabled = Boolean.parseBoolean(enabledString);

        if (Utilities.isEmpty(homeEnabledString)) {
            throw new HttpCodeException(400, global.string("STR.ERROR.PARAMETER.REQUIRED",
                    global.string("STR.RRA.QUICK_RULES.WHILE_HOME.LABEL"))); //WHILE_HOME
        }
        boolean homeEnabled = Boolean.parseBoolean(homeEnabledString);

        if (Utilities.isEmpty(awayEnabledString)) {
            throw new HttpCodeException(400, global.string("STR.ERROR.PARAMETER.REQUIRED",
                    global.string("STR.RRA.QUICK_RULES.WHILE_AWAY.LABEL"))); //WHILE_AWAY
        }
        boolean awayEnabled = Boolean.parseBoolean(awayEnabledString);

        if (Utilities.isEmpty(startEnableString)) {
            throw new HttpCodeException(400, global.string("STR.ERROR.PARAMETER.REQUIRED",
                    global.string("STR.RRA.QUICK_RULES.SWITCH.ON"))); //SWITCH_ON
        }
        boolean startEnabled = Boolean.parseBoolean(startEnableString);

        if (Utilities.isEmpty(endEnableString)) {
            throw new HttpCodeException(400, global.string("STR.ERROR.PARAMETER.REQUIRED",
                    global.string("STR.RRA.QUICK_RULES.SWITCH.OFF"))); //SWITCH_OFF
        }
        boolean endEnabled = Boolean.parseBoolean(endEnableString);
        // At least one of time and type must be given for the start; the end is held to the same
        // rule below, so both ends need a trigger even when disabled.
        if (Utilities.isEmpty(startTimeStr) && Utilities.isEmpty(startTimeTypeString)) {
            throw new HttpCodeException(400, global.string("STR.ERROR.PARAMETER.REQUIRED",
                    global.string("STR.RRA.QUICK_RULES.TIME.SWITCH.ON"))); //TIME
        }

        TriggerTimeType startTimeType = null;
        // A type name that cannot be resolved is rejected with 400 rather than falling back to
        // time of day.
        if (!Utilities.isEmpty(startTimeTypeString)) {
            startTimeType = TriggerTimeType.getTimeTypeByRRAValue(startTimeTypeString);
            if (startTimeType == null) {
                throw new HttpCodeException(400, global.string("STR.ERROR.PARAMETER.REQUIRED", "startTimeType"));
            }
        }

        Long startTime = null;
        Long startTimeOffset = null;
        // No type means a time-of-day trigger, which needs startTime; a type means an offset
        // trigger, which needs startTimeOffset and ignores startTime.
        if (startTimeType == null) {
            startTimeType = TriggerTimeType.TIME_SINCE_MIDNIGHT;
            if (Utilities.isEmpty(startTimeStr)) {
                throw new HttpCodeException(400, global.string("STR.ERROR.PARAMETER.INCORRECT.DATA.TYPE", global.string("STR.RRA.QUICK_RULES.TIME.SWITCH.ON"))); //TIME
            }

            try {
                startTime = Long.parseLong(startTimeStr);
                // Both bounds are inclusive: 0 and 86,400,000 (24 hours) pass and 86,400,001 gives
                // 400; text that is not a number gives the data-type 400 through the catch.
                if (startTime < 0 || startTime > TimeUnit.HOURS.toMillis(24)) {
                    log.error("Change switch schedule quick rule ({}:{}) - bad input: " + global.string("STR.RRA.QUICK_RULES.TIME.SWITCH.ON") + "Time value is not in the expected range [0 - 86400000]", state.getSiteId(), lightId);
                    throw new HttpCodeException(400,
                            global.string("STR.ERROR.PARAMETER.OUT.OF.RANGE", global.string("STR.RRA.QUICK_RULES.TIME.SWITCH.ON"), "0", "86400000"));
                }
            } catch (NumberFormatException nfe) {
                throw new HttpCodeException(400, global.string("STR.ERROR.PARAMETER.INCORRECT.DATA.TYPE", global.string("STR.RRA.QUICK_RULES.TIME.SWITCH.ON"))); //TIME
            }
        } else {
            // Offsets are only parsed as long values; their sign and size are taken as submitted.
            if (Utilities.isEmpty(startTimeOffsetStr)) {
                throw new HttpCodeException(400, global.string("STR.ERROR.PARAMETER.REQUIRED", "startTimeOffset"));
            } else {
                try {
                    startTimeOffset = Long.parseLong(startTimeOffsetStr);
                } catch (NumberFormatException nfe) {
                    throw new HttpCodeException(400, global.string("STR.ERROR.PARAMETER.INCORRECT.DATA.TYPE", "startTimeOffset"));
                }
            }
        }

        TriggerTimeType endTimeType = null;
        // The end mirrors the start, with the same range rule for endTime and the same offset
        // requirement when a type is given.
        if (!Utilities.isEmpty(endTimeTypeString)) {
            endTimeType = TriggerTimeType.getTimeTypeByRRAValue(endTimeTypeString);
            if (endTimeType == null) {
                throw new HttpCodeException(400, global.string("STR.ERROR.PARAMETER.INCORRECT.DATA.TYPE", "endTimeType"));
            }
        }

        Long endTime = null;
        Long endTimeOffset = null;
        if (endTimeType == null) {
            endTimeType = TriggerTimeType.TIME_SINCE_MIDNIGHT;
            if (Utilities.isEmpty(endTimeStr)) {
                throw new HttpCodeException(400, global.string("STR.ERROR.PARAMETER.REQUIRED", global.string("STR.RRA.QUICK_RULES.TIME.SWITCH.OFF")));//TIME required
            }

            try {
                endTime = Long.parseLong(endTimeStr);
                if (endTime < 0 || endTime > TimeUnit.HOURS.toMillis(24)) {
                    log.error("Change switch schedule quick rule ({}:{}) - bad input: " + global.string("STR.RRA.QUICK_RULES.TIME.SWITCH.OFF") + "Time value is not in the expected range [0 - 86400000]", state.getSiteId(), lightId);
                    throw new HttpCodeException(400,
                            global.string("STR.ERROR.PARAMETER.OUT.OF.RANGE", global.string("STR.RRA.QUICK_RULES.TIME.SWITCH.OFF"), "0", "86400000"));
                }
            } catch (NumberFormatException nfe) {
                throw new HttpCodeException(400, global.string("STR.ERROR.PARAMETER.INCORRECT.DATA.TYPE", global.string("STR.RRA.QUICK_RULES.TIME.SWITCH.OFF")));//TIME
            }
        } else {
            if (Utilities.isEmpty(endTimeOffsetStr)) {
                throw new HttpCodeException(400, global.string("STR.ERROR.PARAMETER.REQUIRED", "endTimeOffset"));
            } else {
                try {
                    endTimeOffset = Long.parseLong(endTimeOffsetStr);
                } catch (NumberFormatException nfe) {
                    throw new HttpCodeException(400, global.string("STR.ERROR.PARAMETER.INCORRECT.DATA.TYPE", "endTimeOffset"));
                }
            }
        }
        //Validate start and end enabled
        if (!startEnabled && !endEnabled) {
            // A schedule must switch at least one way; both flags false is a 400.
            log.error("Unable to set switch rule (siteId: {}, lightingId: {}) - bad input [both startEnabled and endEnabled are false]", state.getSiteId(), lightId);
            throw new HttpCodeException(400,
                    global.string("STR.RRA.QUICK_RULES.SWITCH.SCHEDULE.TIME.MISSING"));
        }
        //Validate start and end time (if same) are enabled
        if (startTimeType == endTimeType) {
            // With the same trigger type for both ends, equal values are rejected, for example
            // 64,800,000 as both times of day, or offset 0 with both ends at sunset.
            if (startTimeType == TriggerTimeType.TIME_SINCE_MIDNIGHT && endTime.equals(startTime) || startTimeType != TriggerTimeType.TIME_SINCE_MIDNIGHT && endTimeOffset.equals(startTimeOffset)) {
                log.error("Unable to set switch rule (siteId: {}, lightingId: {}) - bad input [both startTime and endTime have the same value]", state.getSiteId(), lightId);
                throw new HttpCodeException(400,
                        global.string("STR.ERROR.SAME.VALUE.FOR.PARAMETERS", global.string("STR.RRA.QUICK_RULES.TIME.SWITCH.ON"), global.string("STR.RRA.QUICK_RULES.TIME.SWITCH.OFF")));
            }
        }
        //Disable rule if both home and away are set to false
        if (!homeEnabled && !awayEnabled) {
            // Turning off both home and away disables the rule rather than failing the request.
            enabled = false;
        }
        // A light read by an updates poll without quick rules has no rule state
        boolean ruleStateUnknown = lighting.getState().getRuleSwitchSchedule() == null;
        // Without a stored schedule every field is compared against an empty object, and the flag
        // forces the write below.
        if (ruleStateUnknown) {
            lighting.getState().setRuleSwitchSchedule(new RuleSwitchSchedule());
        }
        //Check if there is a change in the model
        if (ruleStateUnknown || !(
                enabled == lighting.getState().getRuleSwitchSchedule().isEnabled() &&
                homeEnabled == lighting.getState().getRuleSwitchSchedule().isHomeEnabled() &&
                awayEnabled == lighting.getState().getRuleSwitchSchedule().isAwayEnabled() &&
                startEnabled == lighting.getState().getRuleSwitchSchedule().isStartEnabled() &&
                endEnabled == lighting.getState().getRuleSwitchSchedule().isEndEnabled() &&
                startTimeType.getRraValue().equals(lighting.getState().getRuleSwitchSchedule().getStartTimeType()) && (!startEnabled || startTimeType != TriggerTimeType.TIME_SINCE_MIDNIGHT || startTime.equals(lighting.getState().getRuleSwitchSchedule().getStartTime())) && (!startEnabled || (startTimeType == TriggerTimeType.TIME_SINCE_MIDNIGHT) || startTimeOffset.equals(lighting.getState().getRuleSwitchSchedule().getStartTimeOffset())) &&
                endTimeType.getRraValue().equals(lighting.getState().getRuleSwitchSchedule().getEndTimeType()) && (!endEnabled || endTimeType != TriggerTimeType.TIME_SINCE_MIDNIGHT || endTime.equals(lighting.getState().getRuleSwitchSchedule().getEndTime())) &&
                (!endEnabled || endTimeType == TriggerTimeType.TIME_SINCE_MIDNIGHT || endTimeOffset.equals(lighting.getState().getRuleSwitchSchedule().getEndTimeOffset()))
        )) {

            // The rule is rewritten only when some submitted value differs: flags, time types,
            // and, for an enabled end, the time or offset its trigger type uses.
            LightingRuleBuilder changeRuleForLighting = new LightingRuleBuilder();
            LightingRuleInfo info = null;

            // An enabled rule drops the times and offsets of disabled ends before building; a
            // disabled rule passes null info to the builder.
            if (enabled) {
                if (!startEnabled) {
                    startTime = null;
                    startTimeOffset = null;
                }

                if (!endEnabled) {
                    endTime = null;
                    endTimeOffset = null;
                }
                // The device index is the part after the dash of the lighting id, and the dimmer
                // flag comes from whether the item's tags contain "dimmer".
                info = changeRuleForLighting.getLightingRuleInfo(lighting.getId().split("-")[1], RuleEventType.LIGHTING_SCHEDULE,
                        homeEnabled, awayEnabled, startTime, endTime,
                        startTimeType, endTimeType, startTimeOffset,
                        endTimeOffset, lighting.getTags().contains(DIMMER_TAG_LOWERCASE));
            }

            int result = changeRuleForLighting.changeRuleForDevice(state, RuleEventType.LIGHTING_SCHEDULE, lighting.getId().split("-")[1],
                    info);
            // Result 1 updates the cached enabled flag and resets the rules cache; 3, 4 and 6 give
            // a 500 without touching state; 5 marks the schedule disabled, resets the cache and
            // gives a different 500; any other value returns without changes.
            if (result == 1) {
                lighting.getState().getRuleSwitchSchedule().setEnabled(enabled);
                // Default values are stored when the rule is off or only one end is on, and at
                // least one of home or away is set, so the editor can later prefill what was
                // submitted; the raw strings are stored and parsed again here.
                if ((!enabled || !startEnabled || !endEnabled) && (homeEnabled || awayEnabled)) { //WHILE_HOME || WHILE_AWAY
                    LightingRuleDefaultValue values = new LightingRuleDefaultValue();
                    values.setHomeEnabled(homeEnabled);
                    values.setAwayEnabled(awayEnabled);
                    values.setStartEnabled(startEnabled);
                    values.setStartTimeType(startTimeTypeString);
                    if (TriggerTimeType.TIME_SINCE_MIDNIGHT == startTimeType) {
                        values.setStartTime(startTimeStr == null ? null : Long.valueOf(Long.parseLong(startTimeStr)));
                    } else {
                        values.setStartOffset(startTimeOffsetStr == null ? null : Long.valueOf(Long.parseLong(startTimeOffsetStr)));
                    }
                    values.setEndEnabled(endEnabled);
                    values.setEndTimeType(endTimeTypeString);
                    if (TriggerTimeType.TIME_SINCE_MIDNIGHT == endTimeType) {
                        values.setEndTime(endTimeStr == null ? null : Long.valueOf(Long.parseLong(endTimeStr)));
                    } else {
                        values.setEndOffset(endTimeOffsetStr == null ? null : Long.valueOf(Long.parseLong(endTimeOffsetStr)));
                    }
                    new DefaultRuleValuesDealer(state, new ContentManagerPathInfo(RuleEventType.LIGHTING_SCHEDULE,
                                    null, new DeviceId(lighting.getId()))).saveDefaultRuleValues(values);
                }
                // The cache reset follows a successful write so the next read reflects the new
                // rule.
                state.resetRulesCache(this);
            } else if (result == 3 || result == 4 || result == 6) {
                throw new HttpCodeException(500,
                        global.string("STR.RRA.CREATE.RULE.ERROR.MESSAGE"));
            } else if (result == 5) {
                lighting.getState().getRuleSwitchSchedule().setEnabled(false);
                state.resetRulesCache(this);
                throw new HttpCodeException(500,
                        global.string("STR.RRA.RESTORE.OLD.RULE.ERROR.MESSAGE"));
            }
        }
    }

    /**
     * Returns null when Z-Wave is disabled; otherwise builds every lighting item of the site,
     * counts those with trouble text and sorts them.
     */
    @Override
    @Endpoint(adminPermission = "AppKey.rr", description = "Get information for all lights/dimmers.", gates = "Everyone")
    public Lighting get(UIState state, HttpSession session, @PathVar("partner") String partner) throws Exception {

        if (!state.getUIPreferencesInstance().isZwaveEnabled()) {
            return null;
        }
        session = state.getSession();
        ICGlobal global = ICGlobalFactory.getInstanceForSessionLocale(session);

        Lighting lighting = new Lighting();
        lighting.setId(LIGHTING_ID);
        lighting.setIcon(LIGHTING_ICON);
        try {
            // The localized title falls back to "Switches" if the lookup throws.
            lighting.setName(global.string("STR.SWITCHES"));
        } catch (Exception e) {
            lighting.setName("Switches");
        }

        OldClient clnt = clientResource.get(state, session, partner, state.getSiteId());

        // The list returned by getItems is filled in place, so the items end up in the response
        // without being set again.
        List<LightingItem> items = lighting.getItems();

        long numTrouble = 0;
        ItemList itemList = UIState.getItemListByType(clnt, DeviceType.LIGHTING.getListType());
        List<ItemList.Item> itemListItems = itemList.getItem();
        for (ItemList.Item itemListItem : itemListItems) {
            // Each item costs a full build, including a site features request whenever the
            // schedule editor applies to it.
            LightingItem item = get(state, session, partner, itemListItem);
            if (!Utilities.isEmpty(item.getState().getTroubleTxt())) {
                numTrouble++;
            }
            items.add(item);
        }
        lighting.setNumTrouble(numTrouble);

        // Order comes from DeviceIdentifier built from name and sort value; online items all get
        // DeviceSort.LIGHT from Formatter.getSort.
        Collections.sort(items, new Comparator<LightingItem>() {
            public int compare(LightingItem i1, LightingItem i2) {
                return (new DeviceIdentifier(i1.getName(), i1.getState().getSort())).compareTo(new DeviceIdentifier(i2.getName(), i2
                        .getState().getSort()));
            }
        });

        return lighting;
    }

    /**
     * Finds the item whose built id equals lightId and builds only that one; with no match the
     * result is a 404.
     */
    @Endpoint(adminPermission = "AppKey.rr", description = "Get information about a specific light/dimmer.", gates = "Everyone")
    public LightingItem get(UIState state, HttpSession session, @PathVar("partner") String partner,
            @PathVar(value = "lightId", pattern = ID_PATTERN) String lightId) throws Exception {

        session = state.getSession();
        OldClient clnt = clientResource.get(state, session, partner, state.getSiteId());
        ItemList itemList = UIState.getItemListByType(clnt, DeviceType.LIGHTING.getListType());

        List<ItemList.Item> itemListItems = itemList.getItem();
        for (ItemList.Item itemListItem : itemListItems) {
            String id = buildLightingItemId(session, itemListItem.getIndex());
            if (id.equals(lightId)) {
                return get(state, session, partner, itemListItem);
            }
        }

        throw new HttpCodeException(404, "1.224-LIGHTING_NOT_FOUND");
    }

    /**
     * Rebuilds the full lighting list and hands it to state.replace.
     */
    @Endpoint(adminPermission = "AppKey.rr", gates = "Everyone")
    public void post(UIState state, HttpSession session, @PathVar("partner") String partner) throws Exception {
        state.replace(get(state, session, partner));
    }

    /**
     * Rewrites events in place: dimmer levels from 0..1 to 0..100 and on/off values from "on" or
     * anything else to "1" or "0". Nothing is changed when instances have not been loaded.
     */
    @Override
    public void processEvents(UIState state, AbstractUIRestService.SiteEvents events) throws Exception {
        Instances instances = state.instances;
        // Re-scale the light's dimmer value and update the cached instance.
        if (instances != null) {
            for (AbstractUIRestService.SiteEvent event : events.getEvent()) {
                if ("light-dimmer".equals(event.getFuncType()) && "level".equals(event.getVarName())) {
                    // level either 0 ... 1
                    // scale to 0 ... 100
                    double level =  Double.parseDouble(event.getValue());
                    // The cast truncates toward zero: 0.5 becomes "50" and 0.256 becomes "25".
                    event.setValue(Long.toString((long) (level * 100d)));

                    // Events with warning "1" keep the rescaled value but do not change the cached
                    // instance.
                    if (event.getWarning() != null && event.getWarning().equals("1")) {
                        continue;
                    }
                    String instanceIndex = Long.toString(event.getDeviceIndex());
                    // The cached instance is looked up by the event's device index among
                    // dimmer-tagged instances; only the first point whose media type matches the
                    // event is replaced, and getDimmerLevel later reads that stored 0..100 value.
                    Instance instance = Utilities.getInstanceByIndex(state.getInstances(), instanceIndex, DIMMER_TAG_LOWERCASE);
                    if (instance != null) {
                        for (Point p : instance.getPoints().getPoint()) {
                            if (p.getMediaType() != null && p.getMediaType().equals(event.getMediaType())) {
                                p.getContent().clear();
                                // Note: set resized 0 ... 100 value
                                p.getContent().add(event.getValue());
                                p.setTs(event.getTs());
                                break;
                            }
                        }
                    }
                } else if ("light-onoff".equals(event.getFuncType()) && "level".equals(event.getVarName())) {
                    // Any value other than "on", ignoring case, becomes "0".
                    event.setValue(event.getValue().equalsIgnoreCase("on") ? "1" : "0");
                }
            }
        }
    }

    /**
     * Sets a dimmer level: waits for cached instances, sends the level through the instance's
     * config function input or directly to the dimmer point, registers the expected event and
     * answers 202.
     */
    @Endpoint(adminPermission = "AppKey.rr", description = "Set dimmer state.", gates = "Everyone")
    public void setDimmer(UIState state, HttpSession session, @PathVar("partner") String partner,
            @HttpParam(value = "operationId", optional = true) String operationId,
            @PathVar(value = "lightId", pattern = ID_PATTERN) String lightId,
            @HttpParam(value = "level") String level) throws Exception {

        OldClient clnt = clientResource.get(state, state.getSession(), partner, state.getSiteId());

        AbstractUIRestService.SiteEvent event = null;
        String expectedValue = null;
        // Relies on ID_PATTERN having admitted lightId, so the part after the dash is the device
        // index.
        String instanceIndex = lightId.split("-")[1];

        // Wait 30 seconds for instances_future to return.
        Instances instances = state.instances;
        // If instances are still loading, waits up to 30,000 ms; a timeout or failure is ignored,
        // and only whether instances are present afterwards decides. When they are still missing,
        // the error names the light if the item list contains it, else uses an empty name, and the
        // answer is 504.
        if (instances == null && state.instancesFuture != null) {
            try {
                state.instancesFuture.get(30000, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                //ignore
            }
            if (state.instances == null && state.instancesFuture != null) {
                String itemName = "";
                // Lookup the item name.
                for (ItemList.Item item : UIState.getItemListByType(clnt, DeviceType.LIGHTING.getListType()).getItem()) {
                    String id = buildLightingItemId(state.getSession(), item.getIndex());
                    if (id.equals(lightId)) {
                        itemName = item.getName();
                    }
                }
                String errorMessage = Utilities.buildZWCommandErrorMessage(state.getSession(), itemName, null);
                throw new HttpCodeException(504, errorMessage);
            }
        }

        // Holding the UIState lock keeps lookup, sending and expectEvent together against other
        // commands locking the same state; setOnOff calls this while already holding it, which
        // Java allows because monitors are reentrant.
        synchronized (state) {
            Instance instance = Utilities.getInstanceByIndex(state.getInstances(), instanceIndex, DIMMER_TAG_LOWERCASE);
            if (instance == null) {
                throw new HttpCodeException(404, "1.224-LIGHTING_NOT_FOUND");
            }

            // A config function is preferred: its light/dimmer input is set to level and posted to
            // the function action with the input's name. Without one, the level goes to the
            // point's href as parameter "value".
            Function function = Utilities.getFunction(instance, "instance/config");
            if (function != null) {
                Input input = Utilities.getInput(function, "light/dimmer");
                input.setValue(level);
                executeCommand(state, instance.getName(), function.getAction(), input.getName(), input.getValue());
                event = AbstractUIRestService.buildSiteEvent(instanceIndex, instance.getName(), input.getMediaType(), input.getValue());
                // For level "255", which setOnOff sends for on, the expected value handed to
                // expectEvent is "*"; for other levels it stays null.
                if (level.equals("255"))
                    expectedValue = "*";
            } else {
                Point point = Utilities.getPoint(instance, "light/dimmer");
                executeCommand(state, instance.getName(), point.getHref(), "value", level);
                event = AbstractUIRestService.buildSiteEvent(instanceIndex, instance.getName(), "light/dimmer", level);
                if (level.equals("255"))
                    expectedValue = "*";
            }
            state.expectEvent(operationId, event, expectedValue);

            // Success is reported by throwing HttpCodeException with 202 and "1.0-OKAY"; the
            // method never returns normally.
            throw new HttpCodeException(202, "1.0-OKAY");
        }
    }

    /**
     * Switches a light: a switch receives onOrOff directly, while a dimmer is handed to setDimmer
     * with "255" for on and "0" for off.
     */
    @Endpoint(adminPermission = "AppKey.rr", description = "Set a light on/off.", gates = "Everyone")
    public void setOnOff(UIState state, HttpSession session, @PathVar("partner") String partner,
            @HttpParam(value = "operationId", optional = true) String operationId,
            @PathVar(value = "lightId", pattern = ID_PATTERN) String lightId,
            @HttpParam(value = "onOrOff", pattern = "(0|1)") String onOrOff) throws Exception {

        OldClient clnt = clientResource.get(state, state.getSession(), partner, state.getSiteId());

        AbstractUIRestService.SiteEvent event = null;
        String itemIndex = lightId.split("-")[1];

        // Wait 30 seconds for instances_future to return.
        Instances instances = state.instances;
        if (instances == null && state.instancesFuture != null) {
            try {
                state.instancesFuture.get(30000, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                //ignore
            }
            if (state.instances == null && state.instancesFuture != null) {
                String itemName = "";
                // Lookup the item name.
                for (ItemList.Item item : UIState.getItemListByType(clnt, DeviceType.LIGHTING.getListType()).getItem()) {
                    String id = buildLightingItemId(state.getSession(), item.getIndex());
                    if (id.equals(lightId)) {
                        itemName = item.getName();
                    }
                }
                String errorMessage = Utilities.buildZWCommandErrorMessage(state.getSession(), itemName, null);
                throw new HttpCodeException(504, errorMessage);
            }
        }

        synchronized (state) {
            // Accepts appliance- or dimmer-tagged instances; appliance is checked first below, so
            // an instance with both tags is switched as a switch here.
            Instance instance = Utilities.getInstanceByIndex(state.getInstances(), itemIndex, Utilities.TagsFilter.CONTAINS_ANY, SWITCH_TAG_LOWERCASE, DIMMER_TAG_LOWERCASE);
            if (instance == null) {
                throw new HttpCodeException(404, "1.224-LIGHTING_NOT_FOUND");
            }

            List<String> tags = Arrays.asList(((instance.getTags() != null) ? instance.getTags().toLowerCase() : "").split(","));
            if (isSwitch(tags)) {
                // The same config-function-or-point choice as in setDimmer, using the
                // light/boolean input or point.
                Function function = Utilities.getFunction(instance, "instance/config");
                if (function != null) {
                    Input input = Utilities.getInput(function, "light/boolean");
                    input.setValue(onOrOff);
                    executeCommand(state, instance.getName(), function.getAction(), input.getName(), input.getValue());
                    event = AbstractUIRestService.buildSiteEvent(itemIndex, instance.getName(), input.getMediaType(), input.getValue());
                } else {
                    Point point = Utilities.getPoint(instance, "light/boolean");
                    executeCommand(state, instance.getName(), point.getHref(), "value", onOrOff);
                    event = AbstractUIRestService.buildSiteEvent(itemIndex, instance.getName(), "light/boolean", onOrOff);
                }
                state.expectEvent(operationId, event, null);

                throw new HttpCodeException(202, "1.0-OKAY");
            } else if (isDimmer(tags)) {
                setDimmer(state, session, partner, operationId, lightId, (("1".equals(onOrOff)) ? "255" : onOrOff));
            }
        }
    }

    /**
     * Static helpers turning status, detail and meter values into display texts, icons and sort
     * values; both data paths of the item build and getState use them.
     */
    public static class Formatter {

        /**
         * Maps "on", "off" and "change" to the busy texts; null or any other activity gives an
         * empty string, and every call in this class passes null.
         */
        public static String formatActivityText(ICGlobal global, String activity) throws Exception {
            String value = "";

            if (activity != null) {
                String id = null;
                if ("on".equals(activity)) {
                    id = "STR.TURNING_ON";
                } else if ("off".equals(activity)) {
                    id = "STR.TURNING_OFF";
                } else if ("change".equals(activity)) {
                    id = "STR.ADJUSTING";
                }
                if (id != null) {
                    value = global.string(id);
                }
            }
            return value;
        }

        /**
         * Math.round(kwh) >= 999.5 holds exactly when the value rounds to 1000 or more: 999.5 uses
         * the kilowatt key, 999.4 the watt key.
         */
        public static String formatEnergyLongUnit(ICGlobal global, double kwh) {

            return global.string((Math.round(kwh) >= 999.5 ? "STR.ENERGY.KILOWATTS" : "STR.ENERGY.WATTS"));
        }

        public static String formatEnergyShortUnit(ICGlobal global, double kwh) {

            return global.string((Math.round(kwh) >= 999.5 ? "STR.ENERGY.KILOWATT.SYMBOL" : "STR.ENERGY.WATT.SYMBOL"));
        }

        /**
         * The value from formatEnergyValue fills the consumed-symbol template chosen by the same
         * 999.5 threshold, with an empty second argument.
         */
        public static String formatEnergyStatusText(ICGlobal global, double kwh) throws Exception {
            String value = "";
            value = formatEnergyValue(global, kwh);
            String key = (Math.round(kwh) >= 999.5 ? "STR.ENERGY.KILOWATT_CONSUMED.SYMBOL"
                    : "STR.ENERGY.WATT_CONSUMED.SYMBOL");
            return global.string(key, value, "");
        }

        /**
         * Uses the locale's decimal pattern and rounds by size: 1,234 becomes 1.2 in kilowatts
         * with one decimal, 25.4 becomes 25, 3.46 becomes 3.5, and values under 0.1 are formatted
         * as they are.
         */
        public static String formatEnergyValue(ICGlobal global, double kwh) {
            double value = Math.abs(kwh);

            final NumberFormat energyFormat = new DecimalFormat(global.string("STR.ENERGY.DECIMAL_FORMAT"));

            String result = energyFormat.format(value);
            double resizedVal;
            if (Math.round(value) >= 999.5) {
                // Convert to KWatts -> 1 digit decimal
                resizedVal = (Math.round(kwh / 100d) / 10.0f);
                result = energyFormat.format(resizedVal);
            } else if (value >= 9.95) {
                // 9.95 and above : round to N(.)
                result = energyFormat.format(Math.round(kwh));
            } else if (value >= .1) {
                // 0.1 -> 9.94 : round to N(.N)
                resizedVal = (Math.round(kwh * 10) / 10.0f);
                result = energyFormat.format(resizedVal);
            }
            return result;
        }

        /**
         * Online devices get the subtype's OK icon, falling back to the default name when tags are
         * null; others get the non-OK icon for their status and detail.
         */
        public static String formatIcon(String status, String detail, String tags) {
            return Utilities.isInOnlineState(status, detail) ? Utilities.getSubtypeIconOrDefault(tags, false, "devStatOKlight") : Utilities.buildNonOkIcon(
                    status, detail);
        }

        /**
         * Empty for online devices, so live on/off or level text can fill it later; others get the
         * non-OK text.
         */
        public static String formatStatusText(ICGlobal global, String status, String detail) throws Exception {
            String value = "";

            if (!Utilities.isInOnlineState(status, detail)) {
                value = Utilities.buildNonOkStatusText(status, detail, global);
            }

            return value;
        }

        /**
         * Passes false as the last flag, whereas the placeholder state in get passes true.
         */
        public static String formatTroubleText(ICGlobal global, String status, String detail) throws Exception {
            return Utilities.buildNonOkStatusText(status, detail, global, false);
        }

        /**
         * DeviceSort.LIGHT for online devices and the non-OK sort otherwise; the list comparator
         * orders by this value together with the name.
         */
        public static DeviceSort getSort(String status, String detail) {
            return Utilities.isInOnlineState(status, detail) ? DeviceSort.LIGHT : Utilities.buildNonOkSort(status, detail);
        }
    }
}
