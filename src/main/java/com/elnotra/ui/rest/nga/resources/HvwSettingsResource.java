package com.elnotra.ui.rest.nga.resources;

import com.elnotra.i18n.ICGlobal;
import com.elnotra.i18n.ICGlobalFactory;
import com.elnotra.rest.framework.HttpCodeException;
import com.elnotra.rest.framework.RequestPath;
import com.elnotra.rest.framework.RestfulRequest;
import com.elnotra.rest.framework.RestfulResponse;
import com.elnotra.rest.framework.service.Endpoint;
import com.elnotra.rest.framework.service.HttpParam;
import com.elnotra.rest.framework.service.PathVar;
import com.elnotra.rest.framework.service.Resource;
import com.elnotra.ui.rest.nga.data.Command;
import com.elnotra.ui.rest.nga.data.CommandTextInput;
import com.elnotra.ui.rest.nga.data.HvwSettings;
import com.elnotra.ui.rest.nga.data.HvwSettingsCommandSaveHomeviewData;
import com.elnotra.ui.rest.nga.data.HvwSettingsCommandSaveHomeviewDataParams;
import com.elnotra.ui.rest.nga.data.HvwSettingsCommands;
import com.elnotra.ui.rest.nga.data.HvwSettingsState;
import com.elnotra.ui.rest.nga.util.Utilities;

import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the resource class of the home view settings panel.
 *
 * Ajax path: /ui/client/hvwSettings
 */

@Resource("[partner]/ui/client/hvwSettings")
public class HvwSettingsResource implements UIResource.ClientResource.HvwSettingsResource {

    private static final Logger log = LoggerFactory.getLogger(HvwSettingsResource.class);

    ClientResource clientResource;
    UIResource.ClientResource.SiteResource siteResource;

    private static final String PREF_HOMEVIEW_FLOORS   = "homeview/floors";
    private static final String PREF_HOMEVIEW_LABELS   = "homeview/labels";
    private static final String PREF_HOMEVIEW_DEVICES  = "homeview/devices";


    /**
     *
     * getHomeViewPreferenceKeyName --
     *
     *   Returns the correct preference key name for showing home view
     *
     * @param session
     *  The http session from which the preference key name is extracted.
     * @return
     *  The name of the preference key
     */
    private String getHomeViewPreferenceKeyName(HttpSession session) {
        // Null or unrecognised client types fall back to this key, while the "ngaandroid" client
        // type itself maps to "homeview/mobileAndroid" further down.
        String preferenceKeyName = "homeview/ngaandroid";
        String clientType = (String) session.getAttribute("X-clientType");

        if("ngats".equals(clientType)) {
            preferenceKeyName = "homeview/ngats";
        } else if (!Utilities.isEmpty(clientType) && clientType.toLowerCase().startsWith("custom")) {
            // The key keeps the lower-cased client type, e.g. "CustomTV" gives
            // "homeview/customtv".
            preferenceKeyName = "homeview/" + clientType.toLowerCase();
        } else if ("ngaandroid".equals(clientType) || "android".equals(clientType)) {
            preferenceKeyName = "homeview/mobileAndroid";
        } else if ("ngaiphone".equals(clientType) || "ngaipad".equals(clientType) || "iphone".equals(clientType)) {
            preferenceKeyName = "homeview/iphone";
        } else if ("mobileportal".equals(clientType)) {
            preferenceKeyName = "homeview/mobileWeb";
        } else if ("web".equals(clientType)) {
            preferenceKeyName = "homeview/portal";
        }

        return preferenceKeyName;
    }

    public void beforeEndPoint(RestfulRequest request, RestfulResponse response, RequestPath requestPath) throws Exception {
        // The rest user is expected to be a UIState; any other user type makes this cast fail
        // before the enabled check.
        UIResource.UIState uiState = (UIResource.UIState)response.getRestUser().getUser();
        if (!uiState.getUIPreferencesInstance().isHomeviewEnabled()) {
            // This rejects every endpoint of this resource with 403 while home view is disabled,
            // so the null return in get is only a fallback.
            throw new HttpCodeException(403, "5.7-HOMEVIEW_ENDPOINT_NOT_ENABLED");
        }
    }

    /**
     *
     * Returns the home view settings, including the show on/off state and the commands
     * available to the current client.
     *
     * @param ngaspl
     *  The state object of the user.
     * @param session
     *  The http session associated with the current request.
     * @param partner
     *  The partner path variable.
     * @return
     *  A HomeView settings object, or null if home view is not enabled.
     */
    @Override
    @Endpoint(description = "Get home view settings information.",
        adminPermission = "AppKey.rr,AppKey.hvr",
        gates = "Everyone")
    public HvwSettings get(UIResource.UIState ngaspl, HttpSession session, @PathVar("partner") String partner) throws Exception {

        // this should not happen since this endpoint is added to the resource only when
        // it is enabled.  Still, this will make sure states returned correctly
        if (!ngaspl.getUIPreferencesInstance().isHomeviewEnabled()) {
            return null;
        }

        String prefStatus;

        // The session argument is replaced by the one held by the state object.
        session = ngaspl.getSession();
        ICGlobalFactory.getInstanceForSessionLocale(session);

        HvwSettings settings = new HvwSettings();

        settings.setId("hvwSettings");
        settings.setName(ngaspl.getUserPreferencesInstance().getPreference("branding/homeViewName"));

        HvwSettingsState settingsState = new HvwSettingsState();

        // A locked client gets show=false and no commands, but floors, labels and devices are
        // still filled in below.
        boolean lockHomeview = Utilities.isNGATouchScreen(session);

        if (!lockHomeview && Utilities.isMobilePortal(session)) {
            // the mobile portal gets no home view commands at all
            lockHomeview = true;
        }

        boolean hvwEnabled = false;

        // custom clients always show home view and get every command except Show HomeView
        boolean isCustomCmd = false;
        if (!lockHomeview) {
            // now check the preferences to see if the value is enabled
            String hvwPrefKey = this.getHomeViewPreferenceKeyName(session);

            // Keys built from a "custom" client type always start with this prefix, so their
            // stored preference is never read and home view is always shown.
            if (hvwPrefKey.startsWith("homeview/custom")) {
                isCustomCmd = true;
                hvwEnabled = true;
            } else {
                prefStatus = ngaspl.getUserPreferencesInstance().getPreference(hvwPrefKey);
                // Only "enabled" or "1" count as on; any other stored value, including null,
                // leaves home view off.
                if ("enabled".equals(prefStatus) || "1".equals(prefStatus)) {
                    hvwEnabled = true;
                }
            }
        }

        settingsState.setShow(hvwEnabled);

        String floors = ngaspl.getUserPreferencesInstance().getPreference(PREF_HOMEVIEW_FLOORS);
        String labels = ngaspl.getUserPreferencesInstance().getPreference(PREF_HOMEVIEW_LABELS);
        String devices = ngaspl.getUserPreferencesInstance().getPreference(PREF_HOMEVIEW_DEVICES);

        // "notdefined" is the marker saveHomeviewData writes for empty input; it and null are both
        // returned to the client as "".
        settingsState.setFloors(floors == null || floors.equals("notdefined") ? "" : floors);
        settingsState.setLabels(labels == null || labels.equals("notdefined") ? ""  : labels);
        settingsState.setDevices(devices == null || devices.equals("notdefined") ? ""  : devices);

        settings.setState(settingsState);

        // touch screen and mobile portal clients get no commands

        if (!lockHomeview) {
            HvwSettingsCommands commands = new HvwSettingsCommands();

            if (!isCustomCmd) {
                // The command toggles the current state: when shown it posts value=disabled
                // labelled TURN_OFF, otherwise value=enabled labelled TURN_ON.
                commands.setShowHomeview(getHomeViewCommand(ngaspl, hvwEnabled));
            }
            commands.setRefreshHomeview(getRefreshHomeViewCommand(ngaspl));

            // only the site owner may save home view data
            if (ngaspl.client != null && ngaspl.client.getSite() != null && ngaspl.client.getSite().isIsOwner()) {
                commands.setSaveHomeviewData(getSaveHomeviewDataCommand(ngaspl));
            }

            settings.setCommands(commands);
        }

        return settings;
    }

    @Endpoint(adminPermission = "AppKey.rr,AppKey.hvr", gates = "Everyone")
    public void post(UIResource.UIState ngaspl, HttpSession session, @PathVar("partner") String partner) throws Exception {
        // This rebuilds the settings and replaces them in the state object; if get returns null
        // because home view is disabled, replace receives null.
        HvwSettings settings = get(ngaspl, session, partner);
        ngaspl.replace(settings);
    }

    @Endpoint(description = "Refresh home view settings.",
        adminPermission = "AppKey.rr,AppKey.hvr",
        gates = "Everyone")
    public void refreshHomeView(UIResource.UIState ngaspl) throws Exception {
        // force the user preference to be loaded again so the panel is refreshed properly
        ngaspl.getSession().setAttribute("lastuserpreferencesupdate",  Long.toString(0));
    }

    /**
     *
     * saveHomeviewData --
     *
     *  Saves the home view floors, labels and devices as site preferences.  Only the
     * site owner may save them.
     *
     * @param ngaspl
     *  The state object.
     * @param session
     *  The http session associated with the current request.
     * @param partner
     *  The partner path variable.
     * @param floors
     *  The floors data.
     * @param labels
     *  The labels data.
     * @param devices
     *  The devices data.
     * @throws Exception
     */
    @Endpoint(adminPermission = "AppKey.rr,AppKey.hvw",
            description = "Set home view on/off.",
            gates = "Everyone")
    public void saveHomeviewData(UIResource.UIState ngaspl, HttpSession session,
            @PathVar("partner") String partner,
            @HttpParam(value="floors", optional = true) String floors,
            @HttpParam(value="labels", optional = true) String labels,
            @HttpParam(value="devices", optional = true) String devices) throws Exception {

        // The owner check throws only when both client and site are present; if either is null the
        // save goes ahead.
        if (ngaspl.client != null && ngaspl.client.getSite() != null && !ngaspl.client.getSite().isIsOwner()) {
            throw new HttpCodeException(403, "1.303-NETWORK_INVALID_NETWORK_OWNER");
        }

        // a floors value shorter than 3 characters counts as not defined
        if (Utilities.isEmpty(floors) || floors.length() < 3) {
            // A floors value of 1 or 2 characters is stored as "notdefined", in line with the
            // minChars of 3 advertised by getSaveHomeviewDataCommand.
            floors = "notdefined";
        }
        if (Utilities.isEmpty(labels)) {
            labels = "notdefined";
        }
        if (Utilities.isEmpty(devices)) {
            devices = "notdefined";
        }

        // Setting the site preferences
        if(!ngaspl.getSitePreferencesInstance().setPreference(PREF_HOMEVIEW_FLOORS, floors)) {
            throw new HttpCodeException(500, "1.34-OPERATION_FAILED");
        }
        if(!ngaspl.getSitePreferencesInstance().setPreference(PREF_HOMEVIEW_LABELS, labels)) {
            throw new HttpCodeException(500, "1.34-OPERATION_FAILED");
        }
        if(!ngaspl.getSitePreferencesInstance().setPreference(PREF_HOMEVIEW_DEVICES, devices)) {
            throw new HttpCodeException(500, "1.34-OPERATION_FAILED");
        }

        // force the user preference to be loaded again so the panel is refreshed properly
        ngaspl.getSession().setAttribute("lastuserpreferencesupdate",  Long.toString(0));
    }

    /**
     *
     * showHomeView --
     *
     *  Sets the UI preference to enable/disable home view.  It will call the root endpoint
     * to update the state object once successfully.
     *
     * @param ngaspl
     *  The state object.
     * @param session
     *  The http session associated with the current request.
     * @param partner
     *  The partner path variable.
     * @param value
     *  The new home view preference value.
     * @throws Exception
     */
    @Endpoint(adminPermission = "AppKey.rr,AppKey.hvr",
            description = "Set home view on/off.",
            gates = "Everyone")
    public void showHomeView(UIResource.UIState ngaspl, HttpSession session,
            @PathVar("partner") String partner,
            @HttpParam("value") String value) throws Exception {

        // get the correct key
        session = ngaspl.getSession();
        // For custom clients this writes to the "homeview/custom..." key, which get never reads.
        String hvwPrefKey = this.getHomeViewPreferenceKeyName(session);

        // The value is stored as given; get treats only "enabled" or "1" as on.
        if(!ngaspl.getUserPreferencesInstance().setPreference(hvwPrefKey, value)) {
            throw new HttpCodeException(500, "1.34-OPERATION_FAILED");
        }

        // get new settings
        post(ngaspl, session, partner);

        // refresh the menu
        if (siteResource != null)  {
            siteResource.processEvents(ngaspl, UIResource.UIState.INTERNAL_REFRESH_EVENT);
        }
    }

    /**
     *
     * getHomeViewCommand --
     *
     *   Returns the command for enabling and disabling homeView.
     *
     * @param ngaspl
     *   The state object.
     * @param enable
     *   The Current home view enable value.
     * @return
     *   The command structure for showing homeview.
     */
    private Command getHomeViewCommand(UIResource.UIState ngaspl, boolean enable) {
        HttpSession session = ngaspl.getSession();
        ICGlobal global = ICGlobalFactory.getInstanceForSessionLocale(session);

        Command command = new Command();

        // The action carries the opposite of the current state as the value for showHomeView.
        command.setAction(UIResource.ClientResource.getActionForCommand(ngaspl, "hvwSettings", "showHomeView", "value=" + ((enable) ? "disabled" : "enabled")));
        command.setMethod("POST");

        if (Utilities.isNGATouchScreen(session)) {
            command.setUsePlugIn("UIRest");
        }
        command.setLabel(global.string("STR." + ((enable) ? "TURN_OFF" : "TURN_ON")));
        return command;
    }

    /**
     *
     * getRefreshHomeViewCommand --
     *
     *   Returns the command for refreshing homeView.
     *
     * @param ngaspl
     *   The state object.
     * @return
     *   The command structure for refreshing homeview data.
     */
    private Command getRefreshHomeViewCommand(UIResource.UIState ngaspl) {
        HttpSession session = ngaspl.getSession();

        Command command = new Command();

        command.setAction(UIResource.ClientResource.getActionForCommand(ngaspl, "hvwSettings", "refreshHomeView"));
        command.setMethod("POST");

        if (Utilities.isNGATouchScreen(session)) {
            command.setUsePlugIn("UIRest");
        }
        return command;
    }

    /**
     *
     * getSaveHomeviewDataCommand --
     *
     *   Returns the command for saving the homeView floors, labels and devices.
     *
     * @param ngaspl
     *   The state object.
     * @return
     *   The command structure for saving homeview data.
     */
    private HvwSettingsCommandSaveHomeviewData getSaveHomeviewDataCommand(UIResource.UIState ngaspl) {
        HttpSession session = ngaspl.getSession();

        HvwSettingsCommandSaveHomeviewData command = new HvwSettingsCommandSaveHomeviewData();

        command.setAction(UIResource.ClientResource.getActionForCommand(ngaspl, "hvwSettings", "saveHomeviewData"));
        command.setMethod("POST");

        HvwSettingsCommandSaveHomeviewDataParams params = new HvwSettingsCommandSaveHomeviewDataParams();

        CommandTextInput floors = new CommandTextInput();
        floors.setType("textInput");
        // These limits are advertised to the client only; saveHomeviewData applies its own length
        // rule to floors.
        floors.setMinChars(3);
        floors.setMaxChars(4000);
        params.setFloors(floors);

        CommandTextInput labels = new CommandTextInput();
        labels.setType("textInput");
        labels.setMinChars(0);
        labels.setMaxChars(4000);
        params.setLabels(labels);
        // Devices shares the labels CommandTextInput instance, so the 0–4000 limits apply to both
        // and changing one changes the other.
        params.setDevices(labels);

        command.setParams(params);

        if (Utilities.isNGATouchScreen(session)) {
            command.setUsePlugIn("UIRest");
        }
        return command;
    }
}
