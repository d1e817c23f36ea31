/*
 * Lists CloudAvailable entries in a list created on first access, beside an int count that is set
 * on its own and not derived from the list.
 */
package com.elnotra.data;

import java.util.ArrayList;
import java.util.List;

public class CloudAvailables
  extends Endpoint
{
  protected List<CloudAvailable> cloudAvailable;
  protected int count;
  
  public List<CloudAvailable> getCloudAvailable()
  {
    if (this.cloudAvailable == null) {
      this.cloudAvailable = new ArrayList();
    }
    return this.cloudAvailable;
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
