/*
 * Message keys for errors from creating a rule or restoring the previous one.
 */
package com.elnotra.ui.rest.nga.rules;

public interface OperationErrorMessage {
	public static final String CREATE_RULE_ERROR = "STR.RRA.CREATE.RULE.ERROR.MESSAGE";
	public static final String RESTORE_OLD_RULE_ERROR = "STR.RRA.RESTORE.OLD.RULE.ERROR.MESSAGE";
}
