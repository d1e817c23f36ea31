/*
 * Pairs an agreement name with its list of Consent entries; the list is created lazily, and
 * callers add to the returned list directly since it has no setter.
 */
package com.elnotra.data;

import java.util.ArrayList;
import java.util.List;

public class Agreement
{
  protected List<Consent> consent;
  protected String name;
  
  public List<Consent> getConsent()
  {
    if (this.consent == null) {
      this.consent = new ArrayList();
    }
    return this.consent;
  }
  
  public String getName()
  {
    return this.name;
  }
  
  public void setName(String name)
  {
    this.name = name;
  }
}
