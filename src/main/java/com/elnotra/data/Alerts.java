/*
 * Holds a lazily created list of Alert entries and an int count that is set separately and starts
 * at 0.
 */
package com.elnotra.data;

import java.util.ArrayList;
import java.util.List;

public class Alerts
  extends Endpoint
{
  protected List<Alert> alert;
  protected int count;
  
  public List<Alert> getAlert()
  {
    if (this.alert == null) {
      this.alert = new ArrayList();
    }
    return this.alert;
  }
  
  public int getCount()
  {
    return this.count;
  }
  
  public void setCount(int count)
  {
    this.count = count;
  }
}
