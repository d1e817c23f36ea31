/*
 * Command subtype whose only added state is a SetVolumeParams object, which is null until set.
 */
package com.elnotra.ui.rest.nga.data;

public class ChimeItemSetChimeVolumeCommand extends Command {
	protected SetVolumeParams params;

	public SetVolumeParams getParams() {
		return params;
	}

	public void setParams(SetVolumeParams params) {
		this.params = params;
	}

	
}
