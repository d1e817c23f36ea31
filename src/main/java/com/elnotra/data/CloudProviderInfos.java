/*
 * Lists CloudProviderInfo entries in a list created on first access, beside an int count that is
 * set separately and starts at 0.
 */
package com.elnotra.data;

import java.util.ArrayList;
import java.util.List;

public class CloudProviderInfos
  extends Endpoint
{
  protected List<CloudProviderInfo> cloudProviderInfo;
  protected int count;
  
  public List<CloudProviderInfo> getCloudProviderInfo()
  {
    if (this.cloudProviderInfo == null) {
      this.cloudProviderInfo = new ArrayList();
    }
    return this.cloudProviderInfo;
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
