/*
 * Command subtype whose only added state is a chime schedule params object, which is null until
 * set.
 */
package com.elnotra.ui.rest.nga.data;

public class ChimeItemChangeChimeScheduleCommand extends Command {
	protected ChangeChimeScheduleCommandParams params;

	public ChangeChimeScheduleCommandParams getParams() {
		return params;
	}

	public void setParams(ChangeChimeScheduleCommandParams params) {
		this.params = params;
	}

	
	
}
