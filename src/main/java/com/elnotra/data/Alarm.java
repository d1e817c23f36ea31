/*
 * Plain alarm record with type and tags strings and a long ts that reads 0 until set.
 */
package com.elnotra.data;

public class Alarm
{
  protected String tags;
  protected long ts;
  protected String type;
  
  public String getTags()
  {
    return this.tags;
  }
  
  public long getTs()
  {
    return this.ts;
  }
  
  public String getType()
  {
    return this.type;
  }
  
  public void setTags(String tags)
  {
    this.tags = tags;
  }
  
  public void setTs(long ts)
  {
    this.ts = ts;
  }
  
  public void setType(String type)
  {
    this.type = type;
  }
}
