/*
 * Computes three fixed start times at construction, all counted back from the same moment: one
 * day, seven days and a retention number of days read from preferences. Later calls only read
 * these values, so they do not move as time passes.
 */
package com.elnotra.ui.rest.nga.model;

import com.elnotra.ui.rest.nga.prefs.Preferences;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class HistoryEventsStartTimestamp
{
   private static final String RETENTION_HISTORY_DAY_PREF = "retention/network/uiHistoryDays";

   private final long sevenDayEarlierTs;
   private final long oneDayEarlierTs;
   private final long currentTimeTs;
   private TimeZone timeZone;

   private final long retentionPrefEarlierTs;

   public HistoryEventsStartTimestamp( TimeZone timeZone, Preferences preferences )
   {
      // A null zone falls back to the JVM default zone. This field and currentTimeTs must be set
      // before the getHistoryStartTs calls below, which read both.
      this.timeZone = ( timeZone == null ? TimeZone.getDefault() : timeZone );
      currentTimeTs = new Date().getTime();

      // init preference value for retention timestamp
      int retentionTsPrefValue = preferences.getPreference( RETENTION_HISTORY_DAY_PREF, 30 );

      oneDayEarlierTs = getHistoryStartTs( 1 );
      sevenDayEarlierTs = getHistoryStartTs( 7 );
      // A missing or non-numeric preference yields 30, so this lands 30 calendar days back.
      retentionPrefEarlierTs = getHistoryStartTs( retentionTsPrefValue );
   }

   private long getHistoryStartTs( int numberOfDays )
   {
      GregorianCalendar cal = new GregorianCalendar( timeZone );
      cal.setTimeInMillis( currentTimeTs );
      // Subtracts calendar days in the zone, not fixed 24-hour blocks, so across a daylight-saving
      // change one day back can be 23 or 25 hours.
      cal.add( Calendar.DAY_OF_YEAR, -numberOfDays );
      return cal.getTimeInMillis();
   }

   public long getOneDayEarlierTs()
   {
      return oneDayEarlierTs;
   }

   public long getRetentionDayEarlierTs()
   {
      return retentionPrefEarlierTs;
   }

   public long getSevenDayEarlierTs()
   {
      return sevenDayEarlierTs;
   }
}
