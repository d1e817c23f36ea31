/*
 * Holds a chime rule's current state: all chime ids in one string, a tone id string, and a
 * primitive enabled flag that reads false until set.
 */
package com.elnotra.ui.rest.nga.data;

public class ChimeRuleStateItems {
	protected String chimeIds;
	protected boolean enabled;
	protected String toneId;
	public String getChimeIds() {
		return chimeIds;
	}
	public String getToneId() {
		return toneId;
	}
	public boolean isEnabled() {
		return enabled;
	}
	public void setChimeIds(String chimeIds) {
		this.chimeIds = chimeIds;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	public void setToneId(String toneId) {
		this.toneId = toneId;
	} 
	
	
}
