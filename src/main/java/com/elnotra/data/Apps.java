/*
 * Collects App entries in a list built on the first getApp call, alongside an int count set on its
 * own.
 */
package com.elnotra.data;

import java.util.ArrayList;
import java.util.List;

public class Apps
  extends Endpoint
{
  protected List<App> app;
  protected int count;
  
  public List<App> getApp()
  {
    if (this.app == null) {
      this.app = new ArrayList();
    }
    return this.app;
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
