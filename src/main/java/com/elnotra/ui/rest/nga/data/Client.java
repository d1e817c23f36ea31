/*
 * Builds on the refreshable base type with one optional section object per feature area, from
 * camera and card through thermostat and user, plus an action URI and a completion flag. Every
 * field is a reference that stays null until its setter runs. The accessors store and return
 * references as given, with no copying or checks, so callers must null-check any section they
 * read. Nothing ties one section to another, so each can be set or replaced on its own and in any
 * order.
 */
package com.elnotra.ui.rest.nga.data;

public class Client extends RefreshableObject {
    /**
     * A plain string, not parsed or validated here, and stored exactly as passed to setActionURI.
     */
    protected String actionURI;
    protected Camera camera;
    protected Card card;
    /**
     * A boxed Boolean with three states: null when never set, then true or false. Testing
     * isComplete() directly in a condition unboxes it and throws NullPointerException while it is
     * null.
     */
    protected Boolean complete;
    protected Door door;
    protected DoorLock doorLock;
    protected Emergency emergency;
    protected EnergyMeter energyMeter;
    protected ExternalWidgets externalWidgets;
    protected GarageDoor garageDoor;
    protected History history;
    protected HvwData hvwData;
    protected HvwSettings hvwSettings;
    protected Lighting lighting;
    protected Messaging messaging;
    protected Panel panel;
    protected PushNotificationSettings pushNotificationSettings;
    protected Security security;
    protected Sensor sensor;
    protected Shift shift;
    protected Site site;
    protected Summary summary;
    protected Thermostat thermostat;
    protected User user;

    
    /**
     * Getters return the live field reference, so changing a returned section changes this
     * client's state.
     */
    public String getActionURI() {
        return this.actionURI;
    }
    public Camera getCamera() {
        return this.camera;
    }
    public Card getCard() {
        return this.card;
    }
    public Door getDoor() {
        return this.door;
    }
    public DoorLock getDoorLock() {
        return this.doorLock;
    }
    public Emergency getEmergency() {
        return this.emergency;
    }
    public EnergyMeter getEnergyMeter() {
        return this.energyMeter;
    }
    public ExternalWidgets getExternalWidgets() {
        return this.externalWidgets;
    }
    public GarageDoor getGarageDoor() {
        return this.garageDoor;
    }
    public History getHistory() {
        return this.history;
    }
    public HvwData getHvwData() {
        return this.hvwData;
    }
    public HvwSettings getHvwSettings() {
        return this.hvwSettings;
    }
    public Lighting getLighting() {
        return this.lighting;
    }
    public Messaging getMessaging() {
        return this.messaging;
    }
    public Panel getPanel() {
        return this.panel;
    }
    public PushNotificationSettings getPushNotificationSettings() {
        return this.pushNotificationSettings;
    }
    public Security getSecurity() {
        return this.security;
    }
    public Sensor getSensor() {
        return this.sensor;
    }
    public Shift getShift() {
        return this.shift;
    }
    public Site getSite() {
        return this.site;
    }
    public Summary getSummary() {
        return this.summary;
    }
    public Thermostat getThermostat() {
        return this.thermostat;
    }
    public User getUser() {
        return this.user;
    }
    /**
     * Returns the boxed field unchanged, so a client whose completion was never set yields null
     * rather than false.
     */
    public Boolean isComplete() {
        return this.complete;
    }
    /**
     * Setters overwrite without checks: passing null clears a section, and setting the same object
     * twice has no further effect.
     */
    public void setActionURI(String actionURI) {
        this.actionURI = actionURI;
    }
    public void setCamera(Camera camera) {
        this.camera = camera;
    }
    public void setCard(Card card) {
        this.card = card;
    }
    /**
     * Accepts null, which puts the flag back in its unknown state.
     */
    public void setComplete(Boolean complete) {
        this.complete = complete;
    }
    public void setDoor(Door door) {
        this.door = door;
    }
    public void setDoorLock(DoorLock doorLock) {
        this.doorLock = doorLock;
    }
    public void setEmergency(Emergency emergency) {
        this.emergency = emergency;
    }
    public void setEnergyMeter(EnergyMeter energyMeter) {
        this.energyMeter = energyMeter;
    }
    public void setExternalWidgets(ExternalWidgets externalWidgets) {
        this.externalWidgets = externalWidgets;
    }
    public void setGarageDoor(GarageDoor garageDoor) {
        this.garageDoor = garageDoor;
    }
    public void setHistory(History history) {
        this.history = history;
    }
    public void setHvwData(HvwData hvwData) {
        this.hvwData = hvwData;
    }
    public void setHvwSettings(HvwSettings hvwSettings) {
        this.hvwSettings = hvwSettings;
    }
    public void setLighting(Lighting lighting) {
        this.lighting = lighting;
    }
    public void setMessaging(Messaging messaging) {
        this.messaging = messaging;
    }
    public void setPanel(Panel panel) {
        this.panel = panel;
    }
    /**
     * Stored by reference, so later changes to the passed settings object are visible through this
     * client.
     */
    public void setPushNotificationSettings(PushNotificationSettings pushNotificationSettings) {
        this.pushNotificationSettings = pushNotificationSettings;
    }
    public void setSecurity(Security security) {
        this.security = security;
    }
    public void setSensor(Sensor sensor) {
        this.sensor = sensor;
    }
    public void setShift(Shift shift) {
        this.shift = shift;
    }
    public void setSite(Site site) {
        this.site = site;
    }
    public void setSummary(Summary summary) {
        this.summary = summary;
    }
    public void setThermostat(Thermostat thermostat) {
        this.thermostat = thermostat;
    }
    /**
     * Like the other section setters, it takes the reference as it is, so null is accepted and
     * clears the user section.
     */
    public void setUser(User user) {
        this.user = user;
    }
    
}
