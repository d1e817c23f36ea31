/*
 * Holds preferences for one site, fetched over REST as XML from the partner's site preferences
 * path and written back one pair at a time by POST. The constructor loads the default keyset at
 * once. A failed fetch leaves an empty map rather than null.
 */
package com.elnotra.ui.rest.nga.prefs;

import com.elnotra.rest.framework.RestClient;
import com.elnotra.ui.rest.nga.AbstractUIRestService;
import com.elnotra.ui.rest.nga.data.v501.Pref;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UserSitePreferences extends PartnerPreferences{
		
	private static final String RRA_USER_PREFERENCES_KEYSET = "service/deviceSupport/camera,service/deviceSupport/zWave,service/homeview,service/deviceSupport/panel/armControl,service/deviceSupport/cameraPIRTriggers,service/showShift,branding/linkName/footerPrivacy,branding/url/footerPrivacy,branding/appSupportEmailAddress,app/mobile/rateThisAppPopUp,app/mobile/rateThisApp,branding/homeViewName,retention/network/uiHistoryDays";
	private static final String USER_KEYSET_CONFIG="RRA_USER_PREFERENCES_KEYSET";
	String nwId;
	public UserSitePreferences(String partner, String nwId, RestClient serverRestClient, AbstractUIRestService.SystemConfig systemConfig){
		this.partner = partner;
		this.serverRestClient = serverRestClient;
		this.nwId = nwId;
		this.systemConfig=systemConfig;
		// The fields must be set first, since the keyset lookup reads systemConfig and the fetch
		// uses partner, nwId and the client.
		this.prefs = getPrefs(getDefaultKeyset());
		if( this.prefs==null ){
			this.prefs = new ConcurrentHashMap<String, String>();
		}
	}

	@Override
	protected String getDefaultKeyset(){
		String ks=systemConfig.get(USER_KEYSET_CONFIG);
		// An unset or empty config value falls back to the built-in comma-separated keyset list.
		if( ks==null || ks.length() <=0){
			ks=RRA_USER_PREFERENCES_KEYSET;
		}
		return ks;
	}	
	
	@Override
	protected Map<String, String> getPrefs(String keyset){
		List<Pref> sPrefs = getSPrefs(keyset);
		return sPrefs==null ? null : buildMapFromPrefs( sPrefs);
	}
	
	List<Pref> getSPrefs(String keyset){
		try{
			// For partner p1 and network 42 the path is p1/site/42/preferences.
			RestClient.Response r= serverRestClient.GET(partner+ "/site/"+nwId+"/preferences", getKeysetParams(keyset));
			// Non-200 replies and any exception both yield null, which getPrefs passes on and the
			// constructor replaces with an empty map.
			if( r.getStatus() ==200 ){
				return RestClient.getObject( r.getContentAsString(), "text/xml", com.elnotra.ui.rest.nga.data.v501.Preferences.class).getPref();
			}
		}catch(Exception e){
			// return null for any exception
		}
		return null;
	}

	@Override
	public boolean setPreference(String prefName, String prefValue) {
		try{
			RestClient.Response r= serverRestClient.POST(partner+ "/site/"+nwId+"/preferences", new String[][]{{prefName, prefValue}});
			// Only the remote store is written here; caching the new value is left to the caller.
			return (r!=null && r.getStatus()==200) ? true:false;
		}catch(Exception e){
			
		}
		return false;
	}
}
