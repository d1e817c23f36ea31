/*
 * Serves a per-partner REST resource that describes the signed-in user's push-notification
 * settings and lets site owners add or remove push destinations on a back-end server. get builds
 * the settings object and, for owners, attaches register and unregister command descriptors. The
 * unregister descriptor's device selector is filled from the user's destinations, which are cached
 * on the shared UIState and refetched when the check on the session key lastDestinationsUpdate
 * calls for it. The register and unregister endpoints call the server's destinations collection
 * for the user, remove that session key, call post so the UI state is replaced with a fresh get,
 * and then end by throwing an HttpCodeException carrying status 200. beforeEndPoint throws a 403
 * whenever push notifications are off in the user's preferences.
 */
package com.elnotra.ui.rest.nga.resources;

import com.elnotra.data.Destination;
import com.elnotra.data.DestinationType;
import com.elnotra.data.Destinations;
import com.elnotra.data.PushChannel;
import com.elnotra.i18n.ICGlobal;
import com.elnotra.i18n.ICGlobalFactory;
import com.elnotra.rest.framework.HttpCodeException;
import com.elnotra.rest.framework.RequestPath;
import com.elnotra.rest.framework.RestClient;
import com.elnotra.rest.framework.RestfulRequest;
import com.elnotra.rest.framework.RestfulResponse;
import com.elnotra.rest.framework.service.Endpoint;
import com.elnotra.rest.framework.service.HttpParam;
import com.elnotra.rest.framework.service.PathVar;
import com.elnotra.rest.framework.service.Resource;
import com.elnotra.ui.rest.nga.data.CommandTextInput;
import com.elnotra.ui.rest.nga.data.DeviceParam;
import com.elnotra.ui.rest.nga.data.DeviceParamOption;
import com.elnotra.ui.rest.nga.data.PushNotificationSettings;
import com.elnotra.ui.rest.nga.data.PushNotificationSettingsCommands;
import com.elnotra.ui.rest.nga.data.RegisterPushNotificationCommand;
import com.elnotra.ui.rest.nga.data.RegisterPushNotificationCommandParams;
import com.elnotra.ui.rest.nga.data.UnRegisterPushNotificationCommand;
import com.elnotra.ui.rest.nga.data.UnRegisterPushNotificationCommandParams;
import com.elnotra.ui.rest.nga.resources.UIResource.ClientResource;
import com.elnotra.ui.rest.nga.resources.UIResource.UIState;
import com.elnotra.ui.rest.nga.util.Utilities;

import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Resource("[partner]/ui/client/pushNotificationSettings")
public class PushNotificationSettingsResource implements ClientResource.PushNotificationSettingsResource
{
   static final Logger log = LoggerFactory.getLogger(PushNotificationSettingsResource.class);
   /**
    * Id given to the settings object and passed to getActionForCommand, so each command's action
    * is built for this resource.
    */
   private static final String PUSH_NOTIFICATION_ID="pushNotificationSettings";

   /**
    * Builds the descriptor a client uses to call registerPushNotification with a POST; its params
    * describe the text inputs that endpoint reads.
    */
   private static RegisterPushNotificationCommand getRegisterPushNotificationCommand(
           UIState state, ICGlobal globAppStrings)
   {
      RegisterPushNotificationCommand registerPushNotificationCommand =
              new RegisterPushNotificationCommand();
      registerPushNotificationCommand.setAction(ClientResource.getActionForCommand(state,
              PUSH_NOTIFICATION_ID, "registerPushNotification"));
      registerPushNotificationCommand.setMethod("post");
      registerPushNotificationCommand.setLabel(globAppStrings.string("STR.PUSH_NOTIFICATION_ENABLE"));

      RegisterPushNotificationCommandParams params = new RegisterPushNotificationCommandParams();
      // One CommandTextInput object (1 to 200 chars) is set as the input for channel, device id,
      // device name and device model, so changing its limits changes all four.
      CommandTextInput channelID = new CommandTextInput();
      channelID.setType("textInput");
      channelID.setMinChars(1);
      channelID.setMaxChars(200);
      params.setChannelID(channelID);
      params.setDeviceID(channelID);
      params.setDeviceName(channelID);
      params.setDeviceModel(channelID);

      // Device type gets its own input because its limit is 30 characters, not 200.
      CommandTextInput deviceType = new CommandTextInput();
      deviceType.setType("textInput");
      deviceType.setMinChars(1);
      deviceType.setMaxChars(30);
      params.setDeviceType(deviceType);

      registerPushNotificationCommand.setParams(params);

      return registerPushNotificationCommand;
   }

   /**
    * Builds the descriptor for unRegisterPushNotification, whose single select input lists the
    * user's push destinations as options.
    */
   private static UnRegisterPushNotificationCommand getUnRegisterPushNotificationCommand(
           UIState state, ICGlobal globAppStrings)
   {
      UnRegisterPushNotificationCommand unRegisterPushNotificationCommand =
              new UnRegisterPushNotificationCommand();
      unRegisterPushNotificationCommand.setAction(ClientResource.getActionForCommand(state,
              PUSH_NOTIFICATION_ID, "unRegisterPushNotification"));
      unRegisterPushNotificationCommand.setMethod("post");
      unRegisterPushNotificationCommand.setLabel(globAppStrings.string("STR.PUSH_NOTIFICATION_REMOVE"));

      UnRegisterPushNotificationCommandParams params = new UnRegisterPushNotificationCommandParams();
      DeviceParam device = new DeviceParam();
      device.setType("select");
      device.getOptions();

      // The interval is 5 * 60 * 1000 = 300000 ms; after a successful change the register and
      // unregister endpoints remove the lastDestinationsUpdate session attribute before rebuilding
      // the state.
      if (Utilities.isUpdateRequired(state, "lastDestinationsUpdate", 5 * 60 * 1000L, "", true))
      {
         // read from server
         try
         {
            RestClient.Response response = state.serverRestClient.GET(state.partner + "/users/" + state.getUserId()
                    + "/destinations");
            // Only a 200 replaces the cached list; any other status or an exception leaves
            // state.destinations as it was, which may still be null.
            if (response.getStatus() == 200)
            {
               state.destinations = RestClient.getObject(Destinations.class, response);
            }
         }
         catch (Exception e)
         {
            // The error is logged and not rethrown, so the descriptor is still built from whatever
            // list is cached.
            log.error("Error getting destinations form server", e);
         }
      }
      if (state.destinations != null)
      {
         for (Destination destination : state.destinations.getDestination())
         {
            // Only PUSH destinations with an id are offered, because the id becomes the option
            // value that unRegisterPushNotification parses as a long.
            if (destination.getType() == DestinationType.PUSH && destination.getId() != null)
            {
               DeviceParamOption option = new DeviceParamOption();
               // For example, id 42 becomes the value "42", which unRegisterPushNotification
               // parses back to 42 and sends as /destinations/42.
               option.setValue(Long.toString(destination.getId()));

               String label;
               if (destination.getPushChannel() != null)
               {
                  option.setChannelID(destination.getPushChannel().getDeviceChannelId());
                  label = destination.getPushChannel().getDeviceName();
               }
               else
               {
                  // With no push channel, the destination address stands in as the channel id and
                  // the label is the localized unknown-client string.
                  option.setChannelID(destination.getAddress());
                  label = globAppStrings.string("STR.CLIENT.UNKNOWN");
               }
               option.setLabel(label);

               device.getOptions().add(option);
            }
         }
      }
      params.setDevice(device);

      unRegisterPushNotificationCommand.setParams(params);

      return unRegisterPushNotificationCommand;
   }

   /**
    * Throws a 403 with the not-enabled code when push notifications are disabled in the user's UI
    * preferences.
    */
   public void beforeEndPoint(RestfulRequest r, RestfulResponse t, RequestPath endpoint) throws Exception
   {
      // if push notification service is not enabled for this customer, reject the request
      UIState state = (UIState) t.getRestUser().getUser();
      if (!state.getUIPreferencesInstance().isPushNotificationEnabled())
      {
         throw new HttpCodeException(403, "5.9-PUSH_NOTIFICATION_ENDPOINT_NOT_ENABLED");
      }
   }

   @Override
   @Endpoint(description = "Get information about all doors (locks and garage door openers", gates = "Everyone", adminPermission = "AppKey.rr")
   public PushNotificationSettings get(UIState state, HttpSession session,
           @PathVar("partner") String partnerCode) throws Exception
   {
      // Returns null rather than failing when the feature is off, so post then passes null to
      // state.replace.
      if (!state.getUIPreferencesInstance().isPushNotificationEnabled())
         return null;

      ICGlobal instance = ICGlobalFactory.getInstanceForSessionLocale(state.getSession());
      PushNotificationSettings pushNotificationSettings = new PushNotificationSettings();
      pushNotificationSettings.setId(PUSH_NOTIFICATION_ID);
      try
      {
         pushNotificationSettings.setName(instance.string("STR.PUSH_NOTIFICATION"));
      }
      catch (Exception e)
      {
         // Any failure to look up the localized name falls back to a fixed English name, so the
         // settings object always has a name.
         pushNotificationSettings.setName("Push Notification");
      }

      // Commands are attached only when the client and its site are known and the user owns the
      // site; otherwise the settings carry no commands.
      if (state.client != null && state.client.getSite() != null && state.client.getSite().isIsOwner())
      {
         PushNotificationSettingsCommands commandsObject = new PushNotificationSettingsCommands();
         commandsObject.setRegisterPushNotification(getRegisterPushNotificationCommand(state,
                 instance));
         commandsObject.setUnRegisterPushNotification(getUnRegisterPushNotificationCommand(state,
                 instance));
         pushNotificationSettings.setCommands(commandsObject);
      }
      return pushNotificationSettings;
   }

   @Endpoint(gates = "Everyone", adminPermission = "AppKey.rr")
   public void post(UIState state, HttpSession session, @PathVar("partner") String partnerCode)
           throws Exception
   {
      // Rebuilds the settings with get and puts the result into the UI state; both change
      // endpoints call this after a successful server call.
      state.replace(get(state, session, partnerCode));
   }

   @Endpoint(gates = "Everyone", adminPermission = "AppKey.rr", description = "Register device from push notification.")
   public void registerPushNotification(UIState state, @PathVar("partner") String partnerCode,
           @HttpParam("channelID") String channelID, @HttpParam(value = "deviceID", optional = true) String deviceID,
           @HttpParam("deviceName") String deviceName,
           @HttpParam(value = "deviceModel", optional = true) String deviceModel,
           @HttpParam("deviceType") String deviceType) throws Exception
   {
      // This rejects only a known non-owner: when the client or its site is null the request goes
      // on, while get offers commands only to a known owner.
      if (state.client != null && state.client.getSite() != null && !state.client.getSite().isIsOwner())
      {
         throw new HttpCodeException(403, "1.303-NETWORK_INVALID_NETWORK_OWNER");
      }

      PushChannel pushChannel = new PushChannel();
      pushChannel.setDeviceChannelId(channelID);
      pushChannel.setDeviceId(deviceID);
      pushChannel.setDeviceName(deviceName);
      pushChannel.setType(deviceType);

      Destination destination = new Destination();
      destination.setType(DestinationType.PUSH);
      // The channel id is also stored as the destination address, which is the value the listing
      // falls back to when a destination has no push channel.
      destination.setAddress(channelID);
      destination.setPushChannel(pushChannel);

      RestClient.Response response = state.serverRestClient.POST(state.partner + "/users/" + state.getUserId()
              + "/destinations", null, null, destination);
      // Both 200 and 202 count as success.
      if (response.getStatus() == 200 || response.getStatus() == 202)
      {
         // Removing this attribute comes before post so the rebuilt state reflects the change
         // rather than the cached destination list.
         state.getSession().removeAttribute("lastDestinationsUpdate");
         post(state, state.getSession(), partnerCode);
         // Success is reported by throwing an HttpCodeException with 200 and "OK", so the endpoint
         // never returns normally.
         throw new HttpCodeException(200, "OK");
      }
      else
      {
         // log error code and message
         log.error("Unable to register destination {}:{}-{}-{} - status {}, errorMessage: {}",
                 state.getSiteId(), channelID, deviceName, deviceType, response.getStatus(),
                 response.getErrorMessage());

         // The server's own status is passed on to the caller along with the register-failure
         // code.
         throw new HttpCodeException(response.getStatus(), "5.11-PUSH_NOTIFICATION_REGISTER_FAILURE");
      }
   }

   @Endpoint(gates = "Everyone", adminPermission = "AppKey.rr", description = "Unregister device for push notification.")
   public void unRegisterPushNotification(UIState state, @PathVar("partner") String partnerCode,
           @HttpParam("device") String device) throws Exception
   {
      if (state.client != null && state.client.getSite() != null && !state.client.getSite().isIsOwner())
      {
         throw new HttpCodeException(403, "1.303-NETWORK_INVALID_NETWORK_OWNER");
      }

      long destinationId;
      try
      {
         // The device value is expected to be a destination id as offered in the select options; a
         // non-numeric value such as "abc" ends in a 400.
         destinationId = Long.parseLong(device);
      }
      catch (NumberFormatException e)
      {
         throw new HttpCodeException(400, "5.10-PUSH_NOTIFICATION_UNREGISTER_FAILURE");
      }

      RestClient.Response response = state.serverRestClient.DELETE(state.partner + "/users/" + state.getUserId()
              + "/destinations/" + destinationId);
      // On 200 or 202 the same sequence as registration follows: clear the marker, rebuild the
      // state, then signal success by throwing a 200.
      if (response.getStatus() == 200 || response.getStatus() == 202)
      {
         state.getSession().removeAttribute("lastDestinationsUpdate");
         post(state, state.getSession(), partnerCode);
         throw new HttpCodeException(200, "OK");
      }
      else
      {
         // log error code and message
         log.error("Unable to unregister destination {}:{} - status {}, errorMessage: {}",
                 state.getSiteId(), device, response.getStatus(), response.getErrorMessage());

         // The server's status is passed on together with the same unregister-failure code that a
         // non-numeric device produces.
         throw new HttpCodeException(response.getStatus(), "5.10-PUSH_NOTIFICATION_UNREGISTER_FAILURE");
      }
   }

}
