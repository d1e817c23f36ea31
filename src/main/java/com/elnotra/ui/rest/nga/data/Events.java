/*
 * Holds one event record as plain mutable properties: device identity and name, text forms of its
 * date and time, links to media and thumbnails, a measured value with its units and variable,
 * status flags and who caused it. It extends GraphData, so each instance also carries the series
 * list, axis bounds and scaling entries defined there. Every getter returns its stored field
 * unchanged and every setter replaces it, with nothing validated or derived, so keeping ts
 * consistent with the date texts is up to whoever fills the object.
 */
package com.elnotra.ui.rest.nga.data;

/**
 * Because an event shares GraphData's shape, callers that need only the event fields can leave the
 * inherited lists alone, since GraphData creates them empty on first read.
 */
public class Events extends GraphData {
    protected String deviceId;
    protected String deviceName;
    /**
     * Boxed Long, so an unset time stays null rather than reading as zero, and unboxing it into a
     * long before a null check throws NullPointerException.
     */
    protected Long hideUntilTs;
    protected String historyTxt;
    protected String id;
    /**
     * The three flags are boxed Boolean and stay null until set, so test them with
     * Boolean.TRUE.equals rather than by unboxing.
     */
    protected Boolean isActive;
    protected Boolean isFailed;
    protected Boolean isWarning;
    protected String largeThumbUrl;
    protected String longDateTxt;
    protected String mediaUrl;
    protected String shortDateTxt;
    protected String tags;
    protected String thumbUrl;
    protected String timeTxt;
    protected Long ts;
    protected String units;
    /**
     * The value is kept as a String, not a number; units and variable describe it, but no parsing
     * or arithmetic happens here.
     */
    protected String value;
    protected String variable;
    protected String who;

    public Events() {
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public Long getHideUntilTs() {
        return this.hideUntilTs;
    }

    public String getHistoryTxt() {
        return this.historyTxt;
    }

    public String getId() {
        return this.id;
    }

    public String getLargeThumbUrl() {
        return this.largeThumbUrl;
    }

    public String getLongDateTxt() {
        return this.longDateTxt;
    }

    public String getMediaUrl() {
        return this.mediaUrl;
    }

    public String getShortDateTxt() {
        return this.shortDateTxt;
    }

    public String getTags() {
        return this.tags;
    }

    public String getThumbUrl() {
        return this.thumbUrl;
    }

    public String getTimeTxt() {
        return this.timeTxt;
    }

    public Long getTs() {
        return this.ts;
    }

    public String getUnits() {
        return this.units;
    }

    public String getValue() {
        return this.value;
    }

    public String getVariable() {
        return this.variable;
    }

    public String getWho() {
        return this.who;
    }

    /**
     * The doubled prefix comes from adding the is getter prefix to a field already named isActive,
     * and the matching setter is setIsActive.
     */
    public Boolean isIsActive() {
        return this.isActive;
    }

    public Boolean isIsFailed() {
        return this.isFailed;
    }

    public Boolean isIsWarning() {
        return this.isWarning;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setHideUntilTs(Long hideUntilTs) {
        this.hideUntilTs = hideUntilTs;
    }

    public void setHistoryTxt(String historyTxt) {
        this.historyTxt = historyTxt;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsActive(Boolean isActive) {
        this.isActive = isActive;
    }

    public void setIsFailed(Boolean isFailed) {
        this.isFailed = isFailed;
    }

    public void setIsWarning(Boolean isWarning) {
        this.isWarning = isWarning;
    }

    public void setLargeThumbUrl(String largeThumbUrl) {
        this.largeThumbUrl = largeThumbUrl;
    }

    public void setLongDateTxt(String longDateTxt) {
        this.longDateTxt = longDateTxt;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public void setShortDateTxt(String shortDateTxt) {
        this.shortDateTxt = shortDateTxt;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setTimeTxt(String timeTxt) {
        this.timeTxt = timeTxt;
    }

    public void setTs(Long ts) {
        this.ts = ts;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setVariable(String variable) {
        this.variable = variable;
    }

    public void setWho(String who) {
        this.who = who;
    }
}
