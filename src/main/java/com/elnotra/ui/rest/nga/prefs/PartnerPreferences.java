/*
 * Reads a partner's preferences from a REST server and caches them in a map. The constructor loads
 * the default keyset, and getPreference reloads that keyset when the cache is older than five
 * minutes and fetches single keys it has not seen. Every fetch goes through getPrefs, getPPrefs
 * and buildMapFromPrefs, and writes are not supported.
 */
package com.elnotra.ui.rest.nga.prefs;

import com.elnotra.rest.framework.RestClient;
import com.elnotra.ui.rest.nga.AbstractUIRestService;
import com.elnotra.ui.rest.nga.data.v501.Pref;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PartnerPreferences extends Preferences
{
   private static final String RRA_PARTNER_PREFERENCES_KEYSET = "user/security/password/mobileAllowKeepMeSignedIn,user/security/password/mobileKeepMeSignedInHours,branding/appSupportEmailAddress,user/security/password/mobileAllowKeepMeSignedInPIN,user/security/password/mobileKeepMeSignedInPINHours,user/security/password/mobileKeepMeSignedInPINAttempts";

   /**
    * Refresh period in minutes; getPreference multiplies it by 60000, giving 300000 ms.
    */
   private static final long DEFAULT_PREFS_UPDATE_TS = 5;

   private static final String PARTNER_KEYSET_CONFIG = "RRA_PARTNER_PREFERENCES_KEYSET";

   private static final Logger log = LoggerFactory.getLogger( PartnerPreferences.class );

   protected Map<String, String> prefs = null;

   /**
    * Starts at 0, so the first getPreference call always reloads even though the constructor has
    * already loaded.
    */
   long lastPrefsUpdate = 0L;

   AbstractUIRestService.SystemConfig systemConfig;

   protected String partner;
   protected RestClient serverRestClient;

   public PartnerPreferences()
   {
   }

   public PartnerPreferences( String partner, RestClient restClient,
                              AbstractUIRestService.SystemConfig systemConfig )
   {
      this.partner = partner;
      this.serverRestClient = restClient;
      this.systemConfig = systemConfig;
      prefs = getPrefs( getDefaultKeyset() );
      // A failed first load leaves an empty map, so later lookups fall through to per-key fetches.
      if ( prefs == null )
      {
         prefs = new ConcurrentHashMap<String, String>();
      }
   }

   private List<Pref> getPPrefs( String keyset )
   {

      try
      {
         // Requests partner + "/preferences" with the keyset as a query parameter. Only a 200
         // reply is parsed, as XML.
         RestClient.Response response = serverRestClient.GET( partner
                                                              + "/preferences",
                                                              getKeysetParams( keyset ) );
         if ( response.getStatus() == 200 )
         {
            com.elnotra.ui.rest.nga.data.v501.Preferences prefs = RestClient.getObject( response.getContentAsString(),
                                                      "text/xml",
                                                      com.elnotra.ui.rest.nga.data.v501.Preferences.class );

            return prefs.getPref();
         }
      }
      catch ( Exception e )
      {
         // Any failure, including a parse error, is logged and turned into null, the same result
         // as a non-200 status.
         log.warn( "Could not fetch preferences for partner " + partner, e );
      }
      return null;
   }

   protected Map<String, String> buildMapFromPrefs( List<Pref> prefs )
   {
      Map<String, String> prefsMap = new ConcurrentHashMap<String, String>();

      for ( Pref pref : prefs )
      {
         prefsMap.put( pref.getKey(), pref.getValue() );
      }
      return prefsMap;
   }

   protected String getDefaultKeyset()
   {
      String defaultKeyset = systemConfig.get( PARTNER_KEYSET_CONFIG );
      // An unset or empty configured keyset falls back to the built-in comma-separated key list.
      if ( defaultKeyset == null || defaultKeyset.length() <= 0 )
      {
         defaultKeyset = RRA_PARTNER_PREFERENCES_KEYSET;
      }
      return defaultKeyset;
   }

   protected String[][] getKeysetParams( String keyset )
   {
      String[][] params = null;
      // A null keyset yields null parameters rather than an empty array; any other keyset yields a
      // single keyset pair.
      if ( keyset != null )
      {
         List<String[]> paramsList = new ArrayList<String[]>();
         paramsList.add( new String[] { "keyset", keyset } );
         params = paramsList.toArray( new String[paramsList.size()][] );
      }

      return params;
   }

   @Override
   public String getPreference( String key )
   {
      String pref = null;

      long now = System.currentTimeMillis();
      if ( lastPrefsUpdate + DEFAULT_PREFS_UPDATE_TS * 60000 < now )
      {
         // The timestamp moves before the fetch, so a failed reload keeps the old map and is not
         // retried for another five minutes.
         lastPrefsUpdate = now;
         Map<String, String> freshPrefs = getPrefs( getDefaultKeyset() );
         if ( freshPrefs != null )
         {
            // The whole map is replaced, dropping single keys cached below; each is fetched again
            // on its next miss.
            prefs = freshPrefs;
         }
      }

      if ( prefs.containsKey( key ) )
      {
         pref = prefs.get( key );
      }
      else
      {
         Map<String, String> tempPrefs = getPrefs( key );
         if ( tempPrefs != null )
         {
            // An absent key is stored as "" because the concurrent map rejects null values, which
            // also stops repeated fetches for it. A failed fetch stores nothing, so null is
            // returned and the next call retries.
            if ( tempPrefs.get( key ) != null )
            {
               pref = tempPrefs.get( key );
            }
            else
            {
               pref = "";
            }
            prefs.put( key, pref );
         }
      }
      return pref;
   }

   protected Map<String, String> getPrefs( String keyset )
   {
      List<Pref> ppPrefs = getPPrefs( keyset );
      if ( ppPrefs == null )
      {
         return null;
      }
      return buildMapFromPrefs( ppPrefs );
   }

   @Override
   public boolean setPreference( String key, String value )
   {
      return false;
   }
}
