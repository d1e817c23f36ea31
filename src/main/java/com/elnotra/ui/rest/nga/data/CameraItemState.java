/*
 * Current state of a camera item; it extends BgImage, so it also carries the background image. It
 * holds display text (icon, status, trouble), the time of the last event, the live video URLs, a
 * sort position and the number of available audio streams. It also holds three rule states whose
 * names match the rule-change commands in CameraItemCommands.
 */
package com.elnotra.ui.rest.nga.data;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class CameraItemState extends BgImage {
	
	protected String icon;
	/**
	 * This is a boxed Long, so null means no event time was given.
	 */
	protected Long lastEventTs;
	protected List<LiveVideoURL> liveVideoURLs;
	/**
	 * This is a primitive boolean, so it reads false when never set.
	 */
	protected boolean quickRules;
	protected RuleStateItems ruleCaptureClipOnMotion;
	protected ChimeRuleStateItems rulePlayChimeToneOnButtonPressed;
	protected ChimeRuleStateItems rulePlayChimeToneOnMotion;
	/**
	 * This is a boxed Integer, so null means no sort position was given.
	 */
	protected Integer sort;
	protected String statusTxt;
	protected String troubleTxt;
	/**
	 * Held as a BigInteger, so the count has no fixed upper bound.
	 */
	protected BigInteger audioStreamsAvailable;

	public BigInteger getAudioStreamsAvailable() {
		return audioStreamsAvailable;
	}

	public String getIcon() {
		return icon;
	}

	public Long getLastEventTs() {
		return lastEventTs;
	}

	/**
	 * The list is created empty on first read and then kept on the object, so additions made to
	 * the returned list persist.
	 */
	public List<LiveVideoURL> getLiveVideoURLs() {
		if (liveVideoURLs == null) {
			liveVideoURLs = new ArrayList<>();
		}
		return liveVideoURLs;
	}

	public RuleStateItems getRuleCaptureClipOnMotion() {
		return ruleCaptureClipOnMotion;
	}
	
	public ChimeRuleStateItems getRulePlayChimeToneOnButtonPressed() {
		return rulePlayChimeToneOnButtonPressed;
	}

	public ChimeRuleStateItems getRulePlayChimeToneOnMotion() {
		return rulePlayChimeToneOnMotion;
	}

	public Integer getSort() {
		return sort;
	}

	public String getStatusTxt() {
		return statusTxt;
	}

	public String getTroubleTxt() {
		return troubleTxt;
	}

	public boolean isQuickRules() {
		return quickRules;
	}

	public void setAudioStreamsAvailable(BigInteger audioStreamsAvailable) {
		this.audioStreamsAvailable = audioStreamsAvailable;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setLastEventTs(Long lastEventTs) {
		this.lastEventTs = lastEventTs;
	}

	public void setQuickRules(boolean quickRules) {
		this.quickRules = quickRules;
	}

	public void setRuleCaptureClipOnMotion(RuleStateItems ruleCaptureClipOnMotion) {
		this.ruleCaptureClipOnMotion = ruleCaptureClipOnMotion;
	}
	
	public void setRulePlayChimeToneOnButtonPressed(ChimeRuleStateItems rulePlayChimeToneOnButtonPressed) {
		this.rulePlayChimeToneOnButtonPressed = rulePlayChimeToneOnButtonPressed;
	}

	public void setRulePlayChimeToneOnMotion(ChimeRuleStateItems rulePlayChimeToneOnMotion) {
		this.rulePlayChimeToneOnMotion = rulePlayChimeToneOnMotion;
	}

	public void setSort(Integer sort) {
		this.sort = sort;
	}

	public void setStatusTxt(String statusTxt) {
		this.statusTxt = statusTxt;
	}

	public void setTroubleTxt(String troubleTxt) {
		this.troubleTxt = troubleTxt;
	}
}
