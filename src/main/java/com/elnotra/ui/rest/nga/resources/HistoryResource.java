/*
 * Builds the client's history card from the site time zone and the user's retention preferences,
 * and keeps it current. get assembles a fresh History. post and processEvents both pass that
 * result to state.replace: post whenever it is called, processEvents only when the card's stored
 * start of today differs from the one computed now. Both the card's day boundaries and that check
 * come from getDayStart, so they use the same arithmetic.
 */
package com.elnotra.ui.rest.nga.resources;

import com.elnotra.i18n.ICGlobal;
import com.elnotra.i18n.ICGlobalFactory;
import com.elnotra.rest.framework.service.Endpoint;
import com.elnotra.rest.framework.service.PathVar;
import com.elnotra.rest.framework.service.Resource;
import com.elnotra.ui.rest.nga.AbstractUIRestService;
import com.elnotra.ui.rest.nga.data.History;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.servlet.http.HttpSession;

/**
 * The history card: the day boundaries of the site's time zone and how many days of history and
 * media the site keeps. On the first events of a new day the card is replaced.
 */
@Resource("[partner]/ui/client/history")
public class HistoryResource implements UIResource.ClientResource.HistoryResource,
        UIResource.ClientResource.HistoryEventsResource
{
    private static final String HISTORY_ID = "history";
    private static final String HISTORY_ICON = "symHistory";
    private static final String RETENTION_HISTORY_DAY_PREF = "retention/network/uiHistoryDays";
    private static final String RETENTION_MEDIA_DAY_PREF = "retention/network/mediaDays";
    /**
     * Passed as the fallback to getPreference for history days, and used directly when there is no
     * preferences instance.
     */
    private static final int DEFAULT_RETENTION_DAYS = 30;

    /**
     * Start of the day daysBack days before today, in the site's time zone.
     */
    static long getDayStart(TimeZone timeZone, int daysBack)
    {
        // A null zone falls back to the JVM default zone.
        GregorianCalendar cal = new GregorianCalendar(timeZone == null ? TimeZone.getDefault() : timeZone);
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // The time is cleared to midnight before stepping back, and add on DAY_OF_YEAR carries
        // across month and year ends. For example, daysBack 1 on 1 January gives midnight of 31
        // December of the previous year.
        cal.add(Calendar.DAY_OF_YEAR, -daysBack);
        return cal.getTimeInMillis();
    }

    @Override
    @Endpoint(adminPermission = "AppKey.rr", description = "Get history information.", gates = "Everyone")
    public History get(UIResource.UIState state, HttpSession session, @PathVar("partner") String partner)
            throws Exception
    {
        // Localized strings follow the locale of the state's session.
        ICGlobal global = ICGlobalFactory.getInstanceForSessionLocale(state.getSession());
        History history = new History();
        history.setId(HISTORY_ID);
        history.setIcon(HISTORY_ICON);
        history.setName(global.string("STR.HISTORY"));
        history.setTodayStartMillis(getDayStart(state.siteTz, 0));
        history.setYesterdayStartMillis(getDayStart(state.siteTz, 1));
        // With no preferences instance, both retention values are 30. Otherwise historyDays is the
        // fallback passed for the media preference, so media retention tracks history retention
        // unless it is set on its own.
        int historyDays = state.getUserPreferencesInstance() != null ? state.getUserPreferencesInstance()
                .getPreference(RETENTION_HISTORY_DAY_PREF, DEFAULT_RETENTION_DAYS) : DEFAULT_RETENTION_DAYS;
        history.setRetentionUiHistoryDays(historyDays);
        history.setRetentionMediaDays(state.getUserPreferencesInstance() != null ? state.getUserPreferencesInstance()
                .getPreference(RETENTION_MEDIA_DAY_PREF, historyDays) : historyDays);
        return history;
    }

    @Endpoint(adminPermission = "AppKey.rr", gates = "Everyone")
    public void post(UIResource.UIState state, HttpSession session, @PathVar("partner") String partner)
            throws Exception
    {
        // Rebuilds through get, so a post yields the same card a GET would, then replaces the
        // client's copy.
        state.replace(get(state, session, partner));
    }

    /**
     * Replaces the card once the day it was built for is over.
     */
    @Override
    public void processEvents(UIResource.UIState state, AbstractUIRestService.SiteEvents events) throws Exception
    {
        // With no client or no card there is nothing to refresh, and a card without
        // todayStartMillis is also left alone.
        History current = state.getClient() != null ? state.getClient().getHistory() : null;
        // A card built at 23:50 no longer matches after 00:00 in the site zone, so the next batch
        // of events rebuilds it.
        if (current != null && current.getTodayStartMillis() != null
                && current.getTodayStartMillis() != getDayStart(state.siteTz, 0))
        {
            // Takes the session and partner from the state because this path has no request of its
            // own.
            state.replace(get(state, state.getSession(), state.partner));
        }
    }
}
