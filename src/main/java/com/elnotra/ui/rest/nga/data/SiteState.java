package com.elnotra.ui.rest.nga.data;

/**
 * Every field is a reference type, so each reads null until set and an absent value stays distinct
 * from an empty or zero one.
 */
public class SiteState {
    
    /**
     * Integer rather than int, so null means no timeout was given. Callers that unbox it must
     * check for null first or get a NullPointerException.
     */
    protected Integer clientInactivityTimeoutMins;
    protected String cmsId;
    protected String cmsIdLabel;
    protected String deferredFeatures;
    protected String panelTypeTxt;
    /**
     * Held as a String, so leading zeros and letters keep their exact text.
     */
    protected String postalCode;
    protected String privacyLinkName;
    protected String privacyLinkUrl;
    /**
     * Shares its name with SiteCommands.setSite but is a String, not a command object; the two are
     * not the same type.
     */
    protected String setSite;
    
    /**
     * @return the clientInactivityTimeoutMins
     */
    public Integer getClientInactivityTimeoutMins() {
        return clientInactivityTimeoutMins;
    }
    /**
     * @return the cmsId
     */
    public String getCmsId() {
        return cmsId;
    }
    /**
     * @return the cmsIdLabel
     */
    public String getCmsIdLabel() {
        return cmsIdLabel;
    }
    /**
     * @return the deferredFeatures
     */
    public String getDeferredFeatures() {
        return deferredFeatures;
    }
    /**
     * @return the panelTypeTxt
     */
    public String getPanelTypeTxt() {
        return panelTypeTxt;
    }
    /**
     * @return the postalCode
     */
    public String getPostalCode() {
        return postalCode;
    }
    /**
     * @return the privacyLinkName
     */
    public String getPrivacyLinkName() {
        return privacyLinkName;
    }
    /**
     * @return the privacyLinkUrl
     */
    public String getPrivacyLinkUrl() {
        return privacyLinkUrl;
    }
    /**
     * @return the setSite
     */
    public String getSetSite() {
        return setSite;
    }
    /**
     * @param clientInactivityTimeoutMins the clientInactivityTimeoutMins to set
     */
    public void setClientInactivityTimeoutMins(Integer clientInactivityTimeoutMins) {
        this.clientInactivityTimeoutMins = clientInactivityTimeoutMins;
    }
    /**
     * @param cmsId the cmsId to set
     */
    public void setCmsId(String cmsId) {
        this.cmsId = cmsId;
    }
    /**
     * @param cmsIdLabel the cmsIdLabel to set
     */
    public void setCmsIdLabel(String cmsIdLabel) {
        this.cmsIdLabel = cmsIdLabel;
    }
    /**
     * @param deferredFeatures the deferredFeatures to set
     */
    public void setDeferredFeatures(String deferredFeatures) {
        this.deferredFeatures = deferredFeatures;
    }
    /**
     * @param panelTypeTxt the panelTypeTxt to set
     */
    public void setPanelTypeTxt(String panelTypeTxt) {
        this.panelTypeTxt = panelTypeTxt;
    }
    /**
     * @param postalCode the postalCode to set
     */
    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }
    /**
     * @param privacyLinkName the privacyLinkName to set
     */
    public void setPrivacyLinkName(String privacyLinkName) {
        this.privacyLinkName = privacyLinkName;
    }
    /**
     * @param privacyLinkUrl the privacyLinkUrl to set
     */
    public void setPrivacyLinkUrl(String privacyLinkUrl) {
        this.privacyLinkUrl = privacyLinkUrl;
    }
    /**
     * @param setSite the setSite to set
     */
    public void setSetSite(String setSite) {
        this.setSite = setSite;
    }
    
    
    

}
