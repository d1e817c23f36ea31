/*
 * Command subtype whose only added state is a TestChimeVolumeParams object, which is null until
 * set.
 */
package com.elnotra.ui.rest.nga.data;

public class ChimeItemTestChimeVolumeCommand extends Command {
	protected TestChimeVolumeParams params;

	public TestChimeVolumeParams getParams() {
		return params;
	}

	public void setParams(TestChimeVolumeParams params) {
		this.params = params;
	}
	
	
}
