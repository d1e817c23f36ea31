/*
 * Holds a list of Action entries and a separate int count; the list has no setter and is created
 * empty on the first getAction call, and nothing here keeps count equal to its size.
 */
package com.elnotra.data;

import java.util.ArrayList;
import java.util.List;

public class Actions
  extends Endpoint
{
  protected List<Action> action;
  protected int count;
  
  public List<Action> getAction()
  {
    if (this.action == null) {
      this.action = new ArrayList();
    }
    return this.action;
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
