package com.elnotra.ui.rest.nga.data;

/**
 * Command whose params hold a single site selection; params stays null until set.
 */
public class SiteCommandSetSite extends Command {
    
    protected SiteCommandSetSiteParams params;

    /**
     * @return the params
     */
    public SiteCommandSetSiteParams getParams() {
        return params;
    }

    /**
     * @param params the params to set
     */
    public void setParams(SiteCommandSetSiteParams params) {
        this.params = params;
    }

}
