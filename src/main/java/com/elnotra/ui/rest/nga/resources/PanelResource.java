/*
 * Serves the client panel resource. get builds a Panel snapshot from the session's UI state, the
 * site item list and the security panel. The two changeRule endpoints switch the notify-on-arm and
 * notify-on-disarm rules on or off. Each changeRule call first rebuilds the panel through get and
 * compares the requested flag with that panel's rule state. It calls NotificationRuleBuilder only
 * when the two differ or the state is unknown, and on success it writes the flag into that fresh
 * Panel and clears the UI state's rules cache. get also attaches commands that point clients back
 * at these endpoints, plus an emergency command on touch screens.
 */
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
import com.elnotra.ui.rest.nga.data.ChangeEnabledRuleStateCommand;
import com.elnotra.ui.rest.nga.data.ChangeEnabledRuleStateParams;
import com.elnotra.ui.rest.nga.data.ChangeRuleStateSelectOptions;
import com.elnotra.ui.rest.nga.data.CommandSelectOptionsSendEmergency;
import com.elnotra.ui.rest.nga.data.ItemList;
import com.elnotra.ui.rest.nga.data.Panel;
import com.elnotra.ui.rest.nga.data.PanelCommands;
import com.elnotra.ui.rest.nga.data.PanelSendEmergencyCommand;
import com.elnotra.ui.rest.nga.data.PanelSendEmergencyCommandParams;
import com.elnotra.ui.rest.nga.data.PanelState;
import com.elnotra.ui.rest.nga.data.RuleEnabledStateItems;
import com.elnotra.ui.rest.nga.data.SendEmergencyOption;
import com.elnotra.ui.rest.nga.rules.RulesUtilities;
import com.elnotra.ui.rest.nga.rules.base.RuleEventType;
import com.elnotra.ui.rest.nga.rules.base.TriggerTypeInfo;
import com.elnotra.ui.rest.nga.rules.panel.NotificationRuleBuilder;
import com.elnotra.ui.rest.nga.rules.panel.NotificationRuleInfo;
import com.elnotra.ui.rest.nga.rules.panel.PanelQuickRulesFeature;
import com.elnotra.ui.rest.nga.securitypanel.SecurityPanel;
import com.elnotra.ui.rest.nga.util.DeviceType;
import com.elnotra.ui.rest.nga.util.Utilities;

import java.util.List;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Resource("[partner]/ui/client/panel")
public class PanelResource implements UIResource.ClientResource.PanelResource {
    private static final Logger log = LoggerFactory.getLogger(PanelResource.class);
    /**
     * Supplies the site's item list, which get searches for the security-panel entry to pick the
     * panel index.
     */
    ClientResource clientResource;
    /**
     * Hold time in seconds that get puts on the sendEmergency command it builds.
     */
    public static final int EMERGENCY_BTN_HOLD_SECS = 2;

    /**
     * get and both changeRule methods later take element 1 of this id split on hyphens, and that
     * element is the index only when the prefix holds one hyphen at its end; e.g. prefix "X-" with
     * index "3" gives "X-3", and element 1 is "3".
     */
    private String buildPanelDeviceId(HttpSession session, String panelIndex) { return Utilities.getDevicePrefix(session, DeviceType.SECURITY_PANEL, null) + panelIndex; }

    /**
     * The cast needs the response's user object to be a UIResource.UIState. The same
     * isPanelEnabled preference also makes get return null, which the changeRule methods turn into
     * a 404.
     */
    public void beforeEndPoint(RestfulRequest request, RestfulResponse response, RequestPath requestPath) throws Exception
    {//if the endpoint isn't enabled, we return a 403
        if (!((UIResource.UIState)response.getRestUser().getUser()).getUIPreferencesInstance().isPanelEnabled())
        {
            throw new HttpCodeException(HttpServletResponse.SC_FORBIDDEN, "1.228-PANEL_ENDPOINT_NOT_ENABLED");
        }
    }
    /**
     * Validation runs in a fixed order: feature off gives 404, a missing enabled parameter gives
     * 400 required, and a value outside RulesUtilities.BOOLEAN_VALUES after trimming and
     * lowercasing gives 400 wrong type. Only after all three checks pass is the panel loaded and
     * the rule changed.
     */
    @Endpoint(description = "Change the rule for sending notification when the system is armed.", adminPermission = "AppKey.rr", gates = "Everyone")
    public void changeRule_alertOnArm(UIResource.UIState uiState, @PathVar("partner") String partner, @HttpParam("enabled") String enabledStr) throws Exception
    {
        ICGlobal icGlobal = ICGlobalFactory.getInstanceForSessionLocale(uiState.getSession());
        PanelQuickRulesFeature pqrf = new PanelQuickRulesFeature(uiState);
        if (pqrf.isAlertWhenArmEnabled() == false)
        {
            throw new HttpCodeException(HttpServletResponse.SC_NOT_FOUND, icGlobal.string("STR.ERRORCODES.1.705-NO_SUCH_RESOURCE"));
        }
        if (Utilities.isEmpty(enabledStr))
        {
            log.error("Unable to set send notification when the system is armed ({}) - bad input", uiState.getSiteId());
            throw new HttpCodeException(HttpServletResponse.SC_BAD_REQUEST, icGlobal.string("STR.ERROR.PARAMETER.REQUIRED", icGlobal.string("STR.RRA.ENABLE")));
        }
        if (RulesUtilities.BOOLEAN_VALUES.contains(enabledStr.trim().toLowerCase()) == false)
        {
            log.error("Unable to set send notification when the system is armed ({}) - bad input", uiState.getSiteId());
            throw new HttpCodeException(HttpServletResponse.SC_BAD_REQUEST, icGlobal.string("STR.ERROR.PARAMETER.INCORRECT.DATA.TYPE", icGlobal.string("STR.RRA.ENABLE")));
        }
        // Only "true", in any case and after trimming, parses to true, and every other string
        // accepted above parses to false.
        boolean enabled = Boolean.parseBoolean(enabledStr.trim());

        // Reuses get to rebuild the panel with its deviceId and rule state, and null here means
        // the panel preference is off.
        Panel panel = this.get(uiState, uiState.getSession(), partner);
        if (panel == null)
        {
            throw new HttpCodeException(HttpServletResponse.SC_NOT_FOUND, icGlobal.string("STR.ERRORCODES.2.28-PANEL_NOT_FOUND"));
        }
        // A panel read by an updates poll without quick rules has no rule state
        boolean ruleStateUnknown = panel.getState().getRuleAlertOnArm() == null;
        // Example: with a known state already enabled and a request of "true", the change check
        // below is false, so the method returns without calling the builder or touching the cache.
        if (ruleStateUnknown)
        {
            // The new item gives setEnabled below a target, and ruleStateUnknown still forces the
            // builder call whatever that item's default flag is.
            panel.getState().setRuleAlertOnArm(new RuleEnabledStateItems());
        }
        // check if the param value changed
        if (ruleStateUnknown || enabled != panel.getState().getRuleAlertOnArm().isEnabled())
        {
            // Stays null when disabling, so changeRuleForDevice receives no rule info for the off
            // case.
            NotificationRuleInfo ruleInfo = null;
            NotificationRuleBuilder builder = new NotificationRuleBuilder();
            if (enabled)
            {
                // The arm rule uses the ForArm builder variant with the armed-away trigger, a
                // rule-name prefix and a description.
                ruleInfo = builder.getNotificationRuleInfoForArm(
                        panel.getDeviceId(),
                        RuleEventType.ALERT_ON_ARM,
                        TriggerTypeInfo.ALERT_ON_ARM_AWAY,
                        "Rule$WSH-SendNotificationOnArm-",
                        "System armed away");
            }
            // Element 1 of the hyphen-split device id is the panel index from buildPanelDeviceId.
            // Result codes not listed in the switch leave the state and cache alone and the method
            // returns normally.
            int updateRuleCode = builder.changeRuleForDevice(uiState, RuleEventType.ALERT_ON_ARM, panel.getDeviceId().split("-")[1], ruleInfo);
            switch (updateRuleCode)
            {
                // Success records the requested flag and clears the rules cache so the next rule
                // read reloads.
                case 1:
                    panel.getState().getRuleAlertOnArm().setEnabled(enabled);
                    uiState.resetRulesCache(this);
                    break;
                // Before throwing, the state is marked off and the cache cleared, so the rule
                // reads as disabled along with the 500.
                case 5:
                    panel.getState().getRuleAlertOnArm().setEnabled(false);
                    uiState.resetRulesCache(this);
                    // update failed but old rule was restored
                    throw new HttpCodeException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, icGlobal.string("STR.RRA.RESTORE.OLD.RULE.ERROR.MESSAGE"));
                // These codes throw a 500 with no change to the state or the cache.
                case 3:
                case 4:
                case 6:
                    throw new HttpCodeException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, icGlobal.string("STR.RRA.CREATE.RULE.ERROR.MESSAGE"));
            }
        }
    }


    /**
     * Mirrors changeRule_alertOnArm for the disarm rule with the same validation order. It differs
     * in the feature flag checked, the builder method and trigger used, and the switch, which
     * lists codes 1, 5, 4 and 6.
     */
    @Endpoint(description = "Change the rule for sending notification when the system is disarmed.", adminPermission = "AppKey.rr", gates = "Everyone")
    public void changeRule_alertOnDisarm(UIResource.UIState uiState, @PathVar("partner") String partner, @HttpParam("enabled") String enabledStr) throws Exception
    {
        ICGlobal icGlobal = ICGlobalFactory.getInstanceForSessionLocale(uiState.getSession());
        PanelQuickRulesFeature pqrf = new PanelQuickRulesFeature(uiState);
        if (pqrf.isAlertWhenDisarmEnabled() == false)
        {
            throw new HttpCodeException(HttpServletResponse.SC_NOT_FOUND, icGlobal.string("STR.ERRORCODES.1.705-NO_SUCH_RESOURCE"));
        }
        if (Utilities.isEmpty(enabledStr))
        {
            log.error("Unable to set send notification when the system is disarmed ({}) - bad input", uiState.getSiteId());
            throw new HttpCodeException(HttpServletResponse.SC_BAD_REQUEST, icGlobal.string("STR.ERROR.PARAMETER.REQUIRED", icGlobal.string("STR.RRA.ENABLE")));
        }
        if (RulesUtilities.BOOLEAN_VALUES.contains(enabledStr.trim().toLowerCase()) == false)
        {
            log.error("Unable to set send notification when the system is disarmed ({}) - bad input", uiState.getSiteId());
            throw new HttpCodeException(HttpServletResponse.SC_BAD_REQUEST, icGlobal.string("STR.ERROR.PARAMETER.INCORRECT.DATA.TYPE", icGlobal.string("STR.RRA.ENABLE")));
        }
        boolean enabled = Boolean.parseBoolean(enabledStr.trim());

        Panel panel = this.get(uiState, uiState.getSession(), partner);
        if (panel == null)
        {
            throw new HttpCodeException(HttpServletResponse.SC_NOT_FOUND, icGlobal.string("STR.ERRORCODES.2.28-PANEL_NOT_FOUND"));
        }
        // A panel read by an updates poll without quick rules has no rule state
        boolean ruleStateUnknown = panel.getState().getRuleAlertOnDisarm() == null;
        if (ruleStateUnknown)
        {
            panel.getState().setRuleAlertOnDisarm(new RuleEnabledStateItems());
        }
        // check if the param value changed
        if (ruleStateUnknown || enabled != panel.getState().getRuleAlertOnDisarm().isEnabled())
        {
            NotificationRuleInfo ruleInfo = null;
            NotificationRuleBuilder builder = new NotificationRuleBuilder();
            if (enabled)
            {
                // Disarm uses the plain getNotificationRuleInfo rather than the ForArm variant,
                // with the ALERT_ON_DISARM trigger.
                ruleInfo = builder.getNotificationRuleInfo(
                        panel.getDeviceId(),
                        RuleEventType.ALERT_ON_DISARM,
                        TriggerTypeInfo.ALERT_ON_DISARM,
                        "Rule$WSH-SendNotificationOnDisarm-",
                        "System disarmed");
            }
            // As in the arm method, codes not listed in the switch fall through with no state
            // change.
            int updateRuleCode = builder.changeRuleForDevice(uiState, RuleEventType.ALERT_ON_DISARM, panel.getDeviceId().split("-")[1], ruleInfo);
            switch (updateRuleCode)
            {
                case 1:
                    panel.getState().getRuleAlertOnDisarm().setEnabled(enabled);
                    uiState.resetRulesCache(this);
                    break;
                case 5:
                    panel.getState().getRuleAlertOnDisarm().setEnabled(false);
                    uiState.resetRulesCache(this);
                    // update failed but old rule was restored
                    throw new HttpCodeException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, icGlobal.string("STR.RRA.RESTORE.OLD.RULE.ERROR.MESSAGE"));
                case 4:
                case 6:
                    throw new HttpCodeException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, icGlobal.string("STR.RRA.CREATE.RULE.ERROR.MESSAGE"));
            }
        }
    }

    /**
     * Builds a new Panel on every call and returns null when the panel preference is off. When the
     * UI state has no security panel, the result carries the name, ids and versions but no state
     * or commands.
     */
    @Override
    @Endpoint(description = "Get panel information.", adminPermission = "AppKey.rr", gates = "Everyone")
    public Panel get(UIResource.UIState uiState, HttpSession session, String partner) throws Exception
    {
        if (uiState.getUIPreferencesInstance().isPanelEnabled() == false)
        {
            return null;
        }

        HttpSession hSession = uiState.getSession();
        ICGlobal icGlobal = ICGlobalFactory.getInstanceForSessionLocale(hSession);

        SecurityPanel alarmPanel = uiState.getSecurityPanel();

        Panel panel = new Panel();
        panel.setId("panel");

        // set the deviceId
        ItemList itemlist = UIResource.UIState.getItemListByType(clientResource.get(uiState, hSession, partner, uiState.getSiteId()), DeviceType.SECURITY_PANEL.getListType());
        List<ItemList.Item> items = itemlist.getItem();
        // Falls back to index "1" when the security-panel list has no items, and otherwise uses
        // the first item's index even if there are several.
        String panelIndex = "1";
        if (items != null && items.size() > 0)
            panelIndex= items.get(0).getIndex();
        panel.setDeviceId(buildPanelDeviceId(hSession, panelIndex));
        // The localized lookup is wrapped so that a failing lookup still yields the literal
        // fallback name.
        try
        {
            panel.setName(icGlobal.string("STR.PANEL"));
        }
        catch (Exception e)
        {
            panel.setName("Security Panel");
        }
        // gateway version
        panel.setGatewayVer(uiState.clientResource.siteResource.get(uiState, hSession, partner).getGatewayVersion());

        // panel firmware version
        String firmwareVersion = "";
        // firmwareVersion stays "" when unknown, so the TSSC check below is simply false.
        if (uiState.securityPanelFirmwareVersion != null)
        {
            firmwareVersion = uiState.securityPanelFirmwareVersion;
            panel.setPanelFirmwareVer(firmwareVersion);
        }

        // panel name
        String panelName = uiState.securityPanelName;
        // Name fallback order is the stored panel name, then the generic panel string for tier 1,
        // then the TSSC name when the firmware text contains TSSC, then the branding gateway name,
        // then the generic gateway string. E.g. no stored name, not tier 1 and no firmware gives
        // "", so the branding name is tried next.
        if (Utilities.isEmpty(panelName))
        {
            if (uiState.getUIPreferencesInstance().isTier1())
            {
                panelName = icGlobal.string("STR.PANEL");
            }
            else if (firmwareVersion.contains("TSSC"))
            {
                panelName = icGlobal.string("STR.TSSC_NAME");
            }
            else
            {
                panelName = uiState.getUIPreferencesInstance().getBrandingGatewayName();

                if (Utilities.isEmpty(panelName))
                {
                    panelName = icGlobal.string("STR.GATEWAY");
                }
            }
        }

        panel.setPanelName(panelName);

        // Without a security panel no PanelState is set, so the returned Panel has neither state
        // nor commands.
        if (alarmPanel == null)
        {
            return panel;
        }

        PanelQuickRulesFeature pqrf = new PanelQuickRulesFeature(uiState);
        PanelState panelState = new PanelState();
        panelState.setChime(alarmPanel.isChimeEnabled());
        panelState.setQuickExit(alarmPanel.isQuickExitEnabled());

        panel.setState(panelState);

        // Becomes true when either quick-rule feature is on, even when the updates request leaves
        // rule state out.
        boolean rulesAreEnabled = false;

        if (pqrf.isAlertWhenDisarmEnabled())
        {
            rulesAreEnabled = true;

            // Rule state is read only when the updates request includes quick rules. Otherwise the
            // rule fields stay null, which the changeRule methods treat as unknown state.
            if (uiState.getUpdatesMoreData().isQuickRulesIncluded())
            {
                RuleEnabledStateItems sageItem = new RuleEnabledStateItems();
                // A missing QAAS rule counts as disabled, and the lookup key is the same
                // hyphen-split element 1 that changeRuleForDevice receives.
                NotificationRuleInfo ruleInfo = (NotificationRuleInfo) uiState.getQaasRules().getQAASRule(RuleEventType.ALERT_ON_DISARM, panel.getDeviceId().split("-")[1]);
                sageItem.setEnabled(ruleInfo != null && ruleInfo.isAlertRuleEnabledForDisarmed());
                panelState.setRuleAlertOnDisarm(sageItem);
            }
        }

        if (pqrf.isAlertWhenArmEnabled())
        {
            rulesAreEnabled = true;

            if (uiState.getUpdatesMoreData().isQuickRulesIncluded())
            {
                RuleEnabledStateItems sageItem = new RuleEnabledStateItems();
                NotificationRuleInfo ruleInfo = (NotificationRuleInfo) uiState.getQaasRules().getQAASRule(RuleEventType.ALERT_ON_ARM, panel.getDeviceId().split("-")[1]);
                sageItem.setEnabled(ruleInfo != null && ruleInfo.isAlertRuleEnabledForArmed());
                panelState.setRuleAlertOnArm(sageItem);
            }
        }

        panelState.setQuickRules(rulesAreEnabled);

        PanelCommands panelCommands = null;
        // Commands are built only when quick rules are included and at least one rule feature is
        // on. Each command's action points back at the matching changeRule endpoint by POST.
        if (uiState.getUpdatesMoreData().isQuickRulesIncluded() && (pqrf.isAlertWhenDisarmEnabled() || pqrf.isAlertWhenArmEnabled()))
        {
            panelCommands = new PanelCommands();
            panel.setCommands(panelCommands);

            if (pqrf.isAlertWhenDisarmEnabled() && uiState.getUpdatesMoreData().isQuickRulesIncluded())
            {
                ChangeEnabledRuleStateParams params = new ChangeEnabledRuleStateParams();
                ChangeRuleStateSelectOptions option = new ChangeRuleStateSelectOptions();
                option.setType("boolean");
                // The caption nests the lowercased state word inside the strong-span string, then
                // inside the rule label string.
                option.setCaption(icGlobal.string("STR.RRA.QUICK_RULES.SEND.ALERT.PANEL.RULE.LABEL", icGlobal.string("STR.RRA.IC.STRONG.SPAN", icGlobal.string("STR.PANEL.DISARMED").toLowerCase())));
                option.setLabel(icGlobal.string("STR.RRA.ENABLE"));
                params.setEnabled(option);

                ChangeEnabledRuleStateCommand updateRule = new ChangeEnabledRuleStateCommand();
                updateRule.setParams(params);
                updateRule.setAction(UIResource.ClientResource.getActionForCommand(uiState, "panel", "changeRule_alertOnDisarm"));
                updateRule.setMethod("POST");
                updateRule.setBusyStatusTxt(icGlobal.string("STR.RRA.SAVE.CHANGES.BUSY.LABEL"));
                panelCommands.setChangeRuleAlertOnDisarm(updateRule);
            }

            if (pqrf.isAlertWhenArmEnabled() && uiState.getUpdatesMoreData().isQuickRulesIncluded())
            {
                ChangeEnabledRuleStateParams params = new ChangeEnabledRuleStateParams();
                ChangeRuleStateSelectOptions option = new ChangeRuleStateSelectOptions();
                option.setType("boolean");
                option.setCaption(icGlobal.string("STR.RRA.QUICK_RULES.SEND.ALERT.PANEL.RULE.LABEL", icGlobal.string("STR.RRA.IC.STRONG.SPAN", icGlobal.string("STR.PANEL.ARMED").toLowerCase())));
                option.setLabel(icGlobal.string("STR.RRA.ENABLE"));
                params.setEnabled(option);

                ChangeEnabledRuleStateCommand updateRule = new ChangeEnabledRuleStateCommand();
                updateRule.setParams(params);
                updateRule.setAction(UIResource.ClientResource.getActionForCommand(uiState, "panel", "changeRule_alertOnArm"));
                updateRule.setMethod("POST");
                updateRule.setBusyStatusTxt(icGlobal.string("STR.RRA.SAVE.CHANGES.BUSY.LABEL"));
                panelCommands.setChangeRuleAlertOnArm(updateRule);
            }
        }

        // On touch screens the emergency command is added, reusing the quick-rule command holder
        // when one was built so both commands stay on the panel.
        if (Utilities.isNGATouchScreen(hSession))
        {
            //adding the sendEmergency command
            CommandSelectOptionsSendEmergency options = new CommandSelectOptionsSendEmergency();
            // A select of three options whose values are fire, police and personal, each with its
            // own busy text.
            options.setType("select");

            //Setting up the emergency options
            SendEmergencyOption fireBtn = new SendEmergencyOption();
            fireBtn.setLabel(icGlobal.string("STR.PANEL.EMERGENCY.KEY.FIRE"));
            fireBtn.setValue("fire");
            fireBtn.setBusyStatusTxt(icGlobal.string("STR.PANEL.EMERGENCY.SENDING_FIRE"));
            options.getOptions().add(fireBtn);

            SendEmergencyOption policeBtn = new SendEmergencyOption();
            policeBtn.setLabel(icGlobal.string("STR.PANEL.EMERGENCY.KEY.POLICE"));
            policeBtn.setValue("police");
            policeBtn.setBusyStatusTxt(icGlobal.string("STR.PANEL.EMERGENCY.SENDING_POLICE"));
            options.getOptions().add(policeBtn);

            SendEmergencyOption personalBtn = new SendEmergencyOption();
            personalBtn.setLabel(icGlobal.string("STR.PANEL.EMERGENCY.KEY.PERSONAL"));
            personalBtn.setValue("personal");
            personalBtn.setBusyStatusTxt(icGlobal.string("STR.PANEL.EMERGENCY.SENDING_PERSONAL"));
            options.getOptions().add(personalBtn);

            // Setting the parameters to the command
            PanelSendEmergencyCommandParams params = new PanelSendEmergencyCommandParams();

            params.setEmergency(options);

            PanelSendEmergencyCommand sendEmergency = new PanelSendEmergencyCommand();
            sendEmergency.setLabel(icGlobal.string("STR.PANEL.EMERGENCY"));
            sendEmergency.setEmergencyBtnHoldSecs(EMERGENCY_BTN_HOLD_SECS);
            // Unlike the rule commands, this action targets the security resource's sendEmergency
            // and uses a lowercase method string.
            sendEmergency.setAction(UIResource.ClientResource.getActionForCommand(uiState, "security", "sendEmergency"));
            sendEmergency.setMethod("post");
            sendEmergency.setParams(params);
            if (panelCommands == null)
            {
                panelCommands = new PanelCommands();
            }
            panelCommands.setSendEmergency(sendEmergency);
            // setCommands is called again because panelCommands may be the holder created just
            // above.
            panel.setCommands(panelCommands);
        }

        return panel;
    }

}
