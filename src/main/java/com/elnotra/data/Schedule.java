/*
 * Describes a schedule as an Endpoint subtype: its kind as a ScheduleType, timing values, trigger
 * conditions, start and end Action objects and a ScheduleCleanup mode, all held in plain fields
 * with getters and setters. No setter validates or relates fields, so the start and end offsets,
 * the period and the type are not checked against each other, and object fields stay null until
 * set.
 */
package com.elnotra.data;

/**
 * Schedule definition.
 * 
 */
public class Schedule
    extends Endpoint
{
    /**
     * Primitive, so it reads 0 until setId is called, and 0 cannot be told apart from an id that
     * was never set.
     */
    protected long id;
    protected String description;
    protected String templateId;
    protected ScheduleType type;
    /**
     * The three long timing values default to 0; their units are not fixed here and values are
     * kept exactly as given, including negative ones.
     */
    protected long startOffset;
    protected long endOffset;
    protected long period;
    /**
     * Trigger conditions are separate fields, a Days value, a Modes value and several strings;
     * each may be null independently, and nothing here requires any of them for a given type.
     */
    protected Days triggerDays;
    protected String triggerValue;
    protected String triggerMediaType;
    protected String triggerInstance;
    protected Modes triggerModes;
    protected ScheduleCleanup cleanup;
    /**
     * Start and end Action references are stored as given, not copied, so later changes to the
     * passed objects show through the getters.
     */
    protected Action startAction;
    protected Action endAction;
    /**
     * The three trigger user fields are set independently, so id, name and type can disagree or be
     * partly null.
     */
    protected String triggerUserId;
    protected String triggerUserName;
    protected CauseType triggerUserType;
    
    public ScheduleCleanup getCleanup()
    {
        return cleanup;
    }
    
    public String getDescription()
    {
        return description;
    }
    
    public Action getEndAction()
    {
        return endAction;
    }
    
    public long getEndOffset()
    {
        return endOffset;
    }
    
    public long getId()
    {
        return id;
    }
    
    public long getPeriod()
    {
        return period;
    }
    
    public Action getStartAction()
    {
        return startAction;
    }
    
    public long getStartOffset()
    {
        return startOffset;
    }
    
    public String getTemplateId()
    {
        return templateId;
    }
    
    public Days getTriggerDays()
    {
        return triggerDays;
    }
    
    public String getTriggerInstance()
    {
        return triggerInstance;
    }
    
    public String getTriggerMediaType()
    {
        return triggerMediaType;
    }
    
    public Modes getTriggerModes()
    {
        return triggerModes;
    }
    
    public String getTriggerUserId()
    {
        return triggerUserId;
    }
    
    public String getTriggerUserName()
    {
        return triggerUserName;
    }
    
    public CauseType getTriggerUserType()
    {
        return triggerUserType;
    }
    
    public String getTriggerValue()
    {
        return triggerValue;
    }
    
    public ScheduleType getType()
    {
        return type;
    }
    
    public void setCleanup(ScheduleCleanup value)
    {
        cleanup = value;
    }
    
    public void setDescription(String value)
    {
        description = value;
    }
    
    public void setEndAction(Action value)
    {
        endAction = value;
    }
    
    public void setEndOffset(long value)
    {
        endOffset = value;
    }
    
    public void setId(long value)
    {
        id = value;
    }
    
    public void setPeriod(long value)
    {
        period = value;
    }
    
    public void setStartAction(Action value)
    {
        startAction = value;
    }
    
    public void setStartOffset(long value)
    {
        startOffset = value;
    }
    
    public void setTemplateId(String value)
    {
        templateId = value;
    }
    
    public void setTriggerDays(Days value)
    {
        triggerDays = value;
    }
    
    public void setTriggerInstance(String value)
    {
        triggerInstance = value;
    }
    
    public void setTriggerMediaType(String value)
    {
        triggerMediaType = value;
    }
    
    public void setTriggerModes(Modes value)
    {
        triggerModes = value;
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
    
    public void setTriggerValue(String value)
    {
        triggerValue = value;
    }
    
    public void setType(ScheduleType value)
    {
        type = value;
    }
}
