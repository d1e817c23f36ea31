/*
 * Holds the current chime schedule settings as primitives: an enabled flag plus matching lower and
 * raise volume groups, each with a flag, an int level and a long time. Because primitives cannot
 * be null, unset fields read as false or zero.
 */
package com.elnotra.ui.rest.nga.data;

public class ChimeScheduleRuleStateItems {
	protected boolean enabled;
	protected boolean lowerVolumeEnabled;
	/**
	 * There is no range check here, so any int is stored, including negative values.
	 */
	protected int lowerVolumeLevel;
	/**
	 * Held as a long, unlike the int levels; the code applies no unit or range to it.
	 */
	protected long lowerVolumeTime;
	protected boolean raiseVolumeEnabled;
	protected int raiseVolumeLevel;
	protected long raiseVolumeTime;
	public int getLowerVolumeLevel() {
		return lowerVolumeLevel;
	}
	public long getLowerVolumeTime() {
		return lowerVolumeTime;
	}
	public int getRaiseVolumeLevel() {
		return raiseVolumeLevel;
	}
	public long getRaiseVolumeTime() {
		return raiseVolumeTime;
	}
	public boolean isEnabled() {
		return enabled;
	}
	public boolean isLowerVolumeEnabled() {
		return lowerVolumeEnabled;
	}
	public boolean isRaiseVolumeEnabled() {
		return raiseVolumeEnabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	public void setLowerVolumeEnabled(boolean lowerVolumeEnabled) {
		this.lowerVolumeEnabled = lowerVolumeEnabled;
	}
	public void setLowerVolumeLevel(int lowerVolumeLevel) {
		this.lowerVolumeLevel = lowerVolumeLevel;
	}
	public void setLowerVolumeTime(long lowerVolumeTime) {
		this.lowerVolumeTime = lowerVolumeTime;
	}
	public void setRaiseVolumeEnabled(boolean raiseVolumeEnabled) {
		this.raiseVolumeEnabled = raiseVolumeEnabled;
	}
	public void setRaiseVolumeLevel(int raiseVolumeLevel) {
		this.raiseVolumeLevel = raiseVolumeLevel;
	}
	public void setRaiseVolumeTime(long raiseVolumeTime) {
		this.raiseVolumeTime = raiseVolumeTime;
	} 
	
	
}
