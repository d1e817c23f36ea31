/*
 * Mutable record describing one site: identity and ownership strings, status flags, a creation
 * time, and references to nested objects such as devices, contacts, schedules and site users.
 * Every property has a plain getter and setter with no validation, copying or cross-field rules,
 * so the object mirrors whatever was assigned. Flag and code properties are boxed, so null marks a
 * missing value; createdAt is the exception, a primitive long.
 */
package com.elnotra.ui.rest.nga.data.v501;

public class Site
    extends Endpoint
{

    /**
     * Two separate status fields; setting one never updates the other.
     */
    protected AccountStatus accountStatus;
    protected AccountStatusV accountStatusV;
    /**
     * Nested objects are held by reference; each getter returns the same instance, so changes made
     * through it show in this site.
     */
    protected Actions actions;
    /**
     * Boxed Long so an absent code stays null rather than 0; unboxing a null into long throws
     * NullPointerException.
     */
    protected Long activationCode;
    /**
     * Boxed flags such as this one start null; the is-getters return Boolean, so using one
     * directly in an if throws NullPointerException when unset, while
     * Boolean.TRUE.equals(site.isActive()) treats null as false.
     */
    protected Boolean active;
    protected Address address;
    protected Alerts alerts;
    protected Automations automations;
    protected CmsInfo cmsInfo;
    protected Contacts contacts;
    /**
     * Primitive, so it defaults to 0 and cannot be null; the unit is not fixed by this class.
     */
    protected long createdAt;
    protected String creator;
    protected Boolean demo;
    protected String description;
    protected Devices devices;
    protected String extId;
    protected Files files;
    protected Groups groups;
    protected History history;
    /**
     * Identifier held as a String, unlike Schedule whose id is an int.
     */
    protected String id;
    protected Boolean internal;
    protected Media media;
    protected Network network;
    protected String ownerLogin;
    protected Preferences preferences;
    protected Profile profile;
    protected Provider provider;
    protected Boolean readyForRMA;
    protected Schedules schedules;
    protected SiteUsers siteUsers;
    protected AccountSource source;
    protected Boolean suspended;
    /**
     * Timezone kept as free text; nothing checks it against a list of zones.
     */
    protected String timezone;

    public AccountStatus getAccountStatus() {
        return accountStatus;
    }

    public AccountStatusV getAccountStatusV() {
        return accountStatusV;
    }

    public Actions getActions() {
        return actions;
    }

    public Long getActivationCode() {
        return activationCode;
    }

    public Address getAddress() {
        return address;
    }

    public Alerts getAlerts() {
        return alerts;
    }

    public Automations getAutomations() {
        return automations;
    }

    public CmsInfo getCmsInfo() {
        return cmsInfo;
    }

    public Contacts getContacts() {
        return contacts;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getCreator() {
        return creator;
    }

    public String getDescription() {
        return description;
    }

    public Devices getDevices() {
        return devices;
    }

    public String getExtId() {
        return extId;
    }

    public Files getFiles() {
        return files;
    }

    public Groups getGroups() {
        return groups;
    }

    public History getHistory() {
        return history;
    }

    public String getId() {
        return id;
    }

    public Media getMedia() {
        return media;
    }

    public Network getNetwork() {
        return network;
    }

    public String getOwnerLogin() {
        return ownerLogin;
    }

    public Preferences getPreferences() {
        return preferences;
    }

    public Profile getProfile() {
        return profile;
    }

    public Provider getProvider() {
        return provider;
    }

    public Schedules getSchedules() {
        return schedules;
    }

    public SiteUsers getSiteUsers() {
        return siteUsers;
    }

    public AccountSource getSource() {
        return source;
    }

    public String getTimezone() {
        return timezone;
    }

    /**
     * Named isActive though it returns a Boolean object; a null result means the flag was never
     * set.
     */
    public Boolean isActive() {
        return active;
    }

    public Boolean isDemo() {
        return demo;
    }

    public Boolean isInternal() {
        return internal;
    }

    /**
     * Same null rule as isActive: unboxing an unset value throws.
     */
    public Boolean isReadyForRMA() {
        return readyForRMA;
    }

    public Boolean isSuspended() {
        return suspended;
    }

    public void setAccountStatus(AccountStatus value) {
        this.accountStatus = value;
    }

    public void setAccountStatusV(AccountStatusV value) {
        this.accountStatusV = value;
    }

    public void setActions(Actions value) {
        this.actions = value;
    }

    /**
     * Accepts null, which clears the code.
     */
    public void setActivationCode(Long value) {
        this.activationCode = value;
    }

    /**
     * Null is allowed and returns the flag to unset.
     */
    public void setActive(Boolean value) {
        this.active = value;
    }

    public void setAddress(Address value) {
        this.address = value;
    }

    public void setAlerts(Alerts value) {
        this.alerts = value;
    }

    public void setAutomations(Automations value) {
        this.automations = value;
    }

    public void setCmsInfo(CmsInfo value) {
        this.cmsInfo = value;
    }

    public void setContacts(Contacts value) {
        this.contacts = value;
    }

    /**
     * Stores any long, including negative values; no range check.
     */
    public void setCreatedAt(long value) {
        this.createdAt = value;
    }

    public void setCreator(String value) {
        this.creator = value;
    }

    public void setDemo(Boolean value) {
        this.demo = value;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public void setDevices(Devices value) {
        this.devices = value;
    }

    public void setExtId(String value) {
        this.extId = value;
    }

    public void setFiles(Files value) {
        this.files = value;
    }

    public void setGroups(Groups value) {
        this.groups = value;
    }

    public void setHistory(History value) {
        this.history = value;
    }

    /**
     * No format check; any string, including empty or null, replaces the id.
     */
    public void setId(String value) {
        this.id = value;
    }

    public void setInternal(Boolean value) {
        this.internal = value;
    }

    public void setMedia(Media value) {
        this.media = value;
    }

    public void setNetwork(Network value) {
        this.network = value;
    }

    public void setOwnerLogin(String value) {
        this.ownerLogin = value;
    }

    public void setPreferences(Preferences value) {
        this.preferences = value;
    }

    public void setProfile(Profile value) {
        this.profile = value;
    }

    public void setProvider(Provider value) {
        this.provider = value;
    }

    public void setReadyForRMA(Boolean value) {
        this.readyForRMA = value;
    }

    public void setSchedules(Schedules value) {
        this.schedules = value;
    }

    public void setSiteUsers(SiteUsers value) {
        this.siteUsers = value;
    }

    public void setSource(AccountSource value) {
        this.source = value;
    }

    public void setSuspended(Boolean value) {
        this.suspended = value;
    }

    /**
     * Stored as given; an unknown zone name is not rejected here.
     */
    public void setTimezone(String value) {
        this.timezone = value;
    }

}
