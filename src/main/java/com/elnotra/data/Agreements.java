/*
 * Wraps a list of Agreement objects, created empty on first access and filled through the returned
 * list.
 */
package com.elnotra.data;

import java.util.ArrayList;
import java.util.List;

public class Agreements
{
  protected List<Agreement> agreement;
  
  public List<Agreement> getAgreement()
  {
    if (this.agreement == null) {
      this.agreement = new ArrayList();
    }
    return this.agreement;
  }
}
