/*
 * Thermostat schedule data made of an enabled flag, a mode, an away setting and four home periods
 * named day, eve, sleep and wake. Each home period carries a cool setpoint, a heat setpoint, an
 * enabled flag, a label and a time, while away has the same set without a time. Unlike
 * RuleSwitchSchedule, it does not extend RuleStateItems. It therefore declares its own enabled and
 * awayEnabled and has no homeEnabled.
 */
package com.elnotra.ui.rest.nga.data;

/**
 * Part of the structure in the rules for a thermo schedule.
 */
public class RuleThermoSchedule {
    /**
     * Setpoints are primitive float, so an unset one reads 0.0 and cannot be told apart from a
     * value set to zero.
     */
    protected float awayCoolSetpoint;
    protected boolean awayEnabled;
    protected float awayHeatSetpoint;
    /**
     * Labels are strings and stay null until set, unlike the numeric and boolean fields beside
     * them.
     */
    protected String awayLabel;
    /**
     * Primitive boolean, false when absent; it sits alongside the separate per-period enabled
     * flags.
     */
    protected boolean enabled;
    /**
     * Each home period uses the same five-field layout of cool setpoint, enabled flag, heat
     * setpoint, label and time. Adding a period means adding all five fields and their ten
     * accessors.
     */
    protected float homeDayCoolSetpoint;
    protected boolean homeDayEnabled;
    protected float homeDayHeatSetpoint;
    protected String homeDayLabel;
    /**
     * Period times are primitive long and read 0 when never set. No ordering between the day, eve,
     * sleep and wake times is enforced here.
     */
    protected long homeDayTime;
    protected float homeEveCoolSetpoint;
    protected boolean homeEveEnabled;
    protected float homeEveHeatSetpoint;
    protected String homeEveLabel;
    protected long homeEveTime;
    protected float homeSleepCoolSetpoint;
    protected boolean homeSleepEnabled;
    protected float homeSleepHeatSetpoint;
    protected String homeSleepLabel;
    protected long homeSleepTime;
    protected float homeWakeCoolSetpoint;
    protected boolean homeWakeEnabled;
    protected float homeWakeHeatSetpoint;
    protected String homeWakeLabel;
    protected long homeWakeTime;
    /**
     * Free string with no check on its value, null until setThermoMode runs.
     */
    protected String thermoMode;

    /**
     * Getters return the stored primitive directly, so a reader cannot tell whether a value was
     * ever set.
     */
    public float getAwayCoolSetpoint() {
        return awayCoolSetpoint;
    }

    public float getAwayHeatSetpoint() {
        return awayHeatSetpoint;
    }

    public String getAwayLabel() {
        return awayLabel;
    }

    public float getHomeDayCoolSetpoint() {
        return homeDayCoolSetpoint;
    }

    public float getHomeDayHeatSetpoint() {
        return homeDayHeatSetpoint;
    }

    public String getHomeDayLabel() {
        return homeDayLabel;
    }

    public long getHomeDayTime() {
        return homeDayTime;
    }

    public float getHomeEveCoolSetpoint() {
        return homeEveCoolSetpoint;
    }

    public float getHomeEveHeatSetpoint() {
        return homeEveHeatSetpoint;
    }

    public String getHomeEveLabel() {
        return homeEveLabel;
    }

    public long getHomeEveTime() {
        return homeEveTime;
    }

    public float getHomeSleepCoolSetpoint() {
        return homeSleepCoolSetpoint;
    }

    public float getHomeSleepHeatSetpoint() {
        return homeSleepHeatSetpoint;
    }

    public String getHomeSleepLabel() {
        return homeSleepLabel;
    }

    public long getHomeSleepTime() {
        return homeSleepTime;
    }

    public float getHomeWakeCoolSetpoint() {
        return homeWakeCoolSetpoint;
    }

    public float getHomeWakeHeatSetpoint() {
        return homeWakeHeatSetpoint;
    }

    public String getHomeWakeLabel() {
        return homeWakeLabel;
    }

    public long getHomeWakeTime() {
        return homeWakeTime;
    }

    public String getThermoMode() {
        return thermoMode;
    }

    /**
     * The enabled accessors use is naming and return primitives, so they never return null.
     */
    public boolean isAwayEnabled() {
        return awayEnabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isHomeDayEnabled() {
        return homeDayEnabled;
    }

    public boolean isHomeEveEnabled() {
        return homeEveEnabled;
    }

    public boolean isHomeSleepEnabled() {
        return homeSleepEnabled;
    }

    public boolean isHomeWakeEnabled() {
        return homeWakeEnabled;
    }

    /**
     * Setters store values as given. No check compares cool and heat setpoints or limits their
     * range.
     */
    public void setAwayCoolSetpoint(float awayCoolSetpoint) {
        this.awayCoolSetpoint = awayCoolSetpoint;
    }

    public void setAwayEnabled(boolean awayEnabled) {
        this.awayEnabled = awayEnabled;
    }

    public void setAwayHeatSetpoint(float awayHeatSetpoint) {
        this.awayHeatSetpoint = awayHeatSetpoint;
    }

    public void setAwayLabel(String awayLabel) {
        this.awayLabel = awayLabel;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setHomeDayCoolSetpoint(float homeDayCoolSetpoint) {
        this.homeDayCoolSetpoint = homeDayCoolSetpoint;
    }

    public void setHomeDayEnabled(boolean homeDayEnabled) {
        this.homeDayEnabled = homeDayEnabled;
    }

    public void setHomeDayHeatSetpoint(float homeDayHeatSetpoint) {
        this.homeDayHeatSetpoint = homeDayHeatSetpoint;
    }

    public void setHomeDayLabel(String homeDayLabel) {
        this.homeDayLabel = homeDayLabel;
    }

    /**
     * Accepts any long, including negative values, and stores it without conversion.
     */
    public void setHomeDayTime(long homeDayTime) {
        this.homeDayTime = homeDayTime;
    }

    public void setHomeEveCoolSetpoint(float homeEveCoolSetpoint) {
        this.homeEveCoolSetpoint = homeEveCoolSetpoint;
    }

    public void setHomeEveEnabled(boolean homeEveEnabled) {
        this.homeEveEnabled = homeEveEnabled;
    }

    public void setHomeEveHeatSetpoint(float homeEveHeatSetpoint) {
        this.homeEveHeatSetpoint = homeEveHeatSetpoint;
    }

    public void setHomeEveLabel(String homeEveLabel) {
        this.homeEveLabel = homeEveLabel;
    }

    public void setHomeEveTime(long homeEveTime) {
        this.homeEveTime = homeEveTime;
    }

    public void setHomeSleepCoolSetpoint(float homeSleepCoolSetpoint) {
        this.homeSleepCoolSetpoint = homeSleepCoolSetpoint;
    }

    public void setHomeSleepEnabled(boolean homeSleepEnabled) {
        this.homeSleepEnabled = homeSleepEnabled;
    }

    public void setHomeSleepHeatSetpoint(float homeSleepHeatSetpoint) {
        this.homeSleepHeatSetpoint = homeSleepHeatSetpoint;
    }

    public void setHomeSleepLabel(String homeSleepLabel) {
        this.homeSleepLabel = homeSleepLabel;
    }

    public void setHomeSleepTime(long homeSleepTime) {
        this.homeSleepTime = homeSleepTime;
    }

    public void setHomeWakeCoolSetpoint(float homeWakeCoolSetpoint) {
        this.homeWakeCoolSetpoint = homeWakeCoolSetpoint;
    }

    public void setHomeWakeEnabled(boolean homeWakeEnabled) {
        this.homeWakeEnabled = homeWakeEnabled;
    }

    public void setHomeWakeHeatSetpoint(float homeWakeHeatSetpoint) {
        this.homeWakeHeatSetpoint = homeWakeHeatSetpoint;
    }

    public void setHomeWakeLabel(String homeWakeLabel) {
        this.homeWakeLabel = homeWakeLabel;
    }

    public void setHomeWakeTime(long homeWakeTime) {
        this.homeWakeTime = homeWakeTime;
    }

    /**
     * Stores the mode string as given. The setpoints are separate fields, so changing the mode
     * here does not alter them.
     */
    public void setThermoMode(String thermoMode) {
        this.thermoMode = thermoMode;
    }
}
