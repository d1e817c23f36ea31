/*
 * Hands the rules and templates resource interface names to the RestService superclass
 * constructor.
 */
package com.elnotra.techdev.rules.core;

import com.elnotra.rest.framework.RestService;

public class RulesRestService extends RestService {

  public RulesRestService() {
    super(null, new String[] {
        SitesRulesResource.class.getName(),
        SitesTemplatesResource.class.getName()
    }, null);
  }

}
