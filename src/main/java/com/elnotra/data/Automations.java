/*
 * Wraps a list of Automation entries, created empty on the first getAutomation call, with no count
 * field or setter.
 */
package com.elnotra.data;

import java.util.ArrayList;
import java.util.List;

public class Automations
  extends Endpoint
{
  protected List<Automation> automation;
  
  public List<Automation> getAutomation()
  {
    if (this.automation == null) {
      this.automation = new ArrayList();
    }
    return this.automation;
  }
}
