package com.elnotra.ui.rest.nga.model;

import com.elnotra.ui.rest.nga.prefs.Preferences;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Caches the start timestamp per request type and device in a plain HashMap. All candidate starts
 * come from one HistoryEventsStartTimestamp fixed at construction.
 */
public class HistoryEventsStartTimestampManagerImpl implements HistoryEventsStartTimestampManager
{
   private final HistoryEventsStartTimestamp historyEventsStartTimestamp;

   /**
    * Cached Timestamps for the different history requests.
    */
   private Map<HistoryEventsRequestType, Long> cachedTimestampList = new HashMap<HistoryEventsRequestType, Long>();

   public HistoryEventsStartTimestampManagerImpl( TimeZone timeZone, Preferences preferences )
   {
      historyEventsStartTimestamp = new HistoryEventsStartTimestamp( timeZone, preferences );
   }

   @Override
   public void clear()
   {
      cachedTimestampList.clear();
   }

   @Override
   public long getCachedTimestamp( String requestType, int deviceIndex, long endTs )
   {
      HistoryEventsRequestType key = new HistoryEventsRequestType( requestType, deviceIndex );
      Long cachedTsForDay = cachedTimestampList.get( key );
      // By default one day earlier ts will be used.
      long earlierTs = ( cachedTsForDay == null ? historyEventsStartTimestamp.getOneDayEarlierTs() : cachedTsForDay );

      // check if End date is earlier then earlierTS required. Then assign 7 day earlier expected ts
      // or default retention ts if 7 day earlier ts is also later than request TS.
      if ( endTs < earlierTs )
      {
         // Example with a 30-day retention: an end 3 days back gives the seven-day start, and an
         // end 10 days back gives the 30-day start. When retention is at least seven days, the
         // stored start never moves later.
         earlierTs = ( endTs >= historyEventsStartTimestamp.getSevenDayEarlierTs() ? historyEventsStartTimestamp.getSevenDayEarlierTs()
                                                                                  : historyEventsStartTimestamp.getRetentionDayEarlierTs() );
      }

      // keep record of used earlier Ts for next request. It will be used so as only not yet requested date is searched.
      cachedTimestampList.put( key, earlierTs );

      return earlierTs;
   }

   @Override
   public long getMediaRetentionTs()
   {
      return historyEventsStartTimestamp.getRetentionDayEarlierTs();
   }

   @Override
   public boolean isRetentionDayEarlierTs( long videoTs )
   {
      // Exact equality works because cached values are copied from this same field, never
      // recomputed.
      return videoTs == historyEventsStartTimestamp.getRetentionDayEarlierTs();
   }
}
