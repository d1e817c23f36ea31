/*
 * Record of one cloud entry: a cloud id, a name and a tags string, each stored as given through
 * plain accessors on top of Endpoint.
 */
package com.elnotra.data;

public class CloudAvailable
  extends Endpoint
{
  protected String cloudId;
  protected String name;
  protected String tags;
  
  public String getCloudId()
  {
    return this.cloudId;
  }
  
  public String getName()
  {
    return this.name;
  }
  
  public String getTags()
  {
    return this.tags;
  }
  
  public void setCloudId(String cloudId)
  {
    this.cloudId = cloudId;
  }
  
  public void setName(String name)
  {
    this.name = name;
  }
  
  public void setTags(String tags)
  {
    this.tags = tags;
  }
}
