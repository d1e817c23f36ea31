/*
 * Describes one alert as a set of optional properties: its AlertType, the trigger (instance, media
 * type, value and Modes), a camera instance, an attached Action, Automation and Schedule, custom
 * and descriptive text, and a Disposition holding DispositionType values. Each field has a plain
 * getter and setter with no checks; the DispositionType list inside the nested Disposition class
 * has only a getter that creates it on first use. Object fields start null and the long id starts
 * at 0.
 */
package com.elnotra.data;

import java.util.ArrayList;
import java.util.List;

public class Alert
  extends Endpoint
{
  protected Action action;
  protected Automation automation;
  protected String cameraInstance;
  protected String customText;
  protected String description;
  protected Disposition disposition;
  /**
   * Primitive, so a freshly built Alert has id 0, not an absent id.
   */
  protected long id;
  protected String ruleId;
  protected Schedule schedule;
  protected String templateId;
  protected String triggerInstance;
  protected String triggerMediaType;
  protected Modes triggerModes;
  protected String triggerValue;
  protected AlertType type;
  
  public Action getAction()
  {
    return this.action;
  }
  
  public Automation getAutomation()
  {
    return this.automation;
  }
  
  public String getCameraInstance()
  {
    return this.cameraInstance;
  }
  
  public String getCustomText()
  {
    return this.customText;
  }
  
  public String getDescription()
  {
    return this.description;
  }
  
  public Disposition getDisposition()
  {
    return this.disposition;
  }
  
  public long getId()
  {
    return this.id;
  }
  
  public String getRuleId()
  {
    return this.ruleId;
  }
  
  public Schedule getSchedule()
  {
    return this.schedule;
  }
  
  public String getTemplateId()
  {
    return this.templateId;
  }
  
  public String getTriggerInstance()
  {
    return this.triggerInstance;
  }
  
  public String getTriggerMediaType()
  {
    return this.triggerMediaType;
  }
  
  public Modes getTriggerModes()
  {
    return this.triggerModes;
  }
  
  public String getTriggerValue()
  {
    return this.triggerValue;
  }
  
  public AlertType getType()
  {
    return this.type;
  }
  
  public void setAction(Action action)
  {
    this.action = action;
  }
  
  public void setAutomation(Automation automation)
  {
    this.automation = automation;
  }
  
  public void setCameraInstance(String cameraInstance)
  {
    this.cameraInstance = cameraInstance;
  }
  
  public void setCustomText(String customText)
  {
    this.customText = customText;
  }
  
  public void setDescription(String description)
  {
    this.description = description;
  }
  
  public void setDisposition(Disposition disposition)
  {
    this.disposition = disposition;
  }
  
  public void setId(long id)
  {
    this.id = id;
  }
  
  public void setRuleId(String ruleId)
  {
    this.ruleId = ruleId;
  }
  
  public void setSchedule(Schedule schedule)
  {
    this.schedule = schedule;
  }
  
  public void setTemplateId(String templateId)
  {
    this.templateId = templateId;
  }
  
  public void setTriggerInstance(String triggerInstance)
  {
    this.triggerInstance = triggerInstance;
  }
  
  public void setTriggerMediaType(String triggerMediaType)
  {
    this.triggerMediaType = triggerMediaType;
  }
  
  public void setTriggerModes(Modes triggerModes)
  {
    this.triggerModes = triggerModes;
  }
  
  public void setTriggerValue(String triggerValue)
  {
    this.triggerValue = triggerValue;
  }
  
  public void setType(AlertType type)
  {
    this.type = type;
  }
  
  /**
   * Static nested, so it can be created without an enclosing Alert; it carries nothing but the
   * list.
   */
  public static class Disposition
  {
    protected List<DispositionType> dispositionType;
    
    /**
     * Returns the live list, creating it on the first call; add DispositionType values to it
     * directly, as there is no setter.
     */
    public List<DispositionType> getDispositionType()
    {
      if (this.dispositionType == null) {
        this.dispositionType = new ArrayList();
      }
      return this.dispositionType;
    }
  }
}
