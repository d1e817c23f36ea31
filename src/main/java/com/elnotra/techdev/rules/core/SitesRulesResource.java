/*
 * Declares the site automation REST API as annotated Java interfaces with no logic of their own.
 * In each method, @Endpoint lists its gates and admin permission, @PathVar binds names from the
 * bracketed @Resource pattern, and @HttpParam marks optional query values or the request body.
 * Rules sit at the top, conditionals are nested under one rule, and triggers and actions are
 * nested under one conditional, so every deeper method repeats the ids of its parents. Read
 * methods here use the HasNetwork gate with Automation.READ, while post, put and delete use
 * OwnsNetwork with Automation.CREATE or Automation.DELETE.
 */
package com.elnotra.techdev.rules.core;

import com.elnotra.rest.framework.RestfulRequest;
import com.elnotra.rest.framework.RestfulResponse;
import com.elnotra.rest.framework.service.Endpoint;
import com.elnotra.rest.framework.service.HttpParam;
import com.elnotra.rest.framework.service.PathVar;
import com.elnotra.rest.framework.service.Resource;
import com.elnotra.techdev.rules.core.data.Action;
import com.elnotra.techdev.rules.core.data.Actions;
import com.elnotra.techdev.rules.core.data.Conditional;
import com.elnotra.techdev.rules.core.data.Conditionals;
import com.elnotra.techdev.rules.core.data.Rule;
import com.elnotra.techdev.rules.core.data.Rules;
import com.elnotra.techdev.rules.core.data.Trigger;
import com.elnotra.techdev.rules.core.data.Triggers;

/**
 * REST resource for the rules of a site, with nested resources for conditionals, triggers and
 * actions.
 */
@Resource("[partner]/sites/[siteId]/rules/[ruleId]")
public interface SitesRulesResource {

  /**
   * Gets the list of rules for this site.
   */
  @Endpoint(
      gates = "Server,Admin,Installer,HasNetwork,Self",
      adminPermission = "Automation.READ")
  public Rules get(
      @PathVar("partner") String partner,
      @PathVar("siteId") String siteId,
      RestfulRequest request,
      RestfulResponse response) throws Exception;

  /**
   * Gets an identified Rule.
   */
  @Endpoint(
      gates = "Server,Admin,Installer,HasNetwork,Self",
      adminPermission = "Automation.READ")
  public Rule get(
      @PathVar("partner") String partner,
      @PathVar("siteId") String siteId,
      @PathVar("ruleId") String ruleId,
      RestfulRequest request,
      RestfulResponse response) throws Exception;

  /**
   * Creates the optionally specified Rule, using the ruleId.
   */
  @Endpoint(
      gates = "Server,Admin,Installer,OwnsNetwork,Self",
      adminPermission = "Automation.CREATE")
  public void post(
      @PathVar("partner") String partner,
      @PathVar("siteId") String siteId,
      @PathVar("ruleId") String ruleId,
      @HttpParam(optional = true, placement = HttpParam.Placement.CONTENT) Rule rule,
      RestfulRequest request,
      RestfulResponse response) throws Exception;

  /**
   * Saves the specified Rule.
   */
  @Endpoint(
      gates = "Server,Admin,Installer,OwnsNetwork,Self",
      adminPermission = "Automation.CREATE")
  public Rule put(
      @PathVar("partner") String partner,
      @PathVar("siteId") String siteId,
      @HttpParam(value = "templateId", optional = true) String templateId,
      @HttpParam(optional = true, placement = HttpParam.Placement.CONTENT) Rule requestRule,
      RestfulRequest request,
      RestfulResponse response) throws Exception;

  /**
   * Deletes the rule with the given ruleId.
   */
  @Endpoint(
      gates = "Server,Admin,Installer,OwnsNetwork,Self",
      adminPermission = "Automation.DELETE")
  public void delete(
      @PathVar("partner") String partner,
      @PathVar("siteId") String siteId,
      @PathVar("ruleId") String ruleId,
      RestfulRequest request,
      RestfulResponse response) throws Exception;

  /**
   * Conditionals belonging to one rule: every method here binds partner, siteId and ruleId, and
   * the pattern appends conditionals/[conditionalId] to the rule pattern. As with rules, post
   * takes the new id from the path plus an optional body. Put declares no conditionalId, only an
   * optional templateId parameter and an optional Conditional body. Java makes this nested
   * interface implicitly public and static, so an implementation refers to it as
   * SitesRulesResource.ConditionalsResource.
   */
  @Resource("[partner]/sites/[siteId]/rules/[ruleId]/conditionals/[conditionalId]")
  public interface ConditionalsResource {

    /**
     * Lists the conditionals of one rule, returning the Conditionals collection under the same
     * read gates and Automation.READ permission as the single-item get below. The two get
     * overloads differ only in the extra conditionalId String. If a String parameter were added
     * here, both would have the same parameter types and the interface would no longer compile,
     * since Java does not overload on return type.
     */
    @Endpoint(
        gates = "Server,Admin,Installer,HasNetwork,Self",
        adminPermission = "Automation.READ")
    public Conditionals get(
        @PathVar("partner") String partner,
        @PathVar("siteId") String siteId,
        @PathVar("ruleId") String ruleId,
        RestfulRequest request,
        RestfulResponse response) throws Exception;

    /**
     * Gets an identified Conditional.
     */
    @Endpoint(
        gates = "Server,Admin,Installer,HasNetwork,Self",
        adminPermission = "Automation.READ")
    public Conditional get(
        @PathVar("partner") String partner,
        @PathVar("siteId") String siteId,
        @PathVar("ruleId") String ruleId,
        @PathVar("conditionalId") String conditionalId,
        RestfulRequest request,
        RestfulResponse response) throws Exception;

    /**
     * Creates the optionally specified Conditional, using the conditionalId.
     */
    @Endpoint(
        gates = "Server,Admin,Installer,OwnsNetwork,Self",
        adminPermission = "Automation.CREATE")
    public void post(
        @PathVar("partner") String partner,
        @PathVar("siteId") String siteId,
        @PathVar("ruleId") String ruleId,
        @PathVar("conditionalId") String conditionalId,
        @HttpParam(optional = true, placement = HttpParam.Placement.CONTENT) Conditional conditional,
        RestfulRequest request,
        RestfulResponse response) throws Exception;

    /**
     * Saves the specified Conditional.
     */
    @Endpoint(
        gates = "Server,Admin,Installer,OwnsNetwork,Self",
        adminPermission = "Automation.CREATE")
    public Conditional put(
        @PathVar("partner") String partner,
        @PathVar("siteId") String siteId,
        @PathVar("ruleId") String ruleId,
        @HttpParam(value = "templateId", optional = true) String templateId,
        @HttpParam(optional = true, placement = HttpParam.Placement.CONTENT) Conditional requestConditional,
        RestfulRequest request,
        RestfulResponse response) throws Exception;

    /**
     * Deletes the conditional with the given conditionalId.
     */
    @Endpoint(
        gates = "Server,Admin,Installer,OwnsNetwork,Self",
        adminPermission = "Automation.DELETE")
    public void delete(
        @PathVar("partner") String partner,
        @PathVar("siteId") String siteId,
        @PathVar("ruleId") String ruleId,
        @PathVar("conditionalId") String conditionalId,
        RestfulRequest request,
        RestfulResponse response) throws Exception;

    /**
     * Triggers under one conditional, nested inside ConditionalsResource, so its full Java name is
     * SitesRulesResource.ConditionalsResource.TriggersResource. Each method carries the whole
     * chain partner, siteId, ruleId and conditionalId before any trigger-level argument. The write
     * gates match the ones above: OwnsNetwork for post, put and delete, Automation.CREATE for both
     * post and put, and Automation.DELETE for delete. Its put, like the others in this file, takes
     * templateId and an optional Trigger body but no triggerId.
     */
    @Resource("[partner]/sites/[siteId]/rules/[ruleId]/conditionals/[conditionalId]/triggers/[triggerId]")
    public interface TriggersResource {

      /**
       * Lists the triggers of one conditional as a Triggers collection. It binds every parent id
       * but not triggerId, which is the only parameter separating it from the single-trigger get,
       * so the same overload clash arises if the two parameter lists are made equal.
       */
      @Endpoint(
          gates = "Server,Admin,Installer,HasNetwork,Self",
          adminPermission = "Automation.READ")
      public Triggers get(
          @PathVar("partner") String partner,
          @PathVar("siteId") String siteId,
          @PathVar("ruleId") String ruleId,
          @PathVar("conditionalId") String conditionalId,
          RestfulRequest request,
          RestfulResponse response) throws Exception;

      /**
       * Gets an identified Trigger.
       */
      @Endpoint(
          gates = "Server,Admin,Installer,HasNetwork,Self",
          adminPermission = "Automation.READ")
      public Trigger get(
          @PathVar("partner") String partner,
          @PathVar("siteId") String siteId,
          @PathVar("ruleId") String ruleId,
          @PathVar("conditionalId") String conditionalId,
          @PathVar("triggerId") String triggerId,
          RestfulRequest request,
          RestfulResponse response) throws Exception;

      /**
       * Creates the optionally specified Trigger, using the triggerId.
       */
      @Endpoint(
          gates = "Server,Admin,Installer,OwnsNetwork,Self",
          adminPermission = "Automation.CREATE")
      public void post(
          @PathVar("partner") String partner,
          @PathVar("siteId") String siteId,
          @PathVar("ruleId") String ruleId,
          @PathVar("conditionalId") String conditionalId,
          @PathVar("triggerId") String triggerId,
          @HttpParam(optional = true, placement = HttpParam.Placement.CONTENT) Trigger trigger,
          RestfulRequest request,
          RestfulResponse response) throws Exception;

      /**
       * Saves the specified Trigger.
       */
      @Endpoint(
          gates = "Server,Admin,Installer,OwnsNetwork,Self",
          adminPermission = "Automation.CREATE")
      public Trigger put(
          @PathVar("partner") String partner,
          @PathVar("siteId") String siteId,
          @PathVar("ruleId") String ruleId,
          @PathVar("conditionalId") String conditionalId,
          @HttpParam(value = "templateId", optional = true) String templateId,
          @HttpParam(optional = true, placement = HttpParam.Placement.CONTENT) Trigger requestTrigger,
          RestfulRequest request,
          RestfulResponse response) throws Exception;

      /**
       * Deletes the trigger with the given triggerId.
       */
      @Endpoint(
          gates = "Server,Admin,Installer,OwnsNetwork,Self",
          adminPermission = "Automation.DELETE")
      public void delete(
          @PathVar("partner") String partner,
          @PathVar("siteId") String siteId,
          @PathVar("ruleId") String ruleId,
          @PathVar("conditionalId") String conditionalId,
          @PathVar("triggerId") String triggerId,
          RestfulRequest request,
          RestfulResponse response) throws Exception;
    }

    /**
     * Actions under one conditional, a sibling of TriggersResource with the same shape. The
     * pattern swaps triggers/[triggerId] for actions/[actionId], the methods bind the same parent
     * ids, and the gates and permissions match those of the trigger endpoints method for method.
     */
    @Resource("[partner]/sites/[siteId]/rules/[ruleId]/conditionals/[conditionalId]/actions/[actionId]")
    public interface ActionsResource {

      /**
       * Lists the actions of one conditional as an Actions collection, read-gated like the other
       * list methods. It omits actionId, which is what distinguishes it from the single-action get
       * overload that follows.
       */
      @Endpoint(
          gates = "Server,Admin,Installer,HasNetwork,Self",
          adminPermission = "Automation.READ")
      public Actions get(
          @PathVar("partner") String partner,
          @PathVar("siteId") String siteId,
          @PathVar("ruleId") String ruleId,
          @PathVar("conditionalId") String conditionalId,
          RestfulRequest request,
          RestfulResponse response) throws Exception;

      /**
       * Gets an identified Action.
       */
      @Endpoint(
          gates = "Server,Admin,Installer,HasNetwork,Self",
          adminPermission = "Automation.READ")
      public Action get(
          @PathVar("partner") String partner,
          @PathVar("siteId") String siteId,
          @PathVar("ruleId") String ruleId,
          @PathVar("conditionalId") String conditionalId,
          @PathVar("actionId") String actionId,
          RestfulRequest request,
          RestfulResponse response) throws Exception;

      /**
       * Creates the optionally specified Action, using the actionId.
       */
      @Endpoint(
          gates = "Server,Admin,Installer,OwnsNetwork,Self",
          adminPermission = "Automation.CREATE")
      public void post(
          @PathVar("partner") String partner,
          @PathVar("siteId") String siteId,
          @PathVar("ruleId") String ruleId,
          @PathVar("conditionalId") String conditionalId,
          @PathVar("actionId") String actionId,
          @HttpParam(optional = true, placement = HttpParam.Placement.CONTENT) Action action,
          RestfulRequest request,
          RestfulResponse response) throws Exception;

      /**
       * Saves the specified Action.
       */
      @Endpoint(
          gates = "Server,Admin,Installer,OwnsNetwork,Self",
          adminPermission = "Automation.CREATE")
      public Action put(
          @PathVar("partner") String partner,
          @PathVar("siteId") String siteId,
          @PathVar("ruleId") String ruleId,
          @PathVar("conditionalId") String conditionalId,
          @HttpParam(value = "templateId", optional = true) String templateId,
          @HttpParam(optional = true, placement = HttpParam.Placement.CONTENT) Action requestAction,
          RestfulRequest request,
          RestfulResponse response) throws Exception;

      /**
       * Deletes the action with the given actionId.
       */
      @Endpoint(
          gates = "Server,Admin,Installer,OwnsNetwork,Self",
          adminPermission = "Automation.DELETE")
      public void delete(
          @PathVar("partner") String partner,
          @PathVar("siteId") String siteId,
          @PathVar("ruleId") String ruleId,
          @PathVar("conditionalId") String conditionalId,
          @PathVar("actionId") String actionId,
          RestfulRequest request,
          RestfulResponse response) throws Exception;
    }
  }

}
