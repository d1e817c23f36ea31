/*
 * Describes one provider as an Endpoint subtype with a display name, a numeric id, a uniqueId
 * string, a ProviderProfile and two links to other providers. parentProvider points to a single
 * Provider and providers to a Providers collection, so instances can be linked into a tree.
 */
package com.elnotra.ui.rest.nga.data.v501;

public class Provider
    extends Endpoint
{

    protected String displayName;
    /**
     * id is a primitive long defaulting to 0, kept apart from the uniqueId String; neither is
     * checked for uniqueness here.
     */
    protected long id;
    /**
     * Null when no parent was set, which is where a walk up through getParentProvider stops.
     */
    protected Provider parentProvider;
    protected ProviderProfile profile;
    protected Providers providers;
    protected String uniqueId;

    public String getDisplayName() {
        return displayName;
    }

    public long getId() {
        return id;
    }

    public Provider getParentProvider() {
        return parentProvider;
    }

    public ProviderProfile getProfile() {
        return profile;
    }

    public Providers getProviders() {
        return providers;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setDisplayName(String value) {
        this.displayName = value;
    }

    public void setId(long value) {
        this.id = value;
    }

    public void setParentProvider(Provider value) {
        this.parentProvider = value;
    }

    public void setProfile(ProviderProfile value) {
        this.profile = value;
    }

    public void setProviders(Providers value) {
        this.providers = value;
    }

    public void setUniqueId(String value) {
        this.uniqueId = value;
    }

}
