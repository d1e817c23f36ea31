/*
 * Lists CloudInstalled entries in a list created on first access, beside an int count that is set
 * on its own and not derived from the list.
 */
package com.elnotra.data;

import java.util.ArrayList;
import java.util.List;

public class CloudInstalleds
  extends Endpoint
{
  protected List<CloudInstalled> cloudInstalled;
  protected int count;
  
  public List<CloudInstalled> getCloudInstalled()
  {
    if (this.cloudInstalled == null) {
      this.cloudInstalled = new ArrayList();
    }
    return this.cloudInstalled;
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
