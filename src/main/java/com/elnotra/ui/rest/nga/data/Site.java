package com.elnotra.ui.rest.nga.data;

/**
 * Plain field holder; no setter checks its argument, so nulls are stored as given.
 */
public class Site extends SingletonObject {
    
    protected SiteCommands  commands;
    protected String gatewayVersion;
    /**
     * Primitive boolean: it reads false until set, so unset and false look the same.
     */
    protected boolean isOwner;
    protected String locale;
    protected String  serverVersion;
    protected SiteState  state;
    protected String timeZoneIdentifier;
    /**
     * Long that defaults to 0 when never set, so 0 also stands for absent.
     */
    protected long timeZoneLastDSTChangeMillis;
    /**
     * An int of milliseconds reaches about 24.8 days either way (2147483647 ms), far beyond an
     * hour-scale offset. Both offset fields default to 0.
     */
    protected int timeZoneOffsetMillis;
    protected int timeZoneOffsetPreDSTChangeMillis;
    protected String userName;
    
    
    /**
     * @return the commands
     */
    public SiteCommands getCommands() {
        return commands;
    }
    /**
     * @return the gatewayVersion
     */
    public String getGatewayVersion() {
        return gatewayVersion;
    }
    
    
    
    /**
     * @return the locale
     */
    public String getLocale() {
        return locale;
    }
    /**
     * @return the serverVersion
     */
    public String getServerVersion() {
        return serverVersion;
    }
    /**
     * @return the state
     */
    public SiteState getState() {
        return state;
    }
    /**
     * @return the timeZoneIdentifier
     */
    public String getTimeZoneIdentifier() {
        return timeZoneIdentifier;
    }
    /**
     * @return the timeZoneLastDSTChangeMillis
     */
    public long getTimeZoneLastDSTChangeMillis() {
        return timeZoneLastDSTChangeMillis;
    }
    /**
     * @return the timeZoneOffsetMillis
     */
    public int getTimeZoneOffsetMillis() {
        return timeZoneOffsetMillis;
    }
    /**
     * @return the timeZoneOffsetPreDSTChangeMillis
     */
    public int getTimeZoneOffsetPreDSTChangeMillis() {
        return timeZoneOffsetPreDSTChangeMillis;
    }
    /**
     * @return the userName
     */
    public String getUserName() {
        return userName;
    }
    /**
     * @return the isOwner
     */
    public boolean isIsOwner() {
        // Getter for the property isOwner: JavaBeans introspection strips "is", so under that name
        // it pairs with setIsOwner.
        return isOwner;
    }
    /**
     * @param commands the commands to set
     */
    public void setCommands(SiteCommands commands) {
        // Keeps the passed SiteCommands by reference, so later changes to it show here.
        this.commands = commands;
    }
    /**
     * @param gatewayVersion the gatewayVersion to set
     */
    public void setGatewayVersion(String gatewayVersion) {
        this.gatewayVersion = gatewayVersion;
    }
    /**
     * @param isOwner the isOwner to set
     */
    public void setIsOwner(boolean isOwner) {
        this.isOwner = isOwner;
    }
    /**
     * @param locale the locale to set
     */
    public void setLocale(String locale) {
        this.locale = locale;
    }
    /**
     * @param serverVersion the serverVersion to set
     */
    public void setServerVersion(String serverVersion) {
        this.serverVersion = serverVersion;
    }
    /**
     * @param state the state to set
     */
    public void setState(SiteState state) {
        this.state = state;
    }
    /**
     * @param timeZoneIdentifier the timeZoneIdentifier to set
     */
    public void setTimeZoneIdentifier(String timeZoneIdentifier) {
        this.timeZoneIdentifier = timeZoneIdentifier;
    }
    /**
     * @param timeZoneLastDSTChangeMillis the timeZoneLastDSTChangeMillis to set
     */
    public void setTimeZoneLastDSTChangeMillis(long timeZoneLastDSTChangeMillis) {
        this.timeZoneLastDSTChangeMillis = timeZoneLastDSTChangeMillis;
    }
    /**
     * @param timeZoneOffsetMillis the timeZoneOffsetMillis to set
     */
    public void setTimeZoneOffsetMillis(int timeZoneOffsetMillis) {
        this.timeZoneOffsetMillis = timeZoneOffsetMillis;
    }
    /**
     * @param timeZoneOffsetPreDSTChangeMillis the timeZoneOffsetPreDSTChangeMillis to set
     */
    public void setTimeZoneOffsetPreDSTChangeMillis(
            int timeZoneOffsetPreDSTChangeMillis) {
        this.timeZoneOffsetPreDSTChangeMillis = timeZoneOffsetPreDSTChangeMillis;
    }
    /**
     * @param userName the userName to set
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }
    
    
    

}
