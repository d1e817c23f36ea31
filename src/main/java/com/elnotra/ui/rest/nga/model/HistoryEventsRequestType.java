/*
 * Value key that pairs a request type with a device index. Two instances built from the same pair
 * are equal and share a hash code, and with no setters the key stays stable while it sits in a
 * map.
 */
package com.elnotra.ui.rest.nga.model;

public class HistoryEventsRequestType
{
   private int deviceIndex;

   private String requestType;

   public HistoryEventsRequestType( String requestType, int deviceIndex )
   {
      this.requestType = requestType;
      this.deviceIndex = deviceIndex;
   }

   @Override
   public boolean equals( Object o )
   {
      if ( this == o )
      {
         return true;
      }
      if ( o == null || getClass() != o.getClass() )
      {
         return false;
      }

      HistoryEventsRequestType that = (HistoryEventsRequestType) o;

      // A null request type equals only another null one.
      if ( requestType == null ? that.requestType != null : !requestType.equals( that.requestType ) )
      {
         return false;
      }

      if ( deviceIndex != that.deviceIndex )
      {
         return false;
      }

      return true;
   }

   @Override
   public int hashCode()
   {
      int result = 0;
      // Example: type null and index 3 gives 31*0 + 0 = 0, then 31*0 + 3 = 3.
      result = 31 * result + ( requestType != null ? requestType.hashCode() : 0 );
      result = 31 * result + deviceIndex;
      return result;
   }
}
