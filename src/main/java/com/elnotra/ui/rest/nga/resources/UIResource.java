/*
 * Serves a per-session UI snapshot of a site under "[partner]/ui", built from sub-resources for
 * the site, security, sensors, doors, lighting, thermostats, energy meters, cameras, shift modes
 * and more, and stored in a UIState. Changes reach the client through an update queue: each
 * re-fetched section is compared with the stored one, and only a modified section is queued as a
 * replacement. Incoming site events are turned into EVENTS_* bit flags that choose which
 * sub-resources to re-fetch. Refreshes run at most once per 500 ms; flags that arrive in between
 * are kept in the state and flushed by a later event or by the next request's beforeEndPoint.
 * Commands register the event they expect under a key built from site, device, media type and
 * value; a matching event completes the operation, and a timed sweep fails it once the configured
 * wait has passed.
 */
package com.elnotra.ui.rest.nga.resources;

import com.elnotra.data.Destinations;
import com.elnotra.data.PasswordQuestions;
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
import com.elnotra.techdev.rules.core.data.Rules;
import com.elnotra.ui.rest.nga.AbstractUIRestService;
import com.elnotra.ui.rest.nga.chime.ChimeTone;
import com.elnotra.ui.rest.nga.data.Camera;
import com.elnotra.ui.rest.nga.data.Card;
import com.elnotra.ui.rest.nga.data.Client;
import com.elnotra.ui.rest.nga.data.CommandSelectOptions;
import com.elnotra.ui.rest.nga.data.DeviceSubtypes;
import com.elnotra.ui.rest.nga.data.Door;
import com.elnotra.ui.rest.nga.data.DoorLock;
import com.elnotra.ui.rest.nga.data.Emergency;
import com.elnotra.ui.rest.nga.data.EnergyMeter;
import com.elnotra.ui.rest.nga.data.EnergyMeterItem;
import com.elnotra.ui.rest.nga.data.EnergyMeterState;
import com.elnotra.ui.rest.nga.data.ExtendedData;
import com.elnotra.ui.rest.nga.data.ExternalWidgets;
import com.elnotra.ui.rest.nga.data.GarageDoor;
import com.elnotra.ui.rest.nga.data.History;
import com.elnotra.ui.rest.nga.data.HistoryEvents;
import com.elnotra.ui.rest.nga.data.HistorySummaryObject;
import com.elnotra.ui.rest.nga.data.HvwData;
import com.elnotra.ui.rest.nga.data.HvwSettings;
import com.elnotra.ui.rest.nga.data.ItemList;
import com.elnotra.ui.rest.nga.data.Lighting;
import com.elnotra.ui.rest.nga.data.LinkedDevices;
import com.elnotra.ui.rest.nga.data.Messaging;
import com.elnotra.ui.rest.nga.data.Operation;
import com.elnotra.ui.rest.nga.data.Operations;
import com.elnotra.ui.rest.nga.data.Option;
import com.elnotra.ui.rest.nga.data.Panel;
import com.elnotra.ui.rest.nga.data.PushNotificationSettings;
import com.elnotra.ui.rest.nga.data.RefreshableObject;
import com.elnotra.ui.rest.nga.data.Security;
import com.elnotra.ui.rest.nga.data.Sensor;
import com.elnotra.ui.rest.nga.data.ShiftCommandHasSeenShiftHelp;
import com.elnotra.ui.rest.nga.data.ShiftCommandSetShiftMode;
import com.elnotra.ui.rest.nga.data.ShiftCommandSetShiftModeParams;
import com.elnotra.ui.rest.nga.data.ShiftCommands;
import com.elnotra.ui.rest.nga.data.ShiftState;
import com.elnotra.ui.rest.nga.data.ShiftSummary;
import com.elnotra.ui.rest.nga.data.Site;
import com.elnotra.ui.rest.nga.data.SubtypesItem;
import com.elnotra.ui.rest.nga.data.Summary;
import com.elnotra.ui.rest.nga.data.Thermostat;
import com.elnotra.ui.rest.nga.data.User;
import com.elnotra.ui.rest.nga.data.v501.Instance;
import com.elnotra.ui.rest.nga.data.v501.Points;
import com.elnotra.ui.rest.nga.lifestyle.camera.CameraFactory;
import com.elnotra.ui.rest.nga.model.HistoryEventsStartTimestampManager;
import com.elnotra.ui.rest.nga.model.HistoryEventsStartTimestampManagerImpl;
import com.elnotra.ui.rest.nga.model.HistoryQuery;
import com.elnotra.ui.rest.nga.prefs.Preferences;
import com.elnotra.ui.rest.nga.prefs.UIPreferences;
import com.elnotra.ui.rest.nga.prefs.UserSitePreferences;
import com.elnotra.ui.rest.nga.rules.QAASRules;
import com.elnotra.ui.rest.nga.rules.QAASRulesParser;
import com.elnotra.ui.rest.nga.securitypanel.SecurityPanel;
import com.elnotra.ui.rest.nga.securitypanel.SecurityPanelFactory;
import com.elnotra.ui.rest.nga.sensor.SensorList;
import com.elnotra.ui.rest.nga.shift.Shift;
import com.elnotra.ui.rest.nga.user.UserPreferenceComplexityRules;
import com.elnotra.ui.rest.nga.util.DeviceIdentifier;
import com.elnotra.ui.rest.nga.util.DeviceSort;
import com.elnotra.ui.rest.nga.util.DeviceType;
import com.elnotra.ui.rest.nga.util.EventUtils;
import com.elnotra.ui.rest.nga.util.LoggingValidationUtils;
import com.elnotra.ui.rest.nga.util.TimestampUtil;
import com.elnotra.ui.rest.nga.util.UpdatesMoreData;
import com.elnotra.ui.rest.nga.util.Utilities;
import com.elnotra.ui.rest.nga.util.Version;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Root resource for "[partner]/ui". Its beforeEndPoint and afterEndpoint wrap each request: the
 * first picks the site, chooses between an initial load, a full refresh and a flush of batched
 * event refreshes, and stores a start time; the second records timing and sets the X-version
 * header. It also holds the EVENTS_* flag constants shared by all the nested classes.
 */
@Resource(value = "[partner]/ui")
public class UIResource
{
    /**
     * Gathers the UI sub-resources through the fields below and combines them in three ways: a
     * whole Client snapshot (get), a refresh of only the sections selected by an EVENTS_* mask
     * (refreshSubResources), and event fan-out (processEvents).
     */
    @Resource(value = "client")
    public static class ClientResource
    {
        public interface UserResource
        {
            public User get(UIState state, HttpSession session, String partner) throws Exception;
        }

        /**
         * The narrowed return types of these interfaces let the panel, camera, door, lighting,
         * sensor and thermostat resources also be used as plain GettableResource values, for
         * example by UIState.resetRulesCache.
         */
        public interface PanelResource extends GettableResource
        {
            @Override
            public Panel get(UIState state, HttpSession session, String partner) throws Exception;
        }

        public interface CardResource
        {
            public Card get(UIState state, HttpSession session, String partner) throws Exception;
        }

        public interface PushNotificationSettingsResource
        {
            public PushNotificationSettings get(UIState state, HttpSession session, String partner)
                    throws Exception;
        }

        /**
         * Has no get, so it is reached only through ClientResource.processEvents, and only when
         * historyEventsResource is non-null.
         */
        public interface HistoryEventsResource
        {
            public void processEvents(UIState checkSite, AbstractUIRestService.SiteEvents events) throws Exception;
        }

        public interface HistoryResource
        {
            public History get(UIState state, HttpSession session, String partner) throws Exception;

            public void processEvents(UIState checkSite, AbstractUIRestService.SiteEvents events) throws Exception;
        }

        public interface CameraResource extends GettableResource
        {
            public Camera get(UIState state, HttpSession session, String partner) throws Exception;

            public void processEvents(UIState checkSite, AbstractUIRestService.SiteEvents events) throws Exception;
        }

        public interface SummaryResource
        {
            public Summary get(UIState state, HttpSession session, String partner) throws Exception;

            public void processEvents(UIState checkSite, AbstractUIRestService.SiteEvents events) throws Exception;
        }

        /**
         * Common supertype whose get returns any RefreshableObject; UIState.replace dispatches on
         * the runtime class of that result.
         */
        public interface GettableResource
        {
            public RefreshableObject get(UIState state, HttpSession session, String partner) throws Exception;
        }

        public interface DoorResource extends GettableResource
        {
            public Door get(UIState state, HttpSession session, String partner) throws Exception;

            void processEvents(UIState checkSite, AbstractUIRestService.SiteEvents events) throws Exception;
        }

        /**
         * Every call in this file passes false for suppressMessages.
         */
        public interface MessagingResource
        {
            public Messaging get(UIState state, HttpSession session, String partner, boolean suppressMessages)
                    throws Exception;

            void processEvents(UIState checkSite, AbstractUIRestService.SiteEvents events) throws Exception;
        }

        public interface HvwSettingsResource
        {
            public HvwSettings get(UIState state, HttpSession session, String partner) throws Exception;
        }

        public interface HvwDataResource
        {
            public HvwData get(UIState state, HttpSession session, String partner) throws Exception;
        }

        public interface SecurityResource
        {
            public Security get(UIState state, HttpSession session, String partner) throws Exception;

            void processEvents(UIState checkSite, AbstractUIRestService.SiteEvents events) throws Exception;
        }

        public interface LightingResource extends GettableResource
        {
            public Lighting get(UIState state, HttpSession session, String partner) throws Exception;

            void processEvents(UIState checkSite, AbstractUIRestService.SiteEvents events) throws Exception;
        }

        public interface DoorLockResource
        {
            DoorLock get(UIState state, HttpSession session, String partner) throws Exception;

            void processEvents(UIState checkSite, AbstractUIRestService.SiteEvents events) throws Exception;
        }

        public interface SensorResource extends GettableResource
        {
            public Sensor get(UIState state, HttpSession session, String partner) throws Exception;

            void processEvents(UIState checkSite, AbstractUIRestService.SiteEvents events) throws Exception;
        }

        public interface ThermostatResource extends GettableResource
        {
            public Thermostat get(UIState state, HttpSession session, String partner) throws Exception;

            void processEvents(UIState checkSite, AbstractUIRestService.SiteEvents events) throws Exception;
        }

        public interface SiteResource
        {
            public Site get(UIState state, HttpSession session, String partner) throws Exception;

            void processEvents(UIState checkSite, AbstractUIRestService.SiteEvents events) throws Exception;

            /**
             * UIResource.changeSite calls this with a null token when an X-siteId header names a
             * site other than the current one; a 400 "1.210-SITE_NOT_FOUND" thrown from here marks
             * the state as having no site access.
             */
            public void setSite(UIState state, HttpSession session, HttpServletRequest request, String partner,
                    String siteId, String token) throws Exception;
        }

        /**
         * Each reference serves one section of the Client. Most are used without a null check, so
         * an unset one makes its section fail with an exception, which the surrounding try blocks
         * log. historyResource (in get), historyEventsResource and siteResource (in processEvents)
         * are null-checked instead.
         */
        CameraResource cameraResource;
        CardResource cardResource;
        /**
         * A resource of the same simple name from the sibling package, distinct from this nested
         * class; beforeEndPoint calls its get with "0" to do the initial or forced client load.
         */
        com.elnotra.ui.rest.nga.resources.ClientResource clientResource;
        DoorLockResource doorLockResource;
        DoorResource doorResource;
        LightingResource lightingResource;
        MessagingResource messagingResource;
        PanelResource panelResource;
        PushNotificationSettingsResource pushNotificationSettingsResource;
        HvwSettingsResource hvwSettingsResource;
        SecurityResource securityResource;
        SensorResource sensorResource;
        ShiftResource shiftResource;
        /**
         * Public because UIState.update and UIResource.changeSite reach it directly, outside this
         * class.
         */
        public SiteResource siteResource;
        SummaryResource summaryResource;
        public HistoryEventsResource historyEventsResource;
        UserResource userResource;
        ThermostatResource thermostatResource;
        HistoryResource historyResource;
        HvwDataResource hvwDataResource;
        EnergyMeterResource energyMeterResource;

        /**
         * Builds the action URL that a client posts to for a device command. Params that are null
         * or empty are skipped, and the rest are joined with "&". Example: partner "p1", deviceId
         * "shift", command "setShiftMode", questionMark true, params {"a=1", null, "b=2"} on a
         * 4.1+ session give "rest/p1/ui/client/shift/setShiftMode?a=1&b=2".
         */
        public static String getActionForCommand(UIState state, String deviceId, String command, boolean questionMark,
                String... params)
        {
            //Build the parameter string
            StringBuilder paramBuilder = new StringBuilder();
            // The separator starts empty and becomes "&" after the first kept param, so the joined
            // string never begins with a separator.
            String addChar = "";
            for (int i = 0; i < params.length; i++)
            {
                if (params[i] != null && params[i].length() > 0)
                {
                    paramBuilder.append(addChar);
                    addChar = "&";
                    paramBuilder.append(params[i]);
                }
            }
            String paramString = paramBuilder.toString();
            if (paramString.length() > 0)
            {
                // "?" opens a new query string; "&" is for appending to a command string that
                // already carries one. The builder is read again here, but it holds the same text
                // as paramString.
                paramString = (questionMark ? "?" : "&") + paramBuilder.toString();
            }
            else
            {
                paramString = "";
            }
            // A null or empty deviceId adds no path segment, so the command hangs directly under
            // "/ui/client/".
            String idString = (deviceId != null && deviceId.length() > 0 ? deviceId + "/" : "");
            String uriString;
            // Sessions at version 4.1 or later get a path relative to the client's base ("rest/");
            // older sessions get a root-absolute "/rest/".
            if (Version.isGreaterThanOrEqualTo(state.getSession(), Version.V4_1))
            {
                uriString = "rest/";
            }
            else
            {
                uriString = "/rest/";
            }
            return uriString + state.partner + "/ui/client/" + idString + command + paramString;
        }

        /**
         * Defaults questionMark to false, so any params are prefixed with "&". ShiftResource
         * passes no params, so its URLs end at the command name.
         */
        public static String getActionForCommand(UIState state, String deviceId, String command, String... params)
        {
            return getActionForCommand(state, deviceId, command, false, params);
        }

        /**
         * Returns the stored Client, or builds one on the first call. The whole method holds the
         * state's monitor, so concurrent requests for one session cannot build two clients at
         * once, and a refresh started by UIState.update under the same monitor cannot interleave
         * with it.
         */
        @Endpoint(adminPermission = "AppKey.rr", description = "Get client state."
                + " This might return a partial state if info for all devices is not loaded.", gates = { "Everyone" })
        public Client get(final UIState state, HttpSession session, @PathVar("partner") String partner)
                throws Exception
        {
            synchronized (state)
            {
                Client ret = state.client;
                // The full build runs only before the first full refresh has marked the state
                // initialized, and never for a session carrying the "UITestSession" attribute.
                // Such sessions keep whatever state.client they already hold.
                if (!state.clientInitialized && session.getAttribute("UITestSession") == null)
                {
                    // The fresh Client is marked incomplete while its sections are fetched one by
                    // one; each fetch has its own try, so one failing sub-resource leaves only its
                    // section empty and the rest still load.
                    ret = new Client();
                    ret.setComplete(false);
                    // The fresh Client is installed only if the state has none, so an existing
                    // state.client is kept while the caller receives the newly built one.
                    if (state.client == null)
                    {
                        state.client = ret;
                    }

                    // Refresh the sites api
                    try
                    {
                        ret.setSite(siteResource.get(state, session, partner));
                    }
                    catch (Exception e)
                    {
                        log.error("get siteResource exception caught: ", e);
                    }

                    // Refresh the history events
                    if (historyResource != null)
                    {
                        try
                        {
                            ret.setHistory(historyResource.get(state, session, partner));
                        }
                        catch (Exception e)
                        {
                            log.error("get historyResource exception caught: ", e);
                        }
                    }

                    // Refresh the hvw settings
                    try
                    {
                        ret.setHvwSettings(hvwSettingsResource.get(state, session, partner));
                    }
                    catch (Exception e)
                    {
                        log.error("get hvwSettingsResource exception caught: ", e);
                    }

                    // Refresh all messages
                    try
                    {
                        ret.setMessaging(messagingResource.get(state, session, partner, false));
                    }
                    catch (Exception e)
                    {
                        log.error("get messagingResource exception caught: ", e);
                    }

                    // Refresh the doors
                    try
                    {
                        ret.setDoor(doorResource.get(state, session, partner));
                    }
                    catch (Exception e)
                    {
                        log.error("get doorResource exception caught: ", e);
                    }

                    // Refresh the lighting
                    try
                    {
                        ret.setLighting(lightingResource.get(state, session, partner));
                    }
                    catch (Exception e)
                    {
                        log.error("get lightingResource exception caught: ", e);
                    }

                    // Refresh the thermostat
                    try
                    {
                        ret.setThermostat(thermostatResource.get(state, session, partner));
                    }
                    catch (Exception e)
                    {
                        log.error("get thermostatResource exception caught: ", e);
                    }

                    // Refresh the energy meter
                    try
                    {
                        ret.setEnergyMeter(energyMeterResource.get(state, session, partner));
                    }
                    catch (Exception e)
                    {
                        log.error("get energyMeterResource exception caught: ", e);
                    }

                    // Refresh the shift object
                    try
                    {
                        ret.setShift(shiftResource.get(state, session, partner));
                    }
                    catch (Exception e)
                    {
                        log.error("get shiftResource exception caught :", e);
                    }
                    // Refresh the Camera
                    try
                    {
                        ret.setCamera(cameraResource.get(state, session, partner));
                    }
                    catch (Exception e)
                    {
                        log.error("get cameraResource exception caught :", e);
                    }

                    try
                    {
                        ret.setSummary(summaryResource.get(state, session, partner));
                    }
                    catch (Exception e)
                    {
                        log.error("get summaryResource exception caught :", e);
                    }

                    try
                    {
                        ret.setSecurity(securityResource.get(state, session, partner));
                    }
                    catch (Exception e)
                    {
                        log.error("get securityResource exception caught :", e);
                    }

                    try
                    {
                        ret.setSensor(sensorResource.get(state, session, partner));
                    }
                    catch (Exception e)
                    {
                        log.error("get sensorResource exception caught :", e);
                    }

                    try
                    {
                        ret.setPanel(panelResource.get(state, session, partner));
                    }
                    catch (Exception e)
                    {
                        log.error("get panelResource exception caught :", e);
                    }

                    //Refresh the card
                    if (Version.isGreaterThanOrEqualTo(state.getSession(), Version.V4_3))
                    {
                        try
                        {
                            ret.setCard(cardResource.get(state, session, partner));
                        }
                        catch (Exception e)
                        {
                            log.error("get cardResource exception caught: ", e);
                        }

                        // Refresh the notification settings
                        try
                        {
                        	ret.setPushNotificationSettings(pushNotificationSettingsResource.get(state, session, partner));
                        }
                        catch (Exception e)
                        {
                            log.error("get pushNotificationSettingsResource exception caught: ", e);
                        }
                    }

                    // Refresh the hvwData
                    try
                    {
                        ret.setHvwData(hvwDataResource.get(state, session, partner));
                    }
                    catch (Exception e)
                    {
                        log.error("get hvwDataResource exception caught :", e);
                    }
                    
                    //Refresh user 
                    if (Version.isGreaterThanOrEqualTo(state.getSession(), Version.V4_4))
                    {
                        try
                        {
                            ret.setUser(userResource.get(state, session, partner));
                        }
                        catch (Exception e)
                        {
                            log.error("get userResource exception caught: ", e);
                        }
                    }

                }
                else if (ret == null)
                {
                    ret = new Client();
                    state.client = ret;
                }
                // Every path ends with the returned Client marked complete.
                ret.setComplete(true);
                // The operations URL is set once per Client and then kept. Example with partner
                // "p1": 4.1+ gives "rest/p1/ui/operations?method=POST&action=/"; older sessions
                // with no appPath give "/ng/rest/p1/ui/operations?method=POST&action=" with no
                // trailing slash after action=.
                if (ret.getActionURI() == null)
                {
                    ret.setActionURI(Version.isGreaterThanOrEqualTo(state.getSession(), Version.V4_1) ? "rest/"
                            + partner + "/ui/operations?method=POST&action=/" : (state.appPath != null ? state.appPath
                            : "/ng/rest") + "/" + partner + "/ui/operations?method=POST&action=");
                }
                return ret;
            }
        }

        /**
         * Wraps get and triggers a refresh of every section through refreshSubResources when the
         * returned client is flagged incomplete.
         */
        public Client getClientState(UIState state, HttpSession session, String partner) throws Exception
        {
            Client ret = get(state, session, partner);
            if (ret != null && !ret.isComplete())
            {
                refreshSubResources(state, EVENTS_ALL);
            }
            return ret;
        }

        /**
         * Fans one batch of site events out to the sub-resources that track events themselves,
         * each in its own try so one failure does not stop the rest. Summary, messaging, shift,
         * panel and energy are not called here; UIState.processEvents refreshes them through the
         * flag path instead. Nothing happens until a client exists.
         */
        public void processEvents(UIState state, AbstractUIRestService.SiteEvents events)
        {
            if (state.client == null)
            {
                return;
            }
            try
            {
                securityResource.processEvents(state, events);
            }
            catch (Exception e)
            {
                log.error("securityResource.processEvents", e);
            }
            try
            {
                cameraResource.processEvents(state, events);
            }
            catch (Exception e)
            {
                log.error("cameraResource.processEvents", e);
            }
            try
            {
                // The 2.1 check comes first; 2.1 sessions use the door-lock resource, sessions at
                // 3.0 or later use the door resource, and any other version gets no door events.
                if (Version.isVersion21(state.getSession()))
                {
                    doorLockResource.processEvents(state, events);
                }
                else if (Version.isGreaterThanOrEqualTo(state.getSession(), Version.V3_0))
                {
                    doorResource.processEvents(state, events);
                }
            }
            catch (Exception e)
            {
                log.error("door.processEvents", e);
            }
            try
            {
                lightingResource.processEvents(state, events);
            }
            catch (Exception e)
            {
                log.error("lightingResource.processEvents", e);
            }
            try
            {
                thermostatResource.processEvents(state, events);
            }
            catch (Exception e)
            {
                log.error("thermostatResource.processEvents", e);
            }
            try
            {
                sensorResource.processEvents(state, events);
            }
            catch (Exception e)
            {
                log.error("sensorResource.processEvents", e);
            }
            try
            {
                if (historyEventsResource != null)
                {
                    historyEventsResource.processEvents(state, events);
                }
            }
            catch (Exception e)
            {
                log.error("historyEventsResource.processEvents", e);
            }
            try
            {
                if (siteResource != null)
                {
                    siteResource.processEvents(state, events);
                }
            }
            catch (Exception e)
            {
                log.error("siteResource.processEvents", e);
            }
        }

        /**
         * Same as the three-argument form, but it leaves clientInitialized untouched.
         */
        public void refreshSubResources(UIState state, int event)
        {
            refreshSubResources(state, event, false);
        }

        /**
         * Re-fetches each section selected by the event mask and passes it to state.replace, which
         * queues an update only if the section changed. The system config key
         * "com.elnotra.ui.rest.enableuirestrefresh" set to "false" turns all of this off; its
         * default is "true". Example: a mask of EVENTS_SENSOR | EVENTS_SUMMARY refreshes only the
         * summary and the sensors, because hvw settings, history and card need the full EVENTS_ALL
         * mask.
         */
        public void refreshSubResources(UIState state, int event, boolean markInitialized)
        {
            if (state.getUIRestService().getSystemConfigInstance().get("com.elnotra.ui.rest.enableuirestrefresh",
                    "true").equals("false"))
            {
                return;
            }
            // The state's own session is used for all version checks and fetches, whatever session
            // the triggering request had.
            final HttpSession session = state.getSession();

            // Testing (event & X) == X checks one bit of the mask. Every catch below stays silent
            // for session-expired exceptions, since those occur in normal use when a session times
            // out during a refresh.
            if ((event & EVENTS_SITE) == EVENTS_SITE)
            {
                try
                {
                    // Refresh the sites api
                    RefreshableObject ret = siteResource.get(state, session, state.partner);
                    state.replace(ret);
                }
                catch (Exception e)
                {
                    if (!LoggingValidationUtils.isSessionExpiredException(e))
                    {
                        log.error("refresh site resource exception", e);
                    }
                }
            }
            if ((event & EVENTS_USER) == EVENTS_USER && Version.isGreaterThanOrEqualTo(session, Version.V4_4))
            {
                try
                {
                    // Refresh the users api
                    RefreshableObject ret = userResource.get(state, session, state.partner);
                    state.replace(ret);
                }
                catch (Exception e)
                {
                    if (!LoggingValidationUtils.isSessionExpiredException(e))
                    {
                        log.error("refresh user resource exception", e);
                    }
                }
            }
            // These two checks are exclusive: a 2.1 session refreshes door locks, a 3.0+ session
            // refreshes doors, and older versions refresh neither.
            if (Version.isVersion21(session))
            {
                refreshV21SubResources(state, session, event);
            }
            else if (Version.isGreaterThanOrEqualTo(session, Version.V3_0))
            {
                refreshV30SubResources(state, session, event);
            }

            if (Version.isGreaterThanOrEqualTo(session, Version.V3_3))
            {
                refreshV33SubResources(state, session, event);
            }

            refreshCommonSubResources(state, session, event);

            if (Version.isGreaterThanOrEqualTo(session, Version.V4_3))
            {
                refreshV43SubResources(state, session, event);
            }

            // Set after the version-specific, common and 4.3 refreshes. UIState.processEvents
            // ignores events until this flag is true, so event handling starts only after this
            // first full load. The hvw data refresh below still runs after the flag is set.
            if (markInitialized)
            {
                state.clientInitialized = true;
            }

            // Hvw data is refreshed last, after the initialized flag, whenever its bit is set.
            // Many event types set that bit together with their own section.
            if ((event & EVENTS_HVWDATA) == EVENTS_HVWDATA)
            {
                try
                {
                    // Refresh the hvwData api
                    RefreshableObject ret = hvwDataResource.get(state, session, state.partner);
                    state.replace(ret);
                }
                catch (Exception e)
                {
                    if (!LoggingValidationUtils.isSessionExpiredException(e))
                    {
                        log.error("refresh hvwData resource exception", e);
                    }
                }
            }
        }

        /**
         * Refreshes the sections that exist on all session versions, each gated by its own flag
         * except hvw settings and history, which need a full refresh.
         */
        private void refreshCommonSubResources(final UIState state, final HttpSession session, int event)
        {
            if ((event & EVENTS_SUMMARY) == EVENTS_SUMMARY)
            {
                try
                {
                    // Refresh the summary api
                    RefreshableObject ret = summaryResource.get(state, session, state.partner);
                    state.replace(ret);
                }
                catch (Exception e)
                {
                    if (!LoggingValidationUtils.isSessionExpiredException(e))
                    {
                        log.error("refresh site resource exception", e);
                    }

                }
            }
            // Masking with EVENTS_ALL drops any bits outside the defined flags, so the equality
            // holds only when all 14 flags are set. Example: UIState.processEvents falls back to
            // EVENTS_ALL when no media type matched, so even an unrecognized event, or an empty
            // batch, ends up re-fetching hvw settings and history.
            int filterEvent = event & EVENTS_ALL;
            if (filterEvent == EVENTS_ALL)
            {
                try
                {
                    // Refresh the hvw settings
                    RefreshableObject ret = hvwSettingsResource.get(state, session, state.partner);
                    state.replace(ret);
                }
                catch (Exception e)
                {
                    if (!LoggingValidationUtils.isSessionExpiredException(e))
                    {
                        log.error("refresh hvwSettings resource exception", e);
                    }
                }
            }

            if ((event & EVENTS_SHIFT) == EVENTS_SHIFT)
            {
                try
                {
                    // Refresh the shift object 
                    RefreshableObject ret = shiftResource.get(state, session, state.partner);
                    state.replace(ret);
                }
                catch (Exception e)
                {
                    if (!LoggingValidationUtils.isSessionExpiredException(e))
                    {
                        log.error("refresh shift resource exception", e);
                    }

                }
            }
            if ((event & EVENTS_SECURITY) == EVENTS_SECURITY)
            {
                try
                {
                    // Refresh the security resources
                    RefreshableObject ret = securityResource.get(state, session, state.partner);
                    state.replace(ret);
                }
                catch (Exception e)
                {
                    if (!LoggingValidationUtils.isSessionExpiredException(e))
                    {
                        log.error("refresh security resource exception", e);
                    }
                }
            }
            if ((event & EVENTS_MESSAGES) == EVENTS_MESSAGES)
            {
                try
                {
                    // Refresh all messages
                    RefreshableObject ret = messagingResource.get(state, session, state.partner, false);
                    state.replace(ret);
                }
                catch (Exception e)
                {
                    if (!LoggingValidationUtils.isSessionExpiredException(e))
                    {
                        log.error("refresh messaging resource exception", e);
                    }
                }
            }
            if ((event & EVENTS_THERMOSTAT) == EVENTS_THERMOSTAT)
            {
                try
                {
                    // Refresh the thermostats
                    RefreshableObject ret = thermostatResource.get(state, session, state.partner);
                    state.replace(ret);
                }
                catch (Exception e)
                {
                    if (!LoggingValidationUtils.isSessionExpiredException(e))
                    {
                        log.error("refresh thermostat resource exception", e);
                    }
                }
            }

            if ((event & EVENTS_SENSOR) == EVENTS_SENSOR)
            {
                try
                {
                    // Refresh the sensors
                    RefreshableObject ret = sensorResource.get(state, session, state.partner);
                    state.replace(ret);
                }
                catch (Exception e)
                {
                    if (!LoggingValidationUtils.isSessionExpiredException(e))
                    {
                        log.error("refresh sensor resource exception", e);
                    }
                }
            }

            if ((event & EVENTS_LIGTHING) == EVENTS_LIGTHING)
            {
                try
                {
                    // Refresh the lightings
                    RefreshableObject ret = lightingResource.get(state, session, state.partner);
                    state.replace(ret);
                }
                catch (Exception e)
                {
                    if (!LoggingValidationUtils.isSessionExpiredException(e))
                    {
                        log.error("refresh lighting resource exception", e);
                    }
                }
            }
            
            if ((event & EVENTS_ENERGY) == EVENTS_ENERGY)
            {
                try
                {
                    // Refresh the energy meters
                    RefreshableObject ret = energyMeterResource.get(state, session, state.partner);
                    state.replace(ret);
                }
                catch (Exception e)
                {
                    if (!LoggingValidationUtils.isSessionExpiredException(e))
                    {
                        log.error("refresh energyMeter resource exception", e);
                    }
                }
            }
            if ((event & EVENTS_CAMERA) == EVENTS_CAMERA)
            {
                try
                {
                    // Refresh the camera
                    RefreshableObject ret = cameraResource.get(state, session, state.partner);
                    state.replace(ret);
                }
                catch (Exception e)
                {
                    if (!LoggingValidationUtils.isSessionExpiredException(e))
                    {
                        log.error("refresh camera resource exception", e);
                    }
                }
            }

            // History is re-fetched only on a full refresh, never because of a single event flag.
            if (filterEvent == EVENTS_ALL)
            {
                try
                {
                    // Refresh the history events
                    RefreshableObject ret = historyResource.get(state, session, state.partner);
                    state.replace(ret);
                }
                catch (Exception e)
                {
                    if (!LoggingValidationUtils.isSessionExpiredException(e))
                    {
                        log.error("refresh history resource exception", e);
                    }
                }
            }
        }

        /**
         * Door locks are refreshed only on 2.1 sessions; refreshSubResources chooses between this
         * method and refreshV30SubResources.
         */
        private void refreshV21SubResources(final UIState state, final HttpSession session, int event)
        {
            if ((event & EVENTS_DOOR) == EVENTS_DOOR)
            {
                try
                {
                    // Refresh the doorLocks
                    RefreshableObject ret = doorLockResource.get(state, session, state.partner);
                    state.replace(ret);
                }
                catch (Exception e)
                {
                    if (!LoggingValidationUtils.isSessionExpiredException(e))
                    {
                        log.error("refresh doorLock resource exception", e);
                    }
                }
            }
        }

        /**
         * Doors are refreshed only on sessions at version 3.0 or later, through the same
         * EVENTS_DOOR bit that 2.1 sessions use for door locks.
         */
        private void refreshV30SubResources(final UIState state, final HttpSession session, int event)
        {
            if ((event & EVENTS_DOOR) == EVENTS_DOOR)
            {
                try
                {
                    // Refresh the doors
                    RefreshableObject ret = doorResource.get(state, session, state.partner);
                    state.replace(ret);
                }
                catch (Exception e)
                {
                    if (!LoggingValidationUtils.isSessionExpiredException(e))
                    {
                        log.error("refresh door resource exception", e);
                    }
                }
            }
        }

        /**
         * Panel data exists from version 3.3 on and is refreshed whenever the EVENTS_PANEL bit is
         * set.
         */
        private void refreshV33SubResources(final UIState state, final HttpSession session, int event)
        {
            if ((event & EVENTS_PANEL) == EVENTS_PANEL)
            {
                try
                {
                    // Refresh the panel
                    RefreshableObject ret = panelResource.get(state, session, state.partner);
                    state.replace(ret);
                }
                catch (Exception e)
                {
                    if (!LoggingValidationUtils.isSessionExpiredException(e))
                    {
                        log.error("refresh panel resource exception", e);
                    }
                }
            }
        }

        /**
         * Card and push notification settings have no flag of their own, so they are re-fetched
         * only when every EVENTS_ALL bit is present.
         */
        private void refreshV43SubResources(final UIState state, final HttpSession session, int event)
        {
            int filterEvent = event & EVENTS_ALL;
            if (filterEvent == EVENTS_ALL)
            {
                try
                {
                    // Refresh the card
                    RefreshableObject ret = cardResource.get(state, session, state.partner);
                    state.replace(ret);
                }
                catch (Exception e)
                {
                    if (!LoggingValidationUtils.isSessionExpiredException(e))
                    {
                        log.error("refresh card resource exception", e);
                    }
                }
            }
            if (filterEvent == EVENTS_ALL)
            {
                try
                {
                    // Refresh the notification settings
                    RefreshableObject ret = pushNotificationSettingsResource.get(state, session, state.partner);
                    state.replace(ret);
                }
                catch (Exception e)
                {
                    if (!LoggingValidationUtils.isSessionExpiredException(e))
                    {
                        log.error("refresh notification settings resource exception", e);
                    }
                }
            }
        }

        /**
         * Serves the energy-meter section, both as a whole list and per meter at
         * "energyMeter/[energyMeterId]". It turns the raw item list from energyResource into UI
         * items with state, tags and a trouble count.
         */
        @Resource(value = "energyMeter/[energyMeterId]")
        public static class EnergyMeterResource
        {
            /**
             * Any status other than exactly "ok" or "online" counts as trouble, including a null
             * status or a different letter case.
             */
            private boolean itemHasTrouble(ItemList.Item item)
            {
                return !"ok".equals(item.getStatus()) && !"online".equals(item.getStatus());
            }

            /**
             * Per-meter ids have the form "energyMeter-<siteId>-<index>"; the single-meter
             * endpoint splits on "-", so "energyMeter-1234-5" is read as site "1234" and index
             * "5".
             */
            private static final String ID_PATTERN = "energyMeter-.*-[0-9]+";
            private static final String ENERGY_METER_ID = "energyMeter";
            private static final String ENERGY_METER_ICON = "symEnergy";
            com.elnotra.ui.rest.nga.resources.ClientResource.EnergyResource energyResource;

            /**
             * Rejects requests to this resource with 403 when isZwaveEnabled is false in the UI
             * preferences.
             */
            public void beforeEndPoint(RestfulRequest request, RestfulResponse endpoint, RequestPath resource)
                    throws Exception
            {
                UIState state = (UIState) endpoint.getRestUser().getUser();
                if (!state.getUIPreferencesInstance().isZwaveEnabled())
                    throw new HttpCodeException(403, "1.220-ENERGY_ENDPOINT_NOT_ENABLED");
            }

            /**
             * Builds the whole energy-meter section: one EnergyMeterItem per raw item, a trouble
             * count, the status text of the whole-home meter, and items sorted by sort value and
             * name.
             */
            @Endpoint(description = "Get all energy meters information.", adminPermission = "AppKey.rr", gates =
            { "Everyone" })
            public EnergyMeter get(UIState state, HttpSession session, @PathVar("partner") String partner)
                    throws Exception
            {
                // With the feature disabled this returns null rather than throwing, so the refresh
                // paths in ClientResource carry on, and UIState.replace ignores the null.
                if (!state.getUIPreferencesInstance().isZwaveEnabled())
                    return null;

                // The session parameter is replaced by the state's own session before the energy
                // list is fetched.
                session = state.getSession();
                final ItemList itemList = energyResource.get(state, session, partner, state.getSiteId());
                EnergyMeter metter = new EnergyMeter();
                metter.setId(ENERGY_METER_ID);
                metter.setIcon(ENERGY_METER_ICON);
                metter.setName(itemList.getName());
                // The count starts at zero and adds one per troubled item, or one for every item
                // while the gateway is offline. Example: three items with statuses "ok", "offline"
                // and "online" on an online gateway give 1.
                metter.setNumTrouble(0L);
                metter.setStatusTxt("");
                List<com.elnotra.ui.rest.nga.data.EnergyMeterItem> items = metter.getItems();
                ItemList.Item wholeHomeMeterItem = null;
                for (ItemList.Item item : itemList.getItem())
                {
                    EnergyMeterItem meterItem = get(state, item);
                    if (state.getGateway().isOffline() || itemHasTrouble(item))
                    {
                        metter.setNumTrouble(metter.getNumTrouble() + 1);
                    }
                    items.add(meterItem);
                    // Only the last item flagged as whole-home supplies the meter's status text;
                    // without one, the text stays "".
                    if (item.isWholeHome() != null && item.isWholeHome())
                    {
                        wholeHomeMeterItem = item;
                    }
                }
                if (wholeHomeMeterItem != null)
                {
                    metter.setStatusTxt(wholeHomeMeterItem.getStatusTxt());
                }
                // Items are ordered by DeviceIdentifier built from name and state sort value. The
                // per-item builder sets a state on every item, so getState is never null here.
                Collections.sort(items, new Comparator<EnergyMeterItem>()
                {
                    @Override
                    public int compare(EnergyMeterItem o1, EnergyMeterItem o2)
                    {
                        return new DeviceIdentifier(o1.getName(), o1.getState().getSort()).compareTo(new DeviceIdentifier(o2.getName(),o2.getState().getSort()));
                    }
                });
                return metter;
            }

            /**
             * Builds one UI item from a raw item. The id is the energy-meter device prefix plus
             * the item index, and the tags start as "zw,energyMeter", with ",whm" added for a
             * whole-home item.
             */
            public EnergyMeterItem get(UIState state, ItemList.Item item) throws Exception
            {
                EnergyMeterItem ret = new EnergyMeterItem();
                ICGlobal iCGlobal = ICGlobalFactory.getInstanceForSessionLocale(state.getSession());
                ret.setId(Utilities.getDevicePrefix(state.getSession(), DeviceType.ENERGY_METER, ENERGY_METER_ID)
                        + item.getIndex());
                ret.setDevIndex(Utilities.getDeviceItemIndex(DeviceType.ENERGY_METER, item.getDevId()));
                ret.setName(item.getName());
                
                String tags = ENERGY_METER_ID;
                tags += (item.isWholeHome() != null && item.isWholeHome()) ? ",whm" : "";
                ret.setTags("zw," + tags);
                
                // The raw status is lowercased before use, so the item must carry a non-null
                // status.
                String status = item.getStatus().toLowerCase();
                // The matching instance is looked up by item index and the item's tags. Its status
                // becomes "" when no instance is found and null when the instance has no status;
                // both then go into the sort calculation.
                Instance instance = Utilities.getInstanceByIndex(state.getInstances(), item.getIndex(), ret.getTags().split(","));
                String instanceStatus = "";
                if (instance != null)
                {
                    instanceStatus = instance.getStatus() != null ? instance.getStatus().value().toLowerCase() : null;
                }
                EnergyMeterState energyMeterState = new EnergyMeterState();
                // With the gateway online, the texts, units, icon and timestamp are copied from
                // the raw item, and the sort value comes from Formatter.getSort.
                if (!state.getGateway().isOffline())
                {
                    energyMeterState.setIcon(item.getIcon());
                    energyMeterState.setSort(Formatter.getSort(status, instanceStatus).getValue());
                    energyMeterState.setStatusTxt(item.getStatusTxt());
                    energyMeterState.setTroubleTxt(item.getTroubleTxt());
                    energyMeterState.setDetailTxt(item.getDetailTxt());
                    energyMeterState.setShortUnitTxt(item.getShortUnitTxt());
                    energyMeterState.setLongUnitTxt(item.getLongUnitTxt());
                    energyMeterState.setLastEvent(TimestampUtil.FormatDateTime(item.getTs(),
                            2, state.getSession()));
                    energyMeterState.setLastEventTs(item.getTs());
                    //get value
                    String value = item.getValue();
                    // A missing value becomes level 0; a value that is not numeric makes
                    // Float.parseFloat throw, which fails this item's build.
                    energyMeterState.setLevel(value == null ? 0 : Float.parseFloat(value));
                }
                else
                {
                    // With the gateway offline, icon, sort and texts come from the non-ok builders
                    // given empty state and status; level, units and timestamps stay unset.
                    energyMeterState.setIcon(Utilities.buildNonOkIcon("", ""));
                    energyMeterState.setSort(Utilities.buildNonOkSort("", "").getValue());
                    energyMeterState.setStatusTxt(Utilities.buildNonOkStatusText("", "", iCGlobal, true));
                    energyMeterState.setTroubleTxt(Utilities.buildNonOkStatusText("", "", iCGlobal, true));
                }
                ret.setState(energyMeterState);
                
                //update tags	
                String updated = Utilities.getJoinedSubtypesTagsForEnergyDevices(state,ret.getId(),ret.getTags());
                if (updated != null && !updated.isEmpty())
                {
                	ret.setTags(updated);
                }
                return ret;
            }

            /**
             * Returns one meter, matched by site and item index taken from the id. A site other
             * than the state's current one, or an unknown index, gives 404 "1.35-INVALID_PARAM".
             */
            @Endpoint(description = "Get information about a specific energy meter.", adminPermission = "AppKey.rr", gates =
                { "Everyone" })
            public EnergyMeterItem get(UIState state, HttpSession httpSession, @PathVar("partner") String partner,
                    @PathVar(value = "energyMeterId", pattern = ID_PATTERN) String energyMeterId) throws Exception
            {
                String[] ids = energyMeterId.split("-");
                String siteId = ids[1];
                String energyMeterIndex = ids[2];
                if (siteId.equals(state.getSiteId()))
                {
                    ItemList itemList = energyResource.get(state, httpSession, partner, state.getSiteId());
                    for (ItemList.Item item : itemList.getItem())
                    {
                        if (item.getIndex().equals(energyMeterIndex))
                        {
                            return get(state, item);
                        }
                    }
                }
                throw new HttpCodeException(404, "1.35-INVALID_PARAM");
            }

            /**
             * Maps an item's lowercased status and its instance status to a sort value. Online
             * pairs get DeviceSort.ENERGY; anything else gets the shared non-ok sort, which lets
             * the list sort put troubled meters apart.
             */
            public static class Formatter
            {
                public static DeviceSort getSort(String state, String status)
                {
                    if (Utilities.isInOnlineState(state, status))
                    {
                        return DeviceSort.ENERGY;
                    }
                    else
                    {
                        return Utilities.buildNonOkSort(state, status);
                    }
                }
            }
        }

        /**
         * Serves the shift-mode section: it builds the Shift object from the raw summary provided
         * by oldShiftResource, handles the first-time help acknowledgement, and posts mode
         * changes. A change is tracked until its "system/mode" event arrives, and a
         * pending-exit-delay warning is shown when an arm command was sent shortly before.
         */
        @Resource(value = "shift")
        public static class ShiftResource
        {
            /**
             * Until the user has seen the help, the label is the localized "STR.SHIFT_MODES" and
             * the button is neither disabled nor busy. After that, the summary's label and flags
             * are used, with a null flag read as false.
             */
            private ShiftState createShiftState(ShiftSummary shiftSummary, ICGlobal global, boolean hasSeenShiftHelp)
            {
                ShiftState shiftObjectState = new com.elnotra.ui.rest.nga.data.ShiftState();
                shiftObjectState.setLabel(hasSeenShiftHelp ? shiftSummary.getShiftBtnLabel() : global
                        .string("STR.SHIFT_MODES"));
                shiftObjectState.setDisabled(hasSeenShiftHelp ? (shiftSummary.isShiftBtnDisabled() != null) ? shiftSummary
                        .isShiftBtnDisabled() : false
                        : false);
                shiftObjectState
                        .setBusy(hasSeenShiftHelp ? (shiftSummary.isShiftBtnBusy() != null) ? shiftSummary
                                .isShiftBtnBusy() : false
                                : false);
                return shiftObjectState;
            }

            /**
             * Fetches the panel instance's points as XML from
             * "<partner>/nw/<siteId>/instances/<index>/points" and reports true when
             * "panel/entryExitDelay" is "exit" or "2". No panel, a status other than 200, a
             * missing point or any exception all give false.
             */
            private boolean needDelayedShiftWarning(UIState json)
            {
                boolean is2MinPanelDelay = false;
                try
                {
                    if (json.getSecurityPanel() != null && json.getSecurityPanel().getPanelInstance() != null)
                    {
                        String pointsUrl = json.partner + "/nw/" + json.siteId + "/instances/"
                                + json.getSecurityPanel().getPanelInstance().getIndex() + "/points";
                        final RestClient.Response pointsResponse = json.serverRestClient.GET(pointsUrl);
                        if (pointsResponse.getStatus() == 200)
                        {
                            Points points = RestClient.getObject(pointsResponse.getContentAsString(), "text/xml",
                                    Points.class);
                            if (points != null)
                            {
                                String entryExitDelay = Utilities.getPointValue(points, "panel/entryExitDelay");
                                if (entryExitDelay != null)
                                {
                                    if ("exit".equals(entryExitDelay) || "2".equals(entryExitDelay))
                                    {
                                        is2MinPanelDelay = true;
                                    }
                                }
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    log.error("Error in get panel points", e);
                }
                return is2MinPanelDelay;
            }
            /**
             * Backing resource that supplies the raw ShiftSummary and carries out the actual mode
             * change.
             */
            com.elnotra.ui.rest.nga.resources.ClientResource.SecurityResource.ShiftResource oldShiftResource;

            /**
             * The two pending fields are always set together, either both to values or both to
             * null, and delayedShiftWarningMessage acts only when both are non-empty.
             */
            private static void setPendingShiftVars(UIState state, String mode, String operationId)
            {
                state.pendingShiftMode = mode;
                state.pendingShiftOperationId = operationId;
            }

            /**
             * Rejects requests to this resource with 403 when shift is disabled in the UI
             * preferences.
             */
            public void beforeEndPoint(RestfulRequest request, RestfulResponse endpoint, RequestPath resource)
                    throws Exception
            {
                UIState state = (UIState) endpoint.getRestUser().getUser();
                if (!state.getUIPreferencesInstance().isShiftEnabled())
                    throw new HttpCodeException(403, "5.5-SHIFT_ENDPOINT_NOT_ENABLED");
            }

            /**
             * Adds the pending exit delay warning to the pending shift operation and clears the pending shift
             * variables.
             */
            public void delayedShiftWarningMessage(final UIState state)
            {
                //Build the message
                if (!Utilities.isEmpty(state.pendingShiftMode) && !Utilities.isEmpty(state.pendingShiftOperationId))
                {
                    // A warning is skipped only when a security panel is known and reports its
                    // exit delay as disabled; with no panel known, the warning is kept.
                    boolean warningRequired = true;
                    if (state.securityPanel != null)
                    {
                        //no warning when the panel has no exit delay
                        if (!state.securityPanel.isExitDelayEnabled())
                        {
                            warningRequired = false;
                        }
                    }
                    if (warningRequired)
                    {
                        Operation operation = null;
                        try {
                            // A lookup failure is logged and leaves operation null, so only the
                            // web-client branch below can still produce a warning.
                            operation = UIOperationsResource.getById(state, state.partner, state.pendingShiftOperationId);
                        } catch (Exception e) {
                            log.error("delayedShiftWarningMessage: Error in UIOperationsResource.getById");
                        }
                        // Web clients get an operation built when none is found
                        if (operation == null && "web".equals((String) state.getSession().getAttribute("X-clientType")))
                        {
                        	operation = new Operation();
                            operation.setId(state.pendingShiftOperationId);
                            operation.setTs(System.currentTimeMillis());
                            operation.setStatus("pending");
                        }
                        if (operation != null)
                        {
                            String warningMessage = "";
                            ICGlobal global = ICGlobalFactory.getInstanceForSessionLocale(state.getSession());
                            // Each shift mode is checked, and the last one whose id equals the
                            // pending mode supplies the label. If none match, the status text is
                            // an empty string.
                            for (Shift.Mode shiftMode : state.getShift().getShiftModes(global))
                            {
                                if (state.pendingShiftMode.equals(shiftMode.getId()))
                                {
                                    warningMessage = global
                                            .string("STR.SHIFT.NAMED_PENDING_EXIT_DELAY", shiftMode.getLabel());
                                }
                            }
                            //Build the shift operation
                            synchronized (operation)
                            {
                                operation.setStatusTxt(warningMessage);
                                //Add to updates
                                com.elnotra.ui.rest.nga.data.Update.Data data = new com.elnotra.ui.rest.nga.data.Update.Data();
                                com.elnotra.ui.rest.nga.data.Operations operations = new com.elnotra.ui.rest.nga.data.Operations();
                                operations.getOperation().add(operation);
                                data.setOperations(operations);
                                // MERGE lets the client update the existing operation in place
                                // instead of replacing its whole operation list.
                                state.addUpdate(DataUpdateType.MERGE.toString(), data);
                            }
                        }
                    }
                    //Clear pending shift variables
                    setPendingShiftVars(state, null, null);
                }
            }

            /**
             * Builds the Shift object, or returns null when shift is disabled. While the gateway
             * and panel are reachable, it offers either the one-time help command or the
             * mode-select command; otherwise it returns a disabled state with no commands.
             */
            @Endpoint(description = "Get Shift object information.", adminPermission = "AppKey.rr", gates =
                { "Everyone" })
            public com.elnotra.ui.rest.nga.data.Shift get(UIState state, HttpSession session,
                    @PathVar("partner") String partner) throws Exception
            {

                if (!state.getUIPreferencesInstance().isShiftEnabled())
                    return null;
                ShiftSummary shiftSummary = oldShiftResource.get(state, session, partner, state.getSiteId());
                ICGlobal global = ICGlobalFactory.getInstanceForSessionLocale(state.getSession());

                com.elnotra.ui.rest.nga.data.Shift ret = new com.elnotra.ui.rest.nga.data.Shift();
                ret.setId("shift");
                ret.setName(global.string("STR.SHIFT_MODES"));
                com.elnotra.ui.rest.nga.data.ShiftState shiftObjectState;
                // A missing security panel does not count as offline; only an offline gateway or a
                // panel that reports itself offline produces the disabled state.
                if (!state.gateway.isOffline()
                        && !(state.getSecurityPanel() != null && state.getSecurityPanel().isOffline()))
                {
                    // Only the exact preference value "true" counts as seen; a null or any other
                    // value brings back the help message.
                    boolean hasSeenShiftHelp = "true".equals(state.getUserPreferencesInstance().getPreference(
                            "user/hasSeenShiftHelp"));
                    shiftObjectState = createShiftState(shiftSummary, global, hasSeenShiftHelp);

                    ShiftCommands commands = new ShiftCommands();
                    // Each summary button becomes one select option. A button whose checked flag
                    // is true sets the state's pending mode, so the client can show the mode that
                    // is being applied. On a 4.1+ session with partner "p1", the action is
                    // "rest/p1/ui/client/shift/setCurrentShiftMode".
                    if (hasSeenShiftHelp)
                    {
                        ShiftCommandSetShiftMode setShiftMode = new ShiftCommandSetShiftMode();
                        setShiftMode.setMethod("post");
                        setShiftMode.setAction(getActionForCommand(state, "shift", "setCurrentShiftMode"));
                        ShiftCommandSetShiftModeParams params = new ShiftCommandSetShiftModeParams();
                        CommandSelectOptions options = new CommandSelectOptions();
                        options.setType("select");
                        for (ShiftSummary.ShiftBtn btn : shiftSummary.getShiftBtn())
                        {
                            Option option = new Option();
                            option.setLabel(btn.getLabel());
                            option.setValue(btn.getId());
                            options.getOptions().add(option);
                            if (btn.isChecked() != null && btn.isChecked())
                            {
                                shiftObjectState.setPendingShiftMode(btn.getId());
                            }
                        }
                        params.setPendingShiftMode(options);
                        setShiftMode.setParams(params);
                        commands.setSetShiftMode(setShiftMode);
                    }
                    else
                    {
                        ShiftCommandHasSeenShiftHelp hasSeenShiftHelpCommand = new ShiftCommandHasSeenShiftHelp();
                        hasSeenShiftHelpCommand.setLabel(global.string("STR.BUTTON.OK"));
                        hasSeenShiftHelpCommand.setMethod("post");
                        hasSeenShiftHelpCommand.setAction(getActionForCommand(state, "shift", "hasSeenShiftHelp"));
                        hasSeenShiftHelpCommand.setStatusTxt(global.string("STR.SHIFT.FIRST_TIME_MESSAGE"));
                        commands.setHasSeenShiftHelp(hasSeenShiftHelpCommand);
                    }
                    ret.setCommands(commands);
                }
                else
                {
                    shiftObjectState = new com.elnotra.ui.rest.nga.data.ShiftState();
                    shiftObjectState.setLabel("");
                    shiftObjectState.setDisabled(true);
                }

                ret.setState(shiftObjectState);
                return ret;
            }

            /**
             * Stores the help flag and then calls post, so the client receives the Shift object
             * with the mode selector straight away, without waiting for an event.
             */
            @Endpoint(description = "Set that user has seen shift.", adminPermission = "AppKey.rr", gates =
                { "Everyone" })
            public void hasSeenShiftHelp(UIState state, HttpSession session, @PathVar("partner") String partner)
                    throws Exception
            {
                state.getUserPreferencesInstance().setPreference("user/hasSeenShiftHelp", "true");
                post(state, session, partner);
            }

            @Endpoint(adminPermission = "AppKey.rr", gates =
                { "Everyone" })
            public void post(UIState state, HttpSession session, @PathVar("partner") String partner) throws Exception
            {
                // Rebuilds the Shift object and passes it to replace, which queues an update only
                // if it differs from the stored one.
                state.replace(get(state, session, partner));
            }

            /**
             * A batch holding any number of "system/mode" events causes one rebuild; the break
             * stops repeats. The partner is read from the session's "partner" attribute.
             */
            public void processEvents(UIState state, AbstractUIRestService.SiteEvents events) throws Exception
            {
                for (AbstractUIRestService.SiteEvent event : events.getEvent())
                {
                    if (event.getMediaType().equals("system/mode"))
                    {
                        state.replace(get(state, state.getSession(), (String) state.getSession().getAttribute(
                                "partner")));
                        break;
                    }
                }
            }

            /**
             * Posts a new shift mode and answers 202. The operation then finishes when a matching
             * "system/mode" event arrives, or fails when it expires.
             */
            @Endpoint(description = "Set current shift mode.", adminPermission = "AppKey.rr", gates =
                { "Everyone" })
            public void setCurrentShiftMode(UIState state, HttpSession session, @PathVar("partner") String partner,
                    @HttpParam(value = "operationId", optional = true) String operationId,
                    @HttpParam(value = "pendingShiftMode", optional = true) String value) throws Exception
            {
                // Instances still loading are waited for up to INSTANCES_WAIT_TIME (30,000 ms).
                // Errors from the wait are ignored, and the state is checked again afterwards; if
                // it is still not loaded, the request fails with 500 before anything is posted.
                if (state.instances == null && state.instancesFuture != null)
                {
                    try
                    {
                        state.instancesFuture.get(UIState.INSTANCES_WAIT_TIME, TimeUnit.MILLISECONDS);
                    }
                    catch (Exception e)
                    {
                    }
                    if (state.instances == null && state.instancesFuture != null)
                        throw new HttpCodeException(500, "Internal server error");
                }

                oldShiftResource.post(state, session, partner, state.getSiteId(), value);

                // The pending fields must be set before delayedShiftWarningMessage runs, because
                // that method returns at once when either is empty.
                setPendingShiftVars(state, value, operationId);
                long executeTime = System.currentTimeMillis();
                // An arm command less than 29 s ago always qualifies; one less than 120 s ago
                // qualifies only if the panel has a two-minute delay. Example: armCommandTS 60,000
                // ms ago fails the first test, so the panel points are fetched. The short-circuit
                // means needDelayedShiftWarning's REST call is skipped whenever the arm command is
                // older than 120 s.
                if (state.armCommandTS > executeTime - 29000
                        || (state.armCommandTS > executeTime - 120000 && needDelayedShiftWarning(state)))
                {
                    // The event is registered with the value "shift", which UIState.processEvents
                    // uses as a fallback key for any "system/mode" event. The 2-minute delay
                    // pushes expiry to about 150 s with the default 30 s wait, leaving room for
                    // the exit delay.
                    state.expectEvent(operationId,
                            AbstractUIRestService.buildSiteEvent("1001", "Gateway", "system/mode", "shift"), null,
                            TimeUnit.MINUTES.toMillis(2));
                    delayedShiftWarningMessage(state);
                }
                else
                {
                    state.expectEvent(operationId,
                            AbstractUIRestService.buildSiteEvent("1001", "Gateway", "system/mode", "shift"), null);
                }
                // The 202 "1.0-OKAY" answer is thrown as an HttpCodeException; the outcome reaches
                // the client later through the operation queue.
                throw new HttpCodeException(202, "1.0-OKAY");
            }
        }
    }

    /**
     * Test hook: both methods hand the request to the state's TestResourceListener and pass its
     * headers, status and body on to the response, or answer 404 when no listener is set.
     */
    @Resource(value = "test")
    public static class TestResource
    {
        @Endpoint(adminPermission = "AppKey.rr", gates =
            { "Everyone" }, value = "*")
        public Object get(UIState state, HttpSession session, RestfulRequest request, RestfulResponse resp,
                @PathVar("partner") String partner, @PathVar("*") String operationPath) throws Exception
        {
            TestResourceListener listener = null;
            if (state != null && (listener = state.getTestResourceListener()) != null)
            {
                PostResponse instance = listener.post(partner, operationPath, request.getRequest().getParameterMap());
                for (String key : instance.getHeaders().keySet())
                {
                    // Listener headers are copied before any error status is sent, so they still
                    // reach the response when the code is not 200.
                    resp.setHeader(key, instance.getHeaders().get(key));
                }
                if (instance.getCode() != 200)
                {
                    resp.sendError(instance.getCode(), instance.getErrorMessage());
                }

                // A listener response with no object is returned as the literal body "OK".
                return instance.getObject() != null ? instance.getObject() : "OK";
            }
            else
            {
                throw new HttpCodeException(404, "1.35-INVALID_PARAM", null, "com.elnotra.error.objectnotfound");
            }
        }

        @Endpoint(adminPermission = "AppKey.rr", gates =
            { "Everyone" }, value = "*")
        public Object post(UIState state, HttpSession session, @PathVar("partner") String partner,
                @PathVar("*") String operationPath, RestfulRequest req, RestfulResponse resp) throws Exception
        {
            TestResourceListener listener = null;
            if (state != null && (listener = state.getTestResourceListener()) != null)
            {
                PostResponse instance = listener.post(partner, operationPath, req.getRequest().getParameterMap());
                for (String key : instance.getHeaders().keySet())
                {
                    resp.setHeader(key, instance.getHeaders().get(key));
                }
                if (instance.getCode() != 200)
                {
                    resp.sendError(instance.getCode(), instance.getErrorMessage());
                }

                return instance.getObject() != null ? instance.getObject() : "OK";
            }
            else
            {
                throw new HttpCodeException(404, "1.35-INVALID_PARAM", null, "com.elnotra.error.objectnotfound");
            }
        }
    }

    /**
     * Holds everything one client session needs: the cached Client and its sections, lazily built
     * preferences, rule and subtype caches, pending-operation bookkeeping, the update queue, and
     * the event-refresh throttle. Subclasses supply the user preferences, sign-in details and
     * invalidation.
     */
    public static abstract class UIState extends com.elnotra.ui.rest.nga.resources.ClientResource.ClientState
    {
        /**
         * Default value of the X-version response header, through xVersion.
         */
        public static final String CURRENT_VERSION = "6.0";
        /**
         * Fallback in seconds for getDataUpdateWaitTime, used when the config key is absent.
         */
        private static final long DEFAULT_DATA_UPDATE_WAIT_TIME = 30;
        /**
         * A single synthetic event (device index -1, media type "site/internalRefreshEvent") that
         * update passes to siteResource after a full refresh, so its listeners see an object
         * replace.
         */
        public static AbstractUIRestService.SiteEvents INTERNAL_REFRESH_EVENT;
        /**
         * Milliseconds that setCurrentShiftMode waits for a pending instance load before failing
         * with 500.
         */
        public static final long INSTANCES_WAIT_TIME = 30000;
        public static final String INTERNAL_REFRESH_EVENT_MEDIA_TYPE = "site/internalRefreshEvent";

        static
        {
            INTERNAL_REFRESH_EVENT = new AbstractUIRestService.SiteEvents();
            INTERNAL_REFRESH_EVENT.getEvent().add(
                    AbstractUIRestService.buildSiteEvent(-1l, null, INTERNAL_REFRESH_EVENT_MEDIA_TYPE, null));
        }

        public String locale;
        public String remoteAddr;
        private String requestedSite;
        public String pendingSecurityBusyText;
        /**
         * Set by setCurrentShiftMode and cleared by delayedShiftWarningMessage, by a matching
         * "system/mode" event in processEvents, or by setSite.
         */
        public String pendingShiftMode;
        public String pendingShiftOperationId;
        /**
         * Context path of the first request; the pre-4.1 operations URL uses it, with "/ng/rest"
         * when it is null.
         */
        public String appPath;
        private ChimeTone chimeTone;

        /**
         * Cached subtypes, already filtered by the user's "service/subtypes" preference;
         * getDeviceSubtypes refreshes it and setSite clears it.
         */
        DeviceSubtypes deviceSubtypes;
        protected SecurityPanel securityPanel;
        protected SensorList sensorList;

        /**
         * Creates the update and operation queues and a start-timestamp manager for history in the
         * site's time zone. The manager reads the user preferences, so they may be loaded during
         * construction.
         */
        public UIState(AbstractUIRestService abstractUIRestService, ClientResource resource, HttpSession session,
                RestClient client, TimeZone siteTz, boolean hvrEnabled, String appKey)
        {
            super(abstractUIRestService, session, client, siteTz);
            clientResource = resource;
            updateQueue = new UIUpdatesResource.UpdateQueue(abstractUIRestService);
            operationQueue = new UIOperationsResource.OperationQueue(abstractUIRestService);
            startTimestampManager = new HistoryEventsStartTimestampManagerImpl(siteTz, getUserPreferencesInstance());
            this.hvrEnabled = hvrEnabled;
            this.appKey = appKey;
        }

        /**
         * Stamps the update with the current time and appends it to the queue that clients poll.
         */
        private void addUpdate(String updateType, com.elnotra.ui.rest.nga.data.Update.Data clientUpdate)
        {
            com.elnotra.ui.rest.nga.data.Update update = new com.elnotra.ui.rest.nga.data.Update();
            update.setTs(System.currentTimeMillis());
            update.setType(updateType);
            update.setData(clientUpdate);

            updateQueue.addUpdate(update);
        }

        /**
         * Parses the site rules, with a temperature flag set when the profile's unit is "F". It
         * goes through getSiteRules, so it may trigger a rules fetch.
         */
        private QAASRules buildQaasRules()
        {
            return new QAASRulesParser(getSiteRules(), ICGlobal.getInstance(session),
                    "F".equals(getUserProfile().getSetting().getTemperatureUnit().value())).getQAASRules();
        }

        /**
         * Key that links an expected event to waiting operations: siteId, device index, media type
         * and lowercased value, separated by newlines. With no explicit value, the event's own
         * value is used, but for a listed funcType it is cut down to the special substring, so for
         * "camera" any value containing "quikcontrol_" is keyed as "quikcontrol_". Example: site
         * "s1", device 5, "panel/arm", "Armed Stay" gives "s1\n5\npanel/arm\narmed stay".
         */
        private String getDataUpdateKey(AbstractUIRestService.SiteEvent event, String value)
        {
            if (value == null)
            {
                value = event.getValue();
                for (String[] k : specialDataUpdateStrings)
                {
                    if (k[0].equalsIgnoreCase(event.getFuncType()))
                    {
                        if (value.contains(k[1]))
                        {
                            value = k[1];
                        }
                    }
                }
            }
            return siteId + "\n" + event.getDeviceIndex() + "\n" + event.getMediaType() + "\n" + value.toLowerCase();
        }

        /**
         * Fetches the subtypes JSON for the current partner and site. On any failure it returns
         * null and removes "lastDeviceSubtypeUpdate", the session attribute that getDeviceSubtypes
         * passes to Utilities.isUpdateRequired.
         */
        private DeviceSubtypes getDeviceSubtypesFromServerRest()
        {
            DeviceSubtypes deviceSubtypes = null;

            try
            {
                String urlStr = "/rest/" + partner + "/site/" + siteId + "/content/subTypes";

                deviceSubtypes = RestClient.getObject(serverRestClient.GET(urlStr).getContentAsString(),
                        "application/json", DeviceSubtypes.class);
            }
            catch (Exception e)
            {
                getSession().removeAttribute("lastDeviceSubtypeUpdate");
            }

            return deviceSubtypes;
        }

        /**
         * Rebuilds an event from a key for expiry handling. The site id part is dropped, and the
         * value is the lowercased, possibly cut-down value stored in the key.
         */
        private AbstractUIRestService.SiteEvent getEventFromDataUpdateKey(String key)
        {
            String[] par = key.split("\n");
            return AbstractUIRestService.buildSiteEvent(par[1], null, par[2], par[3]);
        }

        /**
         * Fetches the site rules as XML. On a bad status or an exception it returns null and
         * removes "lastQaasRulesUpdate", so the next getSiteRules call fetches again instead of
         * waiting out the 5-minute interval.
         */
        private Rules getRulesFromServerRest()
        {
            Rules rules = null;
            boolean requestOk = false;

            try
            {
                String rulesUrl = partner + "/sites/" + siteId + "/rules";
                RestClient.Response rulesResponse = getServerRestClient().GET(rulesUrl);
                if (Utilities.isResponseOk(rulesResponse))
                {
                    rules = RestClient.getObject(rulesResponse.getContentAsString(), "text/xml", Rules.class);
                    if (log.isDebugEnabled())
                    {
                        log.debug("Rules received from server: \n" + RestClient.toString(rules, "text/xml"));
                    }
                    requestOk = true;
                }
                else
                {
                    log.debug("Rules request to site " + siteId + " failed with status code: " + rulesResponse.getStatus());
                }
            }
            catch (Exception e)
            {
                log.error("Rules request to site: " + siteId + " failed with exception", e);
            }
            if (!requestOk)
            {
                // if something failed, remove last update attribute from session, next request will try to get rules again
                getSession().removeAttribute("lastQaasRulesUpdate");
            }
            return rules;
        }

        /**
         * Filters the cached subtypes by the preference string, which is lowercased and stripped
         * of whitespace and has the form "type:v1,v2;type2:v3". Parts without exactly one colon
         * are dropped, and for duplicate keys the later list wins. Door barrier/doorlock and
         * lighting switch/dimmer entries first look up "type/subtype"; if that key is absent, they
         * fall back to the plain type key, like all other entries. An entry whose type key is
         * missing, or whose value is not listed, is removed.
         */
        private void removeUnavailableDeviceSubtypes(String subtypesString)
        {
            if (deviceSubtypes == null)
            {
                return;
            }
            Map<String, List<String>> subtypesMap = Stream.of(subtypesString.toLowerCase().replaceAll("\\s+", "").split(";"))
                    .map(e -> e.split(":")).filter(e -> e.length == 2).collect(Collectors.toMap(e -> e[0], e ->
                    {
                        List<String> value = Arrays.asList(e[1].split(","));
                        return value;
                    }
                    , (oldList, newList) -> newList));
            
            deviceSubtypes.getSubtypes().removeIf(e ->
            {
                String deviceType = e.getId().split("-")[0].toLowerCase();
                if ("door".equals(deviceType) && e.getDeviceType() != null)
                {
                    String deviceSubType = e.getDeviceType().toLowerCase();
                    if ("barrier".equals(deviceSubType) || "doorlock".equals(deviceSubType))
                    {
                        List<String> availableSubtypes = subtypesMap.get(deviceType + "/" + deviceSubType);
                        if (availableSubtypes != null)
                        {
                            // Example: preference "door:a,b;lighting/dimmer:x". A door barrier
                            // with value "a" has no "door/barrier" key, falls back to the "door"
                            // list and is kept. A lighting dimmer with value "y" is removed by the
                            // "lighting/dimmer" list. Values are compared as stored, so an
                            // uppercase value never matches the lowercased lists.
                            return !availableSubtypes.contains(e.getValue());
                        }
                    }
                }
                if ("lighting".equals(deviceType) && e.getDeviceType() != null)
                {
                    String deviceSubType = e.getDeviceType().toLowerCase();
                    if ("switch".equals(deviceSubType) || "dimmer".equals(deviceSubType))
                    {
                    	List<String> availableSubtypes = subtypesMap.get(deviceType + "/" + deviceSubType);
                    	if (availableSubtypes != null)
                        {
                            return !availableSubtypes.contains(e.getValue());
                        }
                    }
                }
                List<String> availableSubtypes = subtypesMap.get(deviceType);
                return availableSubtypes == null || !availableSubtypes.contains(e.getValue());
            });
        }

        /**
         * A query with an id already present replaces the earlier one.
         */
        public void addHistoryQuery(HistoryQuery hq)
        {
            historyQueries.put(hq.getQueryId(), hq);
        }

        /**
         * Same as the four-argument form with no extra delay, so the operation expires after the
         * configured wait time.
         */
        public void expectEvent(String operationId, AbstractUIRestService.SiteEvent event, String value)
        {
            expectEvent(operationId, event, value, 0l);
        }

        /**
         * Registers an operation as waiting for the event that matches its key; several operations
         * may share one key. Expired entries are swept first. Each registration adds four entries
         * to operationInfo: key, operation id, function instance, and registration time plus
         * delay.
         */
        public void expectEvent(String operationId, AbstractUIRestService.SiteEvent event, String value, long delay)
        {
            synchronized (dataUpdate2OperationIds)
            {
                log.debug("operationinfo size: {}", operationInfo.size());
                expireEvents();

                String key = getDataUpdateKey(event, value);
                List<String> operationList = dataUpdate2OperationIds.get(key);
                if (operationList == null)
                {
                    operationList = new ArrayList<String>();
                    dataUpdate2OperationIds.put(key, operationList);
                }
                operationList.add(operationId);
                operationInfo.add(key);
                log.debug("Add operation info: {}", key);
                operationInfo.add(operationId);
                operationInfo.add(event.getFuncInst());
                operationInfo.add(System.currentTimeMillis() + delay);
                log.debug("operationinfo new size: {}", operationInfo.size());
            }
        }

        /**
         * Fails operations whose time plus the configured wait has passed, working from the front
         * of operationInfo. Example: with a 30 s wait, an entry registered at t with no delay
         * expires once the time passes t + 30,000. The scan stops at the first entry that has not
         * expired, so a delayed entry near the front also holds back later ones that have expired.
         */
        public void expireEvents()
        {
            synchronized (dataUpdate2OperationIds)
            {
                log.debug("operationinfo size: {}", operationInfo.size());
                long expireTime = System.currentTimeMillis() - TimeUnit.SECONDS.toMillis(getDataUpdateWaitTime());
                log.debug("expireTime: {}", expireTime);

                // Integer division means this runs only while at least one full four-entry record
                // remains.
                while (operationInfo.size() / 4 > 0)
                {
                    log.debug("operation time: {}", operationInfo.get(3));
                    if ((Long) operationInfo.get(3) < expireTime)
                    {
                        // Each remove(0) shifts the list, so the four reads take key, id, function
                        // instance and time in the order expectEvent added them.
                        String key = (String) operationInfo.remove(0);
                        log.debug("expire operation {}", key);
                        String operationId = (String) operationInfo.remove(0);
                        String funcInstance = (String) operationInfo.remove(0);
                        operationInfo.remove(0);
                        List<String> operationList = dataUpdate2OperationIds.get(key);
                        if (operationList != null)
                        {
                            if (operationList.remove(operationId))
                            {
                                if (operationList.isEmpty())
                                {
                                    dataUpdate2OperationIds.remove(key);
                                }
                            }
                        }
                        AbstractUIRestService.SiteEvent event = getEventFromDataUpdateKey(key);
                        // A panel arm command that expired is reported through the security
                        // resource as "expired" with the "4.1-ECP_FAILED" text; every other
                        // command fails as "PENDING_OP_EXPIRED".
                        if (securityPanel != null && event.getDeviceIndex() == securityPanel.getId()
                                && "panel/arm".equalsIgnoreCase(event.getMediaType()))
                        {
                            ArrayList<String> operationList0 = new ArrayList<String>();
                            operationList0.add(operationId);
                            ((com.elnotra.ui.rest.nga.resources.SecurityResource) clientResource.securityResource)
                                    .handleArmCommandResponse(this, operationList0, funcInstance, event.getValue(),
                                            "expired", "STR.ERRORCODES.4.1-ECP_FAILED");
                        }
                        else
                        {
                            UIOperationsResource.operationComplete(this, operationId, "failed", "STR.COMMAND_FAILED",
                                    funcInstance, "STR.ERRORCODES.1.1-PENDING_OP_EXPIRED");
                        }
                    }
                    else
                    {
                        break;
                    }
                }
                log.debug("operationinfo new size: {}", operationInfo.size());
            }
        }

        public ChimeTone getChimeTone()
        {
            return chimeTone;
        }

        public Client getClient()
        {
            return client;
        }

        public long getCreationTime()
        {
            return createdAt;
        }

        /**
         * Value in seconds, from config "com.elnotra.rra.commandTimeout.default", default 30.
         */
        public long getDataUpdateWaitTime()
        {
            return this.abstractUIRestService.getSystemConfigInstance().get(
                    "com.elnotra.rra.commandTimeout.default", DEFAULT_DATA_UPDATE_WAIT_TIME);
        }

        /**
         * Returns "subtype.<value>" for the first subtype whose id equals the given instance
         * device id, or "" when none matches or subtypes are off. It goes through
         * getDeviceSubtypes, so it may trigger a refetch.
         */
        public String getDeviceSubtypeTag(String instanceDeviceId)
        {
            String tag = "";
            String subtypeValue = "";
            DeviceSubtypes deviceSubtypes = getDeviceSubtypes();
            if (deviceSubtypes != null)
            {
                for (SubtypesItem deviceSubType : deviceSubtypes.getSubtypes())
                {
                    if (instanceDeviceId.equals(deviceSubType.getId()))
                    {
                        subtypeValue = deviceSubType.getValue();
                        tag = "subtype." + subtypeValue;
                        break;
                    }
                }
            }
            return tag;
        }

        /**
         * An empty or missing "service/subtypes" preference turns subtypes off and clears the
         * cache. Otherwise the list is fetched again and filtered at most every 300,000 ms (5
         * min), and the cached list is returned in between. This reads getUserPreferences directly
         * rather than the cached user preferences instance.
         */
        public DeviceSubtypes getDeviceSubtypes()
        {
            Preferences userPrefs = getUserPreferences();
            String subtypesPref = userPrefs.getPreference("service/subtypes");

            /**
             * Subtypes may change meanwhile, so the subtypes list is reloaded periodically
             */
            if (subtypesPref == null || subtypesPref.isEmpty())
            {
                deviceSubtypes = null;
            }
            else if (Utilities.isUpdateRequired(this, "lastDeviceSubtypeUpdate", 5 * 60 * 1000, "", true))
            {
                deviceSubtypes = getDeviceSubtypesFromServerRest();
                removeUnavailableDeviceSubtypes(subtypesPref);
            }

            return deviceSubtypes;
        }

        public Collection<HistoryQuery> getHistoryQueries()
        {
            return historyQueries.values();
        }

        public HistoryQuery getHistoryQuery(String queryId)
        {
            return historyQueries.get(queryId);
        }

        public long getLastRequestActivityTs()
        {
            return lastRequestActivityTs;
        }

        public Object getLinkedDeviceLock()
        {
            return linkedDeviceLockObject;
        }

        /**
         * Reads the network id from the session's "networkid" attribute and returns null for any
         * status other than 200.
         */
        public LinkedDevices getLinkedDevices() throws Exception
        {
            String url = partner + "/site/" + getSession().getAttribute("networkid") + "/content/linkedDevices";

            RestClient.Response response = serverRestClient.GET(url);
            if (response.getStatus() == 200)
            {
                return RestClient.getObject(LinkedDevices.class, response);
            }
            return null;
        }

        /**
         * Built once and then reused until resetRulesCache or setSite replaces or clears it.
         */
        public QAASRules getQaasRules()
        {
            if (qaasRules == null)
            {
                qaasRules = buildQaasRules();
            }

            return qaasRules;
        }

        /**
         * Read under the same lock that changeSite uses when it writes requestedSite together with
         * hasSiteAccess, so both values are seen as one pair.
         */
        public String getRequestedSite()
        {
            synchronized (hasSiteAccessObject)
            {
                return requestedSite;
            }
        }

        public SecurityPanel getSecurityPanel()
        {
            return securityPanel;
        }

        public SensorList getSensors()
        {
            return sensorList;
        }

        /**
         * Double-checked lazy creation: the volatile field is read once without the lock and again
         * under sPrefsObject, so only one instance is made per site. setSite clears the field, so
         * the next call builds preferences for the new site.
         */
        public Preferences getSitePreferencesInstance()
        {
            Preferences prefs = this.sPrefs;
            if (prefs == null)
            {
                synchronized (sPrefsObject)
                {
                    prefs = this.sPrefs;
                    if (prefs == null)
                    {
                        prefs = new UserSitePreferences(partner, siteId, serverRestClient,
                                abstractUIRestService.getSystemConfigInstance());
                        this.sPrefs = prefs;
                    }
                }
            }
            return prefs;
        }

        /**
         * Rules are fetched only while QuickAAS is enabled and the 5-minute check in
         * Utilities.isUpdateRequired passes; otherwise the cached value, possibly null, is
         * returned. A failed fetch stores null over the previous rules.
         */
        public Rules getSiteRules()
        {
            boolean update = false;

            if (getUIPreferencesInstance().isQuickAASEnabled())
            {
                update = Utilities.isUpdateRequired(this, "lastQaasRulesUpdate", 5 * 60 * 1000, "", true);
            }

            if (update)
            {
                siteRules = getRulesFromServerRest();
            }

            return siteRules;
        }

        public TestResourceListener getTestResourceListener()
        {
            return testResourceListener;
        }

        /**
         * Same double-checked lazy creation as the site preferences, using uiPreferencesObject;
         * setSite clears the field.
         */
        public UIPreferences getUIPreferencesInstance()
        {
            UIPreferences prefs = this.uiPreferences;
            if (prefs == null)
            {
                synchronized (uiPreferencesObject)
                {
                    prefs = this.uiPreferences;
                    if (prefs == null)
                    {
                        prefs = new UIPreferences(this);
                        this.uiPreferences = prefs;
                    }
                }
            }
            return prefs;
        }

        public AbstractUIRestService getUIRestService()
        {
            return abstractUIRestService;
        }

        public UIUpdatesResource.UpdateQueue getUpdateQueue()
        {
            return updateQueue;
        }

        public UpdatesMoreData getUpdatesMoreData()
        {
            return updatesMoreData;
        }

        public abstract int getUserFailedSignins();

        public abstract String getUserLastSignin();

        protected abstract Preferences getUserPreferences();

        /**
         * Caches the result of the abstract getUserPreferences with the same double-checked
         * pattern; setSite clears the field.
         */
        public Preferences getUserPreferencesInstance()
        {
            Preferences prefs = this.uPrefs;
            if (prefs == null)
            {
                synchronized (uPrefsObject)
                {
                    prefs = this.uPrefs;
                    if (prefs == null)
                    {
                        prefs = getUserPreferences();
                        this.uPrefs = prefs;
                    }
                }
            }
            return prefs;
        }

        public boolean hasSiteAccess()
        {
            synchronized (hasSiteAccessObject)
            {
                return hasSiteAccess;
            }
        }

        public abstract void invalidate(String reason);

        /**
         * Device indexes are compared case-insensitively. The set and unset methods call this
         * while already holding the same monitor, which works because Java monitors are reentrant.
         */
        public boolean isAudioSessionActiveForCamera(String deviceIndex)
        {
            synchronized (hasAudioSessionObject)
            {
                if (!Utilities.isEmpty(deviceIndex) && !Utilities.isEmpty(audioSessionDBCs))
                {
                    for (String dbc : audioSessionDBCs)
                    {
                        if (dbc.equalsIgnoreCase(deviceIndex))
                        {
                            return true;
                        }
                    }
                }
                return false;
            }
        }

        /**
         * Pushes new item lists into the sensor list, along with the current preferences and
         * entries, and rebuilds the camera map from the same lists.
         */
        @Override
        public void itemListUpdated(List<ItemList> itemLists)
        {
            if (sensorList != null)
            {
                sensorList.setUserPreferences(getUserPreferencesInstance());
                sensorList.updateItemList(this, itemLists, this.currentEntries);
            }
            synchronized (cameraMap)
            {
                this.cameraMap = CameraFactory.createCameraMap(this, itemLists);
            }
        }

        public void merge(com.elnotra.ui.rest.nga.data.Update update)
        {
            merge(update, null);
        }

        /**
         * Queues a partial update that the client merges into its model; a null update is ignored.
         * Extended data is added to the update's data, and a data object is created if the update
         * has none.
         */
        public void merge(com.elnotra.ui.rest.nga.data.Update update, List<ExtendedData> extendedData)
        {
            if (update == null)
            {
                return;
            }
            update.setTs(System.currentTimeMillis());
            update.setType(DataUpdateType.MERGE.toString());

            if (extendedData != null)
            {
                com.elnotra.ui.rest.nga.data.Update.Data clientUpdate = update.getData();
                if (clientUpdate == null)
                {
                    clientUpdate = new com.elnotra.ui.rest.nga.data.Update.Data();
                    update.setData(clientUpdate);
                }
                clientUpdate.getExtendedData().addAll(extendedData);
            }

            updateQueue.addUpdate(update);
        }

        /**
         * Turns a batch of site events into section refreshes and operation results. Nothing is
         * done until the first full refresh has set clientInitialized. Each event adds refresh
         * flags by media-type substring, completes any operations waiting on its key, and may
         * reset the rules cache. The combined flags are refreshed at once, or saved for later if a
         * refresh ran within the last 500 ms.
         */
        @Override
        public void processEvents(AbstractUIRestService.SiteEvents events)
        {
            long startTime = System.currentTimeMillis();
            boolean reset = false;
            if (!clientInitialized)
                return;
            super.processEvents(events);
            clientResource.processEvents(this, events);
            int flags = 0;
            for (AbstractUIRestService.SiteEvent e : events.getEvent())
            {
                if (!reset)
                {
                    // The rules cache is reset at most once per batch, for change types 1 or 2,
                    // and only when the quick rules are part of the updates' extra data.
                    if (getUpdatesMoreData().isQuickRulesIncluded() && (EventUtils.getChangetype(e) == 2 || EventUtils.getChangetype(e) == 1))
                    {
                        resetRulesCache();
                        reset = true; 
                    }
                }

                String type = e.getMediaType().toLowerCase();
                if (type.equals("system/mode"))
                {
                    flags = flags | EVENTS_SHIFT;
                }
                // Matching is by substring on the lowercased media type, and one event may match
                // several groups. Example: "sensor/motion" sets SENSOR, SUMMARY, HVWDATA and
                // CAMERA; "panel/arm" sets SECURITY, SUMMARY, MESSAGES, PANEL and SENSOR.
                if (type.contains("panel") || type.contains("ac/") || type.contains("tamper")
                        || type.contains("trouble-list") || type.contains("battery") || type.contains("bypass")
                        || type.contains("alarm"))
                {
                    flags = flags | EVENTS_SECURITY | EVENTS_SUMMARY | EVENTS_MESSAGES | EVENTS_PANEL
                            | EVENTS_SENSOR;
                }
                if (type.contains("sensor/") || type.contains("tamper/") || type.contains("trouble/")
                        || type.contains("battery/") || type.contains("bypass") || type.contains("alarm")
                        || type.contains("mask"))
                {
                    flags = flags | EVENTS_SENSOR | EVENTS_SUMMARY | EVENTS_HVWDATA;
                }
                if (type.contains("thermostat") || type.contains("setpoint") || type.contains("battery/"))
                {
                    flags = flags | EVENTS_THERMOSTAT | EVENTS_HVWDATA;
                }
                if (type.contains("camera") || type.contains("sensor/motion"))
                {
                    flags = flags | EVENTS_CAMERA | EVENTS_HVWDATA;
                }
                if (type.contains("energy") || type.contains("power"))
                {
                    flags = flags | EVENTS_ENERGY | EVENTS_LIGTHING | EVENTS_HVWDATA;
                }
                if (type.contains("light"))
                {
                    flags = flags | EVENTS_LIGTHING | EVENTS_HVWDATA;
                }
                if (type.contains("lock") || type.contains("barrier") || type.contains("battery")
                        || type.contains("trouble/errorcodelist") || type.contains("sound/volume"))
                {
                    flags = flags | EVENTS_DOOR | EVENTS_HVWDATA;
                }
                List<String> operationIds;
                String funcInstance = null;
                synchronized (dataUpdate2OperationIds)
                {
                    log.debug("operationinfo size: {}", operationInfo.size());
                    // The exact key is tried first; the fallbacks below only run while nothing has
                    // matched yet, and each one swaps the value part of the key.
                    String key = getDataUpdateKey(e, null);
                    operationIds = dataUpdate2OperationIds.remove(key);

                    if (operationIds == null)
                    {
                        // A disarm that reports an alarm also completes commands that were
                        // registered as a plain "disarmed".
                        if ("panel/arm".equalsIgnoreCase(type) && "disarmed with alarm".equalsIgnoreCase(e.getValue()))
                        {
                            key = getDataUpdateKey(e, "disarmed");
                            operationIds = dataUpdate2OperationIds.remove(key);
                        }
                    }
                    if (operationIds == null)
                    {
                        // Any "system/mode" event completes a shift change registered with the
                        // value "shift"; on a match, the pending shift fields are cleared so no
                        // delayed warning is shown later.
                        if (type.equals("system/mode"))
                        {
                            key = getDataUpdateKey(e, "shift");
                            operationIds = dataUpdate2OperationIds.remove(key);
                            if (operationIds != null)
                            {
                                pendingShiftMode = null;
                                pendingShiftOperationId = null;
                            }
                        }
                    }
                    if (operationIds == null)
                    {
                        // Dimmer commands registered with "*" complete on any dimmer level.
                        if (type.equals("light/dimmer"))
                        {
                            key = getDataUpdateKey(e, "*");
                            operationIds = dataUpdate2OperationIds.remove(key);
                        }
                    }

                    if (operationIds == null)
                    {
                        if (type.equals("setpoint/cooling") || type.equals("setpoint/heating"))
                        {
                            // Setpoint commands are keyed by the rounded temperature text, so the
                            // event value is rounded the same way before lookup. A value that is
                            // not numeric makes Double.valueOf throw here.
                            key = getDataUpdateKey(e, ICGlobal.temperatureRounded(Double.valueOf(e.getValue()), false, false));
                            operationIds = dataUpdate2OperationIds.remove(key);
                        }
                    }
                    // Removes every four-entry record stored under the final key, which is the
                    // last key tried even if it matched nothing, and logs a timing statistic per
                    // record. The i-- makes the loop re-check the same position after the list
                    // shifts. When several records match, funcInstance comes from the last one
                    // removed.
                    for (int i = 0; i < operationInfo.size() / 4; i++)
                    {
                        if (key.equals(operationInfo.get(i * 4)))
                        {
                            log.debug("data update found in operations - remove {}", key);
                            operationInfo.remove(i * 4);
                            operationInfo.remove(i * 4);
                            funcInstance = (String) operationInfo.remove(i * 4);
                            long addTs = (Long) operationInfo.remove(i * 4);
                            Utilities.addStatistic("command-" + type, addTs, System.currentTimeMillis());
                            i--;
                        }
                    }
                    log.debug("operationinfo new size: {}", operationInfo.size());
                }
                if (operationIds != null)
                {
                    // A non-empty error code, or a warning of "1", fails the command. For a panel
                    // arm, the error string becomes the status text; for other commands, it
                    // becomes the error message beside the generic failure text.
                    String result = "success";
                    String errorMsg = null;
                    String statusTxt = null;
                    boolean arm = false;
                    try
                    {
                        arm = (e.getDeviceIndex() == securityPanel.getId() && "panel/arm".equalsIgnoreCase(e
                                .getMediaType()));
                        if (!Utilities.isEmpty(e.getErrorCode())
                                || (e.getWarning() != null && e.getWarning().equals("1")))
                        {
                            result = "failed";
                            statusTxt = "STR.COMMAND_FAILED";

                            if (!Utilities.isEmpty(e.getErrorCode()))
                            {
                                if (arm)
                                {
                                    statusTxt = "STR.ERRORCODES." + e.getErrorCode();
                                }
                                else
                                {
                                    errorMsg = "STR.ERRORCODES." + e.getErrorCode();
                                }
                            }
                        }
                        else
                        {
                            result = "success";
                        }
                    }
                    catch (Exception e1)
                    {
                        log.error("Invalid error code returned by dataupdate:" + e.getErrorCode(), e1);
                        statusTxt = "STR.COMMAND_FAILED";
                    }

                    // Arm results go to the security resource with the whole list of waiting ids;
                    // other commands are completed one by one.
                    if (arm)
                    {
                        ((com.elnotra.ui.rest.nga.resources.SecurityResource) clientResource.securityResource)
                                .handleArmCommandResponse(this, operationIds, funcInstance, e.getValue(), result,
                                        statusTxt);
                    }
                    else
                    {
                        for (String opId : operationIds)
                        {
                            UIOperationsResource.operationComplete(this, opId, result, statusTxt, funcInstance,
                                    errorMsg);
                        }
                    }

                }

            }
            try
            {
                // A batch that set no flags, including an empty batch, triggers a refresh of
                // everything.
                if (flags == 0)
                    flags = EVENTS_ALL;
                try
                {
                    long ts = System.currentTimeMillis();
                    // Throttle. Example: a SENSOR event at t=0 refreshes at once; a LIGHTING event
                    // at t=200 ms is only saved; a THERMOSTAT event at t=700 ms refreshes LIGHTING
                    // and THERMOSTAT together. Saved flags are also flushed by the next request in
                    // UIResource.beforeEndPoint.
                    if (lastEventTs + DEFAULT_PROCESS_EVENTS_DELAY_TS < ts)
                    {
                        synchronized (lastEventsTypeObject)
                        {
                            flags |= lastEventsType;
                            lastEventsType = 0;
                        }
                        lastEventTs = ts;
                        clientResource.refreshSubResources(this, flags);
                    }
                    else
                    {
                        synchronized (lastEventsTypeObject)
                        {
                            lastEventsType |= flags;
                        }
                    }
                }
                catch (Exception e)
                {
                    log.error("processEvents exception caught ", e);
                }
            }
            finally
            {
                // Only non-empty batches add a "process-events" timing statistic.
                if (events.getEvent().size() != 0)
                {
                    Utilities.addStatistic("process-events", startTime, System.currentTimeMillis());
                }
            }
        }

        /**
         * The time is recorded only for a state that was initialized without instances;
         * beforeEndPoint then forces a full client reload on each request for the next 300,000 ms
         * (5 min).
         */
        @Override
        public void processGatewayAvailable()
        {
            if (clientInitializedWithNoInstances)
            {
                gatewayAvailableEventTS = System.currentTimeMillis();
            }
            super.processGatewayAvailable();
        }

        /**
         * Only sets a flag. The next request's beforeEndPoint reloads the client under the same
         * lock and clears the flag.
         */
        @Override
        public void processSiteChanged()
        {
            synchronized (stateChangeObject)
            {
                stateChanged = true;
            }
        }

        public boolean removeHistoryQuery(String queryId)
        {
            return historyQueries.remove(queryId) != null;
        }

        /**
         * Same as the two-argument form without extended data.
         */
        public void replace(RefreshableObject obj)
        {
            replace(obj, null);
        }

        /**
         * Stores a re-fetched section and queues a REPLACE_OBJECT update. A Client goes to
         * setClient. Operations, a single Operation (which becomes a one-item list), history
         * events and history summary are stored and always queued, without any change check. Any
         * other section is compared with the stored client's matching part, and it is queued only
         * when isModified reports a change. Null input is ignored.
         */
        public void replace(RefreshableObject obj, List<ExtendedData> extendedData)
        {
            boolean changed = false;
            if (obj == null)
            {
                return;
            }

            if (obj instanceof Client)
            {
                setClient((Client) obj);
                return;
            }
            if (obj instanceof Operations)
            {
                Operations ops = (Operations) obj;
                this.operations = ops;
                com.elnotra.ui.rest.nga.data.Update.Data clientUpdate = new com.elnotra.ui.rest.nga.data.Update.Data();
                clientUpdate.setOperations(ops);
                addUpdate(DataUpdateType.REPLACE_OBJECT.toString(), clientUpdate);
                return;
            }
            if (obj instanceof Operation)
            {
                Operation operation = (Operation) obj;
                Operations ops = new Operations();
                ops.getOperation().add(operation);
                this.operations = ops;
                com.elnotra.ui.rest.nga.data.Update.Data clientUpdate = new com.elnotra.ui.rest.nga.data.Update.Data();
                clientUpdate.setOperations(ops);
                addUpdate(DataUpdateType.REPLACE_OBJECT.toString(), clientUpdate);
                return;
            }
            if (obj instanceof HistoryEvents)
            {
                historyEvents = (HistoryEvents) obj;
                com.elnotra.ui.rest.nga.data.Update.Data clientUpdate = new com.elnotra.ui.rest.nga.data.Update.Data();
                clientUpdate.setHistoryEvents(historyEvents);
                addUpdate(DataUpdateType.REPLACE_OBJECT.toString(), clientUpdate);
                return;
            }
            if (obj instanceof HistorySummaryObject)
            {
                historySummary = (HistorySummaryObject) obj;
                com.elnotra.ui.rest.nga.data.Update.Data clientUpdate = new com.elnotra.ui.rest.nga.data.Update.Data();
                clientUpdate.getHistorySummary().addAll(historySummary.getHistorySummary());
                addUpdate(DataUpdateType.REPLACE_OBJECT.toString(), clientUpdate);
                return;
            }
            // A state without a client gets an empty one here, so the section setters below have a
            // container.
            if (client == null)
            {
                client = new Client();
            }

            // Only the replaced object is sent in the update

            Client newClient = new Client();
            if (obj instanceof Site)
            {
                changed = abstractUIRestService.isModified(client.getSite(), obj);
                if (changed)
                {
                    client.setSite((Site) obj);
                    newClient.setSite((Site) obj);
                }
            }
            else if (obj instanceof Summary)
            {
                changed = abstractUIRestService.isModified(client.getSummary(), obj);
                if (changed)
                {
                    client.setSummary((Summary) obj);
                    newClient.setSummary((Summary) obj);
                }
            }
            else if (obj instanceof Security)
            {
                changed = abstractUIRestService.isModified(client.getSecurity(), obj);
                if (changed)
                {
                    client.setSecurity((Security) obj);
                    newClient.setSecurity((Security) obj);
                }
            }
            else if (obj instanceof com.elnotra.ui.rest.nga.data.Shift)
            {
                changed = abstractUIRestService.isModified(client.getShift(), obj);
                if (changed)
                {
                    client.setShift((com.elnotra.ui.rest.nga.data.Shift) obj);
                    newClient.setShift((com.elnotra.ui.rest.nga.data.Shift) obj);
                }
            }
            else if (obj instanceof Messaging)
            {
                changed = abstractUIRestService.isModified(client.getMessaging(), obj);
                if (changed)
                {
                    client.setMessaging((Messaging) obj);
                    newClient.setMessaging((Messaging) obj);
                }
            }
            else if (obj instanceof HvwSettings)
            {
                changed = abstractUIRestService.isModified(client.getHvwSettings(), obj);
                if (changed)
                {
                    client.setHvwSettings((HvwSettings) obj);
                    newClient.setHvwSettings((HvwSettings) obj);
                }
            }
            else if (obj instanceof Thermostat)
            {
                changed = abstractUIRestService.isModified(client.getThermostat(), obj);
                if (changed)
                {
                    client.setThermostat((Thermostat) obj);
                    newClient.setThermostat((Thermostat) obj);
                }
            }
            else if (obj instanceof Sensor)
            {
                changed = abstractUIRestService.isModified(client.getSensor(), obj);
                if (changed)
                {
                    client.setSensor((Sensor) obj);
                    newClient.setSensor((Sensor) obj);
                }
            }
            else if (obj instanceof DoorLock)
            {
                changed = abstractUIRestService.isModified(client.getDoorLock(), obj);
                if (changed)
                {
                    client.setDoorLock((DoorLock) obj);
                    newClient.setDoorLock((DoorLock) obj);
                }
            }
            else if (obj instanceof Lighting)
            {
                changed = abstractUIRestService.isModified(client.getLighting(), obj);
                if (changed)
                {
                    client.setLighting((Lighting) obj);
                    newClient.setLighting((Lighting) obj);
                }
            }
            else if (obj instanceof GarageDoor)
            {
                changed = abstractUIRestService.isModified(client.getGarageDoor(), obj);
                if (changed)
                {
                    client.setGarageDoor((GarageDoor) obj);
                    newClient.setGarageDoor((GarageDoor) obj);
                }
            }
            else if (obj instanceof HvwData)
            {
                changed = abstractUIRestService.isModified(client.getHvwData(), obj);
                if (changed)
                {
                    client.setHvwData((HvwData) obj);
                    newClient.setHvwData((HvwData) obj);
                }
            }
            else if (obj instanceof EnergyMeter)
            {
            	changed = abstractUIRestService.isModified(client.getEnergyMeter(), obj);
                if (changed)
                {
                    client.setEnergyMeter((EnergyMeter) obj);
                    newClient.setEnergyMeter((EnergyMeter) obj);
                }
            }
            else if (obj instanceof Camera)
            {
                changed = abstractUIRestService.isModified(client.getCamera(), obj);
                if (changed)
                {
                    client.setCamera((Camera) obj);
                    newClient.setCamera((Camera) obj);
                }
            }
            else if (obj instanceof ExternalWidgets)
            {
                changed = abstractUIRestService.isModified(client.getExternalWidgets(), obj);
                if (changed)
                {
                    client.setExternalWidgets((ExternalWidgets) obj);
                    newClient.setExternalWidgets((ExternalWidgets) obj);
                }
            }
            else if (obj instanceof Emergency)
            {
                changed = abstractUIRestService.isModified(client.getEmergency(), obj);
                if (changed)
                {
                    client.setEmergency((Emergency) obj);
                    newClient.setEmergency((Emergency) obj);
                }
            }
            else if (obj instanceof Door)
            {
                changed = abstractUIRestService.isModified(client.getDoor(), obj);
                if (changed)
                {
                    client.setDoor((Door) obj);
                    newClient.setDoor((Door) obj);
                }
            }
            else if (obj instanceof History)
            {
                changed = abstractUIRestService.isModified(client.getHistory(), obj);
                if (changed)
                {
                    client.setHistory((History) obj);
                    newClient.setHistory((History) obj);
                }
            }
            else if (obj instanceof Panel)
            {
                changed = abstractUIRestService.isModified(client.getPanel(), obj);
                if (changed)
                {
                    client.setPanel((Panel) obj);
                    newClient.setPanel((Panel) obj);
                }
            }
            else if (obj instanceof Card)
            {
                changed = abstractUIRestService.isModified(client.getCard(), obj);
                if (changed)
                {
                    client.setCard((Card) obj);
                    newClient.setCard((Card) obj);
                }
            }
            else if (obj instanceof PushNotificationSettings)
            {
                changed = abstractUIRestService.isModified(client.getPushNotificationSettings(), obj);
                if (changed)
                {
                    client.setPushNotificationSettings((PushNotificationSettings) obj);
                    newClient.setPushNotificationSettings((PushNotificationSettings) obj);
                }
            }
            else if (obj instanceof User)
            {
                changed = abstractUIRestService.isModified(client.getUser(), obj);
                if (changed)
                {
                    client.setUser((User) obj);
                    newClient.setUser((User) obj);
                }
            }
            else
            {
                // Unknown types are logged and ignored, and nothing is queued.
                log.warn("replace unrecognized RefreshableObject object ignoring type:" + obj.toString());
            }

            if (changed)
            {
                com.elnotra.ui.rest.nga.data.Update.Data clientUpdate = new com.elnotra.ui.rest.nga.data.Update.Data();
                // The partial client is flagged complete only after the first full refresh has set
                // clientInitialized.
                newClient.setComplete(clientInitialized);
                clientUpdate.setClient(newClient);
                if (extendedData != null)
                {
                    clientUpdate.getExtendedData().addAll(extendedData);
                }
                addUpdate(DataUpdateType.REPLACE_OBJECT.toString(), clientUpdate);
            }
        }

        public void resetRulesCache()
        {
            resetRulesCache(null);
        }

        /**
         * Clears the rules-update timestamp so getSiteRules fetches again when QuickAAS is
         * enabled, rebuilds the QAAS rules, and optionally re-fetches one section through the
         * given resource and passes it to replace. Every exception is swallowed, including one
         * from an invalidated session.
         */
        public void resetRulesCache(ClientResource.GettableResource gettableResource)
        {
            //Remove the last QaasRulesUpdate attribute
            try
            {
                session.removeAttribute("lastQaasRulesUpdate");
                qaasRules = buildQaasRules();
                if (gettableResource != null)
                {
                    replace(gettableResource.get(this, session, partner));
                }
            }
            catch (Exception e)
            {
            }
        }

        /**
         * Adds the index once; an index that differs only in letter case counts as already active.
         */
        public void setAudioSessionActiveForCamera(String deviceIndex)
        {
            synchronized (hasAudioSessionObject)
            {
                if (!Utilities.isEmpty(deviceIndex))
                {
                    if (!isAudioSessionActiveForCamera(deviceIndex))
                    {
                        audioSessionDBCs.add(deviceIndex);
                    }
                }
            }
        }

        /**
         * Removes every stored entry that equals the index, ignoring case.
         */
        public void setAudioSessionInactiveForCamera(String deviceIndex)
        {
            synchronized (hasAudioSessionObject)
            {
                if (!Utilities.isEmpty(deviceIndex) && isAudioSessionActiveForCamera(deviceIndex))
                {
                    audioSessionDBCs.removeIf(dbc -> dbc.equalsIgnoreCase(deviceIndex));
                }
            }
        }

        public void setChimeTone(ChimeTone chimeTone)
        {
            this.chimeTone = chimeTone;
        }

        public void setClient(Client newclient)
        {
            setClient(newclient, null);
        }

        /**
         * Acts only when isModified reports a difference from the stored client. It then rebuilds
         * oldClient (failures are only logged) and queues the whole new client as a REPLACE_OBJECT
         * update, with any extended data.
         */
        public void setClient(Client newclient, List<ExtendedData> extendedData)
        {
            if (abstractUIRestService.isModified(client, newclient))
            {
                this.client = newclient;
                try
                {
                    oldClient = initOldClient();
                }
                catch (Exception e)
                {
                    log.warn("setClient exception", e);
                }
                com.elnotra.ui.rest.nga.data.Update.Data clientUpdate = new com.elnotra.ui.rest.nga.data.Update.Data();
                clientUpdate.setClient(newclient);
                if (extendedData != null)
                {
                    clientUpdate.getExtendedData().addAll(extendedData);
                }
                addUpdate(DataUpdateType.REPLACE_OBJECT.toString(), clientUpdate);
            }
        }

        public void setLastRequestActivityTs(long ts)
        {
            this.lastRequestActivityTs = ts;
        }

        /**
         * A change of partner or trimmed site id, or a state with no site yet, resets all
         * site-bound data before the base class switches. That covers pending operations (cleared
         * with "success"), arm and alarm timestamps, the cached client and its sections, all three
         * preference caches, history, rule and subtype caches, and the expected-event bookkeeping.
         * clientInitialized is set back to false, so events are ignored until the next full load.
         */
        @Override
        public void setSite(String site, String id)
        {
            if (this.siteId == null || !this.partner.equals(site) || !this.siteId.equals(id.trim()))
            {
                UIOperationsResource.clear(this, true, "success");
                silentAlarmTS = 0;
                armCommandTS = 0;
                pendingShiftOperationId = null;
                pendingShiftMode = null;
                client = null;
                uiPreferences = null;
                sPrefs = null;
                uPrefs = null;
                historyEvents = null;
                historyQueries.clear();
                clientInitialized = false;
                clientInitializedWithNoInstances = false;
                startTimestampManager.clear();
                pendingSecurityBusyText = null;
                stateChanged = false;
                gatewayAvailableEventTS = 0;
                lastEventTs = 0;
                lastEventsType = 0;
                cloudInstalleds = null;
                historySummary = null;
                passwordQuestions = null;
                userPreferenceComplexityRules = null;
                deviceSubtypes = null;
                chimeTone = null;
                try
                {
                    // Setting "lastCloudsInstalledUpdate" to "0" marks that data for a reload on
                    // the new site; exceptions, such as from an invalidated session, are ignored.
                    if (site != null && id != null)
                    {
                        session.setAttribute("lastCloudsInstalledUpdate", Long.toString(0));
                    }
                }
                catch (Exception e)
                {
                }

                siteRules = null;
                qaasRules = null;
                // Removing "lastQaasRulesUpdate" makes the next rules read fetch again. An
                // IllegalStateException from an invalidated session is ignored, as the clearing
                // above has already happened.
                try {
                    session.removeAttribute("lastQaasRulesUpdate");
                }
                catch (IllegalStateException e) {
                }

                // Both structures are cleared under their shared lock, so the expiry sweep and
                // event matching never see one cleared without the other.
                synchronized (dataUpdate2OperationIds)
                {
                    dataUpdate2OperationIds.clear();
                    operationInfo.clear();
                }
                if (siteId != null)
                {
                    // Site access is restored to true here, undoing the false that changeSite sets
                    // when a requested site is not found.
                    hasSiteAccess = true;
                    requestedSite = siteId;
                }
            }

            super.setSite(site, id);
        }

        public void setTestResourceListener(TestResourceListener l)
        {
            this.testResourceListener = l;
        }

        public void setUpdatesMoreData(UpdatesMoreData umd)
        {
            this.updatesMoreData = umd;
        }

        /**
         * After the base update, the security panel and sensor list are rebuilt from the current
         * instances and devices, and the panel is linked to the preferences, sensors and entries.
         * When testOnly is true, it also runs a full refresh under the state's monitor, marks the
         * client initialized, and sends INTERNAL_REFRESH_EVENT through siteResource.
         */
        @Override
        public void update(boolean testOnly)
        {
            super.update(testOnly);

            securityPanel = SecurityPanelFactory.getInstance(instances, devices);
            sensorList = new SensorList(instances, devices);

            if (securityPanel != null)
            {
                securityPanel.setUserPreference(getUserPreferencesInstance());
                securityPanel.setSensorList(sensorList);
                securityPanel.setCurrentEntries(currentEntries);
            }

            if (testOnly)
                try
                {
                    synchronized (this)
                    {
                        // Refresh the client to see if it has complete information
                        oldClient = null;
                        clientResource.refreshSubResources(this, EVENTS_ALL, true);
                        // Notify listeners for an object replace
                        clientResource.siteResource.processEvents(this, INTERNAL_REFRESH_EVENT);
                    }
                }
                catch (Exception e)
                {
                    if (!LoggingValidationUtils.isSessionExpiredException(e))
                    {
                        log.error("Exception caught in update", e);
                    }
                }
        }

        /**
         * The last known Client. replace, setClient, ClientResource.get and setSite read and write
         * it; setSite sets it back to null.
         */
        Client client;
        HistoryEvents historyEvents = null;
        HistorySummaryObject historySummary = null;
        Operations operations = null;
        Rules siteRules = null;
        QAASRules qaasRules = null;
        /**
         * Starts with an empty description, so quick rules are not treated as included until a
         * caller sets this.
         */
        private UpdatesMoreData updatesMoreData = new UpdatesMoreData("");
        public long silentAlarmTS = 0;
        /**
         * Time in ms of the last arm command; setCurrentShiftMode compares it with now to decide
         * on the exit-delay warning, and setSite resets it to 0.
         */
        public long armCommandTS = 0;
        /**
         * Sent back as the X-version response header by afterEndpoint.
         */
        public String xVersion = CURRENT_VERSION;

        long createdAt = System.currentTimeMillis();
        private Object uiPreferencesObject = new Object();
        volatile UIPreferences uiPreferences = null;
        private Object uPrefsObject = new Object();
        volatile Preferences uPrefs = null;
        private Object sPrefsObject = new Object();
        volatile Preferences sPrefs = null;
        TestResourceListener testResourceListener = null;
        public Destinations destinations = null;
        /**
         * Replaced with a new map on each item-list update rather than changed in place.
         */
        public Map<String, com.elnotra.ui.rest.nga.lifestyle.camera.Camera> cameraMap = new HashMap<String, com.elnotra.ui.rest.nga.lifestyle.camera.Camera>();
        /**
         * A concurrent map, so history queries can be added, read and removed from different
         * request threads without extra locking.
         */
        Map<String, HistoryQuery> historyQueries = new ConcurrentHashMap<String, HistoryQuery>();
        private Object stateChangeObject = new Object();
        boolean stateChanged = false;
        private final Object hasSiteAccessObject = new Object();
        private final Object linkedDeviceLockObject = new Object(); 
        private boolean hasSiteAccess = true;
        private final Object hasAudioSessionObject = new Object();
        private List<String> audioSessionDBCs = new ArrayList<String>();
        /**
         * Time in ms when the gateway became available for a state initialized without instances;
         * 0 means no forced-refresh window is open.
         */
        long gatewayAvailableEventTS = 0;
        /**
         * Throttle state shared by processEvents and beforeEndPoint: lastEventTs is the time of
         * the last flag-driven refresh, and lastEventsType holds flags saved since then, guarded
         * by lastEventsTypeObject.
         */
        long lastEventTs = 0;
        int lastEventsType = 0;
        private Object lastEventsTypeObject = new Object();
        private long lastRequestActivityTs = 0;
        public boolean hvrEnabled = false;
        public String appKey = null;
        HistoryEventsStartTimestampManager startTimestampManager;
        Object cloudInstalleds = null;
        UserPreferenceComplexityRules userPreferenceComplexityRules = null;
        PasswordQuestions passwordQuestions = null;
        public Utilities.UserType userType = Utilities.UserType.CLIENT;
        /**
         * Maps an event key to the ids of operations waiting for it. It is also the lock for
         * operationInfo; both are changed only inside synchronized blocks on this map.
         */
        private Map<String, List<String>> dataUpdate2OperationIds = new HashMap<String, List<String>>();
        /**
         * Flat list of four-entry records (key, operation id, function instance, expiry base time
         * in ms) kept in registration order; the expiry sweep reads it from the front.
         */
        private List<Object> operationInfo = new ArrayList<Object>();
        ClientResource clientResource;
        UIUpdatesResource.UpdateQueue updateQueue;
        UIOperationsResource.OperationQueue operationQueue;
    }

    /**
     * Value substring used in specialDataUpdateStrings: camera events whose value contains it are
     * keyed by this substring alone.
     */
    public static final String CAMERA_QUIKCONTROL = "quikcontrol_";

    /**
     * Specify the default amount of time for gateway to be available and refresh event is received 
     */
    private static final long DEFAULT_GATEWAY_AVAILABLE_UPDATE_TS = 300000;

    /**
     * Minimum delay between two refreshes triggered by processed events; events arriving meanwhile are batched.
     */
    private static final long DEFAULT_PROCESS_EVENTS_DELAY_TS = 500;
    /**
     * OR of all 14 flags, bits 0 to 13, which is 16383. It may name constants declared further
     * down because they are compile-time constants and are inlined.
     */
    public static final int EVENTS_ALL = UIResource.EVENTS_SITE | UIResource.EVENTS_DOOR | UIResource.EVENTS_PANEL
            | UIResource.EVENTS_SUMMARY | UIResource.EVENTS_SHIFT | UIResource.EVENTS_SECURITY
            | UIResource.EVENTS_MESSAGES | UIResource.EVENTS_SENSOR | UIResource.EVENTS_THERMOSTAT
            | UIResource.EVENTS_LIGTHING | UIResource.EVENTS_ENERGY | UIResource.EVENTS_CAMERA
            | UIResource.EVENTS_HVWDATA | UIResource.EVENTS_USER;
    /**
     * Each flag is one bit that selects one section for refreshSubResources. EVENTS_LIGTHING keeps
     * its spelling, and every caller uses that name.
     */
    public static final int EVENTS_CAMERA = 1 << 11;

    public static final int EVENTS_DOOR = 1 << 1;

    public static final int EVENTS_ENERGY = 1 << 10;
    public static final int EVENTS_HVWDATA = 1 << 12; 
    public static final int EVENTS_LIGTHING = 1 << 9;

    public static final int EVENTS_MESSAGES = 1 << 6;

    public static final int EVENTS_PANEL = 1 << 2;

    public static final int EVENTS_SECURITY = 1 << 5;

    public static final int EVENTS_SENSOR = 1 << 8;

    public static final int EVENTS_SHIFT = 1 << 4;

    public static final int EVENTS_SITE = 1 << 0;

    public static final int EVENTS_SUMMARY = 1 << 3;

    public static final int EVENTS_THERMOSTAT = 1 << 7;
    public static final int EVENTS_USER = 1 << 13;
    
    final static Logger log = LoggerFactory.getLogger(UIResource.class);
    /**
     * Name of the request attribute that holds the request's start time in ms. beforeEndPoint sets
     * it in its finally block, and afterEndpoint reads it for timing statistics.
     */
    protected static final String STAT_ATTRIBUTE = UIResource.class.getName() + ":start_time";
    // { funcType (ex: camera), substring that replaces the event value in the data update key }
    static final String[][] specialDataUpdateStrings = {
            { "camera", CAMERA_QUIKCONTROL },
    };
    
    /**
     * Switches the state to another site for the current servlet request, with no token. A 400
     * "1.210-SITE_NOT_FOUND" records the requested site and marks access as denied under the
     * shared lock. Other HTTP errors are ignored silently, and other exceptions are only
     * debug-logged, so the request goes on with the old site.
     */
    private void changeSite(UIState state, RestfulRequest request, String partner, String siteId) throws Exception
    {
        if (request.getRequest() instanceof HttpServletRequest)
        {
            HttpServletRequest req = request.getRequest();
            HttpSession session = req.getSession();
            try
            {
                state.clientResource.siteResource.setSite(state, session, req, partner, siteId, null);
            }
            catch (HttpCodeException e)
            {
                if (e.getCode() == 400 && "1.210-SITE_NOT_FOUND".equals(e.getMessage()))
                {
                    synchronized (state.hasSiteAccessObject)
                    {
                        state.hasSiteAccess = false;
                        state.requestedSite = siteId;
                    }
                }
            }
            catch (Exception e)
            {
                log.debug("UIResource beforeEndPoint - changeSite exception:", e);
            }
        }
    }

    /**
     * Site requested through the "X-siteId" header, or null when the request is not a servlet
     * request.
     */
    private String getSiteIdFromHeader(RestfulRequest request)
    {
        if (request.getRequest() instanceof HttpServletRequest)
        {
            HttpServletRequest req = request.getRequest();
            return req.getHeader("X-siteId");
        }
        return null;
    }

    /**
     * Records the request's timing and sets the X-version header. With a state, the state's
     * xVersion is used; without one, the request's own X-version header is echoed, which is null
     * when absent, and "6.0" is used only when there is no servlet request.
     */
    public void afterEndpoint(RestfulRequest req, RestfulResponse endpoint, RequestPath resource)
    {
        Utilities.addStatistic(req, STAT_ATTRIBUTE);
        UIState state = null;
        try
        {
            if (endpoint.getRestUser() != null)
            {
                state = (UIState) endpoint.getRestUser().getUser();
            }
            String version = "6.0";
            if (req.getRequest() != null)
            {
                version = req.getRequest().getHeader("X-version");
            }
            endpoint.setHeader("X-version", state != null ? state.xVersion : version);
        }
        catch (Exception e)
        {
            if (log.isDebugEnabled())
                log.debug("UIResource afterEndpoint exception:", e);
        }
    }

    /**
     * Runs before each UI request and chooses the refresh work from the state, in this order: the
     * first request loads the client; a new, non-loopback remote address refreshes everything; an
     * uninitialized state with nothing loading reloads the client; in the normal case, a pending
     * site-change reload and the batched event flags are applied; otherwise, during the
     * gateway-available window or on refreshState, the client is reloaded. Exceptions are logged
     * and never stop the endpoint.
     */
    public void beforeEndPoint(RestfulRequest request, RestfulResponse endpoint, RequestPath resource)
    {
        try
        {
            UIState state = (UIState) endpoint.getRestUser().getUser();
            String remoteAddr = request.getRequest().getRemoteAddr();
            String siteId = state.getSiteId();
            String siteIdHeader = getSiteIdFromHeader(request);
            // A header naming a different site switches the site before any refresh decision, so
            // everything below works on the requested site.
            if (!Utilities.isEmpty(siteIdHeader) && !siteIdHeader.equals(siteId))
            {
                changeSite(state, request, state.partner, siteIdHeader);
            }
            boolean refreshState = false;
            // refreshState counts only for requests whose path ends with "/ui/updates" and that
            // carry refreshState=true.
            if (request.getRequest().getPathInfo() != null)
            {
            	refreshState = request.getRequest().getPathInfo().endsWith("/ui/updates");
            }
            
            if (refreshState)
            {
                refreshState = "true".equalsIgnoreCase(request.getParameter("refreshState"));
            }
            // Example: gateway available at time T; a request at T+60 s on an initialized state
            // with instances and no load in progress takes the last branch and reloads the client.
            // Every such request does so until T+300 s.
            boolean forceRefresh = state.gatewayAvailableEventTS + DEFAULT_GATEWAY_AVAILABLE_UPDATE_TS > System.currentTimeMillis() ||
					(refreshState);
			
			// Force the device subtypes and resources to be reloaded on an explicit state refresh
            if (refreshState)
            {
                // Removing these timestamps makes the next subtype and resource reads fetch again
                // instead of waiting out their intervals.
                state.getSession().removeAttribute("lastDeviceSubtypeUpdate");
            	state.getSession().removeAttribute("lastResourcesUpdate");
            }

            // A null remoteAddr marks the session's first request; the remote address and context
            // path stored here are later used for change detection and the pre-4.1 operations URL.
            if (state.remoteAddr == null)
            {
                // Remote address has not yet been set. So populate it and do the initial load
                state.remoteAddr = request.getRequest().getRemoteAddr();
                state.appPath = request.getContextPath();
                state.clientResource.clientResource.get(state, state.getSession(), state.partner, "0");
            }
            else if (!("127.0.0.1".equals(remoteAddr)) && !remoteAddr.equals(state.remoteAddr))
            {
                // The remote address changed, refresh everything
                state.remoteAddr = request.getRequest().getRemoteAddr();
                state.clientResource.refreshSubResources(state, EVENTS_ALL);
            }
            else if ((!state.clientInitialized || state.clientInitializedWithNoInstances) && state.instances == null
                    && state.instancesFuture == null)
            {
                state.clientResource.clientResource.get(state, state.getSession(), state.partner, "0", true);
            }
            else if (!forceRefresh || state.instancesFuture != null)
            {
                // Apply a pending state change, then the batched event refreshes
                synchronized (state.stateChangeObject)
                {
                    if (state.stateChanged)
                    {
                        state.clientResource.clientResource.get(state, state.getSession(), state.partner, "0", true);
                        state.stateChanged = false;
                    }
                }
                long curTs = System.currentTimeMillis();
                // Saved event flags are flushed only when no refresh ran in the last 500 ms; a
                // mask of 0 means there is nothing to refresh.
                if (state.lastEventTs + DEFAULT_PROCESS_EVENTS_DELAY_TS < curTs)
                {
                    int flags;
                    synchronized (state.lastEventsTypeObject)
                    {
                        flags = state.lastEventsType;
                        state.lastEventsType = 0;
                    }
                    state.lastEventTs = curTs;
                    if (flags > 0)
                    {
                        state.clientResource.refreshSubResources(state, flags);
                    }
                }
            }
            else
            {
                // Gateway became available recently or a state refresh was requested
                state.clientResource.clientResource.get(state, state.getSession(), state.partner, "0", true);
            }
        }
        catch (Exception e)
        {
            log.error("Error in beforeEndPoint :", e);
        }
        finally
        {
            // Stored in finally, so afterEndpoint has a start time even when the logic above
            // failed.
            request.getRequest().setAttribute(STAT_ATTRIBUTE, System.currentTimeMillis());
        }
    }

    /**
     * Returns an empty Endpoint object for a request to the root "ui" path.
     */
    @Endpoint(adminPermission = "AppKey.rr", gates =
        { "Everyone" })
    public com.elnotra.data.Endpoint get() throws Exception
    {
        return new com.elnotra.data.Endpoint();
    }

}
