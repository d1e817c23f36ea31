package com.elnotra.ui.rest.nga.data;

/**
 * The site selection is the only parameter, and it is null until set.
 */
public class SiteCommandSetSiteParams {
    
    protected CommandSelectOptions  site;

    /**
     * @return the site
     */
    public CommandSelectOptions getSite() {
        return site;
    }

    /**
     * @param site the site to set
     */
    public void setSite(CommandSelectOptions site) {
        this.site = site;
    }
    
    

}
