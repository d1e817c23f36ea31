/*
 * Preferences for a user that read and write partner-level storage until a network id is given,
 * then switch to that network's site preferences. setNetworkId swaps in a UserSitePreferences and
 * adopts its cached map. After that, the keyset, lookup and write overrides all forward to it.
 */
package com.elnotra.ui.rest.nga.prefs;

import com.elnotra.rest.framework.RestClient;
import com.elnotra.ui.rest.nga.AbstractUIRestService;

import java.util.Map;

public class UserPreferences extends PartnerPreferences{
	/**
	 * Stays null until setNetworkId runs; every override checks it to choose site or partner
	 * storage.
	 */
	UserSitePreferences userSitePreferences= null;
	String nwId=null;
	
	public UserPreferences(String partner, RestClient serverRestClient, AbstractUIRestService.SystemConfig systemConfig){
		super(partner, serverRestClient, systemConfig);
	}

	@Override
	protected String getDefaultKeyset() {
		if( userSitePreferences != null){
			return userSitePreferences.getDefaultKeyset();
		}
		return super.getDefaultKeyset();
	}

	@Override
	protected Map<String, String> getPrefs(String keyset) {
		if( userSitePreferences != null){
			return userSitePreferences.getPrefs(keyset);
		}
		return super.getPrefs( keyset);
	}

	/**
	 * Writes to the site's preferences once the network is known, and keeps the value for later
	 * reads.
	 */
	@Override
	public boolean setPreference(String key, String value) {
		if( userSitePreferences != null){
			boolean set = userSitePreferences.setPreference(key, value);
			// Only successful, non-null writes are cached; prefs is the site object's own map
			// here, so both see the update.
			if( set && prefs != null && value != null){
				prefs.put(key, value);
			}
			return set;
		}
		return super.setPreference(key, value);
	}

	public void setNetworkId(String nwId) {
		// A repeated id keeps the existing site object and its cached values, so no new fetch is
		// made.
		if( ! nwId.equals(this.nwId)){
			this.nwId = nwId;
			userSitePreferences=new UserSitePreferences(partner, nwId, serverRestClient, systemConfig);
			this.prefs = userSitePreferences.prefs;		// give up parent's prefs
		}		
	}

}
