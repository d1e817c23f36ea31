package com.elnotra.ui.rest.nga.data;

/**
 * Schedule rule parameters: one rule-wide flag and mode, plus five groups. The groups are away and
 * the home periods wake, day, evening and sleep.
 */
public class ThermoChangeRuleParams {
    
    /**
     * Each group pairs a cool setpoint with a heat setpoint of the same type; nothing here checks
     * that the two agree with each other.
     */
    protected ThermoSetPoint  awayCoolSetpoint;
    /**
     * Away has an enabled flag and two setpoints but, unlike the home periods, no ThermoTime
     * field.
     */
    protected ChangeRuleStateSelectOptions  awayEnabled;
    protected ThermoSetPoint  awayHeatSetpoint;
    /**
     * Rule-wide flag, separate from the per-period flags. It uses the same
     * ChangeRuleStateSelectOptions type, so the two are easy to mix up.
     */
    protected ChangeRuleStateSelectOptions  enabled;
    protected ThermoSetPoint  homeDayCoolSetpoint;
    /**
     * Each home period has four fields: enabled, cool setpoint, heat setpoint and a ThermoTime.
     * Adding a period means adding all four plus their accessors.
     */
    protected ChangeRuleStateSelectOptions  homeDayEnabled;
    protected ThermoSetPoint  homeDayHeatSetpoint;
    /**
     * Time for the day period; the evening, sleep and wake times follow the same pattern.
     */
    protected ThermoTime  homeDayTime;
    protected ThermoSetPoint  homeEveCoolSetpoint;
    protected ChangeRuleStateSelectOptions  homeEveEnabled;
    protected ThermoSetPoint  homeEveHeatSetpoint;
    protected ThermoTime  homeEveTime;
    protected ThermoSetPoint  homeSleepCoolSetpoint;
    protected ChangeRuleStateSelectOptions  homeSleepEnabled;
    protected ThermoSetPoint  homeSleepHeatSetpoint;
    protected ThermoTime  homeSleepTime;
    protected ThermoSetPoint  homeWakeCoolSetpoint;
    protected ChangeRuleStateSelectOptions  homeWakeEnabled;
    protected ThermoSetPoint  homeWakeHeatSetpoint;
    protected ThermoTime  homeWakeTime;
    /**
     * One ThermoMode for the whole rule; no period has its own mode field, so a per-period mode
     * cannot be expressed here.
     */
    protected ThermoMode  thermoMode;
    
    
    
    /**
     * @return the awayCoolSetpoint
     */
    public ThermoSetPoint getAwayCoolSetpoint() {
        // Every getter returns the stored object itself; a caller that mutates it changes these
        // params.
        return awayCoolSetpoint;
    }
    /**
     * @return the awayEnabled
     */
    public ChangeRuleStateSelectOptions getAwayEnabled() {
        return awayEnabled;
    }
    /**
     * @return the awayHeatSetpoint
     */
    public ThermoSetPoint getAwayHeatSetpoint() {
        return awayHeatSetpoint;
    }
    /**
     * @return the enabled
     */
    public ChangeRuleStateSelectOptions getEnabled() {
        return enabled;
    }
    /**
     * @return the homeDayCoolSetpoint
     */
    public ThermoSetPoint getHomeDayCoolSetpoint() {
        return homeDayCoolSetpoint;
    }
    /**
     * @return the homeDayEnabled
     */
    public ChangeRuleStateSelectOptions getHomeDayEnabled() {
        return homeDayEnabled;
    }
    /**
     * @return the homeDayHeatSetpoint
     */
    public ThermoSetPoint getHomeDayHeatSetpoint() {
        return homeDayHeatSetpoint;
    }
    /**
     * @return the homeDayTime
     */
    public ThermoTime getHomeDayTime() {
        return homeDayTime;
    }
    /**
     * @return the homeEveCoolSetpoint
     */
    public ThermoSetPoint getHomeEveCoolSetpoint() {
        return homeEveCoolSetpoint;
    }
    /**
     * @return the homeEveEnabled
     */
    public ChangeRuleStateSelectOptions getHomeEveEnabled() {
        return homeEveEnabled;
    }
    /**
     * @return the homeEveHeatSetpoint
     */
    public ThermoSetPoint getHomeEveHeatSetpoint() {
        return homeEveHeatSetpoint;
    }
    /**
     * @return the homeEveTime
     */
    public ThermoTime getHomeEveTime() {
        return homeEveTime;
    }
    /**
     * @return the homeSleepCoolSetpoint
     */
    public ThermoSetPoint getHomeSleepCoolSetpoint() {
        return homeSleepCoolSetpoint;
    }
    /**
     * @return the homeSleepEnabled
     */
    public ChangeRuleStateSelectOptions getHomeSleepEnabled() {
        return homeSleepEnabled;
    }
    /**
     * @return the homeSleepHeatSetpoint
     */
    public ThermoSetPoint getHomeSleepHeatSetpoint() {
        return homeSleepHeatSetpoint;
    }
    /**
     * @return the homeSleepTime
     */
    public ThermoTime getHomeSleepTime() {
        return homeSleepTime;
    }
    /**
     * @return the homeWakeCoolSetpoint
     */
    public ThermoSetPoint getHomeWakeCoolSetpoint() {
        return homeWakeCoolSetpoint;
    }
    /**
     * @return the homeWakeEnabled
     */
    public ChangeRuleStateSelectOptions getHomeWakeEnabled() {
        return homeWakeEnabled;
    }
    /**
     * @return the homeWakeHeatSetpoint
     */
    public ThermoSetPoint getHomeWakeHeatSetpoint() {
        return homeWakeHeatSetpoint;
    }
    /**
     * @return the homeWakeTime
     */
    public ThermoTime getHomeWakeTime() {
        return homeWakeTime;
    }
    /**
     * @return the thermoMode
     */
    public ThermoMode getThermoMode() {
        return thermoMode;
    }
    /**
     * @param awayCoolSetpoint the awayCoolSetpoint to set
     */
    public void setAwayCoolSetpoint(ThermoSetPoint awayCoolSetpoint) {
        // Setters accept null and store references as given, so one ThermoSetPoint instance can
        // end up in several groups at once.
        this.awayCoolSetpoint = awayCoolSetpoint;
    }
    /**
     * @param awayEnabled the awayEnabled to set
     */
    public void setAwayEnabled(ChangeRuleStateSelectOptions awayEnabled) {
        this.awayEnabled = awayEnabled;
    }
    /**
     * @param awayHeatSetpoint the awayHeatSetpoint to set
     */
    public void setAwayHeatSetpoint(ThermoSetPoint awayHeatSetpoint) {
        this.awayHeatSetpoint = awayHeatSetpoint;
    }
    /**
     * @param enabled the enabled to set
     */
    public void setEnabled(ChangeRuleStateSelectOptions enabled) {
        this.enabled = enabled;
    }
    /**
     * @param homeDayCoolSetpoint the homeDayCoolSetpoint to set
     */
    public void setHomeDayCoolSetpoint(ThermoSetPoint homeDayCoolSetpoint) {
        this.homeDayCoolSetpoint = homeDayCoolSetpoint;
    }
    /**
     * @param homeDayEnabled the homeDayEnabled to set
     */
    public void setHomeDayEnabled(ChangeRuleStateSelectOptions homeDayEnabled) {
        this.homeDayEnabled = homeDayEnabled;
    }
    /**
     * @param homeDayHeatSetpoint the homeDayHeatSetpoint to set
     */
    public void setHomeDayHeatSetpoint(ThermoSetPoint homeDayHeatSetpoint) {
        this.homeDayHeatSetpoint = homeDayHeatSetpoint;
    }
    /**
     * @param homeDayTime the homeDayTime to set
     */
    public void setHomeDayTime(ThermoTime homeDayTime) {
        this.homeDayTime = homeDayTime;
    }
    /**
     * @param homeEveCoolSetpoint the homeEveCoolSetpoint to set
     */
    public void setHomeEveCoolSetpoint(ThermoSetPoint homeEveCoolSetpoint) {
        this.homeEveCoolSetpoint = homeEveCoolSetpoint;
    }
    /**
     * @param homeEveEnabled the homeEveEnabled to set
     */
    public void setHomeEveEnabled(ChangeRuleStateSelectOptions homeEveEnabled) {
        this.homeEveEnabled = homeEveEnabled;
    }
    /**
     * @param homeEveHeatSetpoint the homeEveHeatSetpoint to set
     */
    public void setHomeEveHeatSetpoint(ThermoSetPoint homeEveHeatSetpoint) {
        this.homeEveHeatSetpoint = homeEveHeatSetpoint;
    }
    /**
     * @param homeEveTime the homeEveTime to set
     */
    public void setHomeEveTime(ThermoTime homeEveTime) {
        this.homeEveTime = homeEveTime;
    }
    /**
     * @param homeSleepCoolSetpoint the homeSleepCoolSetpoint to set
     */
    public void setHomeSleepCoolSetpoint(ThermoSetPoint homeSleepCoolSetpoint) {
        this.homeSleepCoolSetpoint = homeSleepCoolSetpoint;
    }
    /**
     * @param homeSleepEnabled the homeSleepEnabled to set
     */
    public void setHomeSleepEnabled(ChangeRuleStateSelectOptions homeSleepEnabled) {
        this.homeSleepEnabled = homeSleepEnabled;
    }
    /**
     * @param homeSleepHeatSetpoint the homeSleepHeatSetpoint to set
     */
    public void setHomeSleepHeatSetpoint(ThermoSetPoint homeSleepHeatSetpoint) {
        this.homeSleepHeatSetpoint = homeSleepHeatSetpoint;
    }
    /**
     * @param homeSleepTime the homeSleepTime to set
     */
    public void setHomeSleepTime(ThermoTime homeSleepTime) {
        this.homeSleepTime = homeSleepTime;
    }
    /**
     * @param homeWakeCoolSetpoint the homeWakeCoolSetpoint to set
     */
    public void setHomeWakeCoolSetpoint(ThermoSetPoint homeWakeCoolSetpoint) {
        this.homeWakeCoolSetpoint = homeWakeCoolSetpoint;
    }
    /**
     * @param homeWakeEnabled the homeWakeEnabled to set
     */
    public void setHomeWakeEnabled(ChangeRuleStateSelectOptions homeWakeEnabled) {
        this.homeWakeEnabled = homeWakeEnabled;
    }
    /**
     * @param homeWakeHeatSetpoint the homeWakeHeatSetpoint to set
     */
    public void setHomeWakeHeatSetpoint(ThermoSetPoint homeWakeHeatSetpoint) {
        this.homeWakeHeatSetpoint = homeWakeHeatSetpoint;
    }
    /**
     * @param homeWakeTime the homeWakeTime to set
     */
    public void setHomeWakeTime(ThermoTime homeWakeTime) {
        this.homeWakeTime = homeWakeTime;
    }
    /**
     * @param thermoMode the thermoMode to set
     */
    public void setThermoMode(ThermoMode thermoMode) {
        this.thermoMode = thermoMode;
    }
    
    
    

}
