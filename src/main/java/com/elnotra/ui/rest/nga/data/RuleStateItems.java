package com.elnotra.ui.rest.nga.data;

/**
 * This is part of the structure used in various client rules. 
 * For instance in the case of a switch.
 */
public class RuleStateItems {
    /**
     * All three flags are primitives and read false when never set. A rule state that was never
     * filled in therefore looks disabled, for home and away alike.
     */
    protected boolean awayEnabled;
    protected boolean enabled;
    protected boolean homeEnabled;

    public boolean isAwayEnabled() {
        return awayEnabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isHomeEnabled() {
        return homeEnabled;
    }

    public void setAwayEnabled(boolean awayEnabled) {
        this.awayEnabled = awayEnabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setHomeEnabled(boolean homeEnabled) {
        this.homeEnabled = homeEnabled;
    }
}
