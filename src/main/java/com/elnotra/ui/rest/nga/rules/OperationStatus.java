/*
 * Result codes for replacing a device rule: success, or a failed create, restore or delete of the
 * old rule.
 */
package com.elnotra.ui.rest.nga.rules;

public interface OperationStatus {
	public static final int STATUS_OK =	1;
	public static final int NEW_RULE_CREATED =	2;
	public static final int NEW_RULE_CREATION_FAILED =	3;
	public static final int OLD_RULE_RESTORED =	4;
	public static final int OLD_RULE_RESTORE_FAILED =	5;
	public static final int OLD_RULE_DELETE_FAILED =	6;
}
