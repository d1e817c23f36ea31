/*
 * Describes a provider on top of Endpoint: display name, numeric id, a unique id string, its
 * profile, a parent provider and a nested Providers collection. Together these let providers link
 * both upward and downward.
 */
package com.elnotra.data;

/**
 * <p>Provider entity containing information for a specific provider
 */
public class Provider extends Endpoint {

	protected String displayName;

	/**
	 * Primitive long, so an unset id reads as 0; the separate uniqueId is a String that reads as
	 * null until set.
	 */
	protected long id;

	/**
	 * Parent and child links are set independently, and setting one never updates the other, so
	 * code wiring a hierarchy must set both sides.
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

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setParentProvider(Provider parentProvider) {
        this.parentProvider = parentProvider;
    }

    public void setProfile(ProviderProfile profile) {
        this.profile = profile;
    }

    public void setProviders(Providers providers) {
        this.providers = providers;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

}
