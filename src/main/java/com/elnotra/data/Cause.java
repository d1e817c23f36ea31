/*
 * Pairs an acting side (by-user id, name and CauseType) with a target side carrying the same three
 * fields, plus access type, client name and IP address strings. All nine fields are independent,
 * null until set, and exposed through plain getters and setters.
 */
package com.elnotra.data;

public class Cause
{
  /**
   * Free-form string, unlike the two user types, which are CauseType constants.
   */
  protected String accessType;
  protected String byUserId;
  protected String byUserName;
  protected CauseType byUserType;
  protected String clientName;
  /**
   * Kept as plain text; no address format is checked here.
   */
  protected String ipAddress;
  protected String targetUserId;
  protected String targetUserName;
  protected CauseType targetUserType;
  
  public String getAccessType()
  {
    return this.accessType;
  }
  
  public String getByUserId()
  {
    return this.byUserId;
  }
  
  public String getByUserName()
  {
    return this.byUserName;
  }
  
  public CauseType getByUserType()
  {
    return this.byUserType;
  }
  
  public String getClientName()
  {
    return this.clientName;
  }
  
  public String getIpAddress()
  {
    return this.ipAddress;
  }
  
  public String getTargetUserId()
  {
    return this.targetUserId;
  }
  
  public String getTargetUserName()
  {
    return this.targetUserName;
  }
  
  public CauseType getTargetUserType()
  {
    return this.targetUserType;
  }
  
  public void setAccessType(String accessType)
  {
    this.accessType = accessType;
  }
  
  public void setByUserId(String byUserId)
  {
    this.byUserId = byUserId;
  }
  
  public void setByUserName(String byUserName)
  {
    this.byUserName = byUserName;
  }
  
  public void setByUserType(CauseType byUserType)
  {
    this.byUserType = byUserType;
  }
  
  public void setClientName(String clientName)
  {
    this.clientName = clientName;
  }
  
  public void setIpAddress(String ipAddress)
  {
    this.ipAddress = ipAddress;
  }
  
  public void setTargetUserId(String targetUserId)
  {
    this.targetUserId = targetUserId;
  }
  
  public void setTargetUserName(String targetUserName)
  {
    this.targetUserName = targetUserName;
  }
  
  public void setTargetUserType(CauseType targetUserType)
  {
    this.targetUserType = targetUserType;
  }
}
