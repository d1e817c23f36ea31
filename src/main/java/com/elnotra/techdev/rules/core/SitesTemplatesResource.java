package com.elnotra.techdev.rules.core;

import com.elnotra.rest.framework.RestfulRequest;
import com.elnotra.rest.framework.RestfulResponse;
import com.elnotra.rest.framework.service.Endpoint;
import com.elnotra.rest.framework.service.HttpParam;
import com.elnotra.rest.framework.service.PathVar;
import com.elnotra.rest.framework.service.Resource;
import com.elnotra.techdev.rules.core.data.ActionTemplate;
import com.elnotra.techdev.rules.core.data.ActionTemplates;
import com.elnotra.techdev.rules.core.data.ConditionalTemplate;
import com.elnotra.techdev.rules.core.data.ConditionalTemplates;
import com.elnotra.techdev.rules.core.data.RuleTemplate;
import com.elnotra.techdev.rules.core.data.RuleTemplates;
import com.elnotra.techdev.rules.core.data.TriggerTemplate;
import com.elnotra.techdev.rules.core.data.TriggerTemplates;

/**
 * Template lookups for a site. This outer interface declares no endpoints of its own; each nested
 * interface serves one template kind. Every endpoint is a read gated on HasNetwork with
 * Automation.READ, and there are no create, update or delete endpoints for templates. Each nested
 * interface overloads get: with a templateId path variable it returns one template, and without
 * one it returns the list. Both forms accept the optional filters parameter. Unlike the rule
 * resources, these methods declare no checked exceptions, so implementations cannot throw checked
 * exceptions through them.
 */
@Resource("[partner]/sites/[siteId]/templates")
public interface SitesTemplatesResource {

  /**
   * An interface to the RuleTemplates for this site.
   */
  @Resource("[partner]/sites/[siteId]/templates/ruleTemplates/[templateId]")
  public interface RuleTemplatesResource {

    /**
     * Gets the specified Rule Template. Optional parameter, filters, denotes any additional
     * filters to apply to the selection.
     */
    @Endpoint(
        gates = "Server,Admin,Installer,HasNetwork,Self",
        adminPermission = "Automation.READ")
    public RuleTemplate get(
        @PathVar("partner") String partner,
        @PathVar("siteId") String siteId,
        @PathVar("templateId") String templateId,
        @HttpParam(value = "filters", optional = true) String filters,
        RestfulRequest request,
        RestfulResponse response);

    /**
     * Gets a list of the Rule Templates available for this site. Optional parameter, filters,
     * denotes any additional filters to apply to the selection.
     */
    @Endpoint(
        gates = "Server,Admin,Installer,HasNetwork,Self",
        adminPermission = "Automation.READ")
    public RuleTemplates get(
        @PathVar("partner") String partner,
        @PathVar("siteId") String siteId,
        @HttpParam(value = "filters", optional = true) String filters,
        RestfulRequest request,
        RestfulResponse response);
  }

  /**
   * An interface to the ConditionalTemplates for this site.
   */
  @Resource("[partner]/sites/[siteId]/templates/conditionalTemplates/[templateId]")
  public interface ConditionalTemplatesResource {
    /**
     * Gets the specified Conditional Template. Optional parameter, filters, denotes any additional
     * filters to apply to the selection.
     */
    @Endpoint(
        gates = "Server,Admin,Installer,HasNetwork,Self",
        adminPermission = "Automation.READ")
    public ConditionalTemplate get(
        @PathVar("partner") String partner,
        @PathVar("siteId") String siteId,
        @PathVar("templateId") String templateId,
        @HttpParam(value = "filters", optional = true) String filters,
        RestfulRequest request,
        RestfulResponse response);

    /**
     * Gets a list of the Conditional Templates available for this site. Optional parameter, filters,
     * denotes any additional filters to apply to the selection.
     */
    @Endpoint(
        gates = "Server,Admin,Installer,HasNetwork,Self",
        adminPermission = "Automation.READ")
    public ConditionalTemplates get(
        @PathVar("partner") String partner,
        @PathVar("siteId") String siteId,
        @HttpParam(value = "filters", optional = true) String filters,
        RestfulRequest request,
        RestfulResponse response);
  }

  /**
   * An interface to the TriggerTemplates for this site.
   */
  @Resource("[partner]/sites/[siteId]/templates/triggerTemplates/[templateId]")
  public interface TriggerTemplatesResource {
    /**
     * Gets the specified Trigger Template. Optional parameter, filters, denotes any additional
     * filters to apply to the selection.
     */
    @Endpoint(
        gates = "Server,Admin,Installer,HasNetwork,Self",
        adminPermission = "Automation.READ")
    public TriggerTemplate get(
        @PathVar("partner") String partner,
        @PathVar("siteId") String siteId,
        @PathVar("templateId") String templateId,
        @HttpParam(value = "filters", optional = true) String filters,
        RestfulRequest request,
        RestfulResponse response);

    /**
     * Gets a list of the Trigger Templates available for this site. Optional parameter, filters,
     * denotes any additional filters to apply to the selection.
     */
    @Endpoint(
        gates = "Server,Admin,Installer,HasNetwork,Self",
        adminPermission = "Automation.READ")
    public TriggerTemplates get(
        @PathVar("partner") String partner,
        @PathVar("siteId") String siteId,
        @HttpParam(value = "filters", optional = true) String filters,
        RestfulRequest request,
        RestfulResponse response);
  }

  /**
   * An interface to the ActionTemplates for this site.
   */
  @Resource("[partner]/sites/[siteId]/templates/actionTemplates/[templateId]")
  public interface ActionTemplatesResource {
    /**
     * Gets the specified Action Template. Optional parameter, filters, denotes any additional
     * filters to apply to the selection.
     */
    @Endpoint(
        gates = "Server,Admin,Installer,HasNetwork,Self",
        adminPermission = "Automation.READ")
    public ActionTemplate get(
        @PathVar("partner") String partner,
        @PathVar("siteId") String siteId,
        @PathVar("templateId") String templateId,
        @HttpParam(value = "filters", optional = true) String filters,
        RestfulRequest request,
        RestfulResponse response);

    /**
     * Gets a list of the Action Templates available for this site. Optional parameter, filters,
     * denotes any additional filters to apply to the selection.
     */
    @Endpoint(
        gates = "Server,Admin,Installer,HasNetwork,Self",
        adminPermission = "Automation.READ")
    public ActionTemplates get(
        @PathVar("partner") String partner,
        @PathVar("siteId") String siteId,
        @HttpParam(value = "filters", optional = true) String filters,
        RestfulRequest request,
        RestfulResponse response);
  }

}
