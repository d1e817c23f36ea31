/*
 * Turns a stored Rule into a ThermostatRuleInfo, or fetches one already held in the UI state. The
 * rule form walks the rule's conditionals and asks the shared ThermostatRuleBuilder to build
 * period data from each conditional's actions and a start time from the conditional. It files each
 * result under the matching ThermoConditional. The thermostat id comes from the first action's
 * instance ids and the mode from the thermostat-mode action's inputs. Wake data always sets both,
 * while the other periods fill them only while they are still unknown.
 */
package com.elnotra.ui.rest.nga.rules.thermostat;

import com.elnotra.i18n.ICGlobal;
import com.elnotra.techdev.rules.core.data.Action;
import com.elnotra.techdev.rules.core.data.Conditional;
import com.elnotra.techdev.rules.core.data.Rule;
import com.elnotra.ui.rest.nga.resources.UIResource;
import com.elnotra.ui.rest.nga.rules.base.RuleEventType;
import com.elnotra.ui.rest.nga.util.Utilities;

import java.util.List;

/**
 * Parses rule details for Thermostat.
 */
public class ThermostatRuleParser {
  /**
   * A single builder instance is shared by every parser instance through this static field.
   */
  private static final ThermostatRuleBuilder thermoRuleBuilder = new ThermostatRuleBuilder();



  /**
   * Takes the instance ids of the first action only. When Utilities.isEmpty reports the list
   * empty, "" is returned.
   */
  private String getThermoId(List<Action> actions)
  {
    if (!Utilities.isEmpty(actions))
    {
      return actions.get(0).getInstanceIds();
    }

    return "";
  }

  /**
   * Returns the inputs of the first action whose template id is action.simple.thermostat.mode.
   * Without such an action the mode is "", which the caller treats as not found.
   */
  private String getThermoMode(List<Action> actions)
  {
    if (!Utilities.isEmpty(actions))
    {
      for (Action action : actions)
      {
        if ("action.simple.thermostat.mode".equals(action.getTemplateId()))
        {
        	return action.getInputs();
        }
      }
    }

    return "";
  }

  /**
   * Create ThermoSchedule from a rule.
   * 
   * @param thermoRule Contains all thermo schedules for a device.
   */
  public ThermostatRuleInfo getThermoScheduleInfo(Rule thermoRule, ICGlobal g, boolean ccErrorCheck)
  {

    // Created before the null check, so a null rule still yields an info object, built by the
    // no-argument constructor, with no period data.
    ThermostatRuleInfo thermoScheduleInfo = new ThermostatRuleInfo();
    if (thermoRule != null)
    {
    	// These flags record whether a non-empty id or mode has been taken. Once a flag is true,
    	// later day, evening, sleep and away conditionals no longer overwrite that value.
    	boolean thermoIdFound = false;
    	boolean thermoModeFound = false;

      List<Conditional> conditionalList = thermoRule.getConditionals().getConditional();

      for (Conditional conditional : conditionalList)
      {

        // Conditionals lacking triggers or actions are skipped entirely, so their period stays
        // absent in the result and isDifferentFrom treats it as not enabled.
        if (conditional.getTriggers() == null || Utilities.isEmpty(conditional.getTriggers().getTrigger())) continue;

        if (conditional.getActions() == null || Utilities.isEmpty(conditional.getActions().getAction())) continue;

        // The template id is compared against each period in turn; a conditional whose template id
        // matches no period contributes nothing.
        if (conditional.getTemplateId().equals(ThermoConditional.HOME_WAKE.getTemplateId()))
        {
        	
          ThermoConditionalData thermoDetailData = thermoRuleBuilder.getThermoActionInfo(conditional.getActions().getAction());
          // A null result from the builder means the period is not recorded, and for wake the id
          // and mode are not taken from this conditional either.
          if (thermoDetailData != null)
          {
            thermoDetailData.setStartTime(thermoRuleBuilder.getModeStartTime(conditional));
            thermoScheduleInfo.getThermoConditionalsData().addThermoConditional(ThermoConditional.HOME_WAKE, thermoDetailData);
            
            // The wake schedule always provides the thermostat id and mode
            thermoScheduleInfo.getThermoConditionalsData().setThermoId(getThermoId(conditional.getActions().getAction()));
            thermoScheduleInfo.getThermoConditionalsData().setThermoMode(getThermoMode(conditional.getActions().getAction()));
            // Unlike the other periods, wake overwrites the id and mode even when they were
            // already found. With conditionals ordered day then wake, the day's id is set first
            // and then replaced by wake's. The flags are still set only for non-empty values.
            thermoIdFound = !Utilities.isEmpty(thermoScheduleInfo.getThermoConditionalsData().getThermoId());
            thermoModeFound = !Utilities.isEmpty(thermoScheduleInfo.getThermoConditionalsData().getThermoMode());
            
          }
        }

        if (conditional.getTemplateId().equals(ThermoConditional.HOME_DAY.getTemplateId()))
        {
        	
          ThermoConditionalData thermoDetailData = thermoRuleBuilder.getThermoActionInfo(conditional.getActions().getAction());
          if (thermoDetailData != null)
          {
            thermoDetailData.setStartTime(thermoRuleBuilder.getModeStartTime(conditional));
            thermoScheduleInfo.getThermoConditionalsData().addThermoConditional(ThermoConditional.HOME_DAY, thermoDetailData);

            // Fills the id only if no non-empty id is known yet. An empty id from an earlier
            // period leaves the flag false, so this period can still supply it.
            if (!thermoIdFound) {
            	thermoScheduleInfo.getThermoConditionalsData().setThermoId(getThermoId(conditional.getActions().getAction()));
            	thermoIdFound = !Utilities.isEmpty(thermoScheduleInfo.getThermoConditionalsData().getThermoId());
            }
            
            if (!thermoModeFound) {
            	thermoScheduleInfo.getThermoConditionalsData().setThermoMode(getThermoMode(conditional.getActions().getAction()));
            	thermoModeFound = !Utilities.isEmpty(thermoScheduleInfo.getThermoConditionalsData().getThermoMode());
            }

          }
        }

        if (conditional.getTemplateId().equals(ThermoConditional.HOME_EVE.getTemplateId()))
        {
        	
          ThermoConditionalData thermoDetailData = thermoRuleBuilder.getThermoActionInfo(conditional.getActions().getAction());
          if (thermoDetailData != null)
          {
            thermoDetailData.setStartTime(thermoRuleBuilder.getModeStartTime(conditional));
            thermoScheduleInfo.getThermoConditionalsData().addThermoConditional(ThermoConditional.HOME_EVE, thermoDetailData);

            if (!thermoIdFound) {
            	thermoScheduleInfo.getThermoConditionalsData().setThermoId(getThermoId(conditional.getActions().getAction()));
            	thermoIdFound = !Utilities.isEmpty(thermoScheduleInfo.getThermoConditionalsData().getThermoId());
            }
            
            if (!thermoModeFound) {
            	thermoScheduleInfo.getThermoConditionalsData().setThermoMode(getThermoMode(conditional.getActions().getAction()));
            	thermoModeFound = !Utilities.isEmpty(thermoScheduleInfo.getThermoConditionalsData().getThermoMode());
            }

          }
        }

        if (conditional.getTemplateId().equals(ThermoConditional.HOME_SLEEP.getTemplateId()))
        {
        	
          ThermoConditionalData thermoDetailData = thermoRuleBuilder.getThermoActionInfo(conditional.getActions().getAction());
          if (thermoDetailData != null)
          {
            thermoDetailData.setStartTime(thermoRuleBuilder.getModeStartTime(conditional));
            thermoScheduleInfo.getThermoConditionalsData().addThermoConditional(ThermoConditional.HOME_SLEEP, thermoDetailData);

            if (!thermoIdFound) {
            	thermoScheduleInfo.getThermoConditionalsData().setThermoId(getThermoId(conditional.getActions().getAction()));
            	thermoIdFound = !Utilities.isEmpty(thermoScheduleInfo.getThermoConditionalsData().getThermoId());
            }
            
            if (!thermoModeFound) {
            	thermoScheduleInfo.getThermoConditionalsData().setThermoMode(getThermoMode(conditional.getActions().getAction()));
            	thermoModeFound = !Utilities.isEmpty(thermoScheduleInfo.getThermoConditionalsData().getThermoMode());
            }

          }

        }

        if (conditional.getTemplateId().equals(ThermoConditional.AWAY.getTemplateId()))
        {
        	
          ThermoConditionalData thermoDetailData = thermoRuleBuilder.getThermoActionInfo(conditional.getActions().getAction());
          if (thermoDetailData != null)
          {
            // Away gets no start time, unlike the other four periods.
            thermoScheduleInfo.getThermoConditionalsData().addThermoConditional(ThermoConditional.AWAY, thermoDetailData);

            if (!thermoIdFound) {
            	thermoScheduleInfo.getThermoConditionalsData().setThermoId(getThermoId(conditional.getActions().getAction()));
            	thermoIdFound = !Utilities.isEmpty(thermoScheduleInfo.getThermoConditionalsData().getThermoId());
            }
            
            if (!thermoModeFound) {
            	thermoScheduleInfo.getThermoConditionalsData().setThermoMode(getThermoMode(conditional.getActions().getAction()));
            	thermoModeFound = !Utilities.isEmpty(thermoScheduleInfo.getThermoConditionalsData().getThermoMode());
            }

          }

        }
      }

      // The template id and description are copied from the rule itself after all conditionals,
      // and only when the rule is non-null.
      thermoScheduleInfo.setTemplateId(thermoRule.getTemplateId());
      thermoScheduleInfo.setDescription(thermoRule.getDescription());

    }

    return thermoScheduleInfo;
  }

  /**
   * Looks up the rule kept in the UI state's QAAS rules for this thermostat. It returns null when
   * thermoId is empty; otherwise a new info object stands in for a missing entry, so the result is
   * non-null.
   */
  public ThermostatRuleInfo getThermoScheduleInfo(UIResource.UIState uiState, String thermoId)
  {
    ThermostatRuleInfo thermoScheduleInfo = null;
    
    if (!Utilities.isEmpty(thermoId)){
    	// The stored entry is cast to ThermostatRuleInfo, so anything kept under THERMOSTAT for
    	// this id must be of that type or the cast throws a ClassCastException.
    	thermoScheduleInfo = (ThermostatRuleInfo) uiState.getQaasRules().getQAASRule(RuleEventType.THERMOSTAT, thermoId);
    	if (thermoScheduleInfo == null) {
    		thermoScheduleInfo = new ThermostatRuleInfo("", thermoId);
    	}
    }

    return thermoScheduleInfo;
  }

}
