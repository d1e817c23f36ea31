/*
 * Turns internal identifiers for device functions, variables and change-report codes into English
 * display labels. Four static tables cover functions alone, variables alone, and function-variable
 * pairs joined by a dot. The pair tables come in two kinds: a short label for the variable within
 * its function, and a fuller label naming both. Each lookup method reads one table and, on a miss,
 * returns a raw identifier instead of failing. The two index methods read fixed arrays and return
 * an empty string past their ends. Instances hold no state of their own.
 */
package com.elnotra.i18n;

import java.util.HashMap;

public class UserNames {
    /**
     * Each table is an anonymous HashMap subclass filled by an instance initializer. The tables
     * are private and nothing here writes to them after class loading. Keys match exactly,
     * including case and hyphens.
     */
    private static final HashMap<String,String> FUNCTION_NAMES = new HashMap<String,String>() {{
        put("gateway", "iHub");
        put("door-window-switch", "Entry Sensor");
        put("battery-level", "Battery");
        put("panic-button", "Panic Button");
        put("remote", "Remote Control");
        put("occupancy-sensor", "Motion Sensor");
        put("tamper-sensor", "Tamper");
        put("lock", "Lock");
        put("freeze-sensor", "Freeze Sensor");
        put("water-sensor", "Water Sensor");
        put("smoke-alarm", "Smoke Detector");
        put("heat-alarm", "Heat Rise Detector");
        put("co-alarm", "Carbon Monoxide Detector");
        put("thermostat", "Thermostat");
        put("thermometer", "Thermometer");
        put("camera", "Camera");
        put("light-dimmer", "Light Dimmer");
        put("security-panel", "Security Panel");
        put("glassbreak-sensor", "Glass Break Detector");
        put("shock-sensor", "Shock Sensor");
        put("pressure-sensor", "Pressure Sensor");
        put("gas-alarm", "Gas Detector");
        put("other-alarm", "Other Sensor");
        put("security-group", "Security Group");
        put("trouble-sensor", "Trouble");
        put("temperature-sensor", "Temperature Sensor");
        put("ac-power", "AC Power");
        put("binary-output", "Load Controller");
        put("wattmeter", "Wattmeter");
    }};

    private static final HashMap<String,String> VARIABLE_NAMES = new HashMap<String,String>() {{
        put("state", "State");
        put("command", "Command");
        put("status", "Status");
        put("lamp", "Lamp");
        put("fire", "Fire Alarm");
        put("police", "Police Alarm");
        put("emergency", "Emergency Alarm");
        put("tamper-detected", "Tamper");
        put("low-battery", "Low Battery");
        put("heat-setpoint", "Heat Setpoint");
        put("cool-setpoint", "Cool Setpoint");
        put("system-mode", "Mode");
        put("fan-mode", "Fan Mode");
        put("system-status", "System Status");
        put("temperature", "Temperature");

        put("snapshot", "Picture");
        put("video-clip", "Video Clip");

        put("st-port", "Shoulder Tap Port");
        put("last-update", "Last Update Sequence No.");
        put("update-interval", "Update Interval");
        put("uptime", "Uptime");
        put("sw-version", "Software Version");
        put("hw-version", "Hardware Version");
        put("lan-ip-addr", "LAN IP Address");
        put("wan-ip-addr", "WAN IP Address");
        put("mac-addr", "MAC Address");

        // This second put replaces the earlier st-port entry, so variable("st-port") returns
        // Shoulder-Tap Port.
        put("st-port", "Shoulder-Tap Port");
        put("st-phone-no", "Shoulder Tap Phone No.");

        put("video", "Video Tag");
        put("level", "Level");
        put("star", "Star");
        put("lock", "Lock");

        put("arm-state", "Arm Mode");
        put("alarm-status", "System Status");
        put("breached-zones", "Breach");
        put("bypassed-zones", "Bypass");

        put("group", "Group");
        put("trouble-detected", "Trouble");
    }};

    /**
     * Keyed by function name, a dot, then variable name, and holds the label shown for the
     * variable beside its function. Many entries map to an empty string, and variable(function,
     * variable) returns that as is, since only a missing key triggers its fallback. For example,
     * door-window-switch with state gives an empty label, not state.
     */
    private static final HashMap<String,String> INSTANCE_VARIABLE_NAMES = new HashMap<String,String>() {{
        put("door-window-switch.state", "");
        put("battery-level.state", "Battery");
        put("panic-button.state", "");
        put("remote.command", "Command");
        put("remote.status", "Status");
        put("remote.lamp", "Lamp");
        put("remote.star", "Star Button");
        put("remote.fire", "Fire Alarm");
        put("remote.police", "Police Alarm");
        put("remote.emergency", "Emergency Alarm");
        put("occupancy-sensor.state", "");
        put("tamper-sensor.tamper-detected", "Tamper");
        put("lock.state", "Lock");
        put("door-lock.lock", "");
        put("freeze-sensor.state", "");
        put("water-sensor.state", "");
        put("smoke-alarm.state", "");
        put("heat-alarm.state", "");
        put("co-alarm.state", "");
        put("glassbreak-sensor.state", "");
        put("shock-sensor.state", "");
        put("pressure-sensor.state", "");
        put("gas-alarm.state", "");
        put("other-alarm.state", "");
        put("security-group.group", "Security Group");
        put("trouble-sensor.trouble-detected", "Trouble");
        put("temperature-sensor.state", "");
        put("thermostat.heat-setpoint", "Heat Setpoint");
        put("thermostat.cool-setpoint", "Cool Setpoint");
        put("thermometer.temperature", "Temperature");
        put("thermostat.system-mode", "Heat/Cool Mode");
        put("thermostat.fan-mode", "Fan Mode");
        put("thermostat.system-status", "System Status");
        put("camera.snapshot", "");
        put("camera.video-clip", "");
        put("light-dimmer.level", "Light Level");
        put("config.mode", "System Mode");
        put("wifi-config.key", "Security Mode and WEP Key");
        put("wifi-config.ssid", "SSID");
        put("ip-config.address", "IP Address");
        put("ip-config.port", "IP Port");
        put("ip-config.user", "Username");
        put("ip-config.password", "Password");
        put("ip-config.port-forwarding-enabled", "Enable Live Video");
        put("ip-config.port-forwarded", "Router Port Forwarded for Live Video");
        put("security-panel.arm-state", "Arm Mode");
        put("security-panel.alarm-status", "System Status");
        put("security-panel.breached-zones", "Breach");
        put("security-panel.bypassed-zones", "Bypass");
        put("ac-power.state", "AC Power");
        put("binary-output.state", "Load Controller");
        put("wattmeter.level", "Watts");
    }};

    /**
     * Uses the same key scheme as INSTANCE_VARIABLE_NAMES, but with labels that stand alone and
     * name the function too: thermostat.fan-mode gives Thermostat Fan Mode rather than Fan Mode.
     * The key sets differ; remote.star, for one, is only in the instance table.
     */
    private static final HashMap<String,String> FUNCTION_VARIABLE_NAMES = new HashMap<String,String>() {{
        put("door-window-switch.state", "Entry Sensor");
        put("battery-level.state", "Battery");
        put("panic-button.state", "Panic Button");
        put("remote.command", "Remote Control Command");
        put("remote.status", "Remote Control Status");
        put("remote.lamp", "Lamp Control");
        put("remote.fire", "Fire Alarm");
        put("remote.police", "Police Alarm");
        put("remote.emergency", "Emergency Alarm");
        put("occupancy-sensor.state", "Motion Sensor");
        put("tamper-sensor.tamper-detected", "Tamper");
        put("lock.state", "Lock");
        put("door-lock.lock", "Lock");
        put("freeze-sensor.state", "Freeze Sensor");
        put("water-sensor.state", "Water Sensor");
        put("smoke-alarm.state", "Smoke Detector");
        put("heat-alarm.state", "Heat Rise Detector");
        put("co-alarm.state", "Carbon Monoxide Detector");
        put("shock-sensor.state", "Shock Sensor");
        put("temperature-sensor.state", "Temperature Sensor");
        put("glassbreak-sensor.state", "Glass Break Detector");
        put("thermostat.heat-setpoint", "Thermostat Heat Setpoint");
        put("thermostat.cool-setpoint", "Thermostat Cool Setpoint");
        put("thermometer.temperature", "Temperature");
        put("thermostat.system-mode", "Thermostat Heat/Cool Mode");
        put("thermostat.fan-mode", "Thermostat Fan Mode");
        put("thermostat.system-status", "Thermostat System Status");
        put("camera.snapshot", "");
        put("camera.video-clip", "");
        put("light-dimmer.level", "Brightness");
        put("security-panel.arm-state", "Arm Mode");
        put("pressure-sensor.state", "Pressure Sensor");
        put("gas-alarm.state", "Gas Detector");
        put("other-alarm.state", "Other Sensor");
        put("security-group.group", "Security Group");
        put("trouble-sensor.trouble-detected", "Trouble");
        put("ac-power.state", "AC Power");
        put("wattmeter.level", "Watts");
    }};

    /**
     * An element's position is the code it translates, so target codes run 0 to 8 and action codes
     * 0 to 5; action code 3 reads modified.
     */
    private static String[] TARGET_TYPE_STRINGS = {"None", "Device", "Automation", "Schedule", "Alert",
        "Notify List", "Action", "Gateway Preference", "Site Preference"};
    /**
     * Public and not final, so other code can replace or edit this array, and
     * getChangeReportActionType reads whatever it holds at call time.
     */
    public static String[] ACTION_TYPE_STRINGS = {"none", "added", "deleted", "modified", "renamed", "replaced"};

    /**
     * Protected so that instances come from UserNamesFactory or a subclass; every instance behaves
     * the same, since each method reads only the static tables.
     */
    protected UserNames() {
        // Use factory
    }

    /**
     * Builds the dotted key and, when the pair has no combined label, returns that key itself, so
     * funcPlusVar("camera", "zoom") gives camera.zoom. A null function or variable becomes the
     * text null inside the key.
     */
    public String funcPlusVar(String function, String variable) {
        String key = function + "." + variable;
        String name = FUNCTION_VARIABLE_NAMES.get(key);
        if (name==null) return key; else return name;
    }

    /**
     * Returns the input unchanged on a miss, so unknown names pass straight through;
     * function(null) finds no entry and returns null.
     */
    public String function(String functionName) {
        String name = FUNCTION_NAMES.get(functionName);
        if (name==null) return functionName; else return name;
    }

    /**
     * Only the upper bound is checked. An index of 6 or more gives an empty string, while a
     * negative index reaches the array access and throws ArrayIndexOutOfBoundsException.
     */
    public String getChangeReportActionType(int index) {
        if (index < UserNames.ACTION_TYPE_STRINGS.length)
            return UserNames.ACTION_TYPE_STRINGS[index];
        else
            return "";
    }

    /**
     * Same bounds rule as the action lookup, over nine target types: index 4 reads Alert, and 9 or
     * more gives an empty string.
     */
    public String getChangeReportTargetType(int index) {
        if (index < TARGET_TYPE_STRINGS.length)
            return TARGET_TYPE_STRINGS[index];
        else
            return "";
    }

    /**
     * Looks the bare name up in VARIABLE_NAMES regardless of which function it belongs to, and
     * returns it unchanged on a miss.
     */
    public String variable(String variableName) {
        String name = VARIABLE_NAMES.get(variableName);
        if (name==null) return variableName; else return name;
    }

    /**
     * Unlike funcPlusVar, a miss falls back to the bare variable name rather than the dotted key,
     * and VARIABLE_NAMES is not consulted. So variable("thermostat", "fan-mode") gives Fan Mode,
     * but variable("remote", "zoom") gives zoom.
     */
    public String variable(String function, String variable) {
        String key = function + "." + variable;
        String name = INSTANCE_VARIABLE_NAMES.get(key);
        if (name==null) return variable; else return name;
    }
}
