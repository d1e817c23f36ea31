/*
 * Plain data holder for a chime-tone rule. It keeps one string action value and one flag saying
 * whether the rule is supported, each read and written through its own getter and setter with no
 * checks.
 */
package com.elnotra.ui.rest.nga.lifestyle.camera;

public class PlayChimeToneOnEvent
{
   private String changeRulePlayChimeToneOnEventAction;
   private boolean ruleSupported;

   public String getChangeRulePlayChimeToneOnEventAction()
   {
      return changeRulePlayChimeToneOnEventAction;
   }

   public boolean isRuleSupported()
   {
      return ruleSupported;
   }

   public void setChangeRulePlayChimeToneOnEventAction( String changeRulePlayChimeToneOnEventAction )
   {
      this.changeRulePlayChimeToneOnEventAction = changeRulePlayChimeToneOnEventAction;
   }

   public void setRuleSupported( boolean ruleSupported )
   {
      this.ruleSupported = ruleSupported;
   }
}
