/*
 * Builds the list of banner messages shown to a client session: a sign-in notice, a no-site-access
 * warning, and, depending on gateway and panel state, either offline notices or connection,
 * remote-control, panel trouble, OneLink and alarm items. get assembles a fresh Messaging object
 * on every call, and post, clearWarnings and processEvents push that result into the UI state
 * through replace. beforeEndPoint throws a 403 when messaging is disabled in the user's
 * preferences, and get returns null in that same case. Each private set* helper appends
 * MessagingItems to the one shared Messaging item list, so the order in which get calls them is
 * the order the client receives the items.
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
import com.elnotra.ui.rest.nga.AbstractUIRestService;
import com.elnotra.ui.rest.nga.data.Command;
import com.elnotra.ui.rest.nga.data.ItemList;
import com.elnotra.ui.rest.nga.data.Messaging;
import com.elnotra.ui.rest.nga.data.MessagingItem;
import com.elnotra.ui.rest.nga.data.MessagingItemCommands;
import com.elnotra.ui.rest.nga.data.MessagingWarning;
import com.elnotra.ui.rest.nga.gateway.Gateway;
import com.elnotra.ui.rest.nga.securitypanel.SecurityPanel;
import com.elnotra.ui.rest.nga.securitypanel.SecurityPanelAlarmStatus;
import com.elnotra.ui.rest.nga.util.DeviceType;
import com.elnotra.ui.rest.nga.util.TroubleFormatter;
import com.elnotra.ui.rest.nga.util.Utilities;
import com.elnotra.ui.rest.nga.util.Version;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Resource("[partner]/ui/client/messaging")
public class MessagingResource implements UIResource.ClientResource.MessagingResource {
	private static final Logger log = LoggerFactory.getLogger(MessagingResource.class);

	private static final String MESSAGING_WARNING_TYPE = "warning";
	private static final String MESSAGING_ALARM_TYPE = "alarm";
	private static final String MESSAGING_INFO_TYPE = "info";

	/**
	 * Source of the client item list that setOneLinkOfflineMessage scans for OneLink devices.
	 */
	ClientResource clientResource;

    /**
     * Runs with the request's rest user, whose user object is cast to UIState; a
     * ClassCastException would surface if it held anything else.
     */
    public void beforeEndPoint(RestfulRequest request, RestfulResponse response, RequestPath requestPath) throws Exception {
		UIResource.UIState state = (UIResource.UIState) response.getRestUser().getUser();
        if (!state.getUIPreferencesInstance().isMessagingEnabled()) {
            // 403 Forbidden. Can't enter this page while this value is false
            throw new HttpCodeException(403, "1.226-MESSAGING_ENDPOINT_NOT_ENABLED");
        }
	}

	@Endpoint(adminPermission="AppKey.rr",description = "Clear warnings.", gates = "Everyone")
	public void clearWarnings(UIResource.UIState state, HttpSession session, @HttpParam(optional=true, value="operationId") String operationId, @PathVar("partner") String partner) throws Exception {
		// Rebuilds and stores the full message set; the session argument is ignored in favour of
		// the state's own session.
		post(state, state.getSession(), partner);
		// The 202 is delivered by throwing, so the method never returns normally even when the
		// rebuild succeeds.
		throw new HttpCodeException(202, "1.0-OKAY");
	}

	@Endpoint(adminPermission="AppKey.rr",description = "Get messaging object.", gates = "Everyone")
	@Override
	public Messaging get(UIResource.UIState state, HttpSession session, @PathVar("partner") String partner, @HttpParam(optional=true, value="onlyLoginMessage") boolean onlyLoginMessage) throws Exception {
		// Second guard after beforeEndPoint, so callers such as post and processEvents that reach
		// get directly also yield no messages.
		if (!state.getUIPreferencesInstance().isMessagingEnabled())
			return null;

		session = state.getSession();
		Messaging messaging = null;
		ICGlobal icg = ICGlobalFactory.getInstanceForSessionLocale(session);
		messaging = new Messaging();
		messaging.setId("messaging");

		// The sign-in item is always added first; with onlyLoginMessage true it is the only item
		// returned.
		setLoginMessages(state, session, icg, messaging);
		if (!onlyLoginMessage) {
			setNoSiteAccessMessages(state, session, icg, messaging);
			// The three branches are exclusive: an offline gateway gives only the generic offline
			// notice, and an offline panel adds OneLink notices to it. Connection, trouble and
			// alarm items appear only when both are online.
			if (state.getGateway().isOffline()) {
				setOfflineMessage(state, session, icg, messaging);
			} else if (state.getSecurityPanel() != null && state.getSecurityPanel().isOffline()) {
				setOfflineMessage(state, session, icg, messaging);
				setOneLinkOfflineMessage(state, session, icg, messaging);
			} else {
				setWarningMessages(state, session, icg, messaging);
				setPanelAlarmMessages(state, session, icg, messaging);
			}
		}

		return messaging;
	}

	@Endpoint(adminPermission="AppKey.rr", gates = "Everyone")
	public void post(UIResource.UIState state, HttpSession session, @PathVar("partner") String partner) throws Exception {
		// Always requests the full set (onlyLoginMessage false) and replaces whatever messaging
		// object the state held before.
		state.replace(get(state, session, partner, false));
	}

	@Override
	public void processEvents(UIResource.UIState state, AbstractUIRestService.SiteEvents events) throws Exception {
		// The first event whose media type is in the list triggers one rebuild and then returns,
		// so a batch with several matching events still rebuilds only once. Batches with no match
		// leave the state untouched.
		for (AbstractUIRestService.SiteEvent event : events.getEvent()) {
			if (Arrays.asList(
					"system/mode",
					"site/login",
					"device/state",
					"site/device-state-change",
					"site/config-change",
					"gateway/comm-path",
					"gateway/connected",
					"gateway/reboot",
					"comm-path/idx")
					.contains(event.getMediaType())) {
				UIResource.UIState newState = state;
				HttpSession httpSession = newState.getSession();
				// The partner path value is not available here, so it is read back from the
				// session attribute "partner".
				String partner = (String) httpSession.getAttribute("partner");
				state.replace(get(newState, httpSession, partner, false));
				return;
			}
		}
	}
	
	/**
	 * Appends connection warnings, then remote-control status, then panel troubles, then OneLink
	 * offline items, in that fixed order.
	 */
	public void setWarningMessages(UIResource.UIState state, HttpSession session, ICGlobal icg, Messaging messaging) {
		setPrimarySecondaryConnectionStatus(state, session, icg, messaging);
		setECPConnectionStatus(state, session, icg, messaging);
		setPanelTroubles(state, session, icg, messaging);
		setOneLinkOfflineMessage(state, session, icg, messaging);
	}

	public static final String CONNECTION_TYPE_BROADBAND = "BB";
	public static final String CONNECTION_TYPE_CELLULAR = "cellular";
	/**
	 * Adds at most two warnings. Example: primary type "BB", primary not OK, backup configured:
	 * connectionType becomes "noBB", so a NO_BROADBAND warning with the offline icon is added,
	 * then a second one with the OK icon whose text is USING_CELLULAR if the link is connected on
	 * a non-primary path, else CELLULAR_BACKUP_AVAILABLE or NO_CELLULAR.
	 */
	private void setPrimarySecondaryConnectionStatus(UIResource.UIState state, HttpSession session, ICGlobal icg, Messaging messaging) {
		String statusTxt = icg.string("STR.SUMMARY.BROADBAND_UNKNOWN");
		String connectionType = "";
		String countertext = icg.string("STR.SUMMARY.CELLULAR_UNKNOWN");
		boolean hasBackupConnection = false;
		
		if ((state.getGateway() != null) && !state.getGateway().isOffline()) {
			Gateway.ConnectionStatus connectionStatus = state.getGateway().getConnectionStatus();
			// Any primary type other than "BB" or "cellular" leaves connectionType empty, so no
			// warning is added.
			if (state.getUIPreferencesInstance().getPrimaryConnectionType().equals(CONNECTION_TYPE_BROADBAND)) {
				if (connectionStatus.isPrimaryOk()) {
					statusTxt = icg.string("STR.SUMMARY.USING_BROADBAND"); // this is a string
					connectionType = "useBB"; // this is a parameter
				} else {
					statusTxt = icg.string("STR.SUMMARY.NO_BROADBAND");
					connectionType = "noBB";
				}

				hasBackupConnection = connectionStatus.isBackupConfigured();
				if (!connectionStatus.isPrimary() && connectionStatus.isConnected()) {
					countertext = icg.string("STR.SUMMARY.USING_CELLULAR");
				} else if (connectionStatus.isBackupOk()) {
					countertext = icg.string("STR.SUMMARY.CELLULAR_BACKUP_AVAILABLE");
				} else if (!connectionStatus.isBackupOk()) {
					countertext = icg.string("STR.SUMMARY.NO_CELLULAR");
				}

			} else if (state.getUIPreferencesInstance().getPrimaryConnectionType().equals(CONNECTION_TYPE_CELLULAR)) {
				if (connectionStatus.isPrimaryOk()) {
					statusTxt = icg.string("STR.SUMMARY.USING_CELLULAR");
					connectionType = "useCell";
				} else {
					statusTxt = icg.string("STR.SUMMARY.NO_CELLULAR");
					connectionType = "noCell";
				}
				// A cellular primary never yields the second, backup warning.
				hasBackupConnection = false;
			}
		}
		// A working primary connection ("useBB" or "useCell") produces no message at all.
		if (connectionType.equals("noBB") || connectionType.equals("noCell")) {
			attachMessagingWarning(state, messaging, createWarningMessage(statusTxt, SecurityPanel.WARNING_ICON.devStatOffline, false), icg);
		}
		if (hasBackupConnection && connectionType.equals("noBB")) {
			attachMessagingWarning(state, messaging, createWarningMessage(countertext, SecurityPanel.WARNING_ICON.devStatOK, false), icg);
		}
	}

	/**
	 * Only the values "disconnected" and "connecting" (any case) produce a warning; any other
	 * non-empty status leaves statusTxt empty and nothing is attached.
	 */
	private void setECPConnectionStatus(UIResource.UIState state, HttpSession session, ICGlobal icg, Messaging messaging) {
		String statusTxt = "";
		boolean isECPConnStatus = false;
			
		if ((state.getGateway() != null) && !state.getGateway().isOffline() &&  state.getSecurityPanel() != null && (state.getSecurityPanel().getDeviceECPConnStatus().length() > 0)) {
			isECPConnStatus = true;
			if (state.getSecurityPanel().getDeviceECPConnStatus().equalsIgnoreCase("disconnected")) {
				statusTxt = icg.string("STR.SUMMARY.NOT_CONNECTED_FOR_REMOTE_CONTROL");
			} else if (state.getSecurityPanel().getDeviceECPConnStatus().equalsIgnoreCase("connecting")) {
				statusTxt = icg.string("STR.SUMMARY.CONNECTING_FOR_REMOTE_CONTROL");
			}
		}
		
		if (isECPConnStatus && (statusTxt.length() > 0)) {
			attachMessagingWarning(state, messaging, createWarningMessage(statusTxt, SecurityPanel.WARNING_ICON.devStatInstalling, false), icg);
		}

	}
	
	/**
	 * Example: 3 failed sign-ins selects FAILED_SIGN_INS with "3" as argument, while exactly 1
	 * selects the singular key. With none, the last sign-in value is parsed with Long.parseLong,
	 * so a non-numeric value throws out of get.
	 */
	private void setLoginMessages(UIResource.UIState state, HttpSession session, ICGlobal icg, Messaging messaging) {
		MessagingItem mi = new MessagingItem();
		String icon = "";
		String statusText = "";
		String messageType = "";
		int failedLogins = state.getUserFailedSignins();
		if (failedLogins > 0) {
			String countText = String.valueOf(failedLogins);
			String str = "STR.PAGE_HEADER.FAILED_SIGN_INS";
			if (failedLogins == 1) {
				str = "STR.PAGE_HEADER.FAILED_SIGN_IN";
			}
			statusText = icg.string(str, countText);
			messageType = "warning";
		} else {
			String usLastSignin = state.getUserLastSignin();
			if ((usLastSignin != null) && (usLastSignin.length() > 0))
				statusText = icg.string("STR.LAST_SIGNIN",
						new Object[]{icg.longDateShortTime(Long.parseLong(usLastSignin), ICGlobal.getSessionTimeZone(session))});
			// The item is added even when no last sign-in is recorded, in which case its status
			// text stays empty.
			messageType = MESSAGING_INFO_TYPE;

		}
		mi.setType(messageType);
		mi.setIsDismissable(true);
		mi.setIcon(icon);
		mi.setStatusTxt(statusText);
		// Unlike the warning items below, this one disappears on its own after 5 seconds.
		mi.setDismissAfterSeconds(5);
		messaging.getItems().add(mi);
	}

	private void setNoSiteAccessMessages(UIResource.UIState state, HttpSession session, ICGlobal icg, Messaging messaging) {
		if (!state.hasSiteAccess()) {
			MessagingItem mi = new MessagingItem();
			String icon = "";
			String statusText = "";
			String messageType = "";
			messageType = MESSAGING_WARNING_TYPE;
			// The requested site identifier is inserted into the localized text; the item
			// dismisses itself after 10 seconds.
			statusText = icg.string("STR.PUSH_NOTIFICATION.NOT_AUTHORIZED", state.getRequestedSite());
			mi.setType(messageType);
			mi.setIsDismissable(true);
			mi.setIcon(icon);
			mi.setStatusTxt(statusText);
			mi.setDismissAfterSeconds(10);
			messaging.getItems().add(mi);
		}
	}
	
	/**
	 * Not dismissable and given no dismiss timeout, so it stays until the next rebuild omits it.
	 */
	private void setOfflineMessage(UIResource.UIState state, HttpSession session, ICGlobal icg, Messaging messaging) {
		MessagingItem mi = new MessagingItem();
		mi.setType(MESSAGING_WARNING_TYPE);
		mi.setIsDismissable(false);
		mi.setIcon("");
		mi.setStatusTxt(icg.string("STR.SERVER.STATUS.UNAVAILABLE"));
		messaging.getItems().add(mi);
	}

    private void setOneLinkOfflineMessage(UIResource.UIState state, HttpSession session, ICGlobal icg, Messaging messaging) {
        try {
            // Fetches the whole client item list, narrows it to the OneLink list type, and emits
            // one persistent warning per item whose status counts as offline.
            for (ItemList.Item item : UIResource.UIState.getItemListByType(clientResource.get(state, session, state.partner, state.getSiteId()), DeviceType.ONE_LINK.getListType()).getItem()) {
                if (Utilities.isInOfflineState(item.getStatus(), null)) {
                    MessagingItem messagingItem = new MessagingItem();
                    messagingItem.setType(MESSAGING_WARNING_TYPE);
                    messagingItem.setIsDismissable(false);
                    messagingItem.setIcon(SecurityPanel.WARNING_ICON.devStatOffline.name());
                    messagingItem.setStatusTxt(icg.string("STR.LINK.ZWAVE_LIST.LINK_OFFLINE"));
                    messagingItem.setDismissAfterSeconds(-1);
                    messaging.getItems().add(messagingItem);
                }
            }
        } catch (Exception e) {
            log.error("Failed to get oneLink status", e);
        }
    }

	@SuppressWarnings({"rawtypes", "unchecked"})
	private void setPanelTroubles(UIResource.UIState state, HttpSession session, ICGlobal icg, Messaging messaging) {
		List troublesList = new ArrayList<>();
		SecurityPanel securityPanel = state.getSecurityPanel();
		if (securityPanel != null) {
			// The panel fills the raw list with inner lists: element 0 is the trouble passed to
			// TroubleFormatter and element 1 is the icon name. Each inner list becomes one
			// non-dismissable warning.
			securityPanel.getMessagesList(troublesList);
			for (List trouble : (List<List>) troublesList) {
				MessagingItem mi = new MessagingItem();
				mi.setType(MESSAGING_WARNING_TYPE);
				mi.setIsDismissable(false);
				mi.setIcon((String) trouble.get(1));
				mi.setStatusTxt(TroubleFormatter.getFormattedTrouble((String) trouble.get(0), true, icg));
				mi.setTimeTxt("");
				mi.setDismissAfterSeconds(-1);
				messaging.getItems().add(mi);
			}
		}
	}
	
	private void setPanelAlarmMessages(UIResource.UIState state, HttpSession session, ICGlobal icg, Messaging messaging) {
		SecurityPanel securityPanel = state.getSecurityPanel();
		// Skipped when the panel is not in alarm, or is disarmed while still flagged with an
		// alarm.
		if ((securityPanel != null) && securityPanel.isAlarm() && !securityPanel.isArmStateDisarmedWithAlarm()) {
			MessagingItem mi = new MessagingItem();

			SecurityPanelAlarmStatus alarmState = securityPanel.getAlarmState();
			Long timestamp = securityPanel.getAlarmStateTs();
			String statusText = "";
			Boolean isDismissable;
			// Clients at version 4.0 or later get the "alarm" type, dismissable except on the
			// touch screen; older clients get a non-dismissable "warning".
			if (Version.isGreaterThanOrEqualTo(session, Version.V4_0)) {
				mi.setType(MESSAGING_ALARM_TYPE);
				if (Utilities.isNGATouchScreen(session)) {
					isDismissable = false;
				} else {
					isDismissable = true;
				}
			} else {
				mi.setType(MESSAGING_WARNING_TYPE);
				isDismissable = false;
			}
			mi.setIsDismissable(isDismissable);
			mi.setIcon(SecurityPanel.WARNING_ICON.devStatAlarm.name());
			if (alarmState == null) {
				statusText = "";
			} else {
				statusText = icg.string(alarmState.getSensorStatusKey());
			}
			// Example: a sensor status text "Burglary" with breached zones "3", "" and "7" gives
			// "Burglary, " plus the zone 3 text, then ", " plus the zone 7 text; the empty zone is
			// skipped. With no alarm state the text starts with ", ".
			if (securityPanel.getBreachedZones() != null) {
				for (String triggeredZone : securityPanel.getBreachedZones()) {
					if (!Utilities.isEmpty(triggeredZone)) {
						statusText = statusText + ", " + icg.string("STR.ZONE_NUMBER", triggeredZone);
					}
				}
			}
			mi.setStatusTxt(statusText);
			// The alarm timestamp is shown in the session's time zone as a long date with short
			// time.
			mi.setTimeTxt(icg.longDateShortTime(timestamp,  ICGlobal.getSessionTimeZone(session)));
			mi.setDismissAfterSeconds(-1);
			messaging.getItems().add(mi);
		}
	}

	/**
	 * Turns a MessagingWarning into a persistent, non-dismissable warning item, adding a clear
	 * command only when the warning names one.
	 */
	private void attachMessagingWarning(UIResource.UIState state, Messaging messaging, MessagingWarning messagingWarning, ICGlobal icg) {
		MessagingItem messagingItem = new MessagingItem();
		messagingItem.setType(MESSAGING_WARNING_TYPE);
		messagingItem.setIsDismissable(false);
		messagingItem.setIcon(messagingWarning.getIcon());
		messagingItem.setStatusTxt(messagingWarning.getStatusTxt());
		messagingItem.setDismissAfterSeconds(-1);
		if (!Utilities.isEmpty(messagingWarning.getCommand()))
			attachMessagingWarningCommand(state, messagingItem, messagingWarning, icg);
		messaging.getItems().add(messagingItem);
	}

	/**
	 * The command posts to the action that UIResource.ClientResource builds for the "security"
	 * resource and the warning's command name, under the localized STR.CLEAR label.
	 */
	private void attachMessagingWarningCommand(UIResource.UIState state, MessagingItem messagingItem, MessagingWarning messagingWarning, ICGlobal icg) {
		Command command = new Command();
        command.setLabel(icg.string("STR.CLEAR"));
		command.setMethod("post");
		command.setAction(UIResource.ClientResource.getActionForCommand(state, "security", messagingWarning.getCommand()));
		MessagingItemCommands itemCommands = new MessagingItemCommands();
		itemCommands.setClearWarning(command);
		messagingItem.setCommands(itemCommands);
	}

	/**
	 * The icon is stored as the enum constant's string form; the command name "clearWarning" is
	 * set only when hasCommand is true.
	 */
	private MessagingWarning createWarningMessage(String statusText, SecurityPanel.WARNING_ICON icon, boolean hasCommand) {
		MessagingWarning warning = new MessagingWarning();
		warning.setStatusTxt(statusText);
		warning.setIcon(icon.toString());
		if (hasCommand)
			warning.setCommand("clearWarning");
		return warning;
	}
}
