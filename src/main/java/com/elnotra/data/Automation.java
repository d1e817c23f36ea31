/*
 * Describes one automation: what triggers it (trigger type and value, instance, media type, a user
 * by id, name and CauseType, the Modes and Days it applies to, and start and end offsets) and the
 * Action it runs, plus a template id and description. Each field is read and written through a
 * plain getter and setter with no checks, so nothing here ties the offsets, days or modes together
 * or validates them. Object fields start null; the three long fields start at 0.
 */
package com.elnotra.data;

public class Automation
  extends Endpoint
{
  /**
   * Holds an Action object directly, whereas Action itself refers to its rule and template only by
   * string id.
   */
  protected Action action;
  protected String description;
  protected long id;
  protected String instance;
  protected String mediaType;
  protected String templateId;
  protected Days triggerDays;
  /**
   * Stored as given; no check keeps it at or after triggerStartOffset.
   */
  protected long triggerEndOffset;
  protected Modes triggerModes;
  protected long triggerStartOffset;
  protected String triggerType;
  protected String triggerUserId;
  protected String triggerUserName;
  /**
   * The triggering user's kind uses the same CauseType enum as Cause's byUserType and
   * targetUserType.
   */
  protected CauseType triggerUserType;
  protected String triggerValue;
  
  public Action getAction()
  {
    return this.action;
  }
  
  public String getDescription()
  {
    return this.description;
  }
  
  public long getId()
  {
    return this.id;
  }
  
  public String getInstance()
  {
    return this.instance;
  }
  
  public String getMediaType()
  {
    return this.mediaType;
  }
  
  public String getTemplateId()
  {
    return this.templateId;
  }
  
  public Days getTriggerDays()
  {
    return this.triggerDays;
  }
  
  public long getTriggerEndOffset()
  {
    return this.triggerEndOffset;
  }
  
  public Modes getTriggerModes()
  {
    return this.triggerModes;
  }
  
  public long getTriggerStartOffset()
  {
    return this.triggerStartOffset;
  }
  
  public String getTriggerType()
  {
    return this.triggerType;
  }
  
  public String getTriggerUserId()
  {
    return this.triggerUserId;
  }
  
  public String getTriggerUserName()
  {
    return this.triggerUserName;
  }
  
  public CauseType getTriggerUserType()
  {
    return this.triggerUserType;
  }
  
  public String getTriggerValue()
  {
    return this.triggerValue;
  }
  
  public void setAction(Action action)
  {
    this.action = action;
  }
  
  public void setDescription(String description)
  {
    this.description = description;
  }
  
  public void setId(long id)
  {
    this.id = id;
  }
  
  public void setInstance(String instance)
  {
    this.instance = instance;
  }
  
  public void setMediaType(String mediaType)
  {
    this.mediaType = mediaType;
  }
  
  public void setTemplateId(String templateId)
  {
    this.templateId = templateId;
  }
  
  public void setTriggerDays(Days triggerDays)
  {
    this.triggerDays = triggerDays;
  }
  
  public void setTriggerEndOffset(long triggerEndOffset)
  {
    this.triggerEndOffset = triggerEndOffset;
  }
  
  public void setTriggerModes(Modes triggerModes)
  {
    this.triggerModes = triggerModes;
  }
  
  public void setTriggerStartOffset(long triggerStartOffset)
  {
    this.triggerStartOffset = triggerStartOffset;
  }
  
  public void setTriggerType(String triggerType)
  {
    this.triggerType = triggerType;
  }
  
  public void setTriggerUserId(String triggerUserId)
  {
    this.triggerUserId = triggerUserId;
  }
  
  public void setTriggerUserName(String triggerUserName)
  {
    this.triggerUserName = triggerUserName;
  }
  
  public void setTriggerUserType(CauseType triggerUserType)
  {
    this.triggerUserType = triggerUserType;
  }
  
  public void setTriggerValue(String triggerValue)
  {
    this.triggerValue = triggerValue;
  }
}
