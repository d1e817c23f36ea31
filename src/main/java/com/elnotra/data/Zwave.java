/*
 * Holds a set of nullable values about one endpoint, on top of what Endpoint carries: flags,
 * identifiers, a version string, and the timing and progress of a relearn run. Each field has a
 * plain getter and setter with no checks, conversion or link to any other field. Any consistency
 * among the values, such as a start time, finish time and percent agreeing, is left to whoever
 * fills the object. Every field starts null and stays null until its setter is called.
 */
package com.elnotra.data;

public class Zwave extends Endpoint {
    /**
     * Every field uses a wrapper type rather than a primitive, so null can mark a value that was
     * never supplied. Unboxing a null Boolean from any is-getter into a boolean throws
     * NullPointerException.
     */
    protected Boolean adding;
    protected Integer apiVersion;
    protected Float chip;
    protected Boolean cleaning;
    protected Boolean controller;
    protected Boolean deleting;
    protected Long homeId;
    protected Boolean isRealPrimary;
    protected String libraryVersion;
    protected Boolean networkChanged;
    protected Integer nodeId;
    protected Boolean onOtherNetwork;
    protected Boolean primary;
    /**
     * The two relearn times are Long and the progress is Float, with no unit, range or order
     * enforced. A finish time before the start, or a percent outside 0 to 100, is stored exactly
     * as given.
     */
    protected Long relearnFinishedAt;
    protected Float relearnPercentComplete;
    protected Long relearnStartedAt;
    protected Boolean relearning;
    protected Boolean resetting;
    protected Boolean sisPresent;
    protected Boolean suc;
    protected Integer sucId;

    /**
     * The only constructor takes no arguments and sets nothing, so an instance is built empty and
     * filled one field at a time through the setters.
     */
    public Zwave() {
    }

    public Integer getApiVersion() {
        return apiVersion;
    }

    public Float getChip() {
        return chip;
    }

    public Long getHomeId() {
        return homeId;
    }

    public String getLibraryVersion() {
        return libraryVersion;
    }

    public Integer getNodeId() {
        return nodeId;
    }

    public Long getRelearnFinishedAt() {
        return relearnFinishedAt;
    }

    public Float getRelearnPercentComplete() {
        return relearnPercentComplete;
    }

    public Long getRelearnStartedAt() {
        return relearnStartedAt;
    }

    public Integer getSucId() {
        return sucId;
    }

    public Boolean isAdding() {
        return adding;
    }

    public Boolean isCleaning() {
        return cleaning;
    }

    public Boolean isController() {
        return controller;
    }

    public Boolean isDeleting() {
        return deleting;
    }

    /**
     * The accessor name is formed by putting is in front of the field name isRealPrimary, which
     * doubles the prefix. Callers and anything that matches on accessor names must use
     * isIsRealPrimary and setIsRealPrimary.
     */
    public Boolean isIsRealPrimary() {
        return isRealPrimary;
    }

    public Boolean isNetworkChanged() {
        return networkChanged;
    }

    public Boolean isOnOtherNetwork() {
        return onOtherNetwork;
    }

    public Boolean isPrimary() {
        return primary;
    }

    public Boolean isRelearning() {
        return relearning;
    }

    public Boolean isResetting() {
        return resetting;
    }

    public Boolean isSisPresent() {
        return sisPresent;
    }

    public Boolean isSuc() {
        return suc;
    }

    public void setAdding(Boolean adding) {
        this.adding = adding;
    }

    public void setApiVersion(Integer apiVersion) {
        this.apiVersion = apiVersion;
    }

    public void setChip(Float chip) {
        this.chip = chip;
    }

    public void setCleaning(Boolean cleaning) {
        this.cleaning = cleaning;
    }

    public void setController(Boolean controller) {
        this.controller = controller;
    }

    public void setDeleting(Boolean deleting) {
        this.deleting = deleting;
    }

    public void setHomeId(Long homeId) {
        this.homeId = homeId;
    }

    public void setIsRealPrimary(Boolean isRealPrimary) {
        this.isRealPrimary = isRealPrimary;
    }

    public void setLibraryVersion(String libraryVersion) {
        this.libraryVersion = libraryVersion;
    }

    public void setNetworkChanged(Boolean networkChanged) {
        this.networkChanged = networkChanged;
    }

    public void setNodeId(Integer nodeId) {
        this.nodeId = nodeId;
    }

    public void setOnOtherNetwork(Boolean onOtherNetwork) {
        this.onOtherNetwork = onOtherNetwork;
    }

    public void setPrimary(Boolean primary) {
        this.primary = primary;
    }

    public void setRelearnFinishedAt(Long relearnFinishedAt) {
        this.relearnFinishedAt = relearnFinishedAt;
    }

    public void setRelearnPercentComplete(Float relearnPercentComplete) {
        this.relearnPercentComplete = relearnPercentComplete;
    }

    public void setRelearnStartedAt(Long relearnStartedAt) {
        this.relearnStartedAt = relearnStartedAt;
    }

    public void setRelearning(Boolean relearning) {
        this.relearning = relearning;
    }

    public void setResetting(Boolean resetting) {
        this.resetting = resetting;
    }

    public void setSisPresent(Boolean sisPresent) {
        this.sisPresent = sisPresent;
    }

    public void setSuc(Boolean suc) {
        this.suc = suc;
    }

    public void setSucId(Integer sucId) {
        this.sucId = sucId;
    }
}
