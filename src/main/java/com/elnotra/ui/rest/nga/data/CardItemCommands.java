/*
 * Commands a card item may offer: a proxied partner call, an auth token refresh and saving
 * preferences. Each field is null when that command is absent.
 */
package com.elnotra.ui.rest.nga.data;

public class CardItemCommands extends GroupObjectItemCommands {
	
	protected CardItemPartnerProxyCallCommand partnerProxyCall;
	/**
	 * This is a plain Command with no typed parameters, unlike the other two.
	 */
	protected Command refreshAuthToken;
	protected CardItemSavePreferencesCommand savePreferences;

	public CardItemPartnerProxyCallCommand getPartnerProxyCall() {
		return partnerProxyCall;
	}

	public Command getRefreshAuthToken() {
		return refreshAuthToken;
	}

	public CardItemSavePreferencesCommand getSavePreferences() {
		return savePreferences;
	}

	public void setPartnerProxyCall(CardItemPartnerProxyCallCommand partnerProxyCall) {
		this.partnerProxyCall = partnerProxyCall;
	}

	public void setRefreshAuthToken(Command refreshAuthToken) {
		this.refreshAuthToken = refreshAuthToken;
	}

	public void setSavePreferences(CardItemSavePreferencesCommand savePreferences) {
		this.savePreferences = savePreferences;
	}
}
