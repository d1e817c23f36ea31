/*
 * Serves the client security endpoints: it builds the Security object from the session's security
 * panel, and it handles requests to arm, force-arm, disarm or cancel a protest. get builds the
 * object, with arm items made by the createSecurityItem helpers. setArmState either queues a
 * protest update or calls panelSetArmState. panelSetArmState posts to the panel, registers an
 * expected panel/arm event, refreshes the client through post and ends by throwing 202.
 * handleArmCommandResponse later clears the pending busy text and may push a fresh object through
 * sendClientSecurityState. The UIState fields pendingSecurityBusyText, armCommandTS and
 * silentAlarmTS carry state between these calls.
 */
package com.elnotra.ui.rest.nga.resources;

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
import com.elnotra.ui.rest.nga.AbstractUIRestService;
import com.elnotra.ui.rest.nga.data.Client;
import com.elnotra.ui.rest.nga.data.CommandSelectOptions;
import com.elnotra.ui.rest.nga.data.Option;
import com.elnotra.ui.rest.nga.data.Security;
import com.elnotra.ui.rest.nga.data.SecurityItem;
import com.elnotra.ui.rest.nga.data.SecurityItemCommandPanelAction;
import com.elnotra.ui.rest.nga.data.SecurityItemCommandPanelActionParams;
import com.elnotra.ui.rest.nga.data.SecurityItemCommands;
import com.elnotra.ui.rest.nga.data.SecurityState;
import com.elnotra.ui.rest.nga.data.Update;
import com.elnotra.ui.rest.nga.data.v501.Function;
import com.elnotra.ui.rest.nga.data.v501.Input;
import com.elnotra.ui.rest.nga.data.v501.Instance;
import com.elnotra.ui.rest.nga.data.v501.Point;
import com.elnotra.ui.rest.nga.securitypanel.SecurityPanel;
import com.elnotra.ui.rest.nga.securitypanel.SecurityPanelArmState;
import com.elnotra.ui.rest.nga.util.Utilities;
import com.elnotra.ui.rest.nga.util.Version;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Endpoints are bound under the partner-prefixed security path; the resource fields below are not
 * assigned in this class, and get calls clientResource without a null check.
 */
@Resource(value = "[partner]/ui/client/security")
public class SecurityResource implements UIResource.ClientResource.SecurityResource {
    /**
     * The tag constants reach clients of version 4.2 or later as item tags; getSecurityItemTag
     * picks one of them from an arm value.
     */
    public static final String ARM_AWAY_TAG = "armAway";
    public static final String ARM_STAY_TAG = "armStay";
    public static final String CANCEL_ARM_TAG = "cancelArm";
    /**
     * This value is only a default: panelSetArmState replaces it with the panelArmDisarm command
     * timeout from system config, then subtracts the UI data update wait time.
     */
    private static final long DEFAULT_ARM_DATA_UPDATE_WAIT_TIME = 150; // seconds
    /**
     * The panel reports "disarmed" rather than "off", so panelSetArmState expects this value after
     * an "off" request, and handleArmCommandResponse compares the current panel state against it.
     */
    private static final String DISARMED_STATE = "disarmed";
    public static final String DISARM_TAG = "disarm";
    /**
     * The "arm anyway" action sends this as its armstate; a failed result for this request state
     * makes handleArmCommandResponse push a refresh.
     */
    private static final String FORCED_ARM_STATE = "forcearm";
    public static final String FORCE_ARM_TAG = "forceArm";
    private static final Logger log = LoggerFactory.getLogger(SecurityResource.class);
    /**
     * get calls this before reading the security panel from the state.
     */
    ClientResource clientResource;
    /**
     * This may be null; sendClientSecurityState checks it before asking for an internal refresh.
     */
    UIResource.ClientResource.SiteResource siteResource;
    SummaryResource summaryResource;

    /**
     * The action posts to setForceArm with armstate=forcearm and arm set to the protested mode, so
     * setForceArm receives that mode unchanged as its arm value.
     */
    private SecurityItemCommandPanelAction createArmAnywayPanelAction(final UIResource.UIState state, final ICGlobal i, final String armstate) {
        final SecurityItemCommandPanelAction armAnywayAction = new SecurityItemCommandPanelAction();
        armAnywayAction.setBusyStatusTxt(i.string("STR.SERVER.ARMING"));
        armAnywayAction.setMethod("POST");
        armAnywayAction.setAction(UIResource.ClientResource.getActionForCommand(state, "security", "setForceArm", new String[] {
            "armstate=" + FORCED_ARM_STATE,
            "arm=" + armstate
        }));
        return armAnywayAction;
    }

    /**
     * Tags depend on the client version: for arm "away", 4.3+ gets "armAway, away, forceArm", 4.2
     * gets "away, forceArm", and older clients get no tags.
     */
    private SecurityItem createArmAnywaySecurityItem(final UIResource.UIState state, final ICGlobal i, final String armstate) {
        final SecurityItem armAnywaySecurityItem = new SecurityItem();
        armAnywaySecurityItem.setLabel(i.string("STR.PANEL.ARM_ANYWAY"));
        if (Version.isGreaterThanOrEqualTo(state.getSession(), Version.V4_3)) {
            armAnywaySecurityItem.setTags(getSecurityItemTag(armstate) + ", " + armstate + ", " + FORCE_ARM_TAG);
        } else if (Version.isGreaterThanOrEqualTo(state.getSession(), Version.V4_2)) {
            armAnywaySecurityItem.setTags(armstate + ", " + FORCE_ARM_TAG);
        }
        final SecurityItemCommands armAnywayCommands = new SecurityItemCommands();
        armAnywayCommands.setPanelAction(createArmAnywayPanelAction(state, i, armstate));
        armAnywaySecurityItem.setCommands(armAnywayCommands);
        return armAnywaySecurityItem;
    }

    /**
     * The cancel action posts to setCancelProtest with no parameters, and that endpoint only
     * republishes the current security state.
     */
    private SecurityItemCommandPanelAction createCancelPanelAction(final UIResource.UIState state, final ICGlobal i) {
        final SecurityItemCommandPanelAction cancelPanelAction = new SecurityItemCommandPanelAction();
        cancelPanelAction.setBusyStatusTxt(i.string("STR.SERVER.CANCELING "));
        cancelPanelAction.setMethod("POST");
        cancelPanelAction.setAction(UIResource.ClientResource.getActionForCommand(state, "security", "setCancelProtest"));
        return cancelPanelAction;
    }

    private SecurityItem createCancelSecurityItem(final UIResource.UIState state, final ICGlobal i) {
        final SecurityItem armCancelSecurityItem = new SecurityItem();
        armCancelSecurityItem.setLabel(i.string("STR.BUTTON.CANCEL"));
        // The cancelArm tag is sent only to 4.2+ clients, matching the tagging rule of the other
        // items.
        if (Version.isGreaterThanOrEqualTo(state.getSession(), Version.V4_2)) {
            armCancelSecurityItem.setTags(CANCEL_ARM_TAG);
        }
        final SecurityItemCommands cancelCommands = new SecurityItemCommands();
        cancelCommands.setPanelAction(createCancelPanelAction(state, i));
        armCancelSecurityItem.setCommands(cancelCommands);
        return armCancelSecurityItem;
    }

    /**
     * The two toggle options mirror each other: option "1" is labelled with the no-entry-delay
     * text and acts with the entry-delay text, while option "0" swaps the two.
     */
    private CommandSelectOptions createNoEntryDelayPanelActionParams(final ICGlobal i) {
        final CommandSelectOptions commandSelectOptions = new CommandSelectOptions();
        commandSelectOptions.setType("toggle");
        final List<Option> options = commandSelectOptions.getOptions();
        final Option enableNoEntryDelay = createOption("1", i.string("STR.SERVER.NO.ENTRY.DELAY.NO_STYLE"),
            i.string("STR.PANEL.ENTRY_DELAY"));
        options.add(enableNoEntryDelay);
        final Option disableNoEntryDelay = createOption("0", i.string("STR.PANEL.ENTRY_DELAY"),
            i.string("STR.SERVER.NO.ENTRY.DELAY.NO_STYLE"));
        options.add(disableNoEntryDelay);
        return commandSelectOptions;
    }

    private Option createOption(final String value, final String label, final String actionLabel) {
        final Option resultOption = new Option();
        resultOption.setValue(value);
        resultOption.setLabel(label);
        resultOption.setActionLabel(actionLabel);

        return resultOption;
    }

    /**
     * armstate carries the panel's current arm state, lowercased, and arm carries the target mode;
     * both are URL-encoded. The busy text comes from the panel's key for the target mode.
     */
    private SecurityItemCommandPanelAction createPanelAction(final String arm, final ICGlobal i, final UIResource.UIState state) {
        final SecurityItemCommandPanelAction commonPanelAction = new SecurityItemCommandPanelAction();
        commonPanelAction.setBusyStatusTxt(i.string(state.getSecurityPanel().getBusyStateStringKey(arm)));
        commonPanelAction.setMethod("post");
        commonPanelAction.setAction(UIResource.ClientResource.getActionForCommand(state, "security", "setArmState", new String[] {
            "armstate=" + Utilities.encodeURL(state.getSecurityPanel().getArmState().toLowerCase()),
            "arm=" + Utilities.encodeURL(arm)
        }));
        try {
            // PIN parameters are attached only on a direct gateway connection when the panel
            // requires a PIN for this mode; any exception here leaves the action without params.
            if (state.abstractUIRestService.directGatewayConnection && state.getSecurityPanel().actionRequiresPIN(arm)) {
                final SecurityItemCommandPanelActionParams panelActionParams = new SecurityItemCommandPanelActionParams();
                panelActionParams.setPin(state.getSecurityPanel().createPinPanelActionParams(state));
                commonPanelAction.setParams(panelActionParams);
            }
        } catch (final Exception ex) {
        }
        return commonPanelAction;
    }

    /**
     * The label comes from the string key given as the arm option's value, and the tag from
     * getSecurityItemTag; for example "stay" gives "armStay", while an unknown mode gives an empty
     * tag.
     */
    private SecurityItem createSecurityItem(final String arm, final String armStateStringKey, final ICGlobal i, final UIResource.UIState state) {
        final SecurityItem securityItem = new SecurityItem();
        securityItem.setLabel(i.string(armStateStringKey));
        if (Version.isGreaterThanOrEqualTo(state.getSession(), Version.V4_2)) {
            securityItem.setTags(getSecurityItemTag(arm));
        }
        final SecurityItemCommands securityItemCommands = new SecurityItemCommands();
        securityItemCommands.setPanelAction(createPanelAction(arm, i, state));
        securityItem.setCommands(securityItemCommands);
        return securityItem;
    }

    /**
     * Each arm option entry maps an arm value to a label key, and items are appended in the map's
     * iteration order; the ARM_OPTIONS_LABEL_KEY entry is skipped.
     */
    private void createSecurityItems(final Security security, final ICGlobal i, final UIResource.UIState state) throws Exception {
        final Map<String, String> armOptions = state.getSecurityPanel().getCurrentArmOptions();
        for (final Map.Entry<String, String> p : armOptions.entrySet()) {
            if (!"ARM_OPTIONS_LABEL_KEY".equals(p.getKey())) {
                final SecurityItem item = createSecurityItem(p.getKey(), p.getValue(), i, state);
                security.getItems().add(item);
            }
        }
    }

    /**
     * The protest view lists "arm anyway" first and cancel second.
     */
    private void createSecurityItemsProtestArm(final UIResource.UIState state, final Security security, final ICGlobal i, final String armstate) {
        final SecurityItem armAnywayItem = createArmAnywaySecurityItem(state, i, armstate);
        security.getItems().add(armAnywayItem);
        final SecurityItem armCancelItem = createCancelSecurityItem(state, i);
        security.getItems().add(armCancelItem);
    }

    /**
     * The silent-exit toggle uses the same mirrored label and action-label pairing as the
     * no-entry-delay toggle, with values "1" and "0".
     */
    private CommandSelectOptions createSilentExitPanelActionParams(final ICGlobal i) {
        final CommandSelectOptions commandSelectOptions = new CommandSelectOptions();
        commandSelectOptions.setType("toggle");
        final List<Option> options = commandSelectOptions.getOptions();
        final Option enableSilenEntry = createOption("1", i.string("STR.PANEL.NO_SILENT_EXIT"),
            i.string("STR.PANEL.SILENT_EXIT"));
        options.add(enableSilenEntry);
        final Option disableSilentEntry = createOption("0", i.string("STR.PANEL.SILENT_EXIT"),
            i.string("STR.PANEL.NO_SILENT_EXIT"));
        options.add(disableSilentEntry);
        return commandSelectOptions;
    }

    /**
     * Matching is case-sensitive, so "Away" or any value other than off, away and stay yields an
     * empty tag.
     */
    private String getSecurityItemTag(final String arm) {
        String tagValue = "";
        if ("off".equals(arm)) {
            tagValue = DISARM_TAG;
        } else if ("away".equals(arm)) {
            tagValue = ARM_AWAY_TAG;
        } else if ("stay".equals(arm)) {
            tagValue = ARM_STAY_TAG;
        }
        return tagValue;
    }

    private boolean isArmState(final UIResource.UIState state, final String armState, final SecurityPanelArmState panelArmState) {
        // The arm state map must hold a list for the given category, and the value is lowercased
        // before the lookup, so "Off" matches "off".
        final List<String> armStatePanelValues = state.getSecurityPanel().getArmStateMap().get(panelArmState);
        return armStatePanelValues.contains(armState.toLowerCase());
    }

    /**
     * Checks if arm state is disarmed or sub-disarmed.
     */
    private boolean isArmStateDisarmed(final UIResource.UIState state, final String armState) {
        // A value counts as disarmed if it appears in either the DISARMED or the SUBDISARMED list
        // of the panel.
        return isArmState(state, armState, SecurityPanelArmState.DISARMED) || isArmState(state, armState, SecurityPanelArmState.SUBDISARMED);
    }

    /**
     * Perform panel arm state action and fail the operation on error.
     */
    private void panelSetArmState(final UIResource.UIState state, final ICGlobal i, final String armStateURLParam, final String armStateValue,
                                  final boolean forceArm, String operationId) throws Exception {
        // This method never returns normally: success throws 202 "1.0-OKAY", and panel lookup or
        // POST failures throw error codes. When forceArm is true, the panel-lookup errors carry
        // "setForceArm" as their text instead of a numbered code.
        Point point = null;
        Input armInput = null;
        Function panelConfigFunc = null;
        // set when the panel has no config function and a dedicated arm/disarm function is used instead
        boolean tryArmAwayStay = false;
        // Wait briefly for the instances to load; fail if they are still missing.
        if ((state.instances == null) && (state.instancesFuture != null)) {
            // The method waits up to 30 seconds for the instances to load, ignoring timeout or
            // interruption. If the instances are still null while a future is pending, it fails
            // with 500.
            try {
                state.instancesFuture.get(30000L, TimeUnit.MILLISECONDS);
            } catch (Exception ex) {
            }
            if ((state.instances == null) && (state.instancesFuture != null)) {
                throw new HttpCodeException(500, "Internal server error");
            }
        }
        // The lock keeps concurrent requests on the same UI state from interleaving the input
        // mutation, the POST and the expectEvent registration.
        synchronized (state) {
            if ((state.getSecurityPanel() == null) || (state.getSecurityPanel().getPanelInstance() == null)) {
                throw new HttpCodeException(500, forceArm ? "setForceArm" : "2.28-PANEL_NOT_FOUND");
            }
            final Instance panelInstance = state.getSecurityPanel().getPanelInstance();
            // When the panel has an instance/config function, its panel/arm input carries the
            // target mode. Otherwise a dedicated function is chosen by mode.
            panelConfigFunc = Utilities.getFunction(panelInstance, "instance/config");
            if (panelConfigFunc == null) {
                String panelFunc = null;
                // Only off, stay and away map to dedicated functions, so any other mode without a
                // config function ends in 404.
                if (armStateValue.equals("off")) {
                    panelFunc = "panelDisarm/disarm";
                    panelConfigFunc = Utilities.getFunction(panelInstance, panelFunc);
                } else if (armStateValue.equals("stay")) {
                    panelFunc = "panelArm/armStay";
                    panelConfigFunc = Utilities.getFunction(panelInstance, panelFunc);
                } else if (armStateValue.equals("away")) {
                    panelFunc = "panelArm/armAway";
                    panelConfigFunc = Utilities.getFunction(panelInstance, panelFunc);
                }
                if (panelConfigFunc == null) {
                    throw new HttpCodeException(404, forceArm ? "setForceArm" : "2.29-PANEL_FUNC_NOT_FOUND");
                }
                // This flag enables the panel/arm point fallback used when the dedicated function
                // returns 404.
                tryArmAwayStay = true;
            } else {
                armInput = Utilities.getInput(panelConfigFunc, "panel/arm");
                if (armInput == null) {
                    throw new HttpCodeException(404, forceArm ? "setForceArm" : "2.30-PANEL_INPUT_NOT_FOUND");
                }
                // The value is written onto the input taken from the panel instance and read back
                // for the form parameter of the POST.
                armInput.setValue(armStateValue);
            }

            RestClient.Response panelArmStateResultResponse = null;
            if (armInput != null) {
                panelArmStateResultResponse = state.serverRestClient.POST(panelConfigFunc.getAction(), new String[][] {
                    {armInput.getName(), armInput.getValue()}
                });
            } else {
                panelArmStateResultResponse = state.serverRestClient.POST(panelConfigFunc.getAction());
            }
            // The fallback applies only on the dedicated-function path: a 404 is retried as
            // value=mode against the panel/arm point's href. If there is no point, the 404 is
            // reported below.
            if ((panelArmStateResultResponse.getStatus() == 404) && tryArmAwayStay) {
                point = Utilities.getPoint(panelInstance, "panel/arm");
                if (point != null) {
                    panelArmStateResultResponse = state.serverRestClient.POST(point.getHref(), new String[][] {
                        {"value", armStateValue}
                    });
                }
            }

            // Both 200 and 202 count as accepted.
            if (panelArmStateResultResponse.getStatus() == 200 || panelArmStateResultResponse.getStatus() == 202) {
                // While this busy text is set, get shows a busy, disabled state instead of items,
                // until handleArmCommandResponse clears it.
                state.pendingSecurityBusyText = i.string(state.getSecurityPanel().getBusyStateStringKey(armStateValue));

                long waitTime = DEFAULT_ARM_DATA_UPDATE_WAIT_TIME;
                waitTime = state.abstractUIRestService.getSystemConfigInstance().get("com.elnotra.rra.commandTimeout.panelArmDisarm", Long.valueOf(waitTime)).longValue();

                // The event deadline is the config timeout minus the UI delay, floored at zero.
                // For example, 150 with a UI delay of 20 gives 130, converted to milliseconds as
                // seconds; a UI delay of 200 gives 0.
                long uiDelay = state.getDataUpdateWaitTime();
                if (waitTime > uiDelay) {
                    waitTime -= uiDelay;
                } else {
                    waitTime = 0;
                }

                // The expected event uses the panel's id as its category.
                final long eventCat = state.getSecurityPanel().getId();
                String va = armStateValue;
                // "off" is translated to "disarmed" for the expected event, while "stay" and
                // "away" pass through unchanged.
                if (armStateValue.equals("off")) {
                    va = DISARMED_STATE;
                }

                final AbstractUIRestService.SiteEvent e = AbstractUIRestService.buildSiteEvent(eventCat, armStateURLParam, "panel/arm", va);
                // operationId is an optional request parameter, so the expectation may be
                // registered under a null id.
                String eventId = operationId;
                state.expectEvent(eventId, e, null, TimeUnit.SECONDS.toMillis(waitTime));
                try {
                    // post pushes the object, which now shows the busy state; a failure here is
                    // only logged, so the 202 is still thrown.
                    post(state, state.getSession(), state.partner);
                } catch (Exception ex) {
                    log.debug(ex.getMessage());
                }
                throw new HttpCodeException(202, "1.0-OKAY");
            } else {
                log.error("SecurityResource: panelSetArmState error: " + panelArmStateResultResponse.getStatus() + "-" +
                    panelArmStateResultResponse.getErrorMessage() + " " + state.siteId + ":" +
                    armStateValue + ":" + forceArm);

                // Errors are reported in order of preference: the x-icErrorCode header, then the
                // response error message, both with the panel's status, and otherwise 500
                // "2.7-SEE_PANEL".
                if (panelArmStateResultResponse.getHeader("x-icErrorCode") != null) {
                    final Object value = panelArmStateResultResponse.getHeader("x-icErrorCode");
                    throw new HttpCodeException(panelArmStateResultResponse.getStatus(), value.toString());
                } else if (panelArmStateResultResponse.getErrorMessage() != null) {
                    throw new HttpCodeException(panelArmStateResultResponse.getStatus(), panelArmStateResultResponse.getErrorMessage());
                } else {
                    throw new HttpCodeException(500, "2.7-SEE_PANEL");
                }
            }
        }
    }

    /**
     * Send client security state data by update to client state.
     */
    private void sendClientSecurityState(final UIResource.UIState state) {
        // The whole security object from get is queued as a replaceobject update, followed by an
        // internal refresh event. Exceptions are logged, not thrown, so callers such as
        // setCancelProtest still succeed.
        try {
            final Update u = new Update();
            final Update.Data d = new Update.Data();
            final Client c = new Client();

            c.setSecurity(get(state, state.getSession(), state.partner));
            d.setClient(c);
            u.setTs(System.currentTimeMillis());
            u.setData(d);
            u.setType("replaceobject");
            state.getUpdateQueue().addUpdate(u);
            if (siteResource != null) {
                siteResource.processEvents(state, UIResource.UIState.INTERNAL_REFRESH_EVENT);
            }
        } catch (final Exception e) {
            log.error("Exception sending client security state", e);
        }
    }

    /**
     * The request is rejected with 403 when the requesting user's UI preferences have security
     * disabled.
     */
    public void beforeEndPoint(final RestfulRequest request, final RestfulResponse response, final RequestPath requestPath) throws Exception {
        final UIResource.UIState uiState = (UIResource.UIState) response.getRestUser().getUser();
        if (!uiState.getUIPreferencesInstance().isSecurityEnabled()) {
            throw new HttpCodeException(403, "1.229-SECURITY_ENDPOINT_NOT_ENABLED");
        }
    }

    protected void delayedAlarmUpdate(final UIResource.UIState state) {
        // The stored silent alarm timestamp already holds the alarm delay; it stands for now in
        // the next alarm check, before the sub-resources are refreshed.
        state.getSecurityPanel().setAlarmNowTimestamp(state.silentAlarmTS);
        try {
            // Refresh errors are logged rather than thrown, so the alarm timestamp set above stays
            // in place.
            state.clientResource.refreshSubResources(state, 108);
        } catch (final Exception ex) {
            log.error("delayedAlarmUpdate caught " + ex, ex);
        }
    }

    /**
     * get returns null when security is disabled, or when the panel has neither an instance nor a
     * device; otherwise it always returns an object with id "security".
     */
    @Override
    @Endpoint(description = "Get security object information.", adminPermission = "AppKey.rr", gates = "Everyone")
    public Security get(final UIResource.UIState state, final HttpSession session, @PathVar(value = "partner") final String partnerCode) throws Exception {
        if (!state.getUIPreferencesInstance().isSecurityEnabled()) {
            return null;
        }
        final HttpSession clientSession = state.getSession();
        final ICGlobal i = ICGlobalFactory.getInstanceForSessionLocale(clientSession);

        clientResource.get(state, clientSession, partnerCode, state.getSiteId());

        final SecurityPanel securityPanel = state.getSecurityPanel();
        if (securityPanel == null || (securityPanel.getPanelInstance() == null && securityPanel.getPanelDevice() == null)) {
            return null;
        }
        final Security s = new Security();
        final SecurityState securityState = new SecurityState();
        securityState.setBusy(Boolean.FALSE);
        s.setId("security");
        s.setName(i.string("STR.SECURITY"));
        // The state counts as online only when the gateway exists and is not offline and the panel
        // is not offline; otherwise the label is empty and the state is disabled.
        final boolean gatewayIsOnline = state.getGateway() != null && !state.getGateway().isOffline()
            && securityPanel != null && !securityPanel.isOffline();
        if (gatewayIsOnline) {
            securityState.setLabel(i.string(securityPanel.getArmLabelStringKey()));
            securityState.setDisabled(Boolean.FALSE);
        } else {
            securityState.setLabel("");
            securityState.setDisabled(Boolean.TRUE);
        }
        s.setState(securityState);
        if (gatewayIsOnline && state.getUIPreferencesInstance().isArmDisarmEnabled()) {
            // A pending arm command replaces the items with its busy text, so the client cannot
            // send a second command until the busy text is cleared.
            if (state.pendingSecurityBusyText != null) {
                securityState.setBusy(Boolean.TRUE);
                securityState.setDisabled(Boolean.TRUE);
                securityState.setLabel(state.pendingSecurityBusyText);
            } else {
                createSecurityItems(s, i, state);
            }
        }
        return s;
    }

    /**
     * Handle update based on server arm state change event.
     */
    public void handleArmCommandResponse(final UIResource.UIState state, List<String> opIds, String requestArmState, final String currentPanelState, final String actionResult,
                                         final String finalPushEvent) {
        // The busy text is cleared first, so a refresh built below shows items again; opIds must
        // not be null.
        state.pendingSecurityBusyText = null;
        for (String operationId : opIds) {
            UIOperationsResource.operationComplete(state, operationId, actionResult, finalPushEvent, null, null);
        }
        // A refresh is pushed for expired results, for successes where the panel is now disarmed
        // and the request was a disarm value, and for failed force-arm requests.
        if ("expired".equalsIgnoreCase(actionResult) ||
            ("success".equalsIgnoreCase(actionResult) &&
                DISARMED_STATE.equalsIgnoreCase(currentPanelState) &&
                isArmStateDisarmed(state, requestArmState))
            || ("failed".equals(actionResult) &&
            FORCED_ARM_STATE.equals(requestArmState))) {
            sendClientSecurityState(state);
        }
    }

    @Endpoint(adminPermission = "AppKey.rr", gates = "Everyone")
    public void post(final UIResource.UIState state, final HttpSession session, @PathVar(value = "partner") final String partnerCode) throws Exception {
        // The client's security object is replaced with a fresh get result, which may be null when
        // security is unavailable.
        state.replace(get(state, session, partnerCode));
    }

    @Override
    public void processEvents(final UIResource.UIState state, final AbstractUIRestService.SiteEvents events) throws Exception {
        if (state.getSecurityPanel() == null) {
            return;
        }
        // While alarms are delayed, a panel/alarm event stores its timestamp plus the alarm delay
        // for delayedAlarmUpdate; outside the delay, panel/alarm events match neither branch.
        final boolean delayingAlarmUpdates = state.getSecurityPanel().isAlarmDelayed();
        for (final AbstractUIRestService.SiteEvent e : events.getEvent()) {
            if (delayingAlarmUpdates && "panel/alarm".equals(e.getMediaType().toLowerCase())) {
                state.silentAlarmTS = e.getTs() + state.getSecurityPanel().getAlarmDelayTs();
            } else if ("panel/arm".equals(e.getMediaType().toLowerCase())) {
                // An arm event stamps armCommandTS and schedules the shift warning while the panel
                // is armed stay or away, and resets the stamp otherwise.
                if (state.getSecurityPanel().isArmStateArmStay() || state.getSecurityPanel().isArmStateArmAway()) {
                    state.armCommandTS = System.currentTimeMillis();
                    state.clientResource.shiftResource.delayedShiftWarningMessage(state);
                } else {
                    state.armCommandTS = 0;
                }
            }
        }
    }

    @Endpoint(
        description = "Set panel arm state.",
        adminPermission = "AppKey.rr",
        gates = "Everyone"
    )
    public void setArmState(final UIResource.UIState state, final HttpSession session,
                            @HttpParam(optional = true, value = "operationId") String operationId,
                            @PathVar(value = "partner") final String partnerCode,
                            @HttpParam(value = "arm", pattern = ".+") final String arm,
                            @HttpParam(value = "armstate", pattern = ".+") final String armstate) throws Exception {
        final HttpSession clientSession = state.getSession();
        // Only "away" stamps the command time; any other mode resets it to 0.
        if ("away".equals(arm)) {
            state.armCommandTS = System.currentTimeMillis();
        } else {
            state.armCommandTS = 0;
        }
        final SecurityPanel securityPanel = state.getSecurityPanel();
        if (securityPanel == null) {
            log.error("Error on Security.setArmState: " + state.siteId + ":" + partnerCode);
            throw new HttpCodeException(404, "2.28-PANEL_NOT_FOUND");
        }

        final ICGlobal i = ICGlobalFactory.getInstanceForSessionLocale(clientSession);
        List<String> pl = null;
        // Disarm values skip the protest check; other modes ask the panel what blocks arming.
        if (!securityPanel.getArmStateMap().get(SecurityPanelArmState.DISARMED).contains(arm.toLowerCase())) {
            if (securityPanel != null) {
                pl = securityPanel.getProtestList(arm);
            }
        }
        // A non-empty protest list is queued as a busy but enabled object holding the list plus
        // the "arm anyway" and cancel items, and the panel is not contacted.
        if (pl != null && pl.size() > 0) {
            final Security sec = new Security();
            sec.setId("security");
            final SecurityState securityState = new SecurityState();
            securityState.setLabel(i.string(securityPanel.getBusyStateStringKey(arm)));
            securityState.setBusy(Boolean.TRUE);
            securityState.setDisabled(Boolean.FALSE);
            securityState.getProtestList().addAll(pl);
            sec.setState(securityState);
            createSecurityItemsProtestArm(state, sec, i, arm);
            final Update u = new Update();
            final Update.Data d = new Update.Data();
            final Client cl = new Client();
            cl.setSecurity(sec);
            d.setClient(cl);
            u.setTs(System.currentTimeMillis());
            u.setData(d);
            u.setType("replaceobject");
            state.getUpdateQueue().addUpdate(u);
            return;
        }
        // Note the argument order: the armstate parameter goes first, as the event param, and arm
        // goes second, as the target mode.
        panelSetArmState(state, i, armstate, arm, false, operationId);
    }

    @Endpoint(description = "Cancel protest.", adminPermission = "AppKey.rr", gates = "Everyone")
    public void setCancelProtest(final UIResource.UIState state, final HttpSession session, @PathVar(value = "partner") final String partnerCode,
                                 @HttpParam(optional = true, value = "operationId") String operationId) throws Exception {
        // The protest path never sets the busy text, so this republish brings back the normal arm
        // items.
        sendClientSecurityState(state);
    }

    /**
     * Force arming skips the protest check and marks errors with "setForceArm"; armCommandTS
     * changes only for "away" and is otherwise left as it was.
     */
    @Endpoint(description = "Force arming.", adminPermission = "AppKey.rr", gates = "Everyone")
    public void setForceArm(final UIResource.UIState state, final HttpSession session,
                            @HttpParam(optional = true, value = "operationId") String operationId,
                            @PathVar(value = "partner") final String partnerCode,
                            @HttpParam(value = "arm", pattern = ".+") final String arm,
                            @HttpParam(value = "armstate", pattern = ".+") final String armstate) throws Exception {
        final ICGlobal i = ICGlobalFactory.getInstanceForSessionLocale(state.getSession());
        if ("away".equals(arm)) {
            state.armCommandTS = System.currentTimeMillis();
        }
        panelSetArmState(state, i, armstate, arm, true, operationId);
    }

}
