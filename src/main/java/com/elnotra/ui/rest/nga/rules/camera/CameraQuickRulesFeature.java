/*
 * Decides which quick rules a camera can offer. The constructor captures from the UI state whether
 * any chime items exist, whether the camera tags mark a doorbell, and the PIR trigger site
 * preference. Each is…Enabled check combines those stored flags with live checks: quick rules
 * feature support, a session version of at least V6_0, and that rule's own disable preference.
 * isQuickRuleEnabled routes a rule event type to one of those checks.
 */
package com.elnotra.ui.rest.nga.rules.camera;

import com.elnotra.ui.rest.nga.chime.ChimeItemList;
import com.elnotra.ui.rest.nga.features.QuickRulesFeature;
import com.elnotra.ui.rest.nga.resources.UIResource;
import com.elnotra.ui.rest.nga.rules.QuickRulesDisablePreferenceOption;
import com.elnotra.ui.rest.nga.rules.RulesUtilities;
import com.elnotra.ui.rest.nga.rules.base.RuleEventType;
import com.elnotra.ui.rest.nga.util.Utilities;
import com.elnotra.ui.rest.nga.util.Version;

public class CameraQuickRulesFeature {

	private QuickRulesFeature qAASFeature;
	private String cameraTags;
	private boolean isMotionSupported;
	private boolean isChimeRuleSupported;
	private boolean isDoorbellCamera;
	private boolean isCameraPIRTriggersPrefEnabled;

	/* The uiState */
	private UIResource.UIState cs;

	public CameraQuickRulesFeature(UIResource.UIState cs, String cameraTags, boolean isMotionSupported) {
		this.cs = cs;
		this.qAASFeature = new QuickRulesFeature(cs);
		this.cameraTags = cameraTags;
		this.isMotionSupported = isMotionSupported;
		// Evaluated once, so chime items that appear after construction do not change this flag.
		this.isChimeRuleSupported = !new ChimeItemList(cs).isEmpty();
		this.isDoorbellCamera = isDoorbell();
		// Putting the constant first means a null preference gives false instead of throwing.
		isCameraPIRTriggersPrefEnabled = "enabled".equalsIgnoreCase(
				cs.getSitePreferencesInstance().getPreference("service/deviceSupport/cameraPIRTriggers"));
	}

	private boolean isDoorbell() {
		// A case-sensitive substring test: tags "outdoor,doorbell" or "nodoorbell" match, but
		// "Doorbell" does not.
		return !Utilities.isEmpty(cameraTags) && cameraTags.contains("doorbell");
	}

	/**
	 * Doorbell cameras are excluded, and the rule needs both motion support and the PIR trigger
	 * preference.
	 */
	public boolean isCaptureClipOnMotionEnabled() {
		return qAASFeature.isQuickRulesFeatureSupported()
				&& Version.isGreaterThanOrEqualTo(cs.getSession(), Version.V6_0)
				&& (!RulesUtilities.isQuickRuleDisabled(cs, QuickRulesDisablePreferenceOption.CAPTURE_CLIP_ON_MOTION))
				&& isMotionSupported && (!isDoorbellCamera) && isCameraPIRTriggersPrefEnabled;
	}

	/**
	 * Requires a doorbell camera and chime items, but not motion support or the PIR preference.
	 */
	public boolean isPlayChimeOnButtonPressedEnabled() {
		return qAASFeature.isQuickRulesFeatureSupported() && Version.isGreaterThanOrEqualTo(cs.getSession(), Version.V6_0)
				&& (!RulesUtilities.isQuickRuleDisabled(cs,
				QuickRulesDisablePreferenceOption.PLAY_CHIME_TONE_ON_BUTTON_PRESSED)) && isDoorbellCamera
				&& isChimeRuleSupported;
	}

	/**
	 * Unlike capture on motion, this check does not exclude doorbell cameras.
	 */
	public boolean isPlayChimeOnMotionEnabled() {
		return qAASFeature.isQuickRulesFeatureSupported() && Version.isGreaterThanOrEqualTo(cs.getSession(), Version.V6_0)
				&& (!RulesUtilities.isQuickRuleDisabled(cs, QuickRulesDisablePreferenceOption.PLAY_CHIME_TONE_ON_MOTION))
				&& isMotionSupported && isChimeRuleSupported && isCameraPIRTriggersPrefEnabled;
	}

	/**
	 * Only the two chime tone event types are routed; every other type yields false, including one
	 * for which isCaptureClipOnMotionEnabled would be true.
	 */
	public boolean isQuickRuleEnabled(RuleEventType type) {
		switch (type) {
			case WSH_CAMERA_MOTION_PLAY_CHIME_TONE:
				return isPlayChimeOnMotionEnabled();
			case WSH_DOORBELL_PRESS_PLAY_CHIME_TONE:
				return isPlayChimeOnButtonPressedEnabled();
			default:
				return false;
		}
	}
}
