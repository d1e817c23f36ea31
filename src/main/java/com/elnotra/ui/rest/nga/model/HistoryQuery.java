/*
 * Holds the parameters of one history request, such as device, time range, event limit, tags and
 * request type, plus scheduling data for automatic repeats. Identity rests only on partner and
 * query id: equals, hashCode and compareTo all use those two, while every other field can change
 * freely. updateNextRequestTimestamp derives the next run time from the interval set through
 * setAutoUpdateInterval.
 */
package com.elnotra.ui.rest.nga.model;

public class HistoryQuery implements Comparable<HistoryQuery>
{
   /**
    * Intervals are in milliseconds. Since 6 * 10 * 1000 is 60000 per minute, these come to 600000
    * for ten minutes, 1800000 for thirty and 300000 for five.
    */
   public static final long AUTO_UPDATE_INTERVAL_10_MINUTES = 10 * 6 * 10 * 1000;
   public static final long AUTO_UPDATE_INTERVAL_30_MINUTES = 30 * 6 * 10 * 1000;
   public static final long AUTO_UPDATE_INTERVAL_5_MINUTES = 5 * 6 * 10 * 1000;

   private String queryId;

   private String deviceId;

   private String userName;

   /**
    * Boxed fields such as this stay null until set, and toString prints null for them.
    */
   private Long startTs;

   private Long endTs;

   private Integer maxEvents;

   private String tags;

   private String fields;

   private Boolean includeLinks;

   private String operationId;

   private String partner;

   /**
    * The value of the changesOnlySince query parameter.
    */
   private Long changesOnlySince;

   private String scaling;

   private String reqType;

   /**
    * Kept apart from userName; each has its own accessors, and both appear in toString.
    */
   private String username;

   /**
    * Milliseconds value that stays 0 until it is set directly or through
    * updateNextRequestTimestamp.
    */
   private long nextRequestTimestamp;

   private long autoUpdateInterval;

   // Sets up a new Query with its partner and queryID
   public HistoryQuery( String partner, String queryID )
   {
      this.partner = partner;
      this.queryId = queryID;
   }

   /**
    * Orders by partner first, and by query id only when partners match, so ("a","9") sorts before
    * ("b","1"). Both fields must be non-null on both sides, since they are dereferenced directly.
    */
   @Override
   public int compareTo( HistoryQuery another )
   {
      int partnerCompare = this.partner.compareTo( another.partner );
      int compareResult = partnerCompare == 0 ? this.queryId.compareTo( another.queryId ) : partnerCompare;
      return compareResult;
   }

   @Override
   public boolean equals( Object o )
   {
      if ( this == o )
      {
         return true;
      }
      // instanceof also accepts subclasses, and a null argument lands here and returns false.
      if ( !( o instanceof HistoryQuery ) )
      {
         return false;
      }

      HistoryQuery that = (HistoryQuery) o;

      return partner.equals( that.partner ) && queryId.equals( that.queryId );
   }

   public long getAutoUpdateInterval()
   {
      return autoUpdateInterval;
   }

   public Long getChangesOnlySince()
   {
      return changesOnlySince;
   }

   public String getDeviceId()
   {
      return deviceId;
   }

   public Long getEndTs()
   {
      return endTs;
   }

   public String getFields()
   {
      return fields;
   }

   public Boolean getIncludeLinks()
   {
      return includeLinks;
   }

   public Integer getMaxEvents()
   {
      return maxEvents;
   }

   public long getNextRequestTimestamp()
   {
      return nextRequestTimestamp;
   }

   public String getOperationId()
   {
      return operationId;
   }

   public String getPartner()
   {
      return partner;
   }

   public String getQueryId()
   {
      return queryId;
   }

   public String getReqType()
   {
      return reqType;
   }

   public String getScaling()
   {
      return scaling;
   }

   public Long getStartTs()
   {
      return startTs;
   }

   public String getTags()
   {
      return tags;
   }

   public String getUserName()
   {
      return userName;
   }

   public String getUsername()
   {
      return username;
   }

   @Override
   public int hashCode()
   {
      // Uses the same two fields as equals, so equal queries hash alike.
      int result = partner.hashCode();
      result = 31 * result + queryId.hashCode();
      return result;
   }

   public boolean isMediaHistoryQuery()
   {
      // Exact, case-sensitive match; a null request type gives false.
      return "media".equals( reqType );
   }

   public void setAutoUpdateInterval( long autoUpdateInterval )
   {
      this.autoUpdateInterval = autoUpdateInterval;
   }

   public void setChangesOnlySince( Long changesOnlySince )
   {
      this.changesOnlySince = changesOnlySince;
   }

   public void setDeviceId( String deviceId )
   {
      this.deviceId = deviceId;
   }

   public void setEndTs( Long endTs )
   {
      this.endTs = endTs;
   }

   public void setFields( String fields )
   {
      this.fields = fields;
   }

   public void setIncludeLinks( Boolean includeLinks )
   {
      this.includeLinks = includeLinks;
   }

   public void setMaxEvents( Integer maxEvents )
   {
      this.maxEvents = maxEvents;
   }

   public void setNextRequestTimestamp( long nextRequestTimestamp )
   {
      this.nextRequestTimestamp = nextRequestTimestamp;
   }

   public void setOperationId( String operationId )
   {
      this.operationId = operationId;
   }

   /**
    * Changing the partner changes equality, hash and sort order, so a query held in a hash set or
    * sorted collection should not be changed this way while it is there.
    */
   public void setPartner( String partner )
   {
      this.partner = partner;
   }

   public void setReqType( String reqType )
   {
      this.reqType = reqType;
   }

   public void setScaling( String scaling )
   {
      this.scaling = scaling;
   }

   public void setStartTs( Long startTs )
   {
      this.startTs = startTs;
   }

   public void setTags( String tags )
   {
      this.tags = tags;
   }

   public void setUserName( String userName )
   {
      this.userName = userName;
   }

   public void setUsername( String username )
   {
      this.username = username;
   }

   @Override
   public String toString()
   {
      final StringBuilder sb = new StringBuilder();
      sb.append( "HistoryQuery{" );
      sb.append( "queryId='" ).append( queryId ).append( '\'' );
      sb.append( ", reqType='" ).append( reqType ).append( '\'' );
      sb.append( ", deviceId='" ).append( deviceId ).append( '\'' );
      sb.append( ", userName='" ).append( userName ).append( '\'' );
      sb.append( ", startTs=" ).append( startTs );
      sb.append( ", endTs=" ).append( endTs );
      sb.append( ", maxEvents=" ).append( maxEvents );
      sb.append( ", tags='" ).append( tags ).append( '\'' );
      sb.append( ", includeLinks='" ).append( includeLinks ).append( '\'' );
      sb.append( ", operationId='" ).append( operationId ).append( '\'' );
      sb.append( ", partner='" ).append( partner ).append( '\'' );
      sb.append( ", changesOnlySince=" ).append( changesOnlySince );
      sb.append( ", scaling=" ).append( scaling );
      sb.append( ", username=" ).append( username );
      sb.append( ", nextRequestTimestamp=" ).append( nextRequestTimestamp );
      sb.append( ", autoUpdateInterval=" ).append( autoUpdateInterval );
      sb.append( '}' );
      return sb.toString();
   }

   public void updateNextRequestTimestamp( long currentTimeStamp )
   {
      // With a 5-minute interval and a current time of 1000000 ms, the next request falls at
      // 1300000. If no interval was set it stays 0, and the next time equals the current one.
      nextRequestTimestamp = currentTimeStamp + autoUpdateInterval;
   }
}
