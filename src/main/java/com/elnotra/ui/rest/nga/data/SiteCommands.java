package com.elnotra.ui.rest.nga.data;

/**
 * Both commands are null until set. setSite here is a SiteCommandSetSite, whereas
 * SiteState.setSite is a plain String.
 */
public class SiteCommands {
    
    protected SiteCommandSetSite  setSite;
    protected Command signOut;
    
    
    /**
     * @return the setSite
     */
    public SiteCommandSetSite getSetSite() {
        return setSite;
    }
    /**
     * @return the signOut
     */
    public Command getSignOut() {
        return signOut;
    }
    /**
     * @param setSite the setSite to set
     */
    public void setSetSite(SiteCommandSetSite setSite) {
        this.setSite = setSite;
    }
    /**
     * @param signOut the signOut to set
     */
    public void setSignOut(Command signOut) {
        this.signOut = signOut;
    }
    
    
    
}
