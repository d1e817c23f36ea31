/*
 * Data holder for one action: a numeric id, a description, a rule and a template referred to by
 * string id, and a Statements object, all read and written through plain accessors on top of
 * Endpoint.
 */
package com.elnotra.data;

public class Action
  extends Endpoint
{
  protected String description;
  /**
   * Primitive long, so an unset id reads as 0 rather than null.
   */
  protected long id;
  protected String ruleId;
  protected Statements statements;
  protected String templateId;
  
  public String getDescription()
  {
    return this.description;
  }
  
  public long getId()
  {
    return this.id;
  }
  
  public String getRuleId()
  {
    return this.ruleId;
  }
  
  public Statements getStatements()
  {
    return this.statements;
  }
  
  public String getTemplateId()
  {
    return this.templateId;
  }
  
  public void setDescription(String description)
  {
    this.description = description;
  }
  
  public void setId(long id)
  {
    this.id = id;
  }
  
  public void setRuleId(String ruleId)
  {
    this.ruleId = ruleId;
  }
  
  public void setStatements(Statements statements)
  {
    this.statements = statements;
  }
  
  public void setTemplateId(String templateId)
  {
    this.templateId = templateId;
  }
}
