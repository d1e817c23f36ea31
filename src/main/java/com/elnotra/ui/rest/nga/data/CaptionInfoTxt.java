/*
 * Pairs two caption items, one for home and one for away; either may be null.
 */
package com.elnotra.ui.rest.nga.data;

public class CaptionInfoTxt {
	
	protected CaptionItem away;
	protected CaptionItem home;

	public CaptionItem getAway() {
		return away;
	}

	public CaptionItem getHome() {
		return home;
	}

	public void setAway(CaptionItem away) {
		this.away = away;
	}

	public void setHome(CaptionItem home) {
		this.home = home;
	}
}
