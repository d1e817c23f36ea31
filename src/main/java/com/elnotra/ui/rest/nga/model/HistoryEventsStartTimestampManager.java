package com.elnotra.ui.rest.nga.model;

/**
 * This interface purpose is to provide start time stamp for history events request. The base range is 1 day earlier from
 * current time. If there are no events by that time then start TS is moved back 7 days. If there are no events found in
 * 7 days then start TS is switched back to retention history pref.
 * 
 * The start TS used for each request type and device is kept in the cache until it is cleaned up.
 * 
 */
public interface HistoryEventsStartTimestampManager
{
   public void clear();

   /**
    * endTs is the end of the requested range. The start returned for a request type and device is
    * remembered until clear() is called.
    */
   public long getCachedTimestamp( String requestType, int deviceIndex, long endTs );

   public long getMediaRetentionTs();

   /**
    * True only for an exact match with the retention start timestamp.
    */
   public boolean isRetentionDayEarlierTs( long videoTs );
}
