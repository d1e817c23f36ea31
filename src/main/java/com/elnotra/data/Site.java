/*
 * Aggregates what belongs to a site as an Endpoint subtype: nested containers such as Address,
 * Contacts, Devices, Schedules and Alerts, identity and activation strings, account state and
 * several boxed flags. Every accessor stores or returns a field unchanged, with no validation, no
 * defaults and no link between fields, so any value can be null and setting one never alters
 * another. Nested objects are held by reference, so changes made to an object after passing it to
 * a setter show through the matching getter.
 */
package com.elnotra.data;

public class Site
    extends Endpoint
{
    /**
     * Each nested section stays null until its setter runs, so callers must check for null before
     * walking into, say, getDevices() or getSchedules().
     */
    protected Address address;
    protected Contacts contacts;
    protected Devices devices;
    protected Groups groups;
    protected History history;
    protected Preferences preferences;
    protected Profile profile;
    protected CmsInfo cmsInfo;
    protected Automations automations;
    protected Schedules schedules;
    protected Actions actions;
    protected Media media;
    protected Files files;
    protected Alerts alerts;

    /**
     * id and extId are separate values; setting one does not fill in the other.
     */
    protected String id;
    protected String description;
    protected String timezone;
    protected String extId;
    /**
     * Activation code, status and step are free strings; no ordering or allowed values are
     * enforced here.
     */
    protected String activationCode;
    protected String activationStatus;
    protected String activationStep;
    protected AccountSource source;
    /**
     * Boxed flags: null means never set, so isInternal, isDemo, isSuspended, isReadyForRMA and
     * isRmaPending may return null, and unboxing them into boolean throws NullPointerException.
     */
    protected Boolean internal;
    protected Boolean demo;
    protected Boolean suspended;
    /**
     * readyForRMA and rmaPending are independent; setting one does not change the other, so both
     * can be true at once.
     */
    protected Boolean readyForRMA;
    protected Boolean rmaPending;
    protected String ownerLogin;

    
    /**
     * Builds an empty site with every field null; the object is then filled in through the
     * setters.
     */
    public Site()
    {
    }
    
    /**
     * Declared after the constructor, but since none of these fields has an initializer the
     * placement changes nothing; they are null after construction like the others.
     */
    protected Product product;

    protected String creator;

    /**
     * Boxed like the other flags, so isActive returns null until setActive is called.
     */
    protected Boolean active;
    protected Network network;
    
    protected Provider provider;
    
    /**
     * Two account-status fields of different types sit side by side; neither setter updates the
     * other, so they can hold unrelated values.
     */
    protected AccountStatusV accountStatusV;
    protected AccountStatus accountStatus;
    
    protected SiteUsers siteUsers;

    public AccountStatus getAccountStatus()
    {
        return accountStatus;
    }
    
    public AccountStatusV getAccountStatusV()
    {
        return accountStatusV;
    }
    
    public Actions getActions()
    {
        return actions;
    }
    
    public String getActivationCode()
    {
        return activationCode;
    }
    
    public String getActivationStatus()
    {
        return activationStatus;
    }
    
    public String getActivationStep()
    {
        return activationStep;
    }
    
    public Address getAddress()
    {
        return address;
    }
    
    public Alerts getAlerts()
    {
        return alerts;
    }
    
    public Automations getAutomations()
    {
        return automations;
    }
    
    public CmsInfo getCmsInfo()
    {
        return cmsInfo;
    }
    
    public Contacts getContacts()
    {
        return contacts;
    }
    
    public String getCreator()
    {
        return creator;
    }
    
    public String getDescription()
    {
        return description;
    }
    
    public Devices getDevices()
    {
        return devices;
    }
    
    public String getExtId()
    {
        return extId;
    }
    
    public Files getFiles()
    {
        return files;
    }
    
    public Groups getGroups()
    {
        return groups;
    }
    
    public History getHistory()
    {
        return history;
    }
    
    public String getId()
    {
        return id;
    }
    
    public Boolean isInternal()
    {
        return internal;
    }
    
    public Media getMedia()
    {
        return media;
    }
    
    public Network getNetwork()
    {
        return network;
    }
    
    public String getOwnerLogin()
    {
        return ownerLogin;
    }
    
    public Preferences getPreferences()
    {
        return preferences;
    }
    
    public Product getProduct()
    {
        return product;
    }
    
    public Profile getProfile()
    {
        return profile;
    }
    
    public Provider getProvider()
    {
        return provider;
    }
    
    public Schedules getSchedules()
    {
        return schedules;
    }
    
    public SiteUsers getSiteUsers()
    {
        return siteUsers;
    }
    
    public AccountSource getSource()
    {
        return source;
    }
    
    public String getTimezone()
    {
        return timezone;
    }
    
    public Boolean isActive()
    {
        return active;
    }
    
    public Boolean isDemo()
    {
        return demo;
    }
    
    public Boolean isReadyForRMA()
    {
        return readyForRMA;
    }
    
    public Boolean isRmaPending()
    {
        return rmaPending;
    }
    
    public Boolean isSuspended()
    {
        return suspended;
    }
    
    
    /**
     * Setting accountStatus leaves accountStatusV as it was, so a caller changing status must set
     * both if both are read.
     */
    public void setAccountStatus(AccountStatus accountStatus)
    {
        this.accountStatus = accountStatus;
    }
    
    public void setAccountStatusV(AccountStatusV accountStatusV)
    {
        this.accountStatusV = accountStatusV;
    }
    
    public void setActions(Actions theActions)
    {
        this.actions = theActions;
    }
    
    public void setActivationCode(String activationCode)
    {
        this.activationCode = activationCode;
    }
    
    public void setActivationStatus(String activationStatus)
    {
        this.activationStatus = activationStatus;
    }
    
    public void setActivationStep(String activationStep)
    {
        this.activationStep = activationStep;
    }
    
    public void setActive(Boolean active)
    {
        this.active = active;
    }
    
    public void setAddress(Address address)
    {
        this.address = address;
    }
    
    public void setAlerts(Alerts alerts)
    {
        this.alerts = alerts;
    }
    
    public void setAutomations(Automations automations)
    {
        this.automations = automations;
    }
    
    public void setCmsInfo(CmsInfo cmsInfo)
    {
        this.cmsInfo = cmsInfo;
    }
    
    public void setContacts(Contacts contacts)
    {
        this.contacts = contacts;
    }
    
    public void setCreator(String creator)
    {
        this.creator = creator;
    }
    
    public void setDemo(Boolean demo)
    {
        this.demo = demo;
    }
    
    public void setDescription(String description)
    {
        this.description = description;
    }
    
    public void setDevices(Devices devices)
    {
        this.devices = devices;
    }
    
    public void setExtId(String extId)
    {
        this.extId = extId;
    }
    
    public void setFiles(Files files)
    {
        this.files = files;
    }
    
    public void setGroups(Groups groups)
    {
        this.groups = groups;
    }
    
    public void setHistory(History history)
    {
        this.history = history;
    }
    
    /**
     * Replaces the id outright; nothing here keeps it unique across sites.
     */
    public void setId(String id)
    {
        this.id = id;
    }
    
    public void setInternal(Boolean isInternal)
    {
        this.internal = isInternal;
    }
    
    public void setMedia(Media media)
    {
        this.media = media;
    }
    
    public void setNetwork(Network network)
    {
        this.network = network;
    }
    
    /**
     * The login is stored as given and is not checked against the siteUsers value.
     */
    public void setOwnerLogin(String ownerLogin)
    {
        this.ownerLogin = ownerLogin;
    }
    
    public void setPreferences(Preferences preferences)
    {
        this.preferences = preferences;
    }
    
    public void setProduct(Product product)
    {
        this.product = product;
    }
    
    public void setProfile(Profile profile)
    {
        this.profile = profile;
    }
    
    /**
     * Replaces the provider reference outright; passing null clears it.
     */
    public void setProvider(Provider provider)
    {
        this.provider = provider;
        
    }
    
    public void setReadyForRMA(Boolean isReadyForRMA)
    {
        this.readyForRMA = isReadyForRMA;
    }
    
    public void setRmaPending(Boolean value)
    {
        this.rmaPending = value;
    }
    
    public void setSchedules(Schedules schedules)
    {
        this.schedules = schedules;
    }
    
    public void setSiteUsers(SiteUsers siteUsers)
    {
        this.siteUsers = siteUsers;
    }
    
    public void setSource(AccountSource value)
    {
        this.source = value;
    }
    
    public void setSuspended(Boolean value)
    {
        this.suspended = value;
    }
    
    /**
     * Timezone is a plain string and is not parsed, so an invalid zone name is accepted here and
     * only fails where a caller interprets it.
     */
    public void setTimezone(String timezone)
    {
        this.timezone = timezone;
    }
}
