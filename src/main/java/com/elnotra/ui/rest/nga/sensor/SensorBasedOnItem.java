/*
 * Presents one ItemList.Item, together with a snapshot of current Entries, as a Sensor whose
 * display state is derived from that data. The item's hardware type is lowercased once in the
 * constructor and then selects a media type. That media type is both the entry key read for the
 * sensor's own state and the source of its tag. Health flags come from the item's status or its
 * per-item entries, while alarm and bypass come from security-panel entries matched by zone id.
 * The flag methods feed getIcon, getSortOrder, getStatusText and isInteresting, and each of those
 * picks the first matching condition in its own priority order. getAlarmDelayTS reads preferences
 * only after setUserPreference has supplied them.
 */
package com.elnotra.ui.rest.nga.sensor;

import com.elnotra.data.Entries;
import com.elnotra.data.Entry;
import com.elnotra.i18n.ICGlobal;
import com.elnotra.ui.rest.nga.data.ItemList;
import com.elnotra.ui.rest.nga.data.v501.Function;
import com.elnotra.ui.rest.nga.data.v501.Instance;
import com.elnotra.ui.rest.nga.prefs.Preferences;
import com.elnotra.ui.rest.nga.util.DeviceSort;
import com.elnotra.ui.rest.nga.util.Utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SensorBasedOnItem implements Sensor {

    /**
     * Zone type names are stored lowercased so they can be compared with equals or contains
     * against hwType, which the constructor also lowercases.
     */
    public static final String DOOR_WINDOW_ZONE = "DoorWindowZone".toLowerCase();
    public static final String DOOR_ZONE = "DoorZone".toLowerCase();
    public static final String WINDOW_ZONE = "WindowZone".toLowerCase();
    public static final String DWS_ZONE = "DWSZone".toLowerCase();
    public static final String ENTRY_EXIT_ZONE = "ENTRYEXITZone".toLowerCase();
    public static final String MOTION_ZONE = "MotionZone".toLowerCase();
    public static final String PIR_ZONE = "PIRZone".toLowerCase();
    public static final String GLASS_BREAK_ZONE = "GlassBreakZone".toLowerCase();
    public static final String WATER_FLOOD_ZONE = "WaterFloodZone".toLowerCase();
    public static final String FLOOD_ZONE = "FLOODZone".toLowerCase();
    public static final String WATERFLOW_ZONE = "WaterflowZone".toLowerCase();
    public static final String TEMPERATURE_ZONE = "TemperatureZone".toLowerCase();
    public static final String PRESSUREMAT_ZONE = "PressureMatZone".toLowerCase();
    public static final String SHOCK_ZONE = "ShockZone".toLowerCase();
    public static final String FREEZE_ZONE = "FreezeZone".toLowerCase();
    public static final String FIRE_ZONE = "FireZone".toLowerCase();
    public static final String HEAT_ZONE = "HeatZone".toLowerCase();
    public static final String SMOKE_ZONE = "SmokeZone".toLowerCase();
    public static final String ENVIRONMENTAL_ZONE = "EnvironmentalZone".toLowerCase();
    public static final String CO_ZONE = "COZone".toLowerCase();
    public static final String GAS_ZONE = "GasZone".toLowerCase();
    public static final String MISC_ZONE = "MiscZone".toLowerCase();
    public static final String AUDIBLE_24H_ZONE = "Audible24hZone".toLowerCase();
    public static final String SILENT_24H_ZONE = "Silent24hZone".toLowerCase();
    public static final String BUTTON_AUDIBLE_ZONE = "ButtonAudibleZone".toLowerCase();
    public static final String BUTTON_SILENT_ZONE = "ButtonSilentZone".toLowerCase();

    /**
     * Media types serve two purposes: they are the entry names passed to
     * Utilities.getItemEntryValue to read a sensor's state, and with the sensor/ prefix removed
     * they become the tag returned by getAdditionalTags.
     */
    static final String GENERIC_MEDIA_TYPE = "sensor/generic";
    static final String DOOR_WINDOW_MEDIA_TYPE = "sensor/doorWindow";
    static final String INFRARED_BEAM_MEDIA_TYPE = "sensor/irBeam";
    static final String MOTION_MEDIA_TYPE = "sensor/motion";
    static final String GLASS_MEDIA_TYPE = "sensor/glass";
    static final String FLOOD_MEDIA_TYPE = "sensor/flood";
    static final String WATERFLOW_MEDIA_TYPE = "sensor/waterflow";
    static final String TEMPERATURE_MEDIA_TYPE = "sensor/temperature";
    static final String PRESSURE_MEDIA_TYPE = "sensor/pressure";
    static final String SHOCK_MEDIA_TYPE = "sensor/shock";
    static final String FREEZE_MEDIA_TYPE = "sensor/freeze";
    static final String HEAT_MEDIA_TYPE = "sensor/heat";
    static final String FIRE_MEDIA_TYPE = "sensor/fire";
    static final String ENVIRONMENTAL_MEDIA_TYPE = "sensor/environmental";
    static final String CARBON_MEDIA_TYPE = "sensor/co";
    static final String GAS_MEDIA_TYPE = "sensor/gas";
    static final String MISC_MEDIA_TYPE = "sensor/misc";
    static final String CONTROL_MEDIA_TYPE = "sensor/control";
    static final String OTHER_MEDIA_TYPE = "sensor/other";
    static final String UNKNOWN_MEDIA_TYPE = "unknown";

    public static final String AUDIBLE_TAG = "audible";
    public static final String SILENT_TAG = "silent";
    public static final String BUTTON_TAG = "button";

    public static final String TAG_SEPARATOR = ",";

    /**
     * Backs isRuleSupported. Unlike the door/window lists written inline elsewhere, this one
     * includes ENTRY_EXIT_ZONE, so an entry/exit zone supports rules while getStatusMediaType maps
     * it to unknown.
     */
    private static final List<String> doorWindowSensorsHwtype = new ArrayList<String>() {{
        add(DOOR_WINDOW_ZONE);
        add(DOOR_ZONE);
        add(WINDOW_ZONE);
        add(DWS_ZONE);
        add(ENTRY_EXIT_ZONE);
    }};

    private static final List<String> motionSensorsHwtype = new ArrayList<String>() {{
        add(MOTION_ZONE);
        add(PIR_ZONE);
    }};

    /**
     * Types listed here make isInteresting true even when no state flag is set. Button, 24-hour
     * and entry/exit types appear only when some flag is raised.
     */
    private static final List<String> shownByDefaultTypes = new ArrayList<String>() {{
        add(DOOR_WINDOW_ZONE);
        add(DOOR_ZONE);
        add(WINDOW_ZONE);
        add(DWS_ZONE);
        add(MOTION_ZONE);
        add(PIR_ZONE);
        add(GLASS_BREAK_ZONE);
        add(FLOOD_ZONE);
        add(WATER_FLOOD_ZONE);
        add(WATERFLOW_ZONE);
        add(TEMPERATURE_ZONE);
        add(PRESSUREMAT_ZONE);
        add(SHOCK_ZONE);
        add(FREEZE_ZONE);
        add(HEAT_ZONE);
        add(FIRE_ZONE);
        add(SMOKE_ZONE);
        add(ENVIRONMENTAL_ZONE);
        add(CO_ZONE);
        add(GAS_ZONE);
        add(MISC_ZONE);
    }};

    /**
     * Stays null until setUserPreference is called; getAlarmDelayTS passes it to Utilities as is.
     */
    private Preferences uPrefs;
    private ItemList.Item item;
    private Entries currentEntries;
    /**
     * Null when the item has no hardware type; every list check then fails and getStatusMediaType
     * falls through to unknown.
     */
    private String hwType;

    public SensorBasedOnItem(ItemList.Item item, Entries currentEntries) {
        this.item = item;
        this.currentEntries = currentEntries;
        this.hwType = item.getHwType() != null ? item.getHwType().toLowerCase() : null;
    }

    /**
     * Returns the shared static list itself, so changes made by a caller would alter
     * isRuleSupported for every instance.
     */
    public static List<String> getDoorWindowSensorsHwtype() {
        return doorWindowSensorsHwtype;
    }

    public static List<String> getMotionSensorsHwtype() {
        return motionSensorsHwtype;
    }

    /**
     * The lowercase BUTTON_TAG prefix works here because hwType is already lowercased. For
     * example, a hardware type of ButtonPanicZone becomes buttonpaniczone and matches.
     */
    private boolean isButton(){

        return hwType != null && (hwType.startsWith(BUTTON_TAG) || hwType.equalsIgnoreCase("Personal24hZone"));
    }

    /**
     * Matching ignores case. A null state matches nothing and returns false, because
     * equalsIgnoreCase(null) is false.
     */
    static boolean isStateValueInArray(String[] array, String state) {
        for (String str: array) {
            if (str.equalsIgnoreCase(state)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getAdditionalTags() {

            // The silent and audible checks run first, so ButtonSilentZone and ButtonAudibleZone
            // get their silent or audible tag. Other button types return the plain button tag.
            if (SILENT_24H_ZONE.equalsIgnoreCase(hwType) || BUTTON_SILENT_ZONE.equalsIgnoreCase(hwType)) {
                return BUTTON_TAG + TAG_SEPARATOR + SILENT_TAG;
            } else if (AUDIBLE_24H_ZONE.equalsIgnoreCase(hwType) || BUTTON_AUDIBLE_ZONE.equalsIgnoreCase(hwType)) {
                return BUTTON_TAG + TAG_SEPARATOR + AUDIBLE_TAG;
            } else if (isButton()) {
                return BUTTON_TAG;
            } else {
                // Non-button types get their media type without the prefix. For example, a
                // DoorZone yields doorWindow, and an unmapped type yields unknown.
                return  getStatusMediaType().replace("sensor/","");
            }
    }

    @Override
    public long getAlarmDelayTS() {
        final String preferenceName;
        // Plain equals is enough here because both sides are lowercased. The hardware type takes
        // precedence; only when it names no 24-hour or button zone does the group decide the
        // preference, and any other group means no delay.
        if (SILENT_24H_ZONE.equals(hwType) || BUTTON_SILENT_ZONE.equals(hwType)) {
            preferenceName = "service/alert/delay/holdup";
        } else if (AUDIBLE_24H_ZONE.equals(hwType) || BUTTON_AUDIBLE_ZONE.equals(hwType)) {
            preferenceName = "service/alert/delay/panic";
        } else {
            final String groupNumber = getGroupNumber();
            if ("sma:34".equalsIgnoreCase(groupNumber)) {
                preferenceName = "service/alert/delay/panic";
            } else if ("sma:66".equalsIgnoreCase(groupNumber)) {
                preferenceName = "service/alert/delay/holdup";
            } else {
                return 0L;
            }
        }
        return getAlarmDelayTS(preferenceName);
    }

    @Override
    public long getAlarmDelayTS(String preferenceName) {
        //seconds to milliseconds
        return Utilities.getLongPreference(uPrefs, preferenceName, 0L) * 1000L;
    }

    /**
     * No bypass function is available for this sensor.
     */
    @Override
    public Function getBypassFunction(String s) {
        return null;
    }

    /**
     * Get the device id.
     */
    @Override
    public String getDevId() {
        return item.getDevId();
    }

    /**
     * Get the group number.
     */
    @Override
    public String getGroupNumber() {
        return Utilities.getItemEntryValue(item, currentEntries, "sensor/group");
    }

    @Override
    public String getIcon() {
        // The argument order matches the overload's parameter order exactly, so reordering either
        // one silently changes which flag gets which priority.
        return getIcon(
            isUnknown(),
            isAwol(),
            isInstalling(),
            isAlarm(),
            isTamper(),
            isTrouble(),
            isTripped(),
            isLowBattery(),
            isOpen(),
            isMotion());
    }

    /**
     * Get the icon based on the statuses (in order of priority).
     */
    @Override
    public String getIcon(boolean unknown, boolean awol, boolean installing, boolean alarm, boolean tamper,
            boolean trouble, boolean tripped, boolean lowBattery, boolean open, boolean motion) {

        if (unknown) {
            return "devStatUnknown";
        }
        if (awol) {
            return "devStatOffline";
        }
        if (installing) {
            return "devStatInstalling";
        }
        if (alarm) {
            return "devStatAlarm";
        }
        // Tamper, trouble and tripped share one icon and rank just below alarm. For example, awol
        // together with low battery gives devStatOffline, because the earlier checks win.
        if (tamper || trouble || tripped) {
            return "devStatTamper";
        }
        if (lowBattery) {
            return "devStatLowBatt";
        }
        if (open) {
            return "devStatOpen";
        }
        if (motion) {
            return "devStatMotion";
        }

        return "devStatOK";

    }

    @Override
    public String getId() {
        // Built from the item index. An index of 7 gives sensor-7.
        return "sensor-" + this.item.getIndex();
    }

    @Override
    public Instance getInstance() {
        return null;
    }

    @Override
    public ItemList.Item getItem() {
        return item;
    }

    @Override
    public String getName() {
        return this.item.getName();
    }

    @Override
    public String getNotTriggeredValue(ICGlobal global) {
        // Types outside the three lists, such as buttons or entry/exit zones, get an empty string.
        String retString = "";
        if (Arrays.asList(DOOR_WINDOW_ZONE, DOOR_ZONE, WINDOW_ZONE, DWS_ZONE).contains(hwType)) {
            retString = global.string("STR.SENSOR.STATE.CLOSED");
        } else if (Arrays.asList(MOTION_ZONE, PIR_ZONE).contains(hwType)) {
            retString = global.string("STR.SENSOR.STATE.NO_MOTION");
        } else if (Arrays.asList(
                GLASS_BREAK_ZONE, WATER_FLOOD_ZONE, FLOOD_ZONE, WATERFLOW_ZONE,
                TEMPERATURE_ZONE, PRESSUREMAT_ZONE, SHOCK_ZONE, FREEZE_ZONE,
                FIRE_ZONE, HEAT_ZONE, SMOKE_ZONE, ENVIRONMENTAL_ZONE,
                CO_ZONE, GAS_ZONE, MISC_ZONE).contains(hwType)) {
            retString = global.string("STR.SENSOR.STATE.OKAY");
        }

        return retString;
    }

    @Override
    public String getSensorState(boolean masked, ICGlobal global) {
        if (masked) {
            return global.string("STR.SENSOR.STATE.OKAY");
        }
        // Reads the entry named by this sensor's media type. For example, a door zone whose
        // sensor/doorWindow value is OPEN maps to the localized open text, and any unlisted value
        // gives an empty string.
        String state = Utilities.getItemEntryValue(item, currentEntries, getStatusMediaType());
        if (isStateValueInArray(new String[]{"open", "tripped", "motion", "alarm"}, state)) {
            return getTriggeredValue(global);
        } else if (isStateValueInArray(new String[]{"closed", "normal", "no motion", "okay"}, state)) {
            return getNotTriggeredValue(global);
        }
        return "";
    }

    @Override
    public int getSortOrder() {
        return getSortOrder(
            isAlarm(),
            isTripped(),
            isTamper(),
            isTrouble(),
            isLowBattery(),
            isAwol(),
            isUnknown(),
            isInstalling(),
            isOpen(),
            isMotion(),
            isBypassed());
    }

    @Override
    public int getSortOrder(
            boolean alarm, boolean tripped, boolean tamper, boolean trouble, boolean lowBattery,
            boolean offline, boolean unknown, boolean installing, boolean open, boolean motion, boolean bypassed) {

        // The priority differs from getIcon: tripped ranks above tamper here, and bypassed is
        // considered only after every other flag.
        return unknown ? DeviceSort.UNKNOWN.getValue()
                : offline ? DeviceSort.OFFLINE.getValue()
                : installing ? DeviceSort.INSTALLING.getValue()
                : alarm ? DeviceSort.ALARM.getValue()
                : tripped ? DeviceSort.TRIPPED.getValue()
                : tamper ? DeviceSort.TAMPER.getValue()
                : trouble ? DeviceSort.TROUBLE.getValue()
                : lowBattery ? DeviceSort.LOW_BATTERY.getValue()
                : open ? DeviceSort.OPEN.getValue()
                : motion ? DeviceSort.MOTION.getValue()
                : bypassed ? DeviceSort.BYPASSED.getValue()
                : DeviceSort.DEFAULT.getValue()
                ;

    }

    @Override
    public String getStatusMediaType() {

        // Returns the first matching type. Fire and smoke share FIRE_MEDIA_TYPE, water flood and
        // flood share FLOOD_MEDIA_TYPE, and any other type, including null, entry/exit and button
        // types, gives UNKNOWN_MEDIA_TYPE.
        if (Arrays.asList(DOOR_WINDOW_ZONE, DOOR_ZONE, WINDOW_ZONE, DWS_ZONE).contains(hwType)) {
            return DOOR_WINDOW_MEDIA_TYPE;
        } else if (Arrays.asList(MOTION_ZONE, PIR_ZONE).contains(hwType)) {
            return MOTION_MEDIA_TYPE;
        } else if (GLASS_BREAK_ZONE.equals(hwType)) {
            return GLASS_MEDIA_TYPE;
        } else if (Arrays.asList(WATER_FLOOD_ZONE, FLOOD_ZONE).contains(hwType)) {
            return FLOOD_MEDIA_TYPE;
        } else if (WATERFLOW_ZONE.equals(hwType)) {
            return WATERFLOW_MEDIA_TYPE;
        } else if (TEMPERATURE_ZONE.equals(hwType)) {
            return TEMPERATURE_MEDIA_TYPE;
        } else if (PRESSUREMAT_ZONE.equals(hwType)) {
            return PRESSURE_MEDIA_TYPE;
        } else if (SHOCK_ZONE.equals(hwType)) {
            return SHOCK_MEDIA_TYPE;
        } else if (FREEZE_ZONE.equals(hwType)) {
            return FREEZE_MEDIA_TYPE;
        } else if (HEAT_ZONE.equals(hwType)) {
            return HEAT_MEDIA_TYPE;
        } else if (Arrays.asList(FIRE_ZONE, SMOKE_ZONE).contains(hwType)) {
            return FIRE_MEDIA_TYPE;
        } else if (ENVIRONMENTAL_ZONE.equals(hwType)) {
            return ENVIRONMENTAL_MEDIA_TYPE;
        } else if (CO_ZONE.equals(hwType)) {
            return CARBON_MEDIA_TYPE;
        } else if (GAS_ZONE.equals(hwType)) {
            return GAS_MEDIA_TYPE;
        } else if (MISC_ZONE.equals(hwType)) {
            return MISC_MEDIA_TYPE;
        } else {
            return UNKNOWN_MEDIA_TYPE;
        }
    }

    @Override
    public String getStatusText(ICGlobal global) {
        return getStatusText(
            isMasked(),
            isUnknown(),
            isAwol(),
            isInstalling(),
            isAlarm(),
            isTamper(),
            isTrouble(),
            isLowBattery(),
            isBypassed(),
            isTripped(),
            global);
    }

    @Override
    public String getStatusText(boolean masked, boolean unknown, boolean awol, boolean installing, boolean alarm,
            boolean tamper, boolean trouble, boolean lowBattery, boolean bypassed, boolean tripped, ICGlobal global) {

        // The checks follow a fixed priority. Health states come first. Alarm, tamper, trouble,
        // low battery and bypass append the sensor state when it is non-empty, falling back to the
        // plain message otherwise. Tripped never appends a state. With no flag set, the sensor
        // state is returned on its own and may be empty.
        if (unknown) {
            return global.string("STR.DEVICE.HEALTH.UNKNOWN");
        } else if (awol) {
            return global.string("STR.DEVICE.HEALTH.OFFLINE");
        } else if (installing) {
            return global.string("STR.DEVICE.HEALTH.INSTALLING");
        } else if (alarm) {
            // When the sensor is masked, getSensorState yields the okay text, so the message reads
            // as alarm with an okay status rather than with the live state.
            final String status = getSensorState(masked, global);
            return status.length() > 0 ? global.string("STR.SERVER.ALARM.WITH.STATUS", status) :
                    global.string("STR.SERVER.ALARM");
        }else if (tamper ) {
            final String status = getSensorState(masked, global);
            return status.length() > 0 ? global.string("STR.SERVER.TAMPERED.WITH.STATUS", status) :
                    global.string("STR.SERVER.TAMPERED");
        }else if (trouble) {
            final String status = getSensorState(masked, global);
            return status.length() > 0 ? global.string("STR.SERVER.TROUBLE.WITH.STATUS", status) :
                    global.string("STR.SERVER.TROUBLE");
        } else if (lowBattery) {
            final String status = getSensorState(masked, global);
            return status.length() > 0 ? global.string("STR.SERVER.LOW.BATTERY.WITH.STATUS", status) :
                    global.string("STR.SERVER.LOW.BATTERY");
        } else if (bypassed) {
            final String status = getSensorState(masked, global);
            return status.length() > 0 ? global.string("STR.SERVER.BYPASSED.WITH.STATUS", status) :
                    global.string("STR.SERVER.BYPASSED");
        } else if (tripped) {
            return global.string("STR.SERVER.TRIPPED");
        } else {
            return getSensorState(masked, global);
        }
    }


    @Override
    public String getTriggeredValue(ICGlobal global) {
        String retString;
        if (Arrays.asList(DOOR_WINDOW_ZONE, DOOR_ZONE, WINDOW_ZONE, DWS_ZONE).contains(hwType)) {
            retString = global.string("STR.SENSOR.STATE.OPEN");
        } else if (Arrays.asList(MOTION_ZONE, PIR_ZONE).contains(hwType)) {
            retString = global.string("STR.SENSOR.STATE.MOTION");
        } else {
            // For the two special groups no triggered text is produced. getStatusText then sees an
            // empty state and uses its message without a status.
            String groupNumber = getGroupNumber();
            if ("sma:34".equalsIgnoreCase(groupNumber) || "sma:66".equalsIgnoreCase(groupNumber)) {
                return "";
            }

            retString = global.string("STR.SENSOR.STATE.TRIPPED");
        }
        return retString;
    }

    /**
     * Get the zone ID.
     */
    @Override
    public String getZone() {
        // Substitutes an empty string for a missing device id so that Utilities.getZoneId never
        // receives null.
        return Utilities.getZoneId(item.getDevId() != null ? item.getDevId() : "");
    }

    /**
     * Is the zone in the breached-zones list of the security panel.
     */
    @Override
    public boolean isAlarm() {
        String s = "";
        if (currentEntries != null) {
            // The loop does not stop at the first match, so if several breached-zones entries
            // exist, the last one wins.
            for (Entry entry : currentEntries.getEntry()) {
                if ("security-panel".equals(entry.getFunction()) && "breached-zones".equals(entry.getName())) {
                    s = entry.getValue() != null ? entry.getValue().trim() : "";
                }
            }
        }
        if (s.isEmpty()) {
            return false;
        }
        // Splits on a comma followed by any number of spaces. For example, "3, 12,5" becomes 3, 12
        // and 5. Each part must equal getZone exactly, so 03 would not match 3.
        final String[] breachedZones = s.split(TAG_SEPARATOR + "[ ]*");
        return Arrays.asList(breachedZones).contains(getZone());
    }

    @Override
    public boolean isAlertWhenAwayEnabled() {
        return item.isAwayEnabled();
    }

    @Override
    public boolean isAlertWhenHomeEnabled() {
        return item.isHomeEnabled();
    }

    @Override
    public boolean isAwol() {
        // Requires a non-null item status, which is lowercased before the check.
        return Utilities.isInOfflineState(item.getStatus().toLowerCase(), "");
    }

    @Override
    public boolean isBypassed() {
        String bypassed = "";
        if (currentEntries != null) {
            for (Entry entry : currentEntries.getEntry()) {
                if ("security-panel".equals(entry.getFunction()) && "bypassed-zones".equals(entry.getName())) {
                    bypassed = entry.getValue() != null ? entry.getValue().trim() : "";
                }
            }
        }
        // Uses the same comma-and-spaces split as isAlarm, and the last bypassed-zones entry wins.
        final String[] bypassedZones = bypassed.split(TAG_SEPARATOR + "[ ]*");
        return Arrays.asList(bypassedZones).contains(getZone());
    }

    @Override
    public boolean isInstalling() {
        return Utilities.isInInstallingState(item.getStatus().toLowerCase(), "");
    }

    @Override
    public boolean isInteresting() {
        return isInteresting(
            isAlarm(),
            isTamper(),
            isLowBattery(),
            isTrouble(),
            isInstalling(),
            isAwol(),
            isBypassed(),
            isTripped(),
            isOpen(),
            isMotion()
        );
    }

    /**
     * Is the sensor shown by default or in any notable state.
     */
    @Override
    public boolean isInteresting(
            boolean alarm, boolean tamper, boolean lowBattery, boolean trouble, boolean installing,
            boolean offline, boolean bypassed, boolean tripped, boolean open, boolean motion) {

        // A sensor counts as interesting if its type is shown by default or if any one of the
        // passed flags is set.
        final boolean result = isShownByDefault() || alarm || tamper || lowBattery
                || trouble || installing || offline || bypassed || tripped || open || motion;

        return result;
    }

    @Override
    public boolean isLowBattery() {
        final String status = "low";
        final String value = Utilities.getItemEntryValue(item, currentEntries, "battery/low");
        // Only a battery/low value equal to low, ignoring case, counts. A missing value reads as
        // not low.
        return status.equalsIgnoreCase(value);
    }

    @Override
    public boolean isMasked() {
        final String status = "masked";
        final String value = Utilities.getItemEntryValue(item, currentEntries, "mask/masked");
        return status.equalsIgnoreCase(value);
    }

    @Override
    public boolean isMotion() {
        // Only motion and PIR zones can report motion. Their sensor/motion entry must equal
        // motion, ignoring case.
        if (Arrays.asList(MOTION_ZONE,PIR_ZONE).contains(hwType)) {
            String mType = getStatusMediaType();
            final String status = "motion";
            final String value = Utilities.getItemEntryValue(item, currentEntries, mType);
            return status.equalsIgnoreCase(value);
        } else {
            return false;
        }
    }

    @Override
    public boolean isOpen() {
        String status = "open";
        // Only the four door/window types can be open; ENTRY_EXIT_ZONE is not among them.
        if (Arrays.asList(DOOR_WINDOW_ZONE, DOOR_ZONE, WINDOW_ZONE, DWS_ZONE).contains(hwType)) {
            String mType = getStatusMediaType();
            String value = Utilities.getItemEntryValue(item, currentEntries, mType);
            return status.equalsIgnoreCase(value);
        } else {
            return false;
        }
    }

    /**
     * Is the rule enabled.
     */
    @Override
    public boolean isRuleEnabled() {
        return item.isEnabled();
    }

    /**
     * Can a door/window or motion rule be specified for this sensor.
     */
    @Override
    public boolean isRuleSupported() {
        return doorWindowSensorsHwtype.contains(hwType) || motionSensorsHwtype.contains(hwType);
    }

    @Override
    public boolean isShownByDefault() {
        return shownByDefaultTypes.contains(hwType);
    }

    @Override
    public boolean isTamper() {
        // Any tamper/tampered value other than okay or empty, ignoring case, counts as tampered.
        return !isStateValueInArray(new String[]{"okay", ""}, Utilities.getItemEntryValue(item, currentEntries, "tamper/tampered"));
    }

    @Override
    public boolean isTripped() {
        // These types never report tripped. Door/window and motion zones express their state
        // through isOpen and isMotion instead.
        if (Arrays.asList(
                DOOR_WINDOW_ZONE, DOOR_ZONE, WINDOW_ZONE, DWS_ZONE,
                MOTION_ZONE, PIR_ZONE, AUDIBLE_24H_ZONE, BUTTON_AUDIBLE_ZONE,
                SILENT_24H_ZONE, BUTTON_SILENT_ZONE)
                .contains(hwType)) {
            return false;
        }

        // The two special groups are excluded in the same way as in getTriggeredValue and
        // getAlarmDelayTS.
        String groupNumber = getGroupNumber();
        if ("sma:34".equalsIgnoreCase(groupNumber) || "sma:66".equalsIgnoreCase(groupNumber)) {
            return false;
        }

        // For the remaining types, a value of alarm under the media-type entry means tripped. An
        // unmapped type reads the entry named unknown.
        String mType = getStatusMediaType();
        String status = "alarm";
        String value = Utilities.getItemEntryValue(item, currentEntries, mType);
        return status.equalsIgnoreCase(value);
    }

    @Override
    public boolean isTrouble() {
        // Uses the same rule as isTamper, applied to the trouble/troubled entry.
        return !isStateValueInArray(new String[]{"okay", ""}, Utilities.getItemEntryValue(item, currentEntries, "trouble/troubled"));
    }

    /**
     * Is the device in the unknown state.
     */
    @Override
    public boolean isUnknown() {
        return Utilities.isInUnkownState(item.getStatus().toLowerCase(), "");
    }

    @Override
    public void setAlertWhenAwayEnabled(boolean value) {
        // The setters write straight through to the wrapped item, so the change is visible to
        // anything else holding that item.
        item.setAwayEnabled(value);
    }

    @Override
    public void setAlertWhenHomeEnabled(boolean value) {
        item.setHomeEnabled(value);
    }

    @Override
    public void setRuleEnabled(boolean value) {
        item.setEnabled(value);
    }

    @Override
    public void setUserPreference(Preferences uPrefs) {
        // Must be called before getAlarmDelayTS for delays to come from the user's preferences.
        this.uPrefs = uPrefs;
    }

    @Override
    public void updateBypassPoint(String s) {
        // ignore
    }
}
