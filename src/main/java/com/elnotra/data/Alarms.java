/*
 * Holds a lazily created list of Alarm entries plus a boxed Integer count, which, unlike the int
 * counts in the other list holders, stays null until set.
 */
package com.elnotra.data;

import java.util.ArrayList;
import java.util.List;

public class Alarms
{
  protected List<Alarm> alarm;
  protected Integer count;
  
  public List<Alarm> getAlarm()
  {
    if (this.alarm == null) {
      this.alarm = new ArrayList();
    }
    return this.alarm;
  }
  
  public Integer getCount()
  {
    return this.count;
  }
  
  public void setCount(Integer count)
  {
    this.count = count;
  }
}
