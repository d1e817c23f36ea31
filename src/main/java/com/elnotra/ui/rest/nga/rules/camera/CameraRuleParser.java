/*
 * Fetches the stored rule info for a camera event from the UI state, or a new empty SimpleRuleInfo
 * when none is stored, and always enables away mode for doorbell-press rules.
 */
package com.elnotra.ui.rest.nga.rules.camera;

import com.elnotra.ui.rest.nga.resources.UIResource;
import com.elnotra.ui.rest.nga.rules.base.RuleEventType;
import com.elnotra.ui.rest.nga.rules.base.SimpleRuleInfo;
import com.elnotra.ui.rest.nga.util.Utilities;

public class CameraRuleParser {
	
	public SimpleRuleInfo getCameraEventRuleInfo(RuleEventType eventType, UIResource.UIState uiState,
			String currentCameraId) {
		SimpleRuleInfo ruleInfo = null;
		// Returns null when the camera id is empty; the stored rule is cast straight to
		// SimpleRuleInfo.
		if (!Utilities.isEmpty(currentCameraId)) {
			ruleInfo = (SimpleRuleInfo) uiState.getQaasRules().getQAASRule(
					eventType, currentCameraId);
			if (ruleInfo == null) { // If no ruleInfo exists generate a new
									// ruleInfo
				ruleInfo = new SimpleRuleInfo();
			}
		}
		if (ruleInfo != null) {
			switch (eventType) {
			case DOORBELL_PRESS: 
				ruleInfo.setAwayEnabled(true);				
				break;
			default:
				break;
			}
		}
		return ruleInfo;
	}

	
}
