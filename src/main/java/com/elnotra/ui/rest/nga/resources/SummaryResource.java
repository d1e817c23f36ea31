/*
 * Builds the security summary for a client: a Summary with a fixed id, a localized name and a
 * SummaryState whose icon, arm type, sensor counts, status text and sound come from the user's
 * security panel and gateway. beforeEndPoint and get both check the summary preference; the first
 * fails with 403, the second returns null. get calls clientResource.get first and then reads the
 * panel and gateway from the same UIState, so both resource fields must be set before it runs.
 * post runs get and passes the result to the state's replace method.
 */
package com.elnotra.ui.rest.nga.resources;

import com.elnotra.i18n.ICGlobal;
import com.elnotra.i18n.ICGlobalFactory;
import com.elnotra.rest.framework.HttpCodeException;
import com.elnotra.rest.framework.RequestPath;
import com.elnotra.rest.framework.RestfulRequest;
import com.elnotra.rest.framework.RestfulResponse;
import com.elnotra.rest.framework.service.Endpoint;
import com.elnotra.rest.framework.service.PathVar;
import com.elnotra.rest.framework.service.Resource;
import com.elnotra.ui.rest.nga.AbstractUIRestService;
import com.elnotra.ui.rest.nga.data.Messaging;
import com.elnotra.ui.rest.nga.data.Summary;
import com.elnotra.ui.rest.nga.data.SummaryState;
import com.elnotra.ui.rest.nga.gateway.Gateway;
import com.elnotra.ui.rest.nga.securitypanel.SecurityPanel;
import com.elnotra.ui.rest.nga.util.Version;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Resource("[partner]/ui/client/summary")
public class SummaryResource implements UIResource.ClientResource.SummaryResource {
    private static final Logger log = LoggerFactory.getLogger(SummaryResource.class);
    private static final String SUMMARY_ID = "summary";
    /**
     * Arm type values are sent only to clients at version 4.2 or later. The two-part values give a
     * base type, a comma and a more specific type, e.g. armedStay,armedNightStay.
     */
    private static final String ARM_TYPE_DISARMED = "disarmed";
    private static final String ARM_TYPE_DISARMED_SUBDISARMED = "disarmed,subdisarmed";
    private static final String ARM_TYPE_DISARMED_WITH_ALARM = "disarmed,disarmedWithAlarm";
    private static final String ARM_TYPE_ARMED_AWAY = "armedAway";
    private static final String ARM_TYPE_ARMED_MOTION = "armedAway,armedMotion";
    private static final String ARM_TYPE_ARMED_STAY = "armedStay";
    private static final String ARM_TYPE_ARMED_NIGHT_STAY = "armedStay,armedNightStay";


    ClientResource clientResource;
    MessagingResource messagingResource;


    @Override
    public void processEvents(UIResource.UIState uiState, AbstractUIRestService.SiteEvents siteEvents) throws Exception {
    }

    /**
     * Casts the request's user object to UIState. When the summary is disabled, the request fails
     * with 403 and the error code text.
     */
    public void beforeEndPoint(RestfulRequest request, RestfulResponse response, RequestPath path) throws Exception {
        UIResource.UIState state = (UIResource.UIState) response.getRestUser().getUser();
        if(!state.getUIPreferencesInstance().isSummaryEnabled()){
            throw new HttpCodeException(HttpServletResponse.SC_FORBIDDEN, "1.227-SUMMARY_ENDPOINT_NOT_ENABLED");
        }
    }

    @Endpoint(
            adminPermission = "AppKey.rr",
        description = "Get summary information.",
            gates = "Everyone"
    )
    @Override
    public Summary get(UIResource.UIState state, HttpSession session, @PathVar("partner") String partner) throws Exception {
        // Unlike beforeEndPoint, a disabled summary returns null here, and post then passes that
        // null to replace.
        if(!state.getUIPreferencesInstance().isSummaryEnabled()){
            return null;
        }

        // The session argument is overwritten with the state's own session. The locale lookup and
        // the version checks below therefore use the state's session, whatever the caller passed.
        session = state.getSession();

        ICGlobal icg = ICGlobalFactory.getInstanceForSessionLocale(session);
        // The return value is discarded; the call runs only for its effect before the panel and
        // gateway are read from state.
        clientResource.get(state, session, partner, state.getSiteId());

        SecurityPanel securityPanel = state.getSecurityPanel();
        Gateway gateway = state.getGateway();
        Summary summary = new Summary();
        summary.setId(SUMMARY_ID);
        summary.setName(icg.string("STR.SECURITY"));
        SummaryState summaryState = new SummaryState();
        // Branch order matters. With no panel but an online gateway, the summary is disarmed and
        // all quiet. Any other missing or offline panel or gateway shows offline. Only an online
        // panel with an online gateway gets the full state. Example: an online gateway with a null
        // panel takes the first branch, while an online panel with a null gateway takes the
        // second.
        if(securityPanel == null && gateway != null && !gateway.isOffline()){
            summaryState.setSystemIcon(ARM_TYPE_DISARMED);
            summaryState.setSensorStatusTxt(icg.string("STR.PANEL.ALL_QUIET"));
        }else if(gateway == null || gateway.isOffline() || securityPanel == null || securityPanel.isOffline()){
            summaryState.setSystemIcon("offline");
        }else {
            summaryState.setSystemIcon(securityPanel.getArmStateToken());
            // The first matching arm state wins; if none matches, an empty string is sent.
            if(Version.isGreaterThanOrEqualTo(state.getSession(), Version.V4_2)) {
                String armType = "";
                if(securityPanel.isArmStateArmAway()){
                    armType = ARM_TYPE_ARMED_AWAY;
                }else if(securityPanel.isArmStateMotions()){
                    armType = ARM_TYPE_ARMED_MOTION;
                }else if(securityPanel.isArmStateArmStay()){
                    armType = ARM_TYPE_ARMED_STAY;
                }else if(securityPanel.isArmStateNightStay()){
                    armType = ARM_TYPE_ARMED_NIGHT_STAY;
                }else if(securityPanel.isArmStateDisarmed()){
                    armType = ARM_TYPE_DISARMED;
                }else if(securityPanel.isArmStateDisarmedWithAlarm()){
                    armType = ARM_TYPE_DISARMED_WITH_ALARM;
                }else if(securityPanel.isArmStateSubDisarmed()){
                    armType = ARM_TYPE_DISARMED_SUBDISARMED;
                }

                summaryState.setArmType(armType);
            }
            Messaging warningMessages = new Messaging();
            messagingResource.setWarningMessages(state, session, icg, warningMessages);
            // The trouble count adds the panel's troubled sensors to the warning messages just
            // collected, e.g. 2 troubled sensors and 1 warning give 3.
            summaryState.setNumTrouble(securityPanel.getSensorNumberTrouble()+warningMessages.getItems().size());
            summaryState.setNumOpen(securityPanel.getSensorNumberOpen());
            summaryState.setNumMotion(securityPanel.getSensorNumberMotion());
            summaryState.setStatusTxt(icg.string(securityPanel.getSummaryStatusStringKey()));
            summaryState.setSensorStatusTxt(securityPanel.getL10NSensorStatus(icg));
            // Clients below version 3.3 get no sound value.
            if (Version.isGreaterThanOrEqualTo(session, Version.V3_3)) {
                summaryState.setSound(securityPanel.getCurrentlyPlayingSound());
            }
        }
        summary.setState(summaryState);
        return summary;
    }

    @Endpoint(
            adminPermission = "AppKey.rr",
            gates = "Everyone"
    )
    public void post(UIResource.UIState state, HttpSession session, @PathVar("partner") String partner) throws Exception {
        state.replace(get(state, session, partner));
    }
}
