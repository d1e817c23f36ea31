/*
 * Base for preference sources. Subclasses supply string lookup and writing, and getPreference(key,
 * default) turns the string into an int. The constants are shared refresh periods in milliseconds,
 * each minutes times 60000, plus key names.
 */
package com.elnotra.ui.rest.nga.prefs;

public abstract class Preferences
{
   /**
    * 2 * 60000 is 120000 ms, two minutes.
    */
   public static final long DEFAULT_CLOUDS_INSTALLED_UPDATE_TS = 2 * 60000;
   public static final long DEFAULT_DESTINATIONS_UPDATE_TS = 5 * 60000;
   public static final long DEFAULT_USER_PREFERENCES_UPDATE_TS = 15 * 60000;
   public static final long DEFAULT_RESOURCES_UPDATE_TS = 5 * 60000;
   public static final long DEFAULT_QAAS_RULES_UPDATE_TS = 5 * 60000;

   public static final String LAST_CLOUDS_INSTALLED_UPDATE_KEY = "lastCloudsInstalledUpdate";
   public static final String LAST_DESTINATIONS_UPDATE_KEY = "lastDestinationsUpdate";
   public static final String LAST_RESOURCES_UPDATE_KEY = "lastResourcesUpdate";
   public static final String LAST_QAAS_RULES_UPDATE_KEY = "lastQaasRulesUpdate";
   public static final String LAST_DEVICE_SUBTYPES_UPDATE_KEY = "lastDeviceSubtypeUpdate";
   public static final String LAST_USER_PREFERENCES_UPDATE_KEY = "lastuserpreferencesupdate";
   public static final String LAST_USER_INFO_UPDATE_KEY = "lastuserinfoupdate";

   public static final String RRA_DEFAULT_TOKEN_EXPIRATION = "user/security/password/rraDefaultTokenExpiration";
   public static final String USER_TEMP_SECURE_TOKEN_LIFETIME_HOURS = "user/security/password/temporarySecureTokenMaxLifetimeHours";
   public static final String LOCALIZATION_LOCALE_AVAILABLE = "localization/locale/available";
   public static final String USER_USERNAME_CHANGE_DATE = "user/usernameChangeDate";
   public static final String USER_NAME_ALLOWED_CHARACTERS = "complexity/userName/allowedCharacters";

   public abstract String getPreference( String key );

   /**
    * Returns the default when the value is null or cannot be parsed, and also when the subclass
    * lookup throws, since that call is inside the try. For example "45" gives 45, while "", "abc"
    * or "2.5" give the default.
    */
   public int getPreference( String key, int defaultValue )
   {
      try
      {
         String temp = getPreference( key );
         if ( temp != null )
         {
            return Integer.parseInt( temp );
         }
      }
      catch ( Exception e )
      {
         return defaultValue;
      }
      return defaultValue;
   }

   public abstract boolean setPreference( String key, String value );

}
