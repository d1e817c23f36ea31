/*
 * Turns the user's preference strings into a fixed set of UI feature flags and connection values,
 * all computed once in the constructor through init from the given UI state. Each flag starts from
 * a preference value, and later steps can only switch flags off: old gateway versions turn off
 * shift, admin and installer users lose most tabs, and home view needs HVR as well. Getters only
 * return what init stored, so a change in preferences shows only in a new instance.
 */
package com.elnotra.ui.rest.nga.prefs;

import com.elnotra.ui.rest.nga.data.Client;
import com.elnotra.ui.rest.nga.data.Site;
import com.elnotra.ui.rest.nga.resources.UIResource;
import com.elnotra.ui.rest.nga.util.Utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UIPreferences
{

   private static final Logger log = LoggerFactory.getLogger( UIPreferences.class );

   public static final String BRANDING_GATEWAYNAME = "branding/gatewayName";
   public static final String DEFERRED_FEATURES = "service/deferredFeatures";
   public static final String DISABLED_QUICK_RULES = "service/disabledQuickRules";
   public static final String HOME_VIEW_ENABLED = "service/homeview";
   public static final String PORTAL_DISPLAY_CAMERAS = "service/deviceSupport/camera";
   public static final String PORTAL_DISPLAY_PANEL_ARM_CONTROL = "service/deviceSupport/panel/armControl";
   public static final String PORTAL_DISPLAY_SHIFT = "service/showShift";
   public static final String PORTAL_DISPLAY_ZWAVE = "service/deviceSupport/zWave";

   public static final String PRIMARY_CONNECTION_TYPE = "service/commPath/primary";
   public static final String SECONDARD_CONNECTION_TYPE = "service/commPath/backup";

   public static final String PUSH_NOTIFICATION = "service/notification/pushNotifications";
   public static final String CARDS = "device/cloudServices/availableToAdd";

   private String deferredFeatures;
   private List<String> disabledQuickRules;
   /**
    * These defaults last only until init runs. Messaging, panel, summary and security keep true
    * unless the user is an admin or installer.
    */
   private boolean camerasEnabled = true;
   private boolean zwaveEnabled = true;
   private boolean homeviewEnabled = true;
   private boolean shiftEnabled = true;
   private boolean armDisarmEnabled = true;
   private boolean cardsEnabled = true;
   private boolean messagingEnabled = true;
   private boolean panelEnabled = true;
   private boolean summaryEnabled = true;
   private boolean securityEnabled = true;
   private boolean pushNotificationEnabled = true;
   private boolean quickAASEnabled = true;
   private boolean sunriseSunsetEnabled = true;
   private String PrimaryConnectionType = "";
   private String SecondaryConnectionType = "";
   private boolean isTier1 = false;
   private String brandingGatewayName= "";

   public UIPreferences( UIResource.UIState state )
   {
      init( state );
   }

   private void init( UIResource.UIState state )
   {
      // A flag is on only for the exact string "enabled"; any other value, including null or a
      // different case, turns it off.
      camerasEnabled = "enabled".equals( state.getUserPreferencesInstance().getPreference( PORTAL_DISPLAY_CAMERAS ) );
      zwaveEnabled = "enabled".equals( state.getUserPreferencesInstance().getPreference( PORTAL_DISPLAY_ZWAVE ) );
      homeviewEnabled = "enabled".equals( state.getUserPreferencesInstance().getPreference( HOME_VIEW_ENABLED ) );
      shiftEnabled = "enabled".equals( state.getUserPreferencesInstance().getPreference( PORTAL_DISPLAY_SHIFT ) );
      armDisarmEnabled = "enabled".equals( state.getUserPreferencesInstance().getPreference( PORTAL_DISPLAY_PANEL_ARM_CONTROL ) );
      pushNotificationEnabled = "enabled".equals( state.getUserPreferencesInstance().getPreference( PUSH_NOTIFICATION ) );
      // Cards are on whenever the available-to-add preference has any content, whatever the value.
      cardsEnabled = !Utilities.isEmpty( state.getUserPreferencesInstance().getPreference( CARDS ) );
      deferredFeatures = state.getUserPreferencesInstance().getPreference( DEFERRED_FEATURES );
      // This is a substring test, so "quickRules" anywhere in the deferred list disables quick
      // rules. For example, "quickRules,sunriseSunsetAAS" turns off both this flag and the
      // sunrise-sunset flag below.
      quickAASEnabled = Utilities.isEmpty( deferredFeatures ) || !deferredFeatures.contains( "quickRules" );
      // Splits on commas and trims surrounding spaces, so "a , b,c" becomes [a, b, c]. The list
      // from Arrays.asList is fixed-size, unlike the empty ArrayList used when the preference is
      // empty.
      disabledQuickRules = Utilities.isEmpty( state.getUserPreferencesInstance().getPreference( DISABLED_QUICK_RULES ) ) ? 
                                                                                                                         new ArrayList<String>()
                                                                                                                         : Arrays.asList( state.getUserPreferencesInstance()
                                                                                                                                               .getPreference( DISABLED_QUICK_RULES )
                                                                                                                                               .split( "\\s*,\\s*" ) );
      // Reads the deferred-features preference again rather than reusing deferredFeatures, with
      // the same substring rule for "sunriseSunsetAAS".
      sunriseSunsetEnabled = Utilities.isEmpty( state.getUserPreferencesInstance().getPreference( DEFERRED_FEATURES ) ) ||
                             !state.getUserPreferencesInstance().getPreference( DEFERRED_FEATURES ).contains( "sunriseSunsetAAS" );
      PrimaryConnectionType = state.getUserPreferencesInstance().getPreference( PRIMARY_CONNECTION_TYPE );
      SecondaryConnectionType = state.getUserPreferencesInstance().getPreference( SECONDARD_CONNECTION_TYPE );
      // Stored as returned, with no default applied, even though the field starts as an empty
      // string.
      brandingGatewayName = state.getUserPreferencesInstance().getPreference( BRANDING_GATEWAYNAME );
      // Any primary type other than exactly "BB", null included, counts as tier 1.
      isTier1 = ! "BB".equals( PrimaryConnectionType );

      // Shift commands are not supported on gateway versions before 4.6
      final Client client = state.getClient();
      // Client, site and version may each be null; a missing one leaves shift unchanged by this
      // check.
      if( client != null )
      {
         final Site site = client.getSite();
         if( site != null )
         {
            final String gatewayVersion = site.getGatewayVersion();
            if( gatewayVersion != null )
            {
               // Prefix match on major.minor: "4.5.2" and "3.9" disable shift, while "4.6.0",
               // "4.50.1" and "10.1" keep it, since none of those start with a listed prefix.
               if( gatewayVersion.startsWith( "4.5." ) || gatewayVersion.startsWith( "4.4." ) || gatewayVersion.startsWith( "4.3." ) || gatewayVersion.startsWith( "4.2." )
                   || gatewayVersion.startsWith( "4.1." ) || gatewayVersion.startsWith( "4.0." )
                   || gatewayVersion.startsWith( "3." ) || gatewayVersion.startsWith( "2." ) || gatewayVersion.startsWith( "1." ) )
               {
                  shiftEnabled = false;
               }
            }
         }
      }

      // Runs after the version check and the preference reads, so it overrides them. Cards, push
      // notifications, quick rules, sunrise-sunset and connection values are left unchanged for
      // these users.
      if ( Utilities.UserType.ADMIN.equals( state.userType )
           || Utilities.UserType.INSTALLER.equals( state.userType ) )
      {
         // Disable tabs that do not work for admins and installers
         camerasEnabled = false;
         zwaveEnabled = false;
         homeviewEnabled = false;
         shiftEnabled = false;
         armDisarmEnabled = false;
         messagingEnabled = false;
         panelEnabled = false;
         summaryEnabled = false;
         securityEnabled = false;
      }

      // home view also requires HVR to be enabled
      if ( !state.hvrEnabled )
      {
         homeviewEnabled = false;
      }
   }

   public String getBrandingGatewayName()
   {
      return brandingGatewayName;
   }
   public String getDeferredFeatures()
   {
      return deferredFeatures;
   }

   public List<String> getDisabledQuickRules()
   {
      // Returns the stored list itself, so callers get the same instance on every call.
      return disabledQuickRules;
   }

   public String getPrimaryConnectionType()
   {
      return PrimaryConnectionType;
   }

   public String getSecondaryConnectionType()
   {
      return SecondaryConnectionType;
   }

   public boolean isArmDisarmEnabled()
   {
      return armDisarmEnabled;
   }

   public boolean isCamerasEnabled()
   {
      return camerasEnabled;
   }

   public boolean isCardsEnabled()
   {
      return cardsEnabled;
   }

   public boolean isHomeviewEnabled()
   {
      return homeviewEnabled;
   }

   public boolean isMessagingEnabled()
   {
      return messagingEnabled;
   }

   public boolean isPanelEnabled()
   {
      return panelEnabled;
   }

   public boolean isPushNotificationEnabled()
   {
      return pushNotificationEnabled;
   }

   public boolean isQuickAASEnabled()
   {
      return quickAASEnabled;
   }

   public boolean isSecurityEnabled()
   {
      return securityEnabled;
   }

   public boolean isShiftEnabled()
   {
      return shiftEnabled;
   }

   public boolean isSummaryEnabled()
   {
      return summaryEnabled;
   }

   public boolean isSunriseSunsetEnabled()
   {
      return sunriseSunsetEnabled;
   }

   public boolean isTier1()
   {
      return isTier1;
   }

   public boolean isZwaveEnabled()
   {
      return zwaveEnabled;
   }
}
